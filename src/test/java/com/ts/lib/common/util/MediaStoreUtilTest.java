/*
 * Robolectric tests for MediaStoreUtil. They cover the app-specific and public folders it builds
 * and creates, scanning a file, inserting rows into the image, audio or video collection chosen by
 * mime type, copying a file into a new video row, and turning a video Uri into a path. Inserts and
 * writes are read back from the shadow content resolver, and broadcasts from the shadow
 * application.
 */
package com.ts.lib.common.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowLog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MediaStoreUtilTest {

    private final Application app = RuntimeEnvironment.getApplication();

    private File newFile(String name, String text) throws IOException {
        File file = new File(app.getCacheDir(), name);
        Files.write(file.toPath(), text.getBytes());
        return file;
    }

    @Test
    public void subPackageNameIsLastSegment() {
        // The expected value is the segment after the last dot of the package name, which here is
        // Robolectric's default package.
        assertEquals("default", MediaStoreUtil.getSubPackageNameAsDir(app));
    }

    @Test
    public void appSpecificDirsNestOneFolderPerName() {
        // Each extra name nests one more folder under the app's external Movies directory, and the
        // call creates them: "a", "b" gives Movies/a/b.
        File movies = MediaStoreUtil.getAppSpecificMovieStorageDir(app, "a", "b");
        assertTrue(movies.isDirectory());
        assertEquals(new File(app.getExternalFilesDir(Environment.DIRECTORY_MOVIES), "a/b"), movies);
        // With no names, the album folder is the full package name under the app's external
        // Pictures directory.
        File album = MediaStoreUtil.getAppSpecificAlbumStorageDir(app);
        assertTrue(album.isDirectory());
        assertEquals(new File(app.getExternalFilesDir(Environment.DIRECTORY_PICTURES), app.getPackageName()), album);
    }

    @Test
    public void publicMovieDirFallsBackToTs() {
        File movies = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES);
        // A null name falls back to the folder "ts" under the public Movies directory; a given
        // name is used as is and is created.
        assertEquals(new File(movies, "ts"), MediaStoreUtil.getPublicMovieStorageDir(null));
        File clips = MediaStoreUtil.getPublicMovieStorageDir("clips");
        assertEquals(new File(movies, "clips"), clips);
        assertTrue(clips.isDirectory());
    }

    @Test
    public void scanMediaHandsThePathToTheScanner() throws Exception {
        File file = newFile("scan.mp4", "video");
        MediaStoreUtil.scanMedia(app, file.getPath(), "video/mp4");
        // Scanning finishes on another thread, so the loop polls the scanner's log up to 100
        // times, 50 ms apart, before the first entry is checked.
        for (int i = 0; i < 100 && ShadowLog.getLogsForTag("MediaScannerConnection").isEmpty(); i++) {
            Thread.sleep(50);
        }
        assertTrue(ShadowLog.getLogsForTag("MediaScannerConnection").get(0).msg.contains(file.getPath()));
    }

    @Test
    public void insertMediaStorePicksCollectionByMimeAndBroadcasts() throws IOException {
        // No real provider answers the media authority, so the inserts below are read back from
        // the shadow resolver's recorded statements.
        ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, null);
        File file = newFile("clip.mp4", "video");
        // One call per mime family, with a null, a given and an empty title; the recorded inserts
        // follow the order of the calls.
        MediaStoreUtil.insertMediaStore(app, null, file.getPath(), "image/png");
        MediaStoreUtil.insertMediaStore(app, "song", file.getPath(), "audio/mpeg");
        MediaStoreUtil.insertMediaStore(app, "", file.getPath(), "video/mp4");

        List<ShadowContentResolver.InsertStatement> inserts = shadowOf(app.getContentResolver()).getInsertStatements();
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, inserts.get(0).getUri());
        assertEquals(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, inserts.get(1).getUri());
        assertEquals(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, inserts.get(2).getUri());
        ContentValues values = inserts.get(2).getContentValues();
        // An empty title is replaced by "ts-" plus the file name, while "song" is kept as given.
        assertEquals("ts-clip.mp4", values.getAsString(MediaStore.MediaColumns.TITLE));
        assertEquals(file.getPath(), values.getAsString(MediaStore.MediaColumns.DATA));
        // DATE_TAKEN is in milliseconds and DATE_ADDED in seconds, so the two agree once the first
        // is divided by 1000.
        assertEquals(values.getAsLong(MediaStore.MediaColumns.DATE_TAKEN) / 1000,
                (long) values.getAsLong(MediaStore.MediaColumns.DATE_ADDED));
        assertEquals("song", inserts.get(1).getContentValues().getAsString(MediaStore.MediaColumns.TITLE));

        List<Intent> broadcasts = shadowOf(app).getBroadcastIntents();
        Intent scan = broadcasts.get(broadcasts.size() - 1);
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
        assertEquals(Uri.fromFile(file), scan.getData());

        // A path with no file behind it throws IllegalArgumentException.
        assertThrows(IllegalArgumentException.class, () ->
                MediaStoreUtil.insertMediaStore(app, null, new File(app.getCacheDir(), "none.mp4").getPath(), "video/mp4"));
    }

    @Test
    public void scopeStorageWritesTheFileIntoAVideoRow() throws IOException {
        ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, null);
        ContentResolver resolver = app.getContentResolver();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Bytes written to row 1 of the video collection land in out; the copy is expected to open
        // that row.
        shadowOf(resolver).registerOutputStream(ContentUris.withAppendedId(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, 1), out);
        File file = newFile("scope.mp4", "bytes");

        MediaStoreUtil.scopeStorage(app, "", "video/mp4");
        MediaStoreUtil.scopeStorage(app, new File(app.getCacheDir(), "none.mp4").getPath(), "video/mp4");
        // An empty path and a missing file both return early, so no row is inserted.
        assertTrue(shadowOf(resolver).getInsertStatements().isEmpty());

        MediaStoreUtil.scopeStorage(app, file.getPath(), "video/mp4");
        ShadowContentResolver.InsertStatement insert = shadowOf(resolver).getInsertStatements().get(0);
        assertEquals(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, insert.getUri());
        // The new row sits under the Movies relative path and receives the file's bytes unchanged.
        assertEquals(Environment.DIRECTORY_MOVIES, insert.getContentValues().getAsString(MediaStore.MediaColumns.RELATIVE_PATH));
        assertArrayEquals("bytes".getBytes(), out.toByteArray());
    }

    @Test
    public void videoPathByScheme() {
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, "row.mp4");
        values.put(MediaStore.MediaColumns.MIME_TYPE, "video/mp4");
        Uri row = app.getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
        File path = new File(MediaStoreUtil.getVideoPath(app, row));
        // A content Uri resolves to a file inside a Movies folder whose name begins with the
        // display name.
        assertEquals(Environment.DIRECTORY_MOVIES, path.getParentFile().getName());
        assertTrue(path.getName().startsWith("row"));
        // A file Uri yields its path as is; a Uri with no scheme yields null.
        assertEquals("/sdcard/a.mp4", MediaStoreUtil.getVideoPath(app, Uri.fromFile(new File("/sdcard/a.mp4"))));
        assertNull(MediaStoreUtil.getVideoPath(app, Uri.parse("a.mp4")));
    }
}

package com.ts.lib.common.util;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.LinkOption;
import java.nio.file.Path;
import java.nio.file.Paths;

public final class MediaStoreUtil {

    private MediaStoreUtil() {
    }

    /**
     * 如果想要包含middle则使用packageName
     *
     * @return method return example:
     * 1.com.example.demos.three-->three
     * 2.com.example.demos-->demos
     */
    @NonNull
    public static String getSubPackageNameAsDir(@NonNull Context context) {
        // Keeps the text after the last dot, e.g. "com.example.demos" gives "demos". A name
        // without a dot is returned whole, and a trailing dot yields "".
        String lastPackage = null;
        final String _packageName = context.getPackageName();
        final int dotIndex = _packageName.lastIndexOf(".");
        if (dotIndex == -1) {
            lastPackage = _packageName;
        } else {
            lastPackage = _packageName.substring(dotIndex + 1);
        }
        return lastPackage;
    }


    /**
     * 使用方式：
     * <pre>{@code
     * getAppSpecificStorageDir(context,"Camera1MediaCodec")
     * getAppSpecificStorageDir(context)
     * }</pre>
     * Gets albums storage directories, pictures sub dir
     *
     * @param context   used for {@link Context#getExternalFilesDir(String)}
     * @param type      like{@link Environment#DIRECTORY_MOVIES} of {@link Environment#DIRECTORY_PICTURES}
     * @param albumName albumName.
     * @return File of the albums dir
     */
    @Nullable
    public static File getAppSpecificStorageDir(@NonNull Context context,
                                                @NonNull String type,
                                                @NonNull String... albumName) {
        // With no names given, the package name becomes the single folder.
        if (albumName.length == 0) {
            albumName = new String[]{context.getPackageName()};
        }
        // Both branches go to the app's own getExternalFilesDir(type).
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            return createDir(context, type, albumName);
        } else {
            StringBuilder strBuilder = new StringBuilder();
            for (String str : albumName) {
                // Each name becomes one nested folder, e.g. {"a", "b"} gives "a/b/".
                strBuilder.append(str).append("/");
            }
            File _dir = new File(context.getExternalFilesDir(type), strBuilder.toString());
            if (!_dir.exists()) {
                // Returns null only when creation fails. An existing path is returned as is.
                if (!_dir.mkdirs()) {
                    return null;
                }
            }
            return _dir;
        }
    }

    /**
     * Gets external app's albums dir.
     */
    @Nullable
    public static File getAppSpecificMovieStorageDir(@NonNull Context context, @NonNull String... albumName) {
        return getAppSpecificStorageDir(context, Environment.DIRECTORY_MOVIES, albumName);
    }

    /**
     * Gets external app's albums dir.
     */
    @Nullable
    public static File getAppSpecificAlbumStorageDir(@NonNull Context context, @NonNull String... albumName) {
        return getAppSpecificStorageDir(context, Environment.DIRECTORY_PICTURES, albumName);
    }


    /**
     * Creates the dir under {@link Context#getExternalFilesDir(String)},
     * joined with {@link Paths#get(String, String...)}.
     *
     * @return the dir, or null if it could not be created
     */
    @RequiresApi(api = Build.VERSION_CODES.O)
    @Nullable
    private static File createDir(@NonNull Context context, @NonNull String type,
                                  @NonNull final String... appDir) {
        try {
            // The appDir elements are joined as nested path segments below the app's type
            // directory.
            String dirTypePath = context.getExternalFilesDir(type).toString();

            Path path = Paths.get(dirTypePath, appDir);
            // With NOFOLLOW_LINKS a symlink counts as existing and is not followed or replaced.
            // Any IOException from creation, such as a segment being a regular file, returns null.
            if (Files.notExists(path, LinkOption.NOFOLLOW_LINKS)) {
                Files.createDirectories(path);
            }
            return path.toFile();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }


    public static final String DIR = "ts";

    /**
     * Make sure you have the storage permission
     *
     * @param subPath path of Album Movie
     * @return the file dir of Album Movie path
     */
    @Nullable
    public static File getPublicMovieStorageDir(@Nullable String subPath) {
        // Both null and "" fall back to DIR, giving Movies/ts.
        if (TextUtils.isEmpty(subPath)) {
            subPath = DIR;
        }
        File _dir = new File(Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_MOVIES
        ), subPath);

        if (!_dir.exists()) {
            if (!_dir.mkdirs()) {
                return null;
            }
        }
        return _dir;

    }


    /**
     * Makes the new Media Content discoverable by gallery APP
     *
     * @param context  context
     * @param filePath File Path
     */
    public static void scanMedia(@NonNull Context context, @NonNull String filePath,
                                 @Nullable String mimeType) {
        // The anonymous client owns its connection. The instance initializer connects while the
        // client is being built, so scanFile waits for onMediaScannerConnected. The client
        // disconnects after the single scan completes. The method returns before the scan runs.
        new MediaScannerConnection.MediaScannerConnectionClient() {
            private MediaScannerConnection scannerConnection;

            {
                scannerConnection = new MediaScannerConnection(context, this);
                //onMediaScannerConnected之前调用
                scannerConnection.connect();
            }

            @Override
            public void onMediaScannerConnected() {
                scannerConnection.scanFile(filePath, mimeType);
            }

            @Override
            public void onScanCompleted(String path, Uri uri) {
                scannerConnection.disconnect();
            }
        };
    }


    /**
     * 将文件添加到系统媒体库，同时将{@link Context#sendBroadcast(Intent)} 通知媒体文件系统进行扫描.
     *
     * @param context    context
     * @param title      the title of this content.. can be null
     * @param outFileStr a local file path
     * @param mimeType   mime type of this file
     */
    public static void insertMediaStore(@NonNull Context context, @Nullable String title,
                                        @NonNull String outFileStr, @NonNull String mimeType) {
        File file = new File(outFileStr);
        // Fails before anything is inserted, so a missing file never produces a MediaStore row.
        if (!file.exists()) {
            throw new IllegalArgumentException("无法访问的File-->" + outFileStr);
        }
        long timeMillis = System.currentTimeMillis();

        String storeTitle = title;
        // A null or empty title becomes "ts-" plus the file name, e.g. "ts-clip.mp4".
        if (TextUtils.isEmpty(title)) {
            storeTitle = DIR + "-" + file.getName();
        }
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.TITLE, storeTitle);
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, file.getName());
        values.put(MediaStore.MediaColumns.DATE_TAKEN, timeMillis);
        // One timestamp is used for both date columns: DATE_TAKEN in milliseconds, DATE_ADDED in
        // seconds.
        values.put(MediaStore.MediaColumns.DATE_ADDED, timeMillis / 1000);

        values.put(MediaStore.MediaColumns.MIME_TYPE, mimeType);
        values.put(MediaStore.MediaColumns.DATA, outFileStr);
        values.put(MediaStore.MediaColumns.SIZE, file.length());

        // The collection is picked by mime prefix: "image..." goes to Images, "audio..." goes to
        // Audio, and anything else goes to Video.
        Uri insertUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;

        if (mimeType.startsWith("image")) {
            insertUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        } else if (mimeType.startsWith("audio")) {
            insertUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
        }

        context.getContentResolver()
                .insert(insertUri, values);

        // The file's Uri is broadcast so the media scanner picks up the entry.
        scanMediaDir(context, Uri.fromFile(file));
    }

    private static void scanMediaDir(Context context, Uri uri) {
        Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri);
        context.sendBroadcast(mediaScanIntent);
    }


    @Deprecated
    public static void scopeStorage(Context context, String filePath, String mimeType) {
        // Returns without a result on empty arguments or a missing file. Callers cannot tell this
        // apart from success.
        if (TextUtils.isEmpty(filePath) || TextUtils.isEmpty(mimeType)) {
            return;
        }
        File _file = new File(filePath);
        if (!_file.exists()) {
            return;
        }
        final ContentResolver contentResolver = context.getContentResolver();
        final ContentValues contentValues = new ContentValues();
        contentValues.put(MediaStore.MediaColumns.DISPLAY_NAME, _file.getName());
        contentValues.put(MediaStore.MediaColumns.MIME_TYPE, mimeType);


        // The column used depends on the API level: Q+ puts the row under the Movies folder by
        // RELATIVE_PATH and older versions use the absolute DATA path.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            contentValues.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_MOVIES);
        } else {
            contentValues.put(MediaStore.MediaColumns.DATA, filePath);
        }

        Uri uri =
                contentResolver.insert(
                        MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                        contentValues);
        if (uri == null) {
            return;
        }

        // Copies the file bytes into the new entry. The stream is closed by try-with-resources,
        // and an IOException is only printed, so the inserted row stays.
        try (OutputStream outputStream = contentResolver.openOutputStream(uri)) {

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                Files.copy(Paths.get(filePath), outputStream);
            } else {
                AppUtil.copyFile(filePath, outputStream);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

    }


    /**
     * Returns the actual file path of a video on the storage device identified by provided Uri.
     *
     * @param context context
     * @param uri     the Uri corresponding to the required video
     * @return the actual file path corresponding to the video,
     * null if the scheme is missing or the data column is not found,
     * otherwise the Uri string itself.
     */
    @Nullable
    public static String getVideoPath(Context context, Uri uri) {
        // Results by scheme: none gives null; content gives the DATA column of the first row (null
        // if the column is absent); file gives the path. Other schemes, or a content query with no
        // rows, give uri.toString().
        String uriScheme = uri.getScheme();
        if (null == uriScheme) {
            return null;
        }

        if (uriScheme.equals(ContentResolver.SCHEME_CONTENT)) {
            String filePathColumn[] = {MediaStore.Video.Media.DATA};
            try (Cursor cursor = context.getContentResolver().query(uri, filePathColumn,
                    null, null, null)) {
                if (cursor.moveToFirst()) {
                    int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                    if (columnIndex < 0) {
                        return null;
                    }
                    return cursor.getString(columnIndex);
                }
            }
        } else if (uriScheme.equals(ContentResolver.SCHEME_FILE)) {
            return uri.getPath();
        }
        return uri.toString();
    }

}

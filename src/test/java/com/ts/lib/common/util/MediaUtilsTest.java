/*
 * Robolectric tests for MediaUtils. Each test sets up its own fixture before calling: paths get
 * their metadata from the shadow retriever through addVideo and addMetadata, and extractor sources
 * get their tracks from the shadow extractor. The tests cover the JSON and MediaMetadata built
 * from metadata, the duration check over a list of files, and finding and selecting tracks by mime
 * prefix. They also cover VideoInfo and AudioInfo read from a MediaFormat, with their defaults.
 */
package com.ts.lib.common.util;

import static android.media.MediaMetadataRetriever.METADATA_KEY_BITRATE;
import static android.media.MediaMetadataRetriever.METADATA_KEY_CAPTURE_FRAMERATE;
import static android.media.MediaMetadataRetriever.METADATA_KEY_DATE;
import static android.media.MediaMetadataRetriever.METADATA_KEY_DURATION;
import static android.media.MediaMetadataRetriever.METADATA_KEY_MIMETYPE;
import static android.media.MediaMetadataRetriever.METADATA_KEY_NUM_TRACKS;
import static android.media.MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT;
import static android.media.MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION;
import static android.media.MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.media.AudioFormat;
import android.media.MediaCodecInfo;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.net.Uri;

import com.ts.lib.common.model.AudioInfo;
import com.ts.lib.common.model.MediaMetadata;
import com.ts.lib.common.model.VideoInfo;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;

import java.io.IOException;
import java.util.Arrays;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class MediaUtilsTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Sets a duration, a 1920x1080 size and a 90-degree rotation for path; like all retriever
     * metadata, the values are text.
     */
    private static void addVideo(String path, String duration) {
        ShadowMediaMetadataRetriever.addMetadata(path, METADATA_KEY_DURATION, duration);
        ShadowMediaMetadataRetriever.addMetadata(path, METADATA_KEY_VIDEO_WIDTH, "1920");
        ShadowMediaMetadataRetriever.addMetadata(path, METADATA_KEY_VIDEO_HEIGHT, "1080");
        ShadowMediaMetadataRetriever.addMetadata(path, METADATA_KEY_VIDEO_ROTATION, "90");
    }

    /** A source with a video track at 0 and audio tracks at 1 and 2. */
    private MediaExtractor extractor(Uri uri) throws IOException {
        // The shadow extractor looks tracks up by this data source, which must match what
        // setDataSource builds from the same context and uri.
        DataSource source = DataSource.toDataSource(context, uri, null);
        // Tracks take indexes in the order they are added: video 0, AAC audio 1, raw audio 2.
        ShadowMediaExtractor.addTrack(source, MediaFormat.createVideoFormat("video/avc", 1920, 1080), new byte[16]);
        ShadowMediaExtractor.addTrack(source, MediaFormat.createAudioFormat("audio/mp4a-latm", 44100, 2), new byte[16]);
        ShadowMediaExtractor.addTrack(source, MediaFormat.createAudioFormat("audio/raw", 48000, 1), new byte[16]);
        MediaExtractor extractor = new MediaExtractor();
        extractor.setDataSource(context, uri, null);
        return extractor;
    }

    @Test
    public void videoInfoJsonFromMetadata() throws Exception {
        addVideo("/a.mp4", "83500");
        // The JSON takes duration, width, height and rotation from the metadata.
        JSONObject json = MediaUtils.getVideoInfo("/a.mp4");
        assertEquals(83500, json.getLong("duration"));
        assertEquals(1920, json.getInt("width"));
        assertEquals(1080, json.getInt("height"));
        assertEquals(90, json.getInt("rotation"));

        // An empty path yields null instead of JSON.
        assertNull(MediaUtils.getVideoInfo(""));
        ShadowMediaMetadataRetriever.addMetadata("/broken.mp4", METADATA_KEY_DURATION, "1000");
        // With a duration but no size or rotation, parsing an absent value throws
        // NumberFormatException, which reaches the caller.
        assertThrows(NumberFormatException.class, () -> MediaUtils.getVideoInfo("/broken.mp4"));
    }

    @Test
    public void checkMediaFileDurationFlagsTheFirstShortFile() {
        addVideo("/long.mp4", "10000");
        addVideo("/short.mp4", "3000");
        // The empty path is skipped; /short.mp4 at 3000 ms is flagged against 5000, which gives
        // true.
        assertTrue(MediaUtils.checkMediaFileDuration(Arrays.asList("", "/long.mp4", "/short.mp4"), 5000, 1000));
        // Against 2000 neither file is short, which gives false.
        assertFalse(MediaUtils.checkMediaFileDuration(Arrays.asList("", "/long.mp4", "/short.mp4"), 2000, 1000));
    }

    @Test
    public void videoDuration() {
        ShadowMediaMetadataRetriever.addMetadata("/a.mp4", METADATA_KEY_DURATION, "4200");
        // The duration text comes back as a number of milliseconds.
        assertEquals(4200, MediaUtils.getVideoDuartion("/a.mp4"));
    }

    @Test
    public void metadataIsParsedAndMissingValuesStayZero() {
        addVideo("/a.mp4", "4200");
        ShadowMediaMetadataRetriever.addMetadata("/a.mp4", METADATA_KEY_MIMETYPE, "video/mp4");
        ShadowMediaMetadataRetriever.addMetadata("/a.mp4", METADATA_KEY_NUM_TRACKS, "2");
        ShadowMediaMetadataRetriever.addMetadata("/a.mp4", METADATA_KEY_BITRATE, "800000");
        // A fractional rate is truncated, so 29.97 becomes frameRate 29.
        ShadowMediaMetadataRetriever.addMetadata("/a.mp4", METADATA_KEY_CAPTURE_FRAMERATE, "29.97");
        // The compact date form parses to the same wall-clock time in the default time zone, as
        // the expected calendar below shows.
        ShadowMediaMetadataRetriever.addMetadata("/a.mp4", METADATA_KEY_DATE, "20230115T123456.000Z");
        MediaMetadata metadata = MediaUtils.getMetadata("/a.mp4");
        assertEquals(1920, metadata.width);
        assertEquals(1080, metadata.height);
        assertEquals(2, metadata.tracksNum);
        assertEquals(4200, metadata.duration);
        assertEquals("video/mp4", metadata.mime);
        assertEquals(800000, metadata.bitRate);
        assertEquals(90, metadata.rotation);
        assertEquals(29, metadata.frameRate);
        assertEquals(new GregorianCalendar(2023, Calendar.JANUARY, 15, 12, 34, 56).getTime(), metadata.createDate);

        // The date "0" is the only key set, and the test expects it not to parse, so the numbers
        // stay 0 and createDate stays null.
        ShadowMediaMetadataRetriever.addMetadata("/empty.mp4", METADATA_KEY_DATE, "0");
        MediaMetadata empty = MediaUtils.getMetadata("/empty.mp4");
        assertEquals(0, empty.width);
        assertEquals(0, empty.duration);
        assertEquals(0, empty.frameRate);
        assertNull(empty.createDate);
    }

    @Test
    public void tracksAreFoundByMimePrefix() throws IOException {
        MediaExtractor extractor = extractor(Uri.parse("content://media/tracks"));
        // The first track whose mime starts with the prefix wins: audio is 1, not 2.
        assertEquals(1, MediaUtils.getTrack(extractor, "audio"));
        // No matching track gives UN_SET.
        assertEquals(MediaUtils.UN_SET, MediaUtils.getTrack(extractor, "text"));
        Map<String, Integer> tracks = MediaUtils.getTracksMap(extractor);
        // The map is keyed by mime family; audio maps to 1, so the second audio track does not
        // replace the first.
        assertEquals(Integer.valueOf(0), tracks.get("video"));
        assertEquals(Integer.valueOf(1), tracks.get("audio"));

        // Selecting an absent family selects nothing, so the extractor reports no sample track,
        // -1.
        MediaUtils.selectTrack(extractor, "text");
        assertEquals(-1, extractor.getSampleTrackIndex());
        MediaUtils.selectTrack(extractor, "video");
        // After video is selected, samples come from track 0.
        assertEquals(0, extractor.getSampleTrackIndex());
    }

    @Test
    public void infoFromFormatKeysAndDefaults() {
        MediaFormat video = MediaFormat.createVideoFormat("video/avc", 1920, 1088);
        // The coded frame is 1088 high but the display height is 1080, and the info keeps 1080.
        video.setInteger("display-height", 1080);
        video.setLong(MediaFormat.KEY_DURATION, 5_000_000L);
        VideoInfo videoInfo = MediaUtils.getVideoInfo(video);
        assertEquals("video/avc", videoInfo.mime);
        assertEquals(1920, videoInfo.width);
        assertEquals(1080, videoInfo.height);
        assertEquals(5_000_000L, videoInfo.duration);
        // Absent keys default to 0 for bitRate and rotation and to -1 for frameCount.
        assertEquals(0, videoInfo.bitRate);
        assertEquals(0, videoInfo.rotation);
        assertEquals(-1, videoInfo.frameCount);

        MediaFormat audio = MediaFormat.createAudioFormat("audio/mp4a-latm", 44100, 2);
        AudioInfo audioInfo = MediaUtils.getAudioInfo(audio);
        assertEquals(44100, audioInfo.sampleRate);
        assertEquals(2, audioInfo.channelCount);
        // Without the keys, duration is 0, encoding is 16-bit PCM and profile is AAC LC; once the
        // keys are set, profile and bit rate come from the format.
        assertEquals(0, audioInfo.duration);
        assertEquals(AudioFormat.ENCODING_PCM_16BIT, audioInfo.pcmEncoding);
        assertEquals(MediaCodecInfo.CodecProfileLevel.AACObjectLC, audioInfo.profile);
        audio.setInteger(MediaFormat.KEY_PROFILE, 5);
        audio.setInteger(MediaFormat.KEY_BIT_RATE, 128000);
        audioInfo = MediaUtils.getAudioInfo(audio);
        assertEquals(5, audioInfo.profile);
        assertEquals(128000, audioInfo.bitRate);
    }

    @Test
    public void extractorVideoSizeReadsTheFirstVideoTrack() {
        Uri uri = Uri.parse("content://media/clip");
        MediaFormat video = MediaFormat.createVideoFormat("video/avc", 1280, 720);
        video.setLong(MediaFormat.KEY_DURATION, 1_000_000L);
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(context, uri, null), video, new byte[16]);
        // The size is taken from the source's video track.
        VideoInfo info = MediaUtils.extractorVideoSize(context, uri);
        assertEquals(1280, info.width);
        assertEquals(720, info.height);

        Uri song = Uri.parse("content://media/song");
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(context, song, null),
                MediaFormat.createAudioFormat("audio/raw", 48000, 1), new byte[16]);
        // A source with only an audio track yields null.
        assertNull(MediaUtils.extractorVideoSize(context, song));
    }
}

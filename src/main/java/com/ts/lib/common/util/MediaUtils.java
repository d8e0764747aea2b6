/*
 * Reads media properties in two ways. Path-based methods open a MediaMetadataRetriever, pull
 * metadata strings, release it, then parse the strings into JSON, a duration or a MediaMetadata.
 * Extractor-based methods scan a MediaExtractor's tracks by mime prefix to find, map or select
 * tracks, and turn a track's MediaFormat into VideoInfo or AudioInfo; extractorVideoSize chains
 * these for a content Uri. The class keeps no state, and UN_SET (-1) is the shared marker for a
 * track that was not found.
 */
package com.ts.lib.common.util;

import android.content.Context;
import android.media.AudioFormat;
import android.media.MediaCodecInfo;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;

import com.ts.lib.common.Logger;
import com.ts.lib.common.model.AudioInfo;
import com.ts.lib.common.model.MediaMetadata;
import com.ts.lib.common.model.VideoInfo;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Media metadata utils
 */
public final class MediaUtils {


    /**
     * Returned by getTrack when no track's mime matches; selectTrack and extractorVideoSize test
     * for it before using an index.
     */
    public static final int UN_SET = -1;

    private MediaUtils() {
    }


    /**
     * Gets the video duration, size and rotation.
     * If the video is broken, a NumberFormatException may occur.
     *
     * @return null if the path is empty; or the media video info as json.
     * @throws NumberFormatException if a metadata value is missing or invalid
     */
    @Nullable
    public static JSONObject getVideoInfo(String path) {
        // Null or empty paths return null before a retriever is created. Missing width, height,
        // rotation or duration metadata makes the parse throw NumberFormatException, after the
        // retriever is released.
        if (TextUtils.isEmpty(path)) {
            return null;
        }
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        retriever.setDataSource(path);

        int width;
        int height;
        // Starts at 0 and stays 0 below API 17, where the rotation key is never read.
        int rotation = 0;
        long duration;
        try {
            // The duration string is fetched first but parsed last, so a bad duration only throws
            // after width, height and rotation have parsed.
            String _duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            width = Integer.parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
            height = Integer.parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                rotation = Integer.parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION));
            }

            duration = Long.parseLong(_duration);
        } finally {
            // Runs on success and on a parse failure alike, so the retriever is released before
            // any NumberFormatException leaves the method; a failed release is only printed.
            try {
                retriever.release();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // Reaching here means every parse succeeded, since a failure throws out of the try above.
        JSONObject json = new JSONObject();
        try {
            json.put("duration", duration);
            json.put("width", width);
            json.put("height", height);
            json.put("rotation", rotation);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Logger.d("文件信息-->" + path + " " + json.toString());
        // The retriever's duration is in milliseconds, so dividing by 1000 gives seconds for
        // formatting: 125000 becomes 125, shown as 02:05.
        Logger.d("时长:: duration=" + duration + " [" + DateUtils.formatElapsedTime(duration / 1000) + "]");
        return json;
    }


    /**
     * Check the list of files of duration.
     *
     * @param filePaths     file path list
     * @param startPosition start position
     * @param duration      duration
     * @return false一定在时长之内
     */
    public static boolean checkMediaFileDuration(@NonNull List<String> filePaths, long startPosition, long duration) {
        // Returns true at the first file whose duration is no greater than startPosition, and
        // false if there is none; paths for which getVideoInfo returns null are skipped, and its
        // NumberFormatException is not caught here. Example: startPosition 5000 against files of
        // 8000 and 4000 returns true on the second file.
        boolean notInFile = false;//一定在时长之内
        int size = filePaths.size();
        for (int i = 0; i < size; i++) {
            String _path = filePaths.get(i);
            JSONObject json = getVideoInfo(_path);
            if (json != null) {
                // optLong gives 0 when the key is absent, and with 0 any non-negative
                // startPosition counts as outside the file.
                long _clipDur = json.optLong("duration");
                if (startPosition >= _clipDur) {
                    notInFile = true;
                    Logger.w(String.format(Locale.getDefault(),
                            "文件:%s %n指定的 startPosition:%d 开始位置大于文件总时长:%d",
                            _path, startPosition, _clipDur));
                    return notInFile;
                }
            }

        }
        return notInFile;
    }


    /**
     * Gets the video duration
     *
     * @return the media video duration.
     * @throws NumberFormatException if the duration is missing or invalid
     */
    public static long getVideoDuartion(String path) {
        // No empty-path check here. A missing duration throws NumberFormatException from
        // parseLong, after the retriever is released.
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        retriever.setDataSource(path);

        String _duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
        try {
            retriever.release();
        } catch (IOException e) {
            e.printStackTrace();
        }
        long duration = Long.parseLong(_duration);
        Logger.i("时长:: duration=" + duration + "[" + DateUtils.formatElapsedTime(duration / 1000) + "]");
        return duration;
    }


    /**
     * Reads every key before releasing the retriever, then parses each string that is present;
     * absent values keep 0 defaults and a non-numeric value throws NumberFormatException. Bit rate
     * and rotation are parsed only on API 26+, and the capture frame rate is truncated to an int
     * frameRate.
     */
    public static MediaMetadata getMetadata(String path) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        retriever.setDataSource(path);

        String _mimeType = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_MIMETYPE);
        String _width = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
        String _height = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
        String _tracksNum = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_NUM_TRACKS);
        String _duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
        String _date = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DATE);
        String _bitRate = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_BITRATE);
        String _rotation = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION);
        String _capFrameRate = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_CAPTURE_FRAMERATE);

        retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_FRAME_COUNT);

        try {
            retriever.release();
        } catch (IOException e) {
            e.printStackTrace();
        }

        int width = 0;
        int height = 0;
        int tracksNum = 0;
        long duration = 0;

        long bitRate = 0;
        int rotation = 0;
        Float capFrameRate = 0.0f;
        if (null != _width) {
            width = Integer.parseInt(_width);
        }
        if (null != _height) {
            height = Integer.parseInt(_height);
        }
        if (_tracksNum != null) {
            tracksNum = Integer.parseInt(_tracksNum);
        }
        if (_duration != null) {
            duration = Long.parseLong(_duration);
        }
        //Api26
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (_bitRate != null) {
                bitRate = Long.parseLong(_bitRate);
            }
            if (_rotation != null) {
                rotation = Integer.parseInt(_rotation);
            }
        }
        // An empty or absent capture rate leaves 0, as does any rate below API 26.
        if (!TextUtils.isEmpty(_capFrameRate)) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                capFrameRate = Float.parseFloat(_capFrameRate);
            }
        }

        // The constructor receives the raw date string; createDate is set separately and only for
        // a usable date.
        MediaMetadata metadata = new MediaMetadata(width, height, tracksNum, duration, _date);

        // A date of "0" is treated like a missing one, so parseToDate is not called for it.
        if (!TextUtils.isEmpty(_date) && !_date.equals("0")) {
            String dateFormat = "yyyyMMdd'T'HHmmss.SSS";
            metadata.createDate = ToolUtils.parseToDate(_date, dateFormat, false);
        }
        metadata.mime = _mimeType;
        metadata.bitRate = bitRate;
        metadata.rotation = rotation;

        // intValue truncates the float: a capture rate of 29.97 becomes 29, 120.0 becomes 120.
        metadata.frameRate = capFrameRate.intValue();

        return metadata;
    }


    /**
     * Api>16
     * {@link android.media.MediaCodecInfo.CodecCapabilities}
     *
     * @param extractor MediaExtractor
     * @param mime      mime
     * @return the first track whose mime starts with the given mime, or -1
     * @throws IllegalArgumentException illegal args
     */
    public static int getTrack(@NonNull MediaExtractor extractor, String mime) throws IllegalArgumentException {
        // Matches by prefix and stops at the first hit, so with tracks "audio/mp4a-latm" then
        // "video/avc", asking for "video" returns 1 and asking for "video/hevc" returns -1.
        int track = UN_SET;
        int numTracks = extractor.getTrackCount();
        for (int i = 0; i < numTracks; i++) {
            MediaFormat mediaFormat = extractor.getTrackFormat(i);
            String trackMime = mediaFormat.getString(MediaFormat.KEY_MIME);
            if (trackMime.startsWith(mime)) {
                track = i;
                break;
            }
        }
        return track;
    }

    /**
     * Api>16
     *
     * @param extractor extractor
     * @return map with key "audio" or "video" and the first matching track index as value
     */
    public static Map<String, Integer> getTracksMap(@NonNull MediaExtractor extractor) {
        // Keeps the first index for each category; later tracks of the same kind are only logged,
        // and mime types starting with neither prefix are ignored. A file with no audio track
        // yields a map without the "audio" key, so callers must check for absence. Example: tracks
        // video, audio, audio give {video=0, audio=1} and one warning for index 2.
        Map<String, Integer> map = new HashMap<>();
        String audioMimeType = "audio";
        String videoMimeType = "video";

        int numTracks = extractor.getTrackCount();
        for (int i = 0; i < numTracks; i++) {
            MediaFormat mediaFormat = extractor.getTrackFormat(i);
            String mime = mediaFormat.getString(MediaFormat.KEY_MIME);
            if (mime.startsWith(audioMimeType)) {
                if (map.containsKey(audioMimeType)) {
                    Log.w("TS/lib", "请注意，有多个同类型的track-->" + audioMimeType + "[" + i + "]");
                } else {
                    map.put(audioMimeType, i);
                }
            } else if (mime.startsWith(videoMimeType)) {
                if (map.containsKey(videoMimeType)) {
                    Log.w("TS/lib", "请注意，有多个同类型的track-->" + videoMimeType + "[" + i + "]");
                } else {
                    map.put(videoMimeType, i);
                }
            }
        }
        return map;
    }

    /**
     * Api>16
     *
     * @param extractor MediaExtractor
     * @param mediaCode 参考{@link MediaUtils#getTrack(MediaExtractor, String)}
     */
    public static void selectTrack(@NonNull MediaExtractor extractor, String mediaCode) {
        // Relies on getTrack's prefix match, so "audio" selects the first audio track whatever its
        // codec.
        int _track = getTrack(extractor, mediaCode);
        // When no track's mime starts with mediaCode, nothing is selected and only an error is logged.
        if (_track != UN_SET) {
            extractor.selectTrack(_track);
        } else {
            Log.e("TS/lib", String.format(Locale.getDefault(), "未找到%s对应的track-->%d", mediaCode, _track));
        }
    }

    /**
     * @param format cannot be null.
     */
    public static VideoInfo getVideoInfo(@NonNull MediaFormat format) {
        //必须包含的属性
        String _mime = format.getString(MediaFormat.KEY_MIME);
        // Width, height, mime and duration are read without a containsKey check, so the format
        // must carry them; getInteger and getLong fail on an absent key.
        int _width = format.getInteger(MediaFormat.KEY_WIDTH);
        int _height = format.getInteger(MediaFormat.KEY_HEIGHT);
        // Display dimensions, when present, replace the coded ones, e.g. a coded 1920x1088 frame
        // with display-height 1080 yields 1920x1080.
        if (format.containsKey("display-width")) {
            _width = format.getInteger("display-width");
        }
        if (format.containsKey("display-height")) {
            _height = format.getInteger("display-height");
        }

        // Optional keys default to 0 when absent.
        int _maxInputsize = 0;
        if (format.containsKey(MediaFormat.KEY_MAX_INPUT_SIZE)) {
            _maxInputsize = format.getInteger(MediaFormat.KEY_MAX_INPUT_SIZE);
        }
        long _duration = format.getLong(MediaFormat.KEY_DURATION);
        int _frameRate = 0;
        if (format.containsKey(MediaFormat.KEY_FRAME_RATE)) {
            _frameRate = format.getInteger(MediaFormat.KEY_FRAME_RATE);
        }
        int _profile = 0;
        int _level = 0;
        if (format.containsKey(MediaFormat.KEY_PROFILE)) {
            _profile = format.getInteger(MediaFormat.KEY_PROFILE);
        }
        if (format.containsKey(MediaFormat.KEY_LEVEL)) {
            _level = format.getInteger(MediaFormat.KEY_LEVEL);
        }

        int _bitRate = 0;
        if (format.containsKey(MediaFormat.KEY_BIT_RATE)) {
            _bitRate = format.getInteger(MediaFormat.KEY_BIT_RATE);
        }

        int _rotation = 0;
        // Rotation is only read on API 26+, so older devices always report 0 and
        // getCorrectResolution never swaps there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O &&
                format.containsKey(MediaFormat.KEY_ROTATION)) {
            _rotation = format.getInteger(MediaFormat.KEY_ROTATION);
        }

        // Defaults to -1 rather than 0 to mark an unknown count, and is assigned after
        // construction since the constructor has no frameCount parameter.
        int _frameCount = -1;
        if (format.containsKey("frame-count")) {
            _frameCount = format.getInteger("frame-count");
        }
        VideoInfo videoInfo = new VideoInfo(_mime, _width, _height, _maxInputsize, _duration,
                _bitRate, _frameRate, _rotation, _profile, _level);
        videoInfo.frameCount = _frameCount;
        return videoInfo;
    }


    /**
     * @param format cannot be null
     */
    public static AudioInfo getAudioInfo(MediaFormat format) {
        String _mime = format.getString(MediaFormat.KEY_MIME);
        // Sample rate and channel count are required; unlike the video path, duration is optional
        // here and defaults to 0.
        int _sampleRate = format.getInteger(MediaFormat.KEY_SAMPLE_RATE);
        int _channelCount = format.getInteger(MediaFormat.KEY_CHANNEL_COUNT);
        //Optional
        int _maxInputsize = 0;
        if (format.containsKey(MediaFormat.KEY_MAX_INPUT_SIZE)) {
            _maxInputsize = format.getInteger(MediaFormat.KEY_MAX_INPUT_SIZE);
        }
        long _duration = 0;
        if (format.containsKey(MediaFormat.KEY_DURATION)) {
            _duration = format.getLong(MediaFormat.KEY_DURATION);
        }

        int _bitRate = 0;
        if (format.containsKey(MediaFormat.KEY_BIT_RATE)) {
            _bitRate = format.getInteger(MediaFormat.KEY_BIT_RATE);
        }

        // Without KEY_PCM_ENCODING the data is assumed to be 16-bit PCM.
        int _pcmEncoding = AudioFormat.ENCODING_PCM_16BIT;//Returns the audio encoding used by the MediaFormat.
        if (format.containsKey(MediaFormat.KEY_PCM_ENCODING)) {
            _pcmEncoding = format.getInteger(MediaFormat.KEY_PCM_ENCODING);
        }

        // KEY_AAC_PROFILE takes precedence over KEY_PROFILE; with neither, AAC LC is assumed.
        int _profile = MediaCodecInfo.CodecProfileLevel.AACObjectLC; //2;
        if (format.containsKey(MediaFormat.KEY_AAC_PROFILE)) {
            _profile = format.getInteger(MediaFormat.KEY_AAC_PROFILE);
        } else if (format.containsKey(MediaFormat.KEY_PROFILE)) {
            _profile = format.getInteger(MediaFormat.KEY_PROFILE);
        }
        // Bit rate and profile are not constructor parameters, so they are assigned afterwards.
        AudioInfo audioInfo = new AudioInfo(_mime, _sampleRate, _channelCount,
                _maxInputsize, _duration, _pcmEncoding);
        audioInfo.bitRate = _bitRate;
        audioInfo.profile = _profile;
        return audioInfo;
    }


    /**
     * call in thread.
     */
    @WorkerThread
    public static VideoInfo extractorVideoSize(@Nullable Context context, Uri uri) {
        // A null context or Uri returns null before an extractor is created.
        if (context == null || uri == null) {
            return null;
        }
        MediaExtractor extractor = new MediaExtractor();
        try {
            // An IOException here is printed and the method falls through to return null; the
            // finally block releases the extractor on every path, including the early null return
            // and the successful return.
            extractor.setDataSource(context, uri, null);
            // The prefix "video" picks the first video track of any codec.
            int trackIndex = getTrack(extractor, "video");
            if (trackIndex == UN_SET) {
                return null;
            }
            MediaFormat format = extractor.getTrackFormat(trackIndex);
            // The format is converted before finally releases the extractor.
            return getVideoInfo(format);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            extractor.release();
        }
        return null;
    }


}

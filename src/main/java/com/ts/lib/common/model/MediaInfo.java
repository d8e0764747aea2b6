/*
 * Base for VideoInfo and AudioInfo, whose public fields callers write and read directly, with no
 * checks. Implementing Cloneable lets a subclass call Object.clone without
 * CloneNotSupportedException. Duration here is in microseconds, unlike the millisecond duration of
 * MediaMetadata.
 */
package com.ts.lib.common.model;

/**
 * MediaCodec track description shared by {@link VideoInfo} and {@link AudioInfo}.
 */
public abstract class MediaInfo implements Cloneable {

    /**
     * {@link android.media.MediaFormat#KEY_MIME}
     */
    public String mime;
    public int mediaIndex;
    public int trackIndex;
    /**
     * {@link android.media.MediaFormat#KEY_MAX_INPUT_SIZE}
     */
    public int maxInputSize;
    /**
     * 时长, in microseconds {@link android.media.MediaFormat#KEY_DURATION}
     */
    public long duration;
    /**
     * 码率 {@link android.media.MediaFormat#KEY_BIT_RATE}
     */
    public int bitRate;
    /**
     * {@link android.media.MediaFormat#KEY_PROFILE}
     */
    public int profile;
    public long lastSampleTime;
    public long startPositionUS;
    public long endPositionUS;
}

/*
 * Holds the audio-specific MediaFormat values of a track next to the shared MediaInfo fields. The
 * constructor sets mime, maxInputSize and duration in the parent and leaves bitRate, profile, the
 * indexes and the positions at zero for the caller to fill.
 */
package com.ts.lib.common.model;

/**
 * MediaCodec-Audio属性描述
 */
public final class AudioInfo extends MediaInfo {

    /**
     * {@link android.media.MediaFormat#KEY_SAMPLE_RATE}
     */
    public int sampleRate;
    /**
     * {@link android.media.MediaFormat#KEY_CHANNEL_COUNT}
     */
    public int channelCount;
    /**
     * {@link android.media.MediaFormat#KEY_PCM_ENCODING}
     */
    public int pcmEncoding;

    public AudioInfo(String mime, int sampleRate, int channelCount,
                     int maxInputSize, long duration, int pcmEncoding) {
        this.mime = mime;
        this.sampleRate = sampleRate;
        this.channelCount = channelCount;
        this.maxInputSize = maxInputSize;
        this.duration = duration;
        this.pcmEncoding = pcmEncoding;
    }
}

/*
 * Holds the properties of one video track: size, frame rate, frame count, rotation and codec level
 * here, with mime, duration, bit rate, profile and indices from the parent class.
 * MediaUtils.getVideoInfo(MediaFormat) fills it through the ten-argument constructor and then sets
 * frameCount, which that constructor does not take. getCorrectResolution turns the stored size
 * into the displayed size by swapping the sides for quarter-turn rotations, and toString prints
 * every field for logging.
 */
package com.ts.lib.common.model;

import android.util.Pair;

import androidx.annotation.NonNull;

import com.ts.lib.common.Logger;
import com.ts.lib.common.util.ToolUtils;

/**
 * MediaCodec-Video属性描述
 *
 */
public final class VideoInfo extends MediaInfo {

    /**
     * 媒体视频的宽
     */
    public int width;
    /**
     * 媒体视频的高.
     */
    public int height;

    /**
     * 帧率
     */
    public int frameRate;
    /**
     * 帧数
     */
    public int frameCount;
    /**
     * 旋转角度
     */
    public int rotation;
    /**
     * 码级别 {@link MediaCodecInfo.CodecProfileLevel}
     */
    public int level;

    /**
     * Leaves every field at its Java default, so frameCount is 0 here, not the -1 that MediaUtils
     * uses for an unknown count.
     */
    public VideoInfo() {
    }

    /**
     * @param mime        mime string
     * @param width       宽度 {@link MediaFormat#KEY_WIDTH}
     * @param height      高度 {@link MediaFormat#KEY_HEIGHT}
     * @param maxInputSize 最大输入{@link MediaFormat#KEY_MAX_INPUT_SIZE}
     * @param duration    时长{@link MediaFormat#KEY_DURATION}
     * @param bitRate     码率{@link MediaFormat#KEY_BIT_RATE}
     * @param frameRate   {@link MediaFormat#KEY_FRAME_RATE}.
     * @param rotation    旋转角度 {@link MediaFormat#KEY_ROTATION}
     * @param profile     媒体级别 {@link MediaFormat#KEY_PROFILE}
     * @param level       媒体级别 {@link MediaFormat#KEY_LEVEL}
     */
    public VideoInfo(String mime, int width, int height,
                     int maxInputSize, long duration, int bitRate, int frameRate,
                     int rotation, int profile, int level) {
        super();
        this.mime = mime;
        this.width = width;
        this.height = height;
        this.maxInputSize = maxInputSize;
        this.duration = duration;
        this.bitRate = bitRate;
        this.frameRate = frameRate;
        this.rotation = rotation;
        this.profile = profile;
        // frameCount is not among the parameters, so it stays 0 until a caller assigns it.
        this.level = level;
    }

    /**
     * <p> 旋转角度不是180的倍数时，交换宽高.
     *
     * @return 返回一个修正的视频的实际宽高.
     */
    public final Pair<Integer, Integer> getCorrectResolution() {
        int _width = width;
        int _height = height;
        // Any rotation not divisible by 180 swaps the sides: 1920x1080 with rotation 90 or 270
        // gives (1080, 1920), with 180 it stays (1920, 1080); -90 also swaps because -90 % 180 is
        // -90.
        if (rotation % 180 != 0) {
            // The log's second pair is read straight from the fields in swapped order, before the
            // locals change.
            Logger.dF("源 video rotation-->%d 交换宽高:[%d,%d] --> [%d,%d]", rotation, _width, _height, height, width);

            _width = height;
            _height = width;
        }
        return Pair.create(_width, _height);
    }

    @NonNull
    @Override
    public String toString() {
        return "VideoInfo{" +
                "mime='" + mime + '\'' +
                ", mediaIndex=" + mediaIndex +
                ", trackIndex=" + trackIndex +
                ", width=" + width +
                ", height=" + height +
                ", maxInputSize=" + maxInputSize +
                ", duration=" + duration + "[" + ToolUtils.formatElapsedTime((duration / 1000)) +
                "], bitRate=" + bitRate +
                ", frameRate=" + frameRate +
                ", frameCount=" + frameCount +
                ", rotation=" + rotation +
                ", profile=" + profile +
                ", level=" + level +
                ", lastSampleTime=" + lastSampleTime +
                ", startPositionUS=" + startPositionUS +
                ", endPositionUS=" + endPositionUS +
                '}';
    }

    @NonNull
    @Override
    protected VideoInfo clone() throws CloneNotSupportedException {
        // The cast holds because Object.clone keeps the runtime class; the copy is shallow, field
        // by field.
        return (VideoInfo) super.clone();
    }
}

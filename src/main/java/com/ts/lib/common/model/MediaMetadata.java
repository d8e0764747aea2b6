/*
 * Holds what a metadata read finds for one file, in public fields. The constructor sets only size,
 * track count, duration and the raw date. The reader fills the rest afterwards, and values it
 * cannot find stay zero or null.
 */
package com.ts.lib.common.model;

import java.util.Date;

/**
 * Metadata of a media file, as MediaMetadataRetriever reads it.
 */
public final class MediaMetadata {

    public int width;
    public int height;
    public int tracksNum;
    /**
     * 时长, in milliseconds
     */
    public long duration;
    /**
     * The raw date text, kept even when it does not parse into {@link #createDate}.
     */
    public String date;
    public Date createDate;
    public String mime;
    public long bitRate;
    public int rotation;
    public int frameRate;

    public MediaMetadata(int width, int height, int tracksNum, long duration, String date) {
        this.width = width;
        this.height = height;
        this.tracksNum = tracksNum;
        this.duration = duration;
        this.date = date;
    }
}

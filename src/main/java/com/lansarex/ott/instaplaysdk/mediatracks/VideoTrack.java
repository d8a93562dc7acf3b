package com.lansarex.ott.instaplaysdk.mediatracks;

/**
 * One video track of the playing media. Unknown dimensions and bitrate are -1; trackID is what
 * the player's setVideoTrack takes back.
 */
public class VideoTrack {
    public final String trackID;
    public final boolean isActive;
    public final int width;
    public final int height;
    public final int bitrate;

    public VideoTrack(String trackID, boolean isActive, int width, int height, int bitrate) {
        this.trackID = trackID;
        this.isActive = isActive;
        this.width = width;
        this.height = height;
        this.bitrate = bitrate;
    }
}

package com.lansarex.ott.instaplaysdk.mediatracks;

/**
 * One audio track of the playing media; language may be null. trackID is what the player's
 * setAudioTrack takes back.
 */
public class AudioTrack {
    public final String trackID;
    public final boolean isActive;
    public final String language;

    public AudioTrack(String trackID, boolean isActive, String language) {
        this.trackID = trackID;
        this.isActive = isActive;
        this.language = language;
    }
}

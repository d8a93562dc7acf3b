package com.lansarex.ott.instaplaysdk.mediatracks;

/**
 * One text track of the playing media. id is its display name (the language when known), never
 * empty; trackID is what the player's setCaptionTrack takes back.
 */
public class CaptionTrack {
    public final String trackID;
    public final boolean isActive;
    public final String id;

    public CaptionTrack(String trackID, boolean isActive, String id) {
        this.trackID = trackID;
        this.isActive = isActive;
        this.id = id;
    }
}

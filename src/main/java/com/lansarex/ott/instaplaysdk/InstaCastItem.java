package com.lansarex.ott.instaplaysdk;

/**
 * Titles and two image addresses shown on the cast device for an InstaMediaItem.
 */
public class InstaCastItem {
    public String castTitle;
    public String castSubTitle;
    public String castImageURL1;
    public String castImageURL2;
}

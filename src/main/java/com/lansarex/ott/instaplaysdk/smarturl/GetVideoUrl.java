package com.lansarex.ott.instaplaysdk.smarturl;

/**
 * Only the element type of SmartUrlFetcher's unused mVdeoUrls list.
 */
public class GetVideoUrl {
}

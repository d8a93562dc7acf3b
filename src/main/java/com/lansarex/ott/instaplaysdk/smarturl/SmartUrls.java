package com.lansarex.ott.instaplaysdk.smarturl;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Gson model of the same smart-URL service answer as SmartUrlResponseV2, with camel-case names.
 */
public class SmartUrls {

    @SerializedName("adaptive_urls")
    private List<AdaptiveUrl> adaptiveUrls;

    public List<AdaptiveUrl> getAdaptiveUrls() {
        return adaptiveUrls;
    }

    public static class AdaptiveUrl {

        @SerializedName("playback_url")
        private String playbackUrl;

        public String getPlaybackUrl() {
            return playbackUrl;
        }
    }
}

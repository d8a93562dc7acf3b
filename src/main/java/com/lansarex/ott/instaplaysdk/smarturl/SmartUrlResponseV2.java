/*
 * Gson fills the private fields by reflection, so their names have to match the JSON keys exactly;
 * an absent key leaves the getter returning null.
 */
package com.lansarex.ott.instaplaysdk.smarturl;

import java.util.List;

/**
 * Gson model of the smart-URL service's answer: {"adaptive_urls":[{"playback_url":"..."}]}.
 */
public class SmartUrlResponseV2 {

    private List<AdaptiveUrl> adaptive_urls;

    public List<AdaptiveUrl> getAdaptive_urls() {
        return adaptive_urls;
    }

    public static class AdaptiveUrl {

        private String playback_url;

        public String getPlayback_url() {
            return playback_url;
        }
    }
}

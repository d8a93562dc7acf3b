package com.pellevik.indiascience.restClient.model;

/**
 * Play addresses of an item: its own url, and the one for the lansarex player.
 */
public class PlayUrl {
    private String url;
    private Entry lansarex;

    public String getUrl() {
        return url;
    }

    public Entry getLansarex() {
        return lansarex;
    }

    public static class Entry {
        private String url;

        public String getUrl() {
            return url;
        }
    }
}

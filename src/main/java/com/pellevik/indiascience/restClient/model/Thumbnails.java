/*
 * Gson maps each JSON image object to its own subclass of Image. The subclasses add nothing, so
 * every size exposes only a url.
 */
package com.pellevik.indiascience.restClient.model;

/**
 * The images of an item, one per size and shape.
 */
public class Thumbnails {
    /**
     * With no rename annotation, each field's name is its JSON key. Renaming a field, for example
     * to bannerImage, would stop Gson from filling it.
     */
    private BannerImage banner_image;
    private Large169 large169;
    private Medium169 medium169;
    private PSmall pSmall;
    private LMedium lMedium;
    private LLarge lLarge;

    public BannerImage getBanner_image() {
        return banner_image;
    }

    public Large169 getLarge169() {
        return large169;
    }

    public Medium169 getMedium169() {
        return medium169;
    }

    public PSmall getPSmall() {
        return pSmall;
    }

    public LMedium getLMedium() {
        return lMedium;
    }

    public LLarge getLLarge() {
        return lLarge;
    }

    /**
     * The url is null when the image object has no url key.
     */
    public static class Image {
        private String url;

        public String getUrl() {
            return url;
        }
    }

    public static class BannerImage extends Image {
    }

    public static class Large169 extends Image {
    }

    public static class Medium169 extends Image {
    }

    public static class PSmall extends Image {
    }

    public static class LMedium extends Image {
    }

    public static class LLarge extends Image {
    }
}

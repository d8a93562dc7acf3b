/*
 * A plain holder that Gson fills from one element of a list answer's items array. It has no
 * setters, so each field keeps the value read from JSON, or null.
 */
package com.pellevik.indiascience.restClient.model;

/**
 * A video or programme in list answers (related, search, programmes).
 */
public class Item {
    private String contentId;
    private String catalogId;
    private String title;
    private String displayTitle;
    private String theme;
    /**
     * Stored as the raw string from the JSON; nothing here parses it against that pattern.
     */
    private String startTime;
    private String stopTime;
    private CatalogObject catalogObject;
    private Thumbnails thumbnails;
    private AccessControl accessControl;

    public String getContentId() {
        return contentId;
    }

    public String getCatalogId() {
        return catalogId;
    }

    public String getTitle() {
        return title;
    }

    public String getDisplayTitle() {
        return displayTitle;
    }

    public String getTheme() {
        return theme;
    }

    /** Format yyyy-MM-dd'T'HH:mm:ss.SSSZ. */
    public String getStartTime() {
        return startTime;
    }

    /** Format yyyy-MM-dd'T'HH:mm:ss.SSSZ. */
    public String getStopTime() {
        return stopTime;
    }

    public CatalogObject getCatalogObject() {
        return catalogObject;
    }

    public Thumbnails getThumbnails() {
        return thumbnails;
    }

    public AccessControl getAccessControl() {
        return accessControl;
    }
}

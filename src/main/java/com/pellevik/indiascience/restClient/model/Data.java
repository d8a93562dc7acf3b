/*
 * Gson fills whichever of these fields the answer carries and leaves the others null, so which
 * ones are set depends on the endpoint called. Only getItems replaces a missing value, which lets
 * list code use it without a null check.
 */
package com.pellevik.indiascience.restClient.model;

import java.util.ArrayList;
import java.util.List;

/**
 * The "data" object of every answer: rows or menu entries (catalogListItems), items, or the
 * details of one item.
 */
public class Data {
    private List<CatalogListItem> catalogListItems;
    private List<Item> items;
    private String shareUrl;
    private String catalogId;
    private String contentId;
    private List<String> genres;
    private String displayTitle;
    private String title;
    private String description;
    private String shortDescription;
    private PlayUrl playUrl;
    private String smartUrl;

    public List<CatalogListItem> getCatalogListItems() {
        return catalogListItems;
    }

    /** Never null; callers remove from it. */
    public List<Item> getItems() {
        // The list is created on the first call and kept. Later calls, and any changes a caller
        // makes, all work on that same list.
        if (items == null) {
            items = new ArrayList<>();
        }
        return items;
    }

    public String getShareUrl() {
        return shareUrl;
    }

    public String getCatalogId() {
        return catalogId;
    }

    public String getContentId() {
        return contentId;
    }

    /**
     * Null rather than empty when the answer has no genres.
     */
    public List<String> getGenres() {
        return genres;
    }

    public String getDisplayTitle() {
        return displayTitle;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getShortDescription() {
        return shortDescription;
    }

    public PlayUrl getPlayUrl() {
        return playUrl;
    }

    public String getSmartUrl() {
        return smartUrl;
    }
}

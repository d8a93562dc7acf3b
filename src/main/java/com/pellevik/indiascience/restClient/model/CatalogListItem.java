/*
 * Carries one catalog entry as Gson fills it from JSON, and lets it cross Android component
 * boundaries as a Parcelable. The parcel constructor and writeToParcel must handle the same fields
 * in the same order. Nested entries reuse this class's CREATOR recursively, and programmes use
 * Program's.
 */
package com.pellevik.indiascience.restClient.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * A home row or drawer entry (with its children in catalogListItems), or one card of a row or
 * listing. The parcel carries the plain fields, the children and the programmes; the catalog
 * object, thumbnails and access control stay behind.
 */
public class CatalogListItem implements Parcelable {
    private String contentID;
    private String catalogID;
    private String title;
    private String displayTitle;
    private String theme;
    private String layoutType;
    private String layoutScheme;
    private String homeLink;
    private String smartUrl;
    private String youtubeID;
    private List<Program> programs;
    private List<CatalogListItem> catalogListItems;
    private CatalogObject catalogObject;
    private Thumbnails thumbnails;
    private AccessControl accessControl;

    /**
     * The read order must match writeToParcel exactly: a field added to one side only shifts every
     * value after it.
     */
    protected CatalogListItem(Parcel in) {
        contentID = in.readString();
        catalogID = in.readString();
        title = in.readString();
        displayTitle = in.readString();
        theme = in.readString();
        layoutType = in.readString();
        layoutScheme = in.readString();
        homeLink = in.readString();
        smartUrl = in.readString();
        youtubeID = in.readString();
        // A list written as null by writeTypedList comes back as null here, not as an empty list.
        programs = in.createTypedArrayList(Program.CREATOR);
        // Nested entries are rebuilt through this same constructor, so a tree of any depth
        // survives the round trip.
        catalogListItems = in.createTypedArrayList(CREATOR);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(contentID);
        dest.writeString(catalogID);
        dest.writeString(title);
        dest.writeString(displayTitle);
        dest.writeString(theme);
        dest.writeString(layoutType);
        dest.writeString(layoutScheme);
        dest.writeString(homeLink);
        dest.writeString(smartUrl);
        dest.writeString(youtubeID);
        dest.writeTypedList(programs);
        // Children are written by their own writeToParcel, which matches the read side's use of
        // CREATOR.
        dest.writeTypedList(catalogListItems);
    }

    @Override
    public int describeContents() {
        // Zero means the written contents hold no file descriptors.
        return 0;
    }

    /**
     * Android finds this public static field by name when it rebuilds instances from a parcel.
     */
    public static final Creator<CatalogListItem> CREATOR = new Creator<CatalogListItem>() {
        @Override
        public CatalogListItem createFromParcel(Parcel in) {
            return new CatalogListItem(in);
        }

        @Override
        public CatalogListItem[] newArray(int size) {
            return new CatalogListItem[size];
        }
    };

    /**
     * Null for an entry that has no children key, and it stays null after a parcel round trip.
     */
    public List<CatalogListItem> getCatalogListItems() {
        return catalogListItems;
    }

    public String getLayoutType() {
        return layoutType;
    }

    public String getHomeLink() {
        return homeLink;
    }

    public String getDisplayTitle() {
        return displayTitle;
    }

    public String getTitle() {
        return title;
    }

    public String getTheme() {
        return theme;
    }

    public String getLayoutScheme() {
        return layoutScheme;
    }

    public String getYoutubeID() {
        return youtubeID;
    }

    public List<Program> getPrograms() {
        return programs;
    }

    public String getSmartUrl() {
        return smartUrl;
    }

    public CatalogObject getCatalogObject() {
        return catalogObject;
    }

    public String getContentID() {
        return contentID;
    }

    public String getCatalogID() {
        return catalogID;
    }

    /**
     * Always null on a copy rebuilt from a parcel, since writeToParcel does not write thumbnails.
     */
    public Thumbnails getThumbnails() {
        return thumbnails;
    }

    public AccessControl getAccessControl() {
        return accessControl;
    }
}

/*
 * Holds one programme's title and times, and is Parcelable so that it can travel inside a
 * parcelled CatalogListItem's programs list.
 */
package com.pellevik.indiascience.restClient.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A programme of a live channel.
 */
public class Program implements Parcelable {
    private String title;
    private String startTime;
    private String stopTime;

    /**
     * Reads title, then start, then stop, in the order writeToParcel writes them. Reordering
     * either side corrupts every value.
     */
    protected Program(Parcel in) {
        title = in.readString();
        startTime = in.readString();
        stopTime = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(title);
        dest.writeString(startTime);
        dest.writeString(stopTime);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Program> CREATOR = new Creator<Program>() {
        @Override
        public Program createFromParcel(Parcel in) {
            return new Program(in);
        }

        @Override
        public Program[] newArray(int size) {
            return new Program[size];
        }
    };
}

// Stand-in for Google Cast (Google Play services cast framework, com.google.android.gms.cast), which no registry serves
// in a form this app can use: titles and images of the media; the stand-in device shows none of them.
package com.google.android.gms.cast;

import com.google.android.gms.common.images.WebImage;

public class MediaMetadata {
    public static final int MEDIA_TYPE_MOVIE = 1;
    public static final String KEY_TITLE = "title";
    public static final String KEY_SUBTITLE = "subtitle";

    public MediaMetadata(int mediaType) {
    }

    public void putString(String key, String value) {
    }

    public void addImage(WebImage image) {
    }
}

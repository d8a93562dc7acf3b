// Stand-in for Google Cast (Google Play services cast framework, com.google.android.gms.cast), which no registry serves
// in a form this app can use: the cast device a session is connected to.
package com.google.android.gms.cast;

public class CastDevice {
    private final String mFriendlyName;

    public CastDevice(String friendlyName) {
        mFriendlyName = friendlyName;
    }

    public String getFriendlyName() {
        return mFriendlyName;
    }
}

// Stand-in for Firebase Analytics (com.google.firebase:firebase-analytics), whose served builds need AndroidX, which clashes
// with this app's support library. The app only gets the instance and logs nothing.
package com.google.firebase.analytics;

import android.content.Context;

public final class FirebaseAnalytics {

    private static final FirebaseAnalytics INSTANCE = new FirebaseAnalytics();

    private FirebaseAnalytics() {
    }

    public static FirebaseAnalytics getInstance(Context context) {
        return INSTANCE;
    }
}

// Stand-in for Google Cast (Google Play services cast framework, com.google.android.gms.cast), which no registry serves
// in a form this app can use: one CastContext per application, holding its SessionManager.
package com.google.android.gms.cast.framework;

import android.content.Context;

public class CastContext {
    private static CastContext sInstance;

    private final Context mApplicationContext;
    private final SessionManager mSessionManager = new SessionManager();

    private CastContext(Context applicationContext) {
        mApplicationContext = applicationContext;
    }

    /** A new application (a new test under Robolectric) gets a new context. */
    public static CastContext getSharedInstance(Context context) {
        Context applicationContext = context.getApplicationContext();
        if (sInstance == null || sInstance.mApplicationContext != applicationContext) {
            sInstance = new CastContext(applicationContext);
        }
        return sInstance;
    }

    public SessionManager getSessionManager() {
        return mSessionManager;
    }
}

// Stand-in for Google Cast (Google Play services cast framework, com.google.android.gms.cast), which no registry serves
// in a form this app can use: a session with one device and its media client.
package com.google.android.gms.cast.framework;

import com.google.android.gms.cast.CastDevice;
import com.google.android.gms.cast.framework.media.RemoteMediaClient;

public class CastSession {
    private final CastDevice mCastDevice;
    private final RemoteMediaClient mRemoteMediaClient = new RemoteMediaClient();
    private boolean mConnected = true;

    CastSession(CastDevice castDevice) {
        mCastDevice = castDevice;
    }

    public boolean isConnected() {
        return mConnected;
    }

    public RemoteMediaClient getRemoteMediaClient() {
        return mRemoteMediaClient;
    }

    public CastDevice getCastDevice() {
        return mCastDevice;
    }

    void disconnect() {
        mConnected = false;
        mRemoteMediaClient.stop();
    }
}

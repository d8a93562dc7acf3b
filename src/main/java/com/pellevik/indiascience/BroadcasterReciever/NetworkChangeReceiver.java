/*
 * Reports connectivity to one listener, which it takes at construction and calls on every matching
 * broadcast.
 */
package com.pellevik.indiascience.BroadcasterReciever;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Tells its listener, on each connectivity change, whether the device has a connected network.
 * Register it for ConnectivityManager.CONNECTIVITY_ACTION.
 */
public class NetworkChangeReceiver extends BroadcastReceiver {
    private final NetworkChangeListener listener;

    public NetworkChangeReceiver(NetworkChangeListener listener) {
        this.listener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Broadcasts with any other action are ignored.
        if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            // A null active network counts as disconnected. Each broadcast produces a callback,
            // even when the connection state is the same as before.
            NetworkInfo info = cm.getActiveNetworkInfo();
            if (info != null && info.isConnected()) {
                listener.onNetworkConnected();
            } else {
                listener.onNetworkDisconnected();
            }
        }
    }

    public interface NetworkChangeListener {
        void onNetworkDisconnected();

        void onNetworkConnected();
    }
}

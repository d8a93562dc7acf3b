/*
 * Mostly fixed description of one playable item: a path string parsed once into a Uri, a content
 * type that ExoPlayer infers from the last path segment, an optional decryption key and IV, and
 * optional ad data given either as one ad URL or as an Adds schedule. Every constructor sets the
 * same fields. Only the (path, isEncrypted) form reads the key and IV from
 * DownloadSupervisor.INSTANCE; the others take them from the caller. The cast companion is the one
 * field attached afterwards, through its setter.
 */
package com.lansarex.ott.instaplaysdk;

import android.net.Uri;

import com.google.android.exoplayer2.util.Util;
import com.lansarex.ott.instaplaysdk.ads.Adds;
import com.lansarex.ott.instaplaysdk.instaplaydownload.DownloadSupervisor;
import com.lansarex.ott.instaplaysdk.instaplaydownload.EncryptionKeys;

public class InstaMediaItem {


    public final String mediaPath;
    final int mediaType;
    public final Uri mediaUri;
    public final boolean isEncrypted;
    public final byte[] encKey;
    public final byte[] encIV;
    public final String adURL;
    public final Adds adsObject;

    public InstaMediaItem(String mediaPath) {
        this(mediaPath, false, null, null);
    }

    public InstaMediaItem(String mediaPath, boolean isEncrypted) {
        EncryptionKeys encryptionKeys = DownloadSupervisor.INSTANCE.getEncryptionKeys();
        this.mediaPath = mediaPath;
        this.isEncrypted = isEncrypted;
        this.encKey = encryptionKeys.getsKey();
        this.encIV = encryptionKeys.getIv();
        this.adURL = null;
        this.adsObject = null;
        mediaUri = Uri.parse(mediaPath);
        // The type comes from the file name alone, since a Uri's last path segment excludes the
        // query string, so a path ending in playlist.m3u8?x=1 is typed from playlist.m3u8.
        mediaType = Util.inferContentType(mediaUri.getLastPathSegment());
    }

    public InstaMediaItem(String mediaPath, boolean isEncrypted, byte[] key, byte[] iv) {
        this(mediaPath, isEncrypted, key, iv, null, null);
    }

    public InstaMediaItem(String mediaPath, boolean isEncrypted, byte[] key, byte[] iv, String adURL, Adds adsObject) {
        this.mediaPath = mediaPath;
        this.isEncrypted = isEncrypted;
        this.encKey = key;
        this.encIV = iv;
        this.adURL = adURL;
        this.adsObject = adsObject;
        mediaUri = Uri.parse(mediaPath);
        mediaType = Util.inferContentType(mediaUri.getLastPathSegment());
    }

    public InstaMediaItem(String mediaPath, String adURL) {
        this(mediaPath, false, null, null, adURL, null);
    }

    public InstaMediaItem(String mediaPath, Adds adsObject) {
        this(mediaPath, false, null, null, null, adsObject);
    }
    public InstaCastItem instaCastItem;

    public InstaCastItem getInstaCastItem() {
        return instaCastItem;
    }
    public void setInstaCastItem(InstaCastItem value) {
        this.instaCastItem = value;
    }
}

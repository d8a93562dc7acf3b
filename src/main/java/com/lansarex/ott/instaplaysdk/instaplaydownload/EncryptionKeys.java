package com.lansarex.ott.instaplaysdk.instaplaydownload;

/**
 * The AES key and IV that DownloadService used for the stored files.
 */
public class EncryptionKeys {

    private final byte[] iv;
    private final byte[] sKey;

    public EncryptionKeys(byte[] iv, byte[] sKey) {
        this.iv = iv;
        this.sKey = sKey;
    }

    public byte[] getsKey() {
        return sKey;
    }

    public byte[] getIv() {
        return iv;
    }
}

package com.lansarex.ott.instaplaysdk.instaplaydownload;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * File access for DownloadService and DownloadSupervisor, one call at a time.
 */
class DownloadFileLock {

    /**
     * 0 when the file does not exist yet.
     */
    static synchronized long getFileLength(String path) {
        return new File(path).length();
    }

    static synchronized FileOutputStream getOutputStreamForAppend(String path) throws IOException {
        return new FileOutputStream(path, true);
    }

    static synchronized void write(FileOutputStream out, byte[] data) throws IOException {
        out.write(data);
    }

    static synchronized void flushClose(FileOutputStream out) throws IOException {
        out.flush();
        out.close();
    }

    static synchronized void deleteDeviceFile(String path) {
        new File(path).delete();
    }
}

/*
 * Three states of a download: still running, failed, or finished.
 */
package com.lansarex.ott.instaplaysdk.instaplaydownload;

public enum DownloadProgress {
    PROGRESS,
    FAILED,
    FINISHED
}

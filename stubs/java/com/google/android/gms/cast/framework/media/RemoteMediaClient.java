// Stand-in for Google Cast (Google Play services cast framework, com.google.android.gms.cast), which no registry serves
// in a form this app can use: the media client of a session, standing for the device's player. It records what
// it is asked (load, play, pause, togglePlayback, seek), keeps the position running while playing (on
// SystemClock.uptimeMillis, which Robolectric's clock drives), tells its Listeners onStatusUpdated after each change
// and its ProgressListeners the position every period, both on the main thread. The device knows no stream
// duration: getStreamDuration is 0.
package com.google.android.gms.cast.framework.media;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.google.android.gms.cast.MediaInfo;

import java.util.ArrayList;
import java.util.List;

public class RemoteMediaClient {
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final List<Listener> mListeners = new ArrayList<>();
    private MediaInfo mMediaInfo;
    private boolean mPlaying;
    private long mPositionMs;
    private long mSinceMs;

    public MediaInfo getMediaInfo() {
        return mMediaInfo;
    }

    public boolean isPlaying() {
        return mMediaInfo != null && mPlaying;
    }

    public boolean isPaused() {
        return mMediaInfo != null && !mPlaying;
    }

    public void load(MediaInfo mediaInfo, boolean autoPlay, long positionMs) {
        mMediaInfo = mediaInfo;
        mPositionMs = positionMs;
        mSinceMs = SystemClock.uptimeMillis();
        mPlaying = autoPlay;
        statusUpdated();
    }

    public void play() {
        setPlaying(true);
    }

    public void pause() {
        setPlaying(false);
    }

    public void togglePlayback() {
        setPlaying(!mPlaying);
    }

    public void seek(long positionMs) {
        mPositionMs = positionMs;
        mSinceMs = SystemClock.uptimeMillis();
        statusUpdated();
    }

    /** Stops the device's playback and its reports; the session calls it when it ends. */
    public void stop() {
        setPlaying(false);
        mHandler.removeCallbacksAndMessages(null);
    }

    public long getStreamDuration() {
        return 0;
    }

    public long getApproximateStreamPosition() {
        return isPlaying() ? mPositionMs + SystemClock.uptimeMillis() - mSinceMs : mPositionMs;
    }

    public void addListener(Listener listener) {
        mListeners.add(listener);
    }

    public void addProgressListener(final ProgressListener listener, final long periodMs) {
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                listener.onProgressUpdated(getApproximateStreamPosition(), getStreamDuration());
                mHandler.postDelayed(this, periodMs);
            }
        }, periodMs);
    }

    private void setPlaying(boolean playing) {
        if (mMediaInfo == null) return;
        mPositionMs = getApproximateStreamPosition();
        mSinceMs = SystemClock.uptimeMillis();
        mPlaying = playing;
        statusUpdated();
    }

    private void statusUpdated() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                for (Listener listener : new ArrayList<>(mListeners)) {
                    listener.onStatusUpdated();
                }
            }
        });
    }

    public interface Listener {
        void onStatusUpdated();

        void onMetadataUpdated();

        void onQueueStatusUpdated();

        void onPreloadStatusUpdated();

        void onSendingRemoteMediaRequest();

        void onAdBreakStatusUpdated();
    }

    public interface ProgressListener {
        void onProgressUpdated(long progressMs, long durationMs);
    }
}

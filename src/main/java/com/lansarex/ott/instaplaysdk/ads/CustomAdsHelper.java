/*
 * Runs pre-roll, mid-roll and post-roll ads for an InstaPlayView by listening to its player
 * events; construction registers the listener. On play it requests the pre-roll once and starts a
 * one-second Handler loop that reads the position and requests any mid-roll whose offset was just
 * reached. A seek instead checks the latest offset at or before the new position, so jumping past
 * a break still plays it. Pause, error and completion stop the loop. Completion also requests the
 * post-roll and clears the Adds schedule.
 */
package com.lansarex.ott.instaplaysdk.ads;

import android.os.Handler;
import android.util.Log;

import com.lansarex.ott.instaplaysdk.InstaPlayView;
import com.lansarex.ott.instaplaysdk.instaplaydownload.DownloadService;

import java.util.List;
import java.util.concurrent.TimeUnit;

public class CustomAdsHelper implements InstaPlayView.PlayerEventListener {

    private InstaPlayView mMediaPlayView;
    private Adds mAdds;
    private Handler mHandler;

    public CustomAdsHelper(InstaPlayView mMediaPlayView, Adds mAdds) {
        this.mMediaPlayView = mMediaPlayView;
        this.mAdds = mAdds;
        // A Handler built this way binds to the calling thread's Looper, so the helper must be
        // created on a thread that has one, and the polling runnable runs there.
        this.mHandler = new Handler();
        this.mMediaPlayView.addPlayerEventListener(this);
    }


    public void callPreAddUrl() {
        if (mAdds != null && mAdds.getPreRoleAdd() != null) {
            mMediaPlayView.requestAds(mAdds.getPreRoleAdd());
            // Clearing the field makes the pre-roll one-shot, so later OnPlay calls do not request
            // it again.
            mAdds.setPreRoleAdd(null);
        }

    }

    public void callPostAddUrl() {
        if (mAdds != null && mAdds.getPostRoleAdd() != null) {
            mMediaPlayView.requestAds(mAdds.getPostRoleAdd());
        }
    }

    public void callMidRoleUrl(long currentPositionMS) {
        // Truncates, e.g. 30999 ms becomes 30 s.
        long currentTimeSeconds = TimeUnit.MILLISECONDS.toSeconds(currentPositionMS);

        if (mAdds != null && mAdds.getMidRoleAdd() != null && mAdds.getMidRoleAddIntervals() != null && mAdds.getMidRoleAddIntervals().size() > 0) {
            for (int i = 0; i < mAdds.getMidRoleAddIntervals().size(); i++) {
                // Due at the first poll that reaches its second; a late poll may have passed it by
                // one second. The flag keeps a break from playing twice, and at most one break is
                // requested per tick.
                if (currentTimeSeconds >= mAdds.getMidRoleAddIntervals().get(i) && currentTimeSeconds <= mAdds.getMidRoleAddIntervals().get(i) + 1 && !mAdds.mMidAddDataWeatherPlayed.get(mAdds.getMidRoleAddIntervals().get(i))) {
                    mMediaPlayView.requestAds(mAdds.getMidRoleAdd());
                    mAdds.mMidAddDataWeatherPlayed.put(mAdds.getMidRoleAddIntervals().get(i), true);
                    Log.e(DownloadService.TAG, "callMidRoleUrl: " + mAdds.mMidAddDataWeatherPlayed.toString());
                    return;
                }
            }
        }
    }

    public void callMidRoleUrlifSkipped(long currentPositionMS) {
        int currentTimeSeconds = (int) TimeUnit.MILLISECONDS.toSeconds(currentPositionMS);

        if (mAdds != null && mAdds.getMidRoleAdd() != null && mAdds.getMidRoleAddIntervals() != null && mAdds.getMidRoleAddIntervals().size() > 0) {

            // Example: with offsets [30, 60, 90], a seek to 75 s gives 60. A seek to 10 s finds
            // nothing and gets 10 back, which has no map entry, so no ad is requested.
            int nearestValue = closest(currentTimeSeconds, mAdds.getMidRoleAddIntervals());

            if (mAdds.mMidAddDataWeatherPlayed.get(nearestValue) != null && !mAdds.mMidAddDataWeatherPlayed.get(nearestValue)) {
                mMediaPlayView.requestAds(mAdds.getMidRoleAdd());
                mAdds.mMidAddDataWeatherPlayed.put(nearestValue, true);
                Log.e("Values_mid_role", mAdds.mMidAddDataWeatherPlayed.toString());
            }
        }
    }

    // Returns the nearest value in the list not greater than key, or key itself if none.
    public int closest(int key, List<Integer> list) {
        int closestValue = key;
        int closestDistance = Integer.MAX_VALUE;
        for (int interval : list) {
            if (interval > key)
                continue;

            // Only offsets at or below key reach here, so the smallest distance picks the largest
            // such offset. On equal values the first one is kept.
            int distance = Math.abs(interval - key);
            if (distance < closestDistance) {
                closestValue = interval;
                closestDistance = distance;
            }
        }
        return closestValue;
    }


    public void resetData() {

        if (mAdds != null) {
            mAdds.reset();
        }

        removeProgresshandler();
    }

    @Override
    public void OnPlay() {
        callPreAddUrl();
        mMediaPlayView.setMaxDuration();
        // The first poll runs one second after play starts, and the runnable then re-posts itself
        // every second.
        mHandler.postDelayed(updateProgressRunable, 1000L);
    }

    @Override
    public void OnPaused() {
        removeProgresshandler();
    }

    @Override
    public void OnCompleted() {
        callPostAddUrl();
        removeProgresshandler();
        // resetData clears the schedule only after the post-roll request has been passed to the
        // player.
        resetData();
    }

    @Override
    public void OnReady() {
        mMediaPlayView.setMaxDuration();
    }

    @Override
    public void OnError(int error, String message) {
        removeProgresshandler();
    }

    @Override
    public void OnBuffering() {

    }

    @Override
    public void OnTimeInfo(long duration) {

    }

    @Override
    public void OnStateChanged(int state) {

    }

    @Override
    public void OnCastConnected() {

    }

    @Override
    public void OnCastDisconnected() {

    }

    private final Runnable updateProgressRunable = new Runnable() {
        @Override
        public void run() {

            if (mMediaPlayView != null) {
                long position = mMediaPlayView.getCurrentPosition();
                callMidRoleUrl(position);
            }


            // Re-posts unconditionally, so only removeProgresshandler ends the loop.
            mHandler.postDelayed(this, 1000L);

        }
    };


    @Override
    public void OnPositionChanged(long oldPositionMs, long newPositionMs) {
        callMidRoleUrlifSkipped(newPositionMs);
    }


    private void removeProgresshandler() {
        if (mHandler != null) {
            mHandler.removeCallbacks(updateProgressRunable);
        }
    }
}

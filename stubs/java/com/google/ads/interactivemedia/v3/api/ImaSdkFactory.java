// Stand-in for Google IMA (Interactive Media Ads SDK, com.google.ads.interactivemedia.v3), which no registry serves:
// the ad service. Every requestAds is answered at once (onAdsManagerLoaded) with an AdsManager playing a pretend
// 2-second ad. Its events come on the main thread: init() sends LOADED; start() sends CONTENT_PAUSE_REQUESTED and
// STARTED, then FIRST_QUARTILE, MIDPOINT and THIRD_QUARTILE 500 ms apart, then 500 ms later
// CONTENT_RESUME_REQUESTED and ALL_ADS_COMPLETED. pause() sends PAUSED and holds the ad; resume() sends RESUMED and
// goes on (the interrupted step starts again); destroy() ends it. No errors are raised.
package com.google.ads.interactivemedia.v3.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.ads.interactivemedia.v3.api.player.ContentProgressProvider;
import com.google.ads.interactivemedia.v3.api.player.VideoProgressUpdate;

import java.util.ArrayList;
import java.util.List;

public class ImaSdkFactory {
    private static final ImaSdkFactory INSTANCE = new ImaSdkFactory();

    public static ImaSdkFactory getInstance() {
        return INSTANCE;
    }

    public AdsLoader createAdsLoader(Context context) {
        return new StandInAdsLoader();
    }

    /** The pretend ad draws nothing into the container. */
    public AdDisplayContainer createAdDisplayContainer() {
        return container -> { };
    }

    /** The pretend ad is the same whatever the request says. */
    public AdsRequest createAdsRequest() {
        return new AdsRequest() {
            @Override
            public void setAdTagUrl(String adTagUrl) {
            }

            @Override
            public void setAdDisplayContainer(AdDisplayContainer container) {
            }

            @Override
            public void setContentProgressProvider(ContentProgressProvider provider) {
            }
        };
    }

    private static final class StandInAdsLoader implements AdsLoader {
        private final List<AdsLoadedListener> mLoadedListeners = new ArrayList<>();

        @Override
        public void addAdErrorListener(AdErrorEvent.AdErrorListener listener) {
        }

        @Override
        public void addAdsLoadedListener(AdsLoadedListener listener) {
            mLoadedListeners.add(listener);
        }

        @Override
        public void removeAdErrorListener(AdErrorEvent.AdErrorListener listener) {
        }

        @Override
        public void removeAdsLoadedListener(AdsLoadedListener listener) {
            mLoadedListeners.remove(listener);
        }

        @Override
        public void requestAds(AdsRequest request) {
            AdsManager manager = new StandInAdsManager();
            for (AdsLoadedListener listener : new ArrayList<>(mLoadedListeners)) {
                listener.onAdsManagerLoaded(() -> manager);
            }
        }

        @Override
        public void contentComplete() {
        }
    }

    private static final class StandInAdsManager implements AdsManager, Runnable {
        private static final AdEvent.AdEventType[] SEQUENCE = {
                AdEvent.AdEventType.CONTENT_PAUSE_REQUESTED, AdEvent.AdEventType.STARTED,
                AdEvent.AdEventType.FIRST_QUARTILE, AdEvent.AdEventType.MIDPOINT, AdEvent.AdEventType.THIRD_QUARTILE,
                AdEvent.AdEventType.CONTENT_RESUME_REQUESTED, AdEvent.AdEventType.ALL_ADS_COMPLETED};
        /** The ad's position at each event of SEQUENCE. */
        private static final long[] POSITION_MS = {0, 0, 500, 1000, 1500, 2000, 2000};
        private static final long DURATION_MS = 2000;

        private final Handler mHandler = new Handler(Looper.getMainLooper());
        private final List<AdEvent.AdEventListener> mListeners = new ArrayList<>();
        /** Index in SEQUENCE of the next event; -1 until start(). */
        private int mNext = -1;
        private boolean mPaused;
        private boolean mDestroyed;

        @Override
        public void init() {
            mHandler.post(() -> send(AdEvent.AdEventType.LOADED));
        }

        @Override
        public void start() {
            if (mNext != -1) return;
            mNext = 0;
            mHandler.post(this);
        }

        @Override
        public void run() {
            AdEvent.AdEventType type = SEQUENCE[mNext++];
            if (mNext < SEQUENCE.length) mHandler.postDelayed(this, POSITION_MS[mNext] - POSITION_MS[mNext - 1]);
            send(type);
        }

        @Override
        public void pause() {
            if (mNext <= 0 || mNext >= SEQUENCE.length || mPaused) return;
            mHandler.removeCallbacks(this);
            mPaused = true;
            send(AdEvent.AdEventType.PAUSED);
        }

        @Override
        public void resume() {
            if (!mPaused) return;
            mPaused = false;
            send(AdEvent.AdEventType.RESUMED);
            mHandler.postDelayed(this, POSITION_MS[mNext] - POSITION_MS[mNext - 1]);
        }

        @Override
        public void destroy() {
            mDestroyed = true;
            mHandler.removeCallbacksAndMessages(null);
        }

        @Override
        public VideoProgressUpdate getAdProgress() {
            return mNext <= 0 ? VideoProgressUpdate.VIDEO_TIME_NOT_READY
                    : new VideoProgressUpdate(POSITION_MS[mNext - 1], DURATION_MS);
        }

        @Override
        public void addAdErrorListener(AdErrorEvent.AdErrorListener listener) {
        }

        @Override
        public void addAdEventListener(AdEvent.AdEventListener listener) {
            mListeners.add(listener);
        }

        private void send(AdEvent.AdEventType type) {
            if (mDestroyed) return;
            for (AdEvent.AdEventListener listener : new ArrayList<>(mListeners)) {
                listener.onAdEvent(() -> type);
            }
        }
    }
}

// Stand-in for the YouTube Android Player API (com.google.android.youtube.player), which no registry serves.
// A support Fragment holding the player: once its view exists, initialize() reports success with a StandInYouTubePlayer,
// which getPlayer() gives back.
package com.google.android.youtube.player;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class YouTubePlayerSupportFragment extends Fragment implements YouTubePlayer.Provider {

    private YouTubePlayer.OnInitializedListener listener;
    private StandInYouTubePlayer player;

    public static YouTubePlayerSupportFragment newInstance() {
        return new YouTubePlayerSupportFragment();
    }

    /**
     * The key is not checked. Success is reported at once if the fragment's view exists, else when it is created.
     */
    public void initialize(String developerKey, YouTubePlayer.OnInitializedListener listener) {
        this.listener = listener;
        if (getView() != null) {
            reportSuccess();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return new FrameLayout(inflater.getContext());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (listener != null) {
            reportSuccess();
        }
    }

    private void reportSuccess() {
        YouTubePlayer.OnInitializedListener l = listener;
        listener = null;
        player = new StandInYouTubePlayer();
        l.onInitializationSuccess(this, player, false);
    }

    /**
     * The player handed to the listener, or null before initialization.
     */
    public StandInYouTubePlayer getPlayer() {
        return player;
    }
}

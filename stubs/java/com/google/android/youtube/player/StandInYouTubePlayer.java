// Stand-in for the YouTube Android Player API (com.google.android.youtube.player), which no registry serves.
// The player that YouTubePlayerSupportFragment hands out. It plays nothing; it remembers the video it was given and
// whether it is playing, so a test can see what the app asked of it.
package com.google.android.youtube.player;

public class StandInYouTubePlayer implements YouTubePlayer {

    private String videoId;
    private boolean playing;

    @Override
    public void setPlayerStyle(PlayerStyle style) {
    }

    /**
     * Loads the video; playback starts with play().
     */
    @Override
    public void loadVideo(String videoId) {
        this.videoId = videoId;
        playing = false;
    }

    @Override
    public void play() {
        if (videoId != null) {
            playing = true;
        }
    }

    @Override
    public void release() {
        playing = false;
    }

    public String getVideoId() {
        return videoId;
    }

    public boolean isPlaying() {
        return playing;
    }
}

/*
 * Drives one SimpleExoPlayer on a SurfaceView for an InstaMediaItem and forwards the player's
 * events to a single EventListener. initializePlayer builds the player and its
 * DefaultTrackSelector together, chooses an HLS or progressive source, and reads an encrypted item
 * through DecryptingFileDataSource or any other item through the default data sources;
 * releasePlayer drops both again. setMedia must come before initializePlayer, and createPlayerView
 * should too, because the player is given whatever surface view exists at that moment. getTracks
 * builds "renderer:group:track" ids from the track selector's mapped info and selectTrack parses
 * them back into selection overrides, while errorCode turns playback errors into InstaPlayView
 * error codes.
 */
package com.lansarex.ott.instaplaysdk;

import android.content.Context;
import android.net.Uri;
import android.view.SurfaceView;
import android.view.View;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.source.TrackGroup;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.MappingTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelection;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DataSpec;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.upstream.FileDataSource;
import com.google.android.exoplayer2.upstream.HttpDataSource;
import com.google.android.exoplayer2.upstream.TransferListener;
import com.lansarex.ott.instaplaysdk.mediatracks.AudioTrack;
import com.lansarex.ott.instaplaysdk.mediatracks.CaptionTrack;
import com.lansarex.ott.instaplaysdk.mediatracks.VideoTrack;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.net.ConnectException;
import java.net.UnknownHostException;
import java.security.GeneralSecurityException;
import java.util.ArrayList;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Plays an InstaMediaItem with ExoPlayer for InstaPlayView and reports the player's events to one
 * EventListener. Track ids have the form "renderer:group:track".
 */
class ExoPlayerWrapper {

    /**
     * States are ExoPlayer's Player.STATE_* numbers; onTimeInfo gets the duration once it is known;
     * onPositionChanged follows a seek; onError gets one of InstaPlayView's ERROR_* codes.
     */
    interface EventListener extends InstaPlayView.MediaTrackEventListener {
        void onPlayerStateChanged(boolean playWhenReady, int playbackState);
        void onTimeInfo(long duration);
        void onPositionChanged();
        void onError(int code, String message);
    }

    /**
     * Used to create the surface view, the track selector, the player and the default data source
     * factory.
     */
    private final Context mContext;
    /**
     * Set by createPlayerView; initializePlayer attaches it to each new player, so a later call to
     * createPlayerView does not reach a player that already exists.
     */
    private SurfaceView mSurfaceView;
    private EventListener mListener;
    /**
     * Read in initializePlayer without a null check, so setMedia has to be called first.
     */
    private InstaMediaItem mMediaItem;
    /**
     * mPlayer and mTrackSelector are created together and cleared together; null means there is no
     * player, and the other methods check for that before touching it.
     */
    private SimpleExoPlayer mPlayer;
    private DefaultTrackSelector mTrackSelector;

    ExoPlayerWrapper(Context context) {
        mContext = context;
    }

    View createPlayerView() {
        mSurfaceView = new SurfaceView(mContext);
        return mSurfaceView;
    }

    void setEventListener(EventListener listener) {
        mListener = listener;
    }

    void setMedia(InstaMediaItem item) {
        mMediaItem = item;
    }

    void initializePlayer(boolean autoPlay) {
        // Releasing first means a repeated call replaces the previous player rather than leaving
        // it alive next to the new one.
        releasePlayer();
        mTrackSelector = new DefaultTrackSelector(mContext);
        mPlayer = new SimpleExoPlayer.Builder(mContext).setTrackSelector(mTrackSelector).build();
        // The listener is added before prepare, so state changes, track lists and errors from the
        // first load already reach mListener.
        mPlayer.addListener(mPlayerListener);
        mPlayer.setVideoSurfaceView(mSurfaceView);

        // Key and IV are captured here for the factory lambda, so a later setMedia does not change
        // the data sources of the running player.
        final byte[] key = mMediaItem.encKey;
        final byte[] iv = mMediaItem.encIV;
        // The lambda creates a new DecryptingFileDataSource on each factory call, and each one
        // computes its key stream in its constructor.
        DataSource.Factory dataSourceFactory = mMediaItem.isEncrypted
                ? () -> new DecryptingFileDataSource(key, iv)
                : new DefaultDataSourceFactory(mContext);
        MediaItem item = MediaItem.fromUri(mMediaItem.mediaUri);
        // Only C.TYPE_HLS gets an HLS source; every other media type is loaded as a progressive
        // stream.
        mPlayer.setMediaSource(mMediaItem.mediaType == C.TYPE_HLS
                ? new HlsMediaSource.Factory(dataSourceFactory).createMediaSource(item)
                : new ProgressiveMediaSource.Factory(dataSourceFactory).createMediaSource(item));
        // With autoPlay false the player still prepares and buffers, but waits at the start until
        // play() is called.
        mPlayer.setPlayWhenReady(autoPlay);
        mPlayer.prepare();
    }

    /** After an error or stop the player is idle, so it is prepared again first. */
    void play() {
        if (mPlayer == null) return;
        if (mPlayer.getPlaybackState() == Player.STATE_IDLE) mPlayer.prepare();
        mPlayer.play();
    }

    void pause() {
        if (mPlayer != null) mPlayer.pause();
    }

    void togglePlay() {
        // Uses playWhenReady rather than isPlaying, so a toggle while buffering with play
        // requested pauses instead of calling play again.
        if (mPlayer != null && mPlayer.getPlayWhenReady()) pause();
        else play();
    }

    boolean isPlaying() {
        return mPlayer != null && mPlayer.isPlaying();
    }

    void seekTo(long positionMs) {
        if (mPlayer != null) mPlayer.seekTo(positionMs);
    }

    long getCurrentPosition() {
        return mPlayer == null ? 0 : mPlayer.getCurrentPosition();
    }

    /** 0 while unknown. */
    long getDuration() {
        return mPlayer == null || mPlayer.getDuration() == C.TIME_UNSET ? 0 : mPlayer.getDuration();
    }

    long getBufferedPosition() {
        return mPlayer == null ? 0 : mPlayer.getBufferedPosition();
    }

    void stop() {
        // A stopped player is idle; play() prepares it again before starting.
        if (mPlayer != null) mPlayer.stop();
    }

    void releasePlayer() {
        // A second call does nothing, which lets initializePlayer call it unconditionally.
        if (mPlayer != null) {
            mPlayer.release();
            mPlayer = null;
            mTrackSelector = null;
        }
    }

    /**
     * Every track of the type (InstaPlayView.TRACK_TYPE_*, the same numbers as C.TRACK_TYPE_*) as
     * VideoTrack, AudioTrack or CaptionTrack; isActive marks the tracks now selected (all of an
     * adaptive selection).
     */
    @SuppressWarnings("unchecked")
    <T> List<T> getTracks(int trackType) {
        // Built as a List of Object and cast unchecked, so the caller must ask for the element
        // type that matches trackType: VideoTrack for video, AudioTrack for audio, CaptionTrack
        // otherwise.
        List<Object> tracks = new ArrayList<>();
        MappingTrackSelector.MappedTrackInfo info = mTrackSelector == null ? null : mTrackSelector.getCurrentMappedTrackInfo();
        // Empty before the player has mapped any tracks and after releasePlayer.
        if (info == null) return (List<T>) tracks;
        for (int r = 0; r < info.getRendererCount(); r++) {
            // Only renderers of the requested type; the renderer index becomes the first part of
            // each id.
            if (info.getRendererType(r) != trackType) continue;
            TrackGroupArray groups = info.getTrackGroups(r);
            // The selection for renderer r, null when that renderer has none, for example after
            // selectTrack disabled it with "Mute" or "OFF".
            TrackSelection selection = mPlayer.getCurrentTrackSelections().get(r);
            for (int g = 0; g < groups.length; g++) {
                TrackGroup group = groups.get(g);
                // A selection covers a single group, so every track of the other groups is
                // inactive.
                boolean selected = selection != null && selection.getTrackGroup().equals(group);
                for (int t = 0; t < group.length; t++) {
                    Format f = group.getFormat(t);
                    // Renderer 0, group 1, track 2 gives "0:1:2", which selectTrack splits back
                    // into the same three indices.
                    String id = r + ":" + g + ":" + t;
                    // indexOf gives the track's place within the selection or C.INDEX_UNSET; an
                    // adaptive selection contains several tracks, so several can be active at
                    // once.
                    boolean active = selected && selection.indexOf(t) != C.INDEX_UNSET;
                    // A text group without a language is named by its 1-based group index, so
                    // group 0 becomes "Text 1" and all of its tracks share that name.
                    if (trackType == C.TRACK_TYPE_VIDEO) tracks.add(new VideoTrack(id, active, f.width, f.height, f.bitrate));
                    else if (trackType == C.TRACK_TYPE_AUDIO) tracks.add(new AudioTrack(id, active, f.language));
                    else tracks.add(new CaptionTrack(id, active, f.language != null ? f.language : "Text " + (g + 1)));
                }
            }
        }
        return (List<T>) tracks;
    }

    void setVideoTrack(String trackId) {
        selectTrack(C.TRACK_TYPE_VIDEO, trackId);
    }

    void setAudioTrack(String trackId) {
        selectTrack(C.TRACK_TYPE_AUDIO, trackId);
    }

    void setCaptionTrack(String trackId) {
        selectTrack(C.TRACK_TYPE_TEXT, trackId);
    }

    /**
     * "Auto" leaves the choice to the track selector, "Mute" and "OFF" switch the type's renderers
     * off, a track id forces that track.
     */
    private void selectTrack(int trackType, String trackId) {
        MappingTrackSelector.MappedTrackInfo info = mTrackSelector == null ? null : mTrackSelector.getCurrentMappedTrackInfo();
        if (info == null) return;
        // "Auto", "Mute" and "OFF" split into a single part, so they never set an override.
        String[] ids = trackId.split(":");
        // Starts from the current parameters, so settings for the other track types stay as they
        // are.
        DefaultTrackSelector.ParametersBuilder builder = mTrackSelector.buildUponParameters();
        for (int r = 0; r < info.getRendererCount(); r++) {
            if (info.getRendererType(r) != trackType) continue;
            // Every renderer of the type loses its earlier override and is enabled unless the id
            // is "Mute" or "OFF"; "Auto" therefore returns all of them to automatic choice.
            builder.clearSelectionOverrides(r).setRendererDisabled(r, trackId.equals("Mute") || trackId.equals("OFF"));
            // Only the renderer named in the id gets the override; for "0:1:2" that is renderer 0
            // with group 1, track 2, while other renderers of the type stay automatic.
            if (ids.length == 3 && Integer.parseInt(ids[0]) == r) {
                builder.setSelectionOverride(r, info.getTrackGroups(r),
                        new DefaultTrackSelector.SelectionOverride(Integer.parseInt(ids[1]), Integer.parseInt(ids[2])));
            }
        }
        // Applies the new parameters; a resulting change in selection comes back through
        // onTracksChanged below, which sends fresh lists to the listener.
        mTrackSelector.setParameters(builder);
    }

    /**
     * Renderer errors map to decoding and errors that are neither renderer nor source map to
     * unknown; a source error is classified by walking its cause chain.
     */
    private static int errorCode(ExoPlaybackException error) {
        if (error.type == ExoPlaybackException.TYPE_RENDERER) return InstaPlayView.ERROR_DECODING;
        if (error.type != ExoPlaybackException.TYPE_SOURCE) return InstaPlayView.ERROR_UNKNOWN;
        int code = InstaPlayView.ERROR_MEDIA_SOURCE;
        for (Throwable t = error.getSourceException(); t != null; t = t.getCause()) {
            // Checked before HttpDataSourceException because it is itself one, and an HTTP
            // response code is reported as stream not found.
            if (t instanceof HttpDataSource.InvalidResponseCodeException) return InstaPlayView.ERROR_STREAM_NOT_FOUND;
            if (t instanceof HttpDataSource.HttpDataSourceException || t instanceof UnknownHostException
                    || t instanceof ConnectException) return InstaPlayView.ERROR_NETWORK_UNAVAILABLE;
            if (t instanceof FileNotFoundException) return InstaPlayView.ERROR_FILE_NOT_FOUND;
            // Remembered rather than returned, so a FileNotFoundException further down the chain
            // still wins; a FileDataSourceException alone gives the file data source error, and a
            // chain with no match gives the media source error.
            if (t instanceof FileDataSource.FileDataSourceException) code = InstaPlayView.ERROR_FILE_DATA_SOURCE_ERROR;
        }
        return code;
    }

    private final Player.Listener mPlayerListener = new Player.Listener() {
        @Override
        @SuppressWarnings("deprecation")
        public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
            // Passes ExoPlayer's STATE_* number and playWhenReady through unchanged.
            if (mListener != null) mListener.onPlayerStateChanged(playWhenReady, playbackState);
        }

        @Override
        public void onTimelineChanged(Timeline timeline, int reason) {
            // Only a known duration is reported, read from the player, and it is sent again on
            // each later timeline change that has one.
            if (mListener != null && getDuration() > 0) mListener.onTimeInfo(getDuration());
        }

        @Override
        public void onPositionDiscontinuity(Player.PositionInfo oldPosition, Player.PositionInfo newPosition, int reason) {
            // Only seeks are reported; other discontinuities, such as moving to the next period,
            // are not.
            if (mListener != null && reason == Player.DISCONTINUITY_REASON_SEEK) mListener.onPositionChanged();
        }

        @Override
        public void onPlayerError(ExoPlaybackException error) {
            // The message comes from the cause when there is one; String.valueOf turns a missing
            // message into "null".
            Throwable cause = error.getCause() != null ? error.getCause() : error;
            if (mListener != null) mListener.onError(errorCode(error), String.valueOf(cause.getMessage()));
        }

        /** The lists, then the (first) selected track of each type, null when none is selected. */
        @Override
        public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {
            // mPlayer is needed because getTracks reads the player's current track selections.
            if (mListener == null || mPlayer == null) return;
            List<VideoTrack> videoTracks = getTracks(C.TRACK_TYPE_VIDEO);
            List<AudioTrack> audioTracks = getTracks(C.TRACK_TYPE_AUDIO);
            List<CaptionTrack> captionTracks = getTracks(C.TRACK_TYPE_TEXT);
            // All three lists are sent before any of the selected-track callbacks.
            mListener.OnVideoTracks(videoTracks);
            mListener.OnAudioTracks(audioTracks);
            mListener.OnCaptionTracks(captionTracks);
            VideoTrack video = null;
            // With an adaptive selection several tracks are active; the first one is taken as the
            // selected one.
            for (VideoTrack track : videoTracks) if (video == null && track.isActive) video = track;
            AudioTrack audio = null;
            for (AudioTrack track : audioTracks) if (audio == null && track.isActive) audio = track;
            CaptionTrack caption = null;
            for (CaptionTrack track : captionTracks) if (caption == null && track.isActive) caption = track;
            mListener.OnVideoTrackChanged(video);
            mListener.OnAudioTrackChanged(audio);
            mListener.OnCaptionTrackChanged(caption);
        }
    };

    /**
     * Reads a file as DownloadService writes it: every 4096-byte block is AES/CTR-encrypted afresh
     * from the IV, so byte p is decrypted with byte p % 4096 of one block's key stream.
     */
    private static final class DecryptingFileDataSource implements DataSource {
        private static final int BLOCK = 4096;
        /**
         * Computed once per source: CTR-encrypting 4096 zero bytes yields exactly the first 4096
         * key stream bytes for this key and IV, since XOR with zero leaves the key stream
         * unchanged.
         */
        private final byte[] mKeyStream;
        private RandomAccessFile mFile;
        private Uri mUri;
        private long mPosition;
        private long mRemaining;

        DecryptingFileDataSource(byte[] key, byte[] iv) {
            try {
                Cipher cipher = Cipher.getInstance("AES/CTR/NoPadding");
                // A key whose length AES rejects, or an IV that is not 16 bytes, makes init throw
                // a GeneralSecurityException.
                cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
                mKeyStream = cipher.doFinal(new byte[BLOCK]);
            } catch (GeneralSecurityException e) {
                // Wrapped unchecked because the constructor is called from the factory lambda,
                // which cannot throw checked exceptions.
                throw new IllegalStateException(e);
            }
        }

        @Override
        public void addTransferListener(TransferListener transferListener) {
        }

        @Override
        public long open(DataSpec dataSpec) throws IOException {
            mUri = dataSpec.uri;
            // The URI's path is opened as a local file, read only.
            mFile = new RandomAccessFile(mUri.getPath(), "r");
            // The start position is used both to seek in the file and as the offset into the key
            // stream.
            mPosition = dataSpec.position;
            mFile.seek(mPosition);
            // An unset length means the rest of the file: a 10000-byte file opened at position
            // 4000 returns 6000.
            mRemaining = dataSpec.length != C.LENGTH_UNSET ? dataSpec.length : mFile.length() - mPosition;
            return mRemaining;
        }

        @Override
        public int read(byte[] buffer, int offset, int length) throws IOException {
            if (length == 0) return 0;
            // Never reads past mRemaining, and end of file or nothing left both end the input.
            int read = mRemaining == 0 ? -1 : mFile.read(buffer, offset, (int) Math.min(length, mRemaining));
            if (read == -1) return C.RESULT_END_OF_INPUT;
            for (int i = 0; i < read; i++) {
                // Offsets wrap at the block size: at mPosition 4094, a 4-byte read uses key stream
                // bytes 4094, 4095, 0 and 1.
                buffer[offset + i] ^= mKeyStream[(int) ((mPosition + i) % BLOCK)];
            }
            // Advancing the position keeps the next read aligned with the right key stream offset.
            mPosition += read;
            mRemaining -= read;
            return read;
        }

        @Override
        public Uri getUri() {
            return mUri;
        }

        @Override
        public void close() throws IOException {
            mUri = null;
            // Also works when open was never called or failed before the file was opened.
            if (mFile != null) mFile.close();
            mFile = null;
        }
    }
}

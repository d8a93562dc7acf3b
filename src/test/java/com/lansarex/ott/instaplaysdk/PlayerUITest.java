/*
 * Tests under Robolectric the PlayerUI controls that InstaPlayView builds on prepare, each started
 * through PlayerHost against the local HTTP server. They check that button visibility, content
 * descriptions, time labels and the seek bar follow the player's state. They also check that a
 * touch shows the controls and that the controls hide again after about five seconds, and that a
 * stream error shows its text unless that is turned off. The quality dialog must list the HLS
 * variants and apply the choice. That test registers a decoder in the codec shadows, and the
 * decoder cache is cleared after each test so those codecs do not carry into the next.
 */
package com.lansarex.ott.instaplaysdk;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.exoplayer2.mediacodec.MediaCodecUtil;
import com.lansarex.ott.instaplaysdk.mediatracks.VideoTrack;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.MediaCodecInfoBuilder;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaCodecList;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static android.view.View.INVISIBLE;
import static android.view.View.VISIBLE;
import static com.pellevik.indiascience.AppTestSupport.idle;
import static com.pellevik.indiascience.AppTestSupport.waitUntil;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PlayerUITest {
    @Rule
    public final ExternalResource server = PlayerHost.stubServer();

    private static String text(PlayerUI ui, int id) {
        return ui.<TextView>findViewById(id).getText().toString();
    }

    /**
     * A single ACTION_DOWN at (1, 1) with no matching UP; each such event toggles the controls.
     */
    private static void touch(InstaPlayView view) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
    }

    @Test
    public void controlsFollowThePlayer() {
        // Captures the spinner and play-button visibility at the moment buffering is reported,
        // because by the time waitUntil returns both have already changed.
        PlayerHost host = new PlayerHost() {
            @Override
            public void OnStateChanged(int state) {
                super.OnStateChanged(state);
                if (state == InstaPlayView.PLAYBACK_STATE_BUFFERING) {
                    events.add("spinner " + ui().bufferingIcon.getVisibility() + " play " + ui().playButton.getVisibility());
                }
            }
        }.start(new InstaMediaItem(PlayerHost.HLS));
        InstaPlayView view = host.view;
        PlayerUI ui = host.ui();
        waitUntil(view::isPlaying);
        assertTrue(host.heard("spinner " + VISIBLE + " play " + INVISIBLE));
        assertEquals(INVISIBLE, ui.bufferingIcon.getVisibility());
        assertEquals("Pause", ui.playButton.getContentDescription());
        // The 2000 ms duration is shown as mm:ss.
        assertEquals("00:02", text(ui, R.id.time_duration));
        idle(1500);
        assertTrue(ui.<InstaSeekBar>findViewById(R.id.media_seekbar).getProgress() > 0);
        assertNotEquals("00:00", text(ui, R.id.time_current));

        waitUntil(() -> host.heard("completed"));
        assertEquals(VISIBLE, ui.replayButton.getVisibility());
        assertEquals(INVISIBLE, ui.playButton.getVisibility());
        // After completion the controls stay shown past the 5100 ms in which they hide during
        // playback.
        idle(5500);
        assertTrue(ui.isVisible());

        // Replay restarts playback; the play button then pauses it, and its description changes to
        // Play.
        ui.replayButton.performClick();
        waitUntil(view::isPlaying);
        ui.playButton.performClick();
        waitUntil(() -> !view.isPlaying());
        idle(100);
        assertEquals("Play", ui.playButton.getContentDescription());
        assertTrue(host.events.containsAll(Arrays.asList("ui replay", "ui pause")));
    }

    @Test
    public void touchesShowTheControlsWhichHideAgain() throws Exception {
        PlayerHost host = new PlayerHost();
        InstaPlayView view = host.start(new InstaMediaItem(host.wav(14))).view;
        PlayerUI ui = host.ui();
        waitUntil(view::isPlaying);
        assertTrue(ui.isVisible());
        // The controls shown at start hide on their own within 5100 ms of playing.
        idle(5100);
        assertFalse(ui.isVisible());

        // Set while the controls are hidden; it must take effect when the next touch shows them.
        view.setRewindVisible(false);
        touch(view);
        assertTrue(ui.isVisible());
        assertEquals(INVISIBLE, ui.rewindButton.getVisibility());
        int progress = ui.<InstaSeekBar>findViewById(R.id.media_seekbar).getProgress();
        // The seek bar counts percent of 14000 ms and is updated as the controls appear: after at
        // least 5100 ms, 5100 * 100 / 14000 = 36, hence above 30.
        assertTrue(progress > 30);
        assertEquals(view.getCurrentPosition() * 100 / 14000, progress);
        idle(5100);
        assertFalse(ui.isVisible());

        // The first touch shows the controls and the second hides them; both touch values and the
        // shown and hidden callbacks are recorded.
        touch(view);
        touch(view);
        assertFalse(ui.isVisible());
        assertTrue(host.events.containsAll(Arrays.asList("ui touch true", "ui shown", "ui touch false", "ui hidden")));
    }

    @Test
    public void aPlayerErrorShowsItsText() {
        // The server answers this playlist with 404, which must come out as
        // ERROR_STREAM_NOT_FOUND, with the code in the message text and the replay button shown.
        PlayerHost host = new PlayerHost().start(new InstaMediaItem("http://127.0.0.1:18089/media/hls/none.m3u8"));
        waitUntil(() -> host.heard("error " + InstaPlayView.ERROR_STREAM_NOT_FOUND));
        assertEquals(InstaPlayView.PLAYBACK_STATE_ERROR, host.view.getPlayerState());
        PlayerUI ui = host.ui();
        assertEquals(VISIBLE, ui.playerMessageTextView.getVisibility());
        assertTrue(ui.playerMessageTextView.getText().toString().contains("404"));
        assertEquals(VISIBLE, ui.replayButton.getVisibility());

        // Nothing is expected to listen on port 1, giving ERROR_NETWORK_UNAVAILABLE; because
        // message visibility is turned off first, the text stays INVISIBLE.
        PlayerHost offline = new PlayerHost().start(new InstaMediaItem("http://127.0.0.1:1/media/hls/master.m3u8"));
        offline.view.setErrorMsgVisibility(false);
        waitUntil(() -> offline.heard("error " + InstaPlayView.ERROR_NETWORK_UNAVAILABLE));
        assertEquals(INVISIBLE, offline.ui().playerMessageTextView.getVisibility());
    }

    private static List<String> activeTracks(InstaPlayView view) {
        List<String> names = new ArrayList<>();
        // Lists the heights of the tracks flagged active, as "<height>p".
        for (VideoTrack track : view.getVideoTracks()) if (track.isActive) names.add(track.height + "p");
        return names;
    }

    /** Opens the quality dialog, checks which entry it marks, picks one and presses OK. */
    private static ListView choose(PlayerUI ui, int checked, int item) {
        ui.changeVideoTrackButton.performClick();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        // The checked position is that of the currently active entry, with Auto at index 0.
        assertEquals(checked, dialog.getListView().getCheckedItemPosition());
        shadowOf(dialog).clickOnItem(item);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Returned after OK so the caller can read the entries it showed.
        return dialog.getListView();
    }

    @After
    public void forgetDecoders() {
        MediaCodecUtil.clearDecoderInfoCache();
    }

    @Test
    public void theQualityDialogListsTheVariantsAndOkAppliesTheChoice() {
        // Registers one AVC decoder with High profile at level 5.2 and flexible YUV420 output, for
        // the video in the HLS variants.
        MediaFormat avc = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, 640, 360);
        MediaCodecInfo.CodecProfileLevel level = new MediaCodecInfo.CodecProfileLevel();
        level.profile = MediaCodecInfo.CodecProfileLevel.AVCProfileHigh;
        level.level = MediaCodecInfo.CodecProfileLevel.AVCLevel52;
        ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder().setName("avc.decoder")
                .setCapabilities(MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder().setMediaFormat(avc)
                        .setProfileLevels(new MediaCodecInfo.CodecProfileLevel[]{level})
                        .setColorFormats(new int[]{MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Flexible}).build())
                .build());
        // The shadow decoder copies each input buffer straight to the output, with 65536-byte
        // buffers.
        ShadowMediaCodec.addDecoder("avc.decoder", new ShadowMediaCodec.CodecConfig(65536, 65536, (in, out) -> out.put(in)));
        // Cleared again after adding the codec, so the player's lookup sees the new decoder.
        MediaCodecUtil.clearDecoderInfoCache();
        PlayerHost host = new PlayerHost().start(new InstaMediaItem(PlayerHost.HLS));
        InstaPlayView view = host.view;
        waitUntil(view::isPlaying);
        view.pause();
        assertEquals(VISIBLE, host.ui().changeVideoTrackButton.getVisibility());
        // Before any choice the player runs the 180p variant.
        assertEquals(Arrays.asList("180p"), activeTracks(view));

        // The dialog marks 180p at position 2, the active variant, not Auto; choosing position 1
        // and OK must switch to 360p.
        ListView list = choose(host.ui(), 2, 1);
        assertEquals(Arrays.asList("Auto", "360p", "180p"),
                Arrays.asList(list.getItemAtPosition(0), list.getItemAtPosition(1), list.getItemAtPosition(2)));
        waitUntil(() -> activeTracks(view).equals(Arrays.asList("360p")));
        view.play();
        waitUntil(view::isPlaying);
        // Now 360p is marked at position 1; choosing Auto at 0 brings the player back to 180p.
        choose(host.ui(), 1, 0);
        waitUntil(() -> activeTracks(view).equals(Arrays.asList("180p")));
    }

    @Test
    public void okInTheQualityDialogAfterTheAudioDialogAppliesAuto() throws Exception {
        PlayerHost host = new PlayerHost();
        PlayerUI ui = host.start(new InstaMediaItem(host.wav(14))).ui();
        waitUntil(host.view::isPlaying);
        ui.changeAudioTrackButton.performClick();
        AlertDialog audio = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        // Clicks entry 1 in the audio dialog but closes it with the negative button, then confirms
        // the quality dialog without picking anything; the WAV must still be playing 100 ms later.
        shadowOf(audio).clickOnItem(1);
        audio.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        ui.changeVideoTrackButton.performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(100);
        assertTrue(host.view.isPlaying());
    }
}

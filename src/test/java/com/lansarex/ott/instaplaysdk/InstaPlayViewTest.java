/*
 * Drives an InstaPlayView through PlayerHost under Robolectric and checks the results on the
 * view's getters and on the callback strings PlayerHost records in events. PlayerHost attaches the
 * view to an activity and runs setMediaItem, prepare and play. Each test then polls with waitUntil
 * and advances time with idle before it asserts. The tests cover streamed HLS playback to its end,
 * the transport calls on a local WAV, playback of a file written by DownloadService, and handing
 * playback to a Cast session and back.
 */
package com.lansarex.ott.instaplaysdk;

import android.content.Intent;
import android.widget.TextView;

import com.google.android.gms.cast.framework.CastContext;
import com.lansarex.ott.instaplaysdk.instaplaydownload.DownloadService;
import com.lansarex.ott.instaplaysdk.instaplaydownload.DownloadSupervisor;
import com.lansarex.ott.instaplaysdk.instaplaydownload.PendingDownloadTable;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import static android.view.View.VISIBLE;
import static com.pellevik.indiascience.AppTestSupport.idle;
import static com.pellevik.indiascience.AppTestSupport.waitUntil;
import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class InstaPlayViewTest {
    @Rule
    public final ExternalResource server = PlayerHost.stubServer();

    @Test
    public void playsTheStreamToItsEnd() {
        PlayerHost host = new PlayerHost().start(new InstaMediaItem(PlayerHost.HLS));
        InstaPlayView view = host.view;
        waitUntil(view::isPlaying);
        assertEquals(InstaPlayView.PLAYBACK_STATE_PLAYING, view.getPlayerState());
        long position = view.getCurrentPosition();
        // The position must grow across 500 ms of idle time, which shows the playback clock runs
        // and not just the state flag.
        idle(500);
        assertTrue(view.getCurrentPosition() > position);

        waitUntil(() -> host.heard("completed"));
        assertEquals(InstaPlayView.PLAYBACK_STATE_ENDED, view.getPlayerState());
        // The list is compared whole and in order, so any extra, missing or reordered callback
        // fails the test: buffering, state 2 and the 2000 ms duration come before play, and the
        // end gives state 5, completed, then state 4.
        assertEquals(Arrays.asList("buffering", "state 2", "duration 2000", "play", "state 5", "completed", "state 4"),
                host.events);
    }

    @Test
    public void pauseSeekRewindForwardStopAndReleaseActOnThePlayer() throws Exception {
        PlayerHost host = new PlayerHost();
        InstaPlayView view = host.start(new InstaMediaItem(host.wav(14))).view;
        waitUntil(view::isPlaying);
        // wav(14) writes 14 seconds of samples, so the duration must be 14000 ms.
        assertEquals(14000, view.getDuration());

        view.pause();
        waitUntil(() -> host.heard("paused"));
        // The 100 ms idle lets updates already in flight settle after the paused callback, and the
        // position must then stay fixed for 300 ms.
        idle(100);
        long position = view.getCurrentPosition();
        idle(300);
        assertEquals(position, view.getCurrentPosition());
        assertEquals(InstaPlayView.PLAYBACK_STATE_PAUSED, view.getPlayerState());

        // OnPositionChanged records the target in whole seconds, so 2500 ms is heard as "seek to
        // 2".
        view.seekTo(2500);
        waitUntil(() -> host.heard("seek to 2"));
        // Forward is a 10 s step: 2500 + 10000 = 12500, recorded as "seek to 12".
        view.forward();
        waitUntil(() -> host.heard("seek to 12"));
        // The test requires the rewind to land at 2500 = 12500 − 10000, so the second forward,
        // which would pass the 14000 ms end, must leave the position at 12500.
        view.forward();
        view.rewind();
        // heard("seek to 2") is already true from the first seek, so the wait needs a later
        // occurrence than the first "seek to 12".
        waitUntil(() -> host.events.lastIndexOf("seek to 2") > host.events.indexOf("seek to 12"));
        assertEquals(2500, view.getCurrentPosition());

        view.togglePlay();
        waitUntil(view::isPlaying);
        // While suspended, pause and then play must not restart playback; only resumeSuspend
        // allows play to work again.
        view.suspend();
        view.pause();
        view.play();
        idle(100);
        assertFalse(view.isPlaying());
        view.resumeSuspend();
        view.play();
        waitUntil(view::isPlaying);

        // stop resets the position to 0 and removes every child view, so prepare is needed again
        // before play.
        view.stop();
        assertFalse(view.isPlaying());
        assertEquals(0, view.getCurrentPosition());
        assertEquals(0, view.getChildCount());
        view.prepare();
        view.play();
        waitUntil(view::isPlaying);
        view.release();
        assertFalse(view.isPlaying());
        assertEquals(0, view.getChildCount());
    }

    @Test
    public void aFileDownloadedByTheServicePlays() throws Exception {
        PlayerHost host = new PlayerHost();
        String url = "http://127.0.0.1:18089/media/download.wav";
        String path = new File(host.activity.getFilesDir(), "download.wav").getPath();
        PendingDownloadTable download = new PendingDownloadTable();
        download.setContentId("played-download");
        download.setTitle("Download");
        // Registers the download with the supervisor, then builds the service intent with the same
        // three extras the supervisor's own starts carry.
        DownloadSupervisor.INSTANCE.setupDownload(host.activity, download, url, path);
        Intent intent = new Intent(host.activity, DownloadService.class).putExtra("contentId", "played-download")
                .putExtra("adaptiveUrl", url).putExtra("deviceFilepath", path);
        // handleIntent runs onHandleIntent on the test thread, so the file is fully written when
        // it returns.
        Robolectric.buildIntentService(DownloadService.class, intent).create().handleIntent().destroy();
        idle(100);
        // The service writes the file encrypted, so it no longer begins with the RIFF header of
        // the served WAV.
        assertFalse(new String(Files.readAllBytes(new File(path).toPath())).startsWith("RIFF"));

        // Reaching completion with a 1000 ms duration means the view reads the encrypted file back
        // correctly when the item is built with the second argument true.
        host.start(new InstaMediaItem(path, true));
        waitUntil(() -> host.heard("completed"));
        assertTrue(host.heard("duration 1000"));
    }

    /**
     * Sets the item through setInstaCastItem, then fills the public instaCastItem field, so the
     * stored object must be the one passed in.
     */
    private static InstaMediaItem castItem() {
        InstaMediaItem item = new InstaMediaItem(PlayerHost.HLS);
        item.setInstaCastItem(new InstaCastItem());
        item.instaCastItem.castTitle = "Title";
        item.instaCastItem.castSubTitle = "Subtitle";
        item.instaCastItem.castImageURL1 = item.instaCastItem.castImageURL2 = "http://127.0.0.1:18089/media/thumb.png";
        return item;
    }

    @Test
    public void aCastSessionTakesThePlaybackToTheDeviceAndBack() {
        PlayerHost host = new PlayerHost().start(castItem());
        InstaPlayView view = host.view;
        CastContext castContext = CastContext.getSharedInstance(host.activity);
        view.setCastContext(castContext);
        waitUntil(view::isPlaying);

        // Starting a session named TV fires OnCastConnected at once and hands the HLS URL to the
        // device; the asserts follow without any wait.
        castContext.getSessionManager().startSession("TV");
        PlayerUI ui = host.ui();
        assertTrue(host.heard("cast connected"));
        assertEquals(PlayerHost.HLS, view.getCastingMedia());
        assertEquals("Casting to TV", ui.<TextView>findViewById(R.id.cast_text).getText().toString());
        assertEquals(VISIBLE, ui.findViewById(R.id.cast_view).getVisibility());
        long position = view.getCurrentPosition();
        // While casting, the position keeps advancing, by at least 1000 ms over 1200 ms of idle
        // time.
        idle(1200);
        assertTrue(view.getCurrentPosition() >= position + 1000);
        // The cast play button pauses while playing, and view.play resumes with no wait needed.
        ui.castPlay.performClick();
        assertTrue(view.isPaused());
        view.play();
        assertTrue(view.isPlaying());

        // Ending the session clears getCastingMedia to "" and brings playback back locally at the
        // cast position (at least 1000 ms), with ready heard and playback_view shown.
        castContext.getSessionManager().endCurrentSession(true);
        assertTrue(host.heard("cast disconnected"));
        assertEquals("", view.getCastingMedia());
        waitUntil(() -> host.heard("ready"));
        assertTrue(view.getCurrentPosition() >= 1000);
        assertEquals(VISIBLE, host.ui().findViewById(R.id.playback_view).getVisibility());
        view.play();
        waitUntil(() -> host.heard("completed"));
    }

    @Test
    public void whileCastingWithoutControlsSeekRewindAndForwardMoveTheDevicePlayback() {
        PlayerHost host = new PlayerHost();
        InstaPlayView view = host.view;
        // Set before start so it is in place when prepare builds the controls.
        view.hideUIController(false);
        host.start(castItem());
        CastContext castContext = CastContext.getSharedInstance(host.activity);
        view.setCastContext(castContext);
        waitUntil(view::isPlaying);
        castContext.getSessionManager().startSession("TV");

        // Seeks during casting take effect at once: 60000, rewind 10000 back to 50000, forward
        // 10000 to 60000, and playback keeps running.
        view.seekTo(60000);
        assertEquals(60000, view.getCurrentPosition());
        view.rewind();
        assertEquals(50000, view.getCurrentPosition());
        view.forward();
        assertEquals(60000, view.getCurrentPosition());
        assertTrue(view.isPlaying());

        castContext.getSessionManager().endCurrentSession(true);
        assertTrue(host.heard("cast disconnected"));
        waitUntil(() -> host.heard("ready"));
    }
}

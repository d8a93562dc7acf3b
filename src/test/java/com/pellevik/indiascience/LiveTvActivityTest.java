/*
 * Covers LiveTvActivity opened the way the home screen's FAB opens it, against the local server.
 * The tests check these cases: a smart-URL channel plays STREAM and its title follows the schedule
 * as the clock moves. A YouTube channel placed first goes to the YouTube player fragment. A failed
 * load offers a retry that recovers. A smart-URL answer with no playback URL shows retry and
 * leaves no progress overlay. Helper's overlay appears when asked for off the main thread and
 * never stacks. FullScreenTest also uses fabIntent.
 */
package com.pellevik.indiascience;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.youtube.player.YouTubePlayerSupportFragment;
import com.google.gson.Gson;
import com.lansarex.ott.instaplaysdk.InstaPlayView;
import com.pellevik.indiascience.Utils.Helper;
import com.pellevik.indiascience.restClient.RestClient;
import com.pellevik.indiascience.restClient.model.CatalogListItem;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

import com.sun.net.httpserver.HttpServer;

import stubserver.StubServer;

import static com.pellevik.indiascience.AppTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LiveTvActivityTest {

    /**
     * This is the same address the smart-URL fetch yields in SmartUrlFetcherTest, and the player's
     * media path must equal it.
     */
    static final String STREAM = "http://127.0.0.1:18089/media/hls/master.m3u8";

    private StubServer server;

    @Before
    public void setUp() {
        server = AppTestSupport.startHost();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Starts the home screen, waits for the live row and takes the intent its FAB starts. */
    static Intent fabIntent() {
        ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class).setup();
        View fab = home.get().findViewById(R.id.fab);
        waitUntil(() -> fab.getVisibility() == View.VISIBLE);
        fab.performClick();
        Intent intent = shadowOf(home.get()).getNextStartedActivity();
        assertEquals(LiveTvActivity.class.getName(), intent.getComponent().getClassName());
        // The home activity is paused and stopped, but not destroyed, before the caller builds
        // LiveTvActivity from the intent.
        home.pause().stop();
        return intent;
    }

    /** Advances the main looper's clock in one go; pause the screen first, as a playing 2-second stream restarts on every completion. */
    static void advanceClock(long seconds) {
        // Unlike AppTestSupport.idle, this has no real sleep, so background threads get no time to
        // post results during the advance.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** True while one of the progress overlays that Helper adds to the content view is shown. */
    static boolean progressShown(Activity activity) {
        ViewGroup content = activity.findViewById(android.R.id.content);
        for (int i = 0; i < content.getChildCount(); i++) {
            View child = content.getChildAt(i);
            // Only visible root_layout children count, so an overlay that was added and later
            // hidden reads as not shown.
            if (child.getId() == R.id.root_layout && child.getVisibility() == View.VISIBLE) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void smartUrlChannelPlaysAndTitleFollowsSchedule() {
        ActivityController<LiveTvActivity> controller = Robolectric.buildActivity(LiveTvActivity.class, fabIntent()).setup();
        LiveTvActivity activity = controller.get();
        InstaPlayView player = activity.findViewById(R.id.instaPlayView);
        // The media item and the title are waited for together, because they may be filled in at
        // different times.
        waitUntil(() -> player.getMediaItem() != null && text(activity, R.id.txt_title).length() > 0);
        assertEquals(STREAM, player.getMediaItem().mediaPath);
        assertEquals("Lab Tour", text(activity, R.id.txt_title));

        controller.pause();
        // The title must hold for 140 s and change within 11 s more. So the next programme begins
        // between 140 s and 151 s after the wait.
        advanceClock(140);
        assertEquals("Lab Tour", text(activity, R.id.txt_title));
        advanceClock(11);
        assertEquals("Ask a Scientist", text(activity, R.id.txt_title));
    }

    @Test
    public void youtubeChannelGoesToYoutubePlayer() {
        Intent intent = fabIntent();
        // The live row travels in the intent as a parcelable under "myItems", so changing it here
        // changes what the activity receives.
        CatalogListItem row = intent.getParcelableExtra("myItems");
        CatalogListItem talks = new RestClient(RuntimeEnvironment.getApplication()).getApiService()
                .getListItems(row.getHomeLink(), 0).toBlocking().first().getData().getCatalogListItems().get(1);
        assertEquals("sciTalks001", talks.getYoutubeID());
        // The entry is inserted at the front, so it becomes the first channel the activity opens.
        row.getCatalogListItems().add(0, talks);

        LiveTvActivity activity = Robolectric.buildActivity(LiveTvActivity.class, intent).setup().get();
        // There is no condition to wait on here, so a fixed 200 ms of looper time lets the
        // fragment set up and start.
        AppTestSupport.idle(200);
        YouTubePlayerSupportFragment youtube = (YouTubePlayerSupportFragment)
                activity.getSupportFragmentManager().findFragmentById(R.id.youtube_fragment);
        assertEquals("sciTalks001", youtube.getPlayer().getVideoId());
        assertTrue(youtube.getPlayer().isPlaying());
        // The InstaPlay view must get no media item when the YouTube path is taken.
        assertNull(((InstaPlayView) activity.findViewById(R.id.instaPlayView)).getMediaItem());
    }

    @Test
    public void retryAfterFailedLoadAndBack() {
        Intent intent = fabIntent();
        // The server is stopped after fabIntent, which needs it, so the activity's own load fails.
        server.stop();
        LiveTvActivity activity = Robolectric.buildActivity(LiveTvActivity.class, intent).setup().get();
        View retry = activity.findViewById(R.id.play_try_again);
        waitUntil(() -> retry.getVisibility() == View.VISIBLE);

        server = StubServer.start();
        retry.performClick();
        InstaPlayView player = activity.findViewById(R.id.instaPlayView);
        waitUntil(() -> player.getMediaItem() != null && text(activity, R.id.txt_title).length() > 0);
        assertEquals(STREAM, player.getMediaItem().mediaPath);
        assertEquals(View.GONE, retry.getVisibility());
        assertEquals("Lab Tour", text(activity, R.id.txt_title));

        activity.findViewById(R.id.btn_player_back).performClick();
        assertTrue(activity.isFinishing());
    }

    /** A smart-URL service on a free port whose answer has no playback URL; stop it after the test. */
    static HttpServer smartUrlWithoutPlaybackUrl() throws IOException {
        // Port 0 lets the system choose a free port, which is read back through getAddress when
        // building the channel URL.
        HttpServer smartUrl = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        smartUrl.createContext("/", exchange -> {
            // The body has one adaptive entry with no fields, so the answer parses but carries no
            // playback URL.
            byte[] body = "{\"adaptive_urls\": [{}]}".getBytes(StandardCharsets.UTF_8);
            // The length passed is the byte count, so the body is sent with a fixed length rather
            // than chunked.
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        smartUrl.start();
        return smartUrl;
    }

    @Test
    public void smartUrlWithoutAPlaybackUrlShowsRetryAndEndsTheProgress() throws Exception {
        HttpServer smartUrl = smartUrlWithoutPlaybackUrl();
        try {
            // A one-channel row is built straight from JSON, with a smartUrl that points at the
            // server above, so no FAB intent is needed.
            CatalogListItem row = new Gson().fromJson("{\"catalogListItems\": [{\"title\": \"Channel\", \"smartUrl\": \"http://127.0.0.1:"
                    + smartUrl.getAddress().getPort() + "/live\"}]}", CatalogListItem.class);
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), LiveTvActivity.class).putExtra("myItems", row);
            LiveTvActivity activity = Robolectric.buildActivity(LiveTvActivity.class, intent).setup().get();
            View retry = activity.findViewById(R.id.play_try_again);
            waitUntil(() -> retry.getVisibility() == View.VISIBLE);
            // This gives any hiding of the progress overlay, posted around the time retry
            // appeared, a chance to run before the check.
            AppTestSupport.idle(20);
            assertFalse(progressShown(activity));
        } finally {
            smartUrl.stop(0);
        }
    }

    @Test
    public void progressShowsWhenAskedForFromAnotherThreadAndStaysOneOverlay() throws InterruptedException {
        LiveTvActivity activity = Robolectric.buildActivity(LiveTvActivity.class).setup().get();
        // The call is made off the main thread, and the overlay is seen only after the main looper
        // runs, so the work is posted there.
        Thread caller = new Thread(() -> Helper.showProgressDialog(activity));
        caller.start();
        caller.join();
        AppTestSupport.idle(20);
        assertTrue(progressShown(activity));

        // Two more calls while an overlay is up must reuse it, leaving exactly one root_layout
        // child in the content view.
        Helper.showProgressDialog(activity);
        Helper.showProgressDialog(activity);
        ViewGroup content = activity.findViewById(android.R.id.content);
        int overlays = 0;
        for (int i = 0; i < content.getChildCount(); i++) {
            overlays += content.getChildAt(i).getId() == R.id.root_layout ? 1 : 0;
        }
        assertEquals(1, overlays);
    }
}

/*
 * Robolectric tests for the live channel fragment that MainActivity hosts in R.id.myFragment, run
 * against a stub host that is started before every test and stopped after it. Each test builds
 * MainActivity and waits until the fragment is attached and its player holds a media item. It then
 * checks one behaviour: the stream path and the schedule-driven title as the clock advances, the
 * retry view when a smart URL response has no playback URL, or repeated restarts of an ended
 * stream. Listener counts are read from the player by reflection, so every restart can be checked
 * for added listeners.
 */
package com.pellevik.indiascience;

import android.view.View;

import com.google.gson.Gson;
import com.lansarex.ott.instaplaysdk.InstaPlayView;
import com.pellevik.indiascience.fragments.LiveTvFragment;
import com.pellevik.indiascience.restClient.model.CatalogListItem;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.util.Collection;

import stubserver.StubServer;

import static com.pellevik.indiascience.AppTestSupport.idle;
import static com.pellevik.indiascience.AppTestSupport.waitUntil;
import static com.pellevik.indiascience.LiveTvActivityTest.STREAM;
import static com.pellevik.indiascience.LiveTvActivityTest.advanceClock;
import static com.pellevik.indiascience.LiveTvActivityTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class LiveTvFragmentTest {

    /**
     * Replaced in every setUp, so no server state carries from one test to the next.
     */
    private StubServer server;

    @Before
    public void setUp() {
        server = AppTestSupport.startHost();
    }

    @After
    public void tearDown() {
        // Releases the host before the next test's setUp starts another one.
        server.stop();
    }

    @Test
    public void homeHostsLiveChannelThatPlaysAndFollowsSchedule() {
        ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = home.get();
        // The fragment only shows up after setup has run, so it is looked up once it is present;
        // looking it up earlier would cast null.
        waitUntil(() -> activity.getSupportFragmentManager().findFragmentById(R.id.myFragment) != null);
        LiveTvFragment fragment = (LiveTvFragment) activity.getSupportFragmentManager().findFragmentById(R.id.myFragment);
        InstaPlayView player = fragment.getView().findViewById(R.id.instaplay_view);
        // The media item and the schedule title each arrive separately, so the wait covers both
        // before either is asserted.
        waitUntil(() -> player.getMediaItem() != null && text(activity, R.id.txt_title).length() > 0);
        assertEquals(STREAM, player.getMediaItem().mediaPath);
        assertTrue(player.isShown());
        assertEquals("Lab Tour", text(activity, R.id.txt_title));

        // Pausing the activity checks that the schedule keeps updating the title while the screen
        // is not resumed.
        home.pause();
        // After 140 the first programme is still shown, and after 11 more (151 in all) the next
        // one is, so the change falls between those two points.
        advanceClock(140);
        assertEquals("Lab Tour", text(activity, R.id.txt_title));
        advanceClock(11);
        assertEquals("Ask a Scientist", text(activity, R.id.txt_title));

        home.stop().destroy();
        // After destroy the player's mExoWrapper field, read by reflection, must be null.
        assertNull(ReflectionHelpers.getField(player, "mExoWrapper"));
    }

    @Test
    public void smartUrlWithoutPlaybackUrlShowsRetryAndHidesProgress() throws IOException {
        HttpServer smart = LiveTvActivityTest.smartUrlWithoutPlaybackUrl();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitUntil(() -> activity.getSupportFragmentManager().findFragmentById(R.id.myFragment) != null);
        LiveTvFragment fragment = (LiveTvFragment) activity.getSupportFragmentManager().findFragmentById(R.id.myFragment);
        InstaPlayView player = fragment.getView().findViewById(R.id.instaplay_view);
        waitUntil(() -> player.getMediaItem() != null);

        // Parses a CatalogListItem that carries only a smartUrl, pointing at the local server
        // built to reply without a playback URL; the port comes from that server.
        fragment.getSmartURL(new Gson().fromJson("{\"smartUrl\":\"http://127.0.0.1:" + smart.getAddress().getPort() + "/\"}", CatalogListItem.class));
        View retry = fragment.getView().findViewById(R.id.play_try_again);
        waitUntil(() -> retry.getVisibility() == View.VISIBLE);
        // Idles a little after retry appears, so a late change to the progress view is settled
        // before the check.
        idle(10);
        // stop(0) closes the extra server without waiting for open exchanges.
        smart.stop(0);
        assertFalse(LiveTvActivityTest.progressShown(activity));
    }

    @Test
    public void endedChannelRestartsWithOneSetOfListeners() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitUntil(() -> activity.getSupportFragmentManager().findFragmentById(R.id.myFragment) != null);
        LiveTvFragment fragment = (LiveTvFragment) activity.getSupportFragmentManager().findFragmentById(R.id.myFragment);
        InstaPlayView player = fragment.getView().findViewById(R.id.instaplay_view);
        waitUntil(() -> player.getMediaItem() != null);
        // Baseline taken once; every later step must equal it, so a restart that adds listeners
        // without removing the old ones fails on the step where it happens.
        int listeners = listenerCount(player);
        Object item = player.getMediaItem();
        int restarts = 0;
        // 10 s of looper clock: the 2-second stream ends and restarts several times
        for (int step = 0; step < 1000; step++) {
            AppTestSupport.idle(10);
            assertEquals(listeners, listenerCount(player));
            // Compared by identity: a restart is counted when the player holds a different item
            // object.
            if (player.getMediaItem() != item) {
                item = player.getMediaItem();
                restarts++;
            }
        }
        // The message reports the actual count when fewer than three restarts were seen.
        assertTrue("restarts: " + restarts, restarts >= 3);
    }

    private static int listenerCount(InstaPlayView player) {
        // Reads the player's mPlayerEventListeners collection by reflection and returns its size.
        return ReflectionHelpers.<Collection<?>>getField(player, "mPlayerEventListeners").size();
    }
}

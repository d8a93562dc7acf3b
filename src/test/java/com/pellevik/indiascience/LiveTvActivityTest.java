package com.pellevik.indiascience;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.google.android.youtube.player.YouTubePlayerSupportFragment;
import com.lansarex.ott.instaplaysdk.InstaPlayView;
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

import java.time.Duration;

import stubserver.StubServer;

import static com.pellevik.indiascience.AppTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LiveTvActivityTest {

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
        home.pause().stop();
        return intent;
    }

    /** Advances the main looper's clock in one go; pause the screen first, as a playing 2-second stream restarts on every completion. */
    static void advanceClock(long seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void smartUrlChannelPlaysAndTitleFollowsSchedule() {
        ActivityController<LiveTvActivity> controller = Robolectric.buildActivity(LiveTvActivity.class, fabIntent()).setup();
        LiveTvActivity activity = controller.get();
        InstaPlayView player = activity.findViewById(R.id.instaPlayView);
        waitUntil(() -> player.getMediaItem() != null && text(activity, R.id.txt_title).length() > 0);
        assertEquals(STREAM, player.getMediaItem().mediaPath);
        assertEquals("Lab Tour", text(activity, R.id.txt_title));

        controller.pause();
        advanceClock(140);
        assertEquals("Lab Tour", text(activity, R.id.txt_title));
        advanceClock(11);
        assertEquals("Ask a Scientist", text(activity, R.id.txt_title));
    }

    @Test
    public void youtubeChannelGoesToYoutubePlayer() {
        Intent intent = fabIntent();
        CatalogListItem row = intent.getParcelableExtra("myItems");
        CatalogListItem talks = new RestClient(RuntimeEnvironment.getApplication()).getApiService()
                .getListItems(row.getHomeLink(), 0).toBlocking().first().getData().getCatalogListItems().get(1);
        assertEquals("sciTalks001", talks.getYoutubeID());
        row.getCatalogListItems().add(0, talks);

        LiveTvActivity activity = Robolectric.buildActivity(LiveTvActivity.class, intent).setup().get();
        AppTestSupport.idle(200);
        YouTubePlayerSupportFragment youtube = (YouTubePlayerSupportFragment)
                activity.getSupportFragmentManager().findFragmentById(R.id.youtube_fragment);
        assertEquals("sciTalks001", youtube.getPlayer().getVideoId());
        assertTrue(youtube.getPlayer().isPlaying());
        assertNull(((InstaPlayView) activity.findViewById(R.id.instaPlayView)).getMediaItem());
    }

    @Test
    public void retryAfterFailedLoadAndBack() {
        Intent intent = fabIntent();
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
}

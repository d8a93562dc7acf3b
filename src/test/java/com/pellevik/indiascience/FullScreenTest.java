/*
 * Checks the player's full-screen button in three hosts: LiveTvActivity, the live fragment inside
 * MainActivity, and VideoDetailsActivity. Each test waits until the player has a media item, then
 * checkToggle calls toggle twice. toggle clicks the button, checks the orientation the activity
 * requested, switches Robolectric's qualifiers and delivers a configuration change. After
 * landscape, the container must match the screen and the given views must be GONE. After portrait,
 * it must be full width at 16:9 and those views VISIBLE.
 */
package com.pellevik.indiascience;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;

import com.lansarex.ott.instaplaysdk.InstaPlayView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import stubserver.StubServer;

import static com.pellevik.indiascience.AppTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class FullScreenTest {

    private StubServer server;

    @Before
    public void setUp() {
        server = AppTestSupport.startHost();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Taps the player's full-screen button, checks the orientation asked for, then lets the host turn the screen. */
    private static void toggle(ActivityController<? extends Activity> controller, InstaPlayView player, int requested, String qualifier) {
        Activity activity = controller.get();
        player.findViewById(R.id.fullScreenImageView).performClick();
        // The click only requests an orientation and Robolectric does not turn the display. The
        // qualifier change below is what makes the resources report the new orientation and size.
        assertEquals(requested, activity.getRequestedOrientation());
        // A leading "+" adds the orientation to the current qualifiers instead of replacing them
        // all.
        RuntimeEnvironment.setQualifiers(qualifier);
        controller.configurationChange(RuntimeEnvironment.getApplication().getResources().getConfiguration());
        // configurationChange recreates the activity unless the activity declares that it handles
        // the change. This therefore requires the host to handle rotation itself, which keeps
        // player and container valid for the checks that follow.
        assertSame(activity, controller.get());
    }

    /** Full screen in landscape, back to full width at 16:9 in portrait. */
    private static void checkToggle(ActivityController<? extends Activity> controller, InstaPlayView player, View container, View... hidden) {
        toggle(controller, player, ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, "+land");
        DisplayMetrics screen = controller.get().getResources().getDisplayMetrics();
        ViewGroup.LayoutParams params = container.getLayoutParams();
        assertTrue(screen.widthPixels > screen.heightPixels);
        assertEquals(screen.widthPixels, params.width);
        assertEquals(screen.heightPixels, params.height);
        for (View view : hidden) {
            assertEquals(View.GONE, view.getVisibility());
        }

        toggle(controller, player, ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, "+port");
        screen = controller.get().getResources().getDisplayMetrics();
        params = container.getLayoutParams();
        assertTrue(screen.widthPixels < screen.heightPixels);
        assertEquals(screen.widthPixels, params.width);
        // This uses integer division: a 320 px wide screen gives 320 * 9 / 16 = 180 px.
        assertEquals(screen.widthPixels * 9 / 16, params.height);
        for (View view : hidden) {
            assertEquals(View.VISIBLE, view.getVisibility());
        }
    }

    @Test
    public void liveTvActivity() {
        ActivityController<LiveTvActivity> controller =
                Robolectric.buildActivity(LiveTvActivity.class, LiveTvActivityTest.fabIntent()).setup();
        LiveTvActivity activity = controller.get();
        InstaPlayView player = activity.findViewById(R.id.instaPlayView);
        waitUntil(() -> player.getMediaItem() != null);
        checkToggle(controller, player, activity.findViewById(R.id.parent_layout), activity.findViewById(R.id.title_txt_holder));
    }

    @Test
    public void liveTvFragmentInHome() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        // The fragment may not be in its container right after setup, so the lookup waits for it.
        waitUntil(() -> activity.getSupportFragmentManager().findFragmentById(R.id.myFragment) != null);
        View fragmentView = activity.getSupportFragmentManager().findFragmentById(R.id.myFragment).getView();
        InstaPlayView player = fragmentView.findViewById(R.id.instaplay_view);
        waitUntil(() -> player.getMediaItem() != null);
        checkToggle(controller, player, fragmentView.findViewById(R.id.parent_layout),
                fragmentView.findViewById(R.id.title_txt_holder), activity.findViewById(R.id.toolbar));
    }

    @Test
    public void videoDetailsActivity() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoDetailsActivity.class)
                .putExtra("item_id", "doc-monsoon").putExtra("catalog_id", "documentaries");
        ActivityController<VideoDetailsActivity> controller = Robolectric.buildActivity(VideoDetailsActivity.class, intent).setup();
        VideoDetailsActivity activity = controller.get();
        InstaPlayView player = activity.findViewById(R.id.instaplay);
        waitUntil(() -> player.getMediaItem() != null);
        checkToggle(controller, player, activity.findViewById(R.id.player_container),
                activity.findViewById(R.id.viewpager), activity.findViewById(R.id.display_title));
    }
}

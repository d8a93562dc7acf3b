/*
 * Robolectric tests for the launcher screen, drawn with native graphics and real draw traversals,
 * against a stub host at a fixed local address. Helpers launch the activity through the package's
 * launch intent and wait until the home rows and the drawer menu each show three children. Another
 * helper reads the next started intent, so a test can check where each click navigates. The tests
 * cover bound views, home content and its clicks, pull-to-refresh and the refresh menu item,
 * drawer entries, the options menu, and back handling through drawer, landscape and exit dialog.
 * They also cover recovery after the server was down, connectivity broadcasts and the banner
 * height helper.
 */
package com.pellevik.indiascience;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.SystemClock;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.pellevik.indiascience.Utils.Helper;
import com.pellevik.indiascience.restClient.model.CatalogListItem;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowView;

import stubserver.StubServer;

import static com.pellevik.indiascience.AppTestSupport.idle;
import static com.pellevik.indiascience.AppTestSupport.startHost;
import static com.pellevik.indiascience.AppTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Frames are drawn as on a device (native graphics, real draw traversals): the drawer and the swipe spinner animate in them. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainActivityTest {
    /**
     * Listing intents must carry catalog links under this base.
     */
    private static final String BASE = "http://127.0.0.1:18089";

    private StubServer server;
    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    @Before
    public void setUp() {
        // A static switch, turned on before any activity is built and turned off again in tearDown
        // so it does not affect other tests.
        ShadowView.setUseRealDrawTraversals(true);
        server = startHost();
    }

    @After
    public void tearDown() {
        // Null when a test already destroyed the activity itself, so it is not destroyed twice.
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        server.stop();
        ShadowView.setUseRealDrawTraversals(false);
    }

    private void launch() {
        // Resolves the launcher intent and checks that it names MainActivity, so the test covers
        // the launcher entry and not just the class.
        PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
        Intent intent = pm.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        ResolveInfo info = pm.resolveActivity(intent, 0);
        assertEquals(MainActivity.class.getName(), info.activityInfo.name);
        controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        activity = controller.get();
    }

    private void launchAndLoad() {
        launch();
        // Three home rows and three drawer entries show that both responses have been bound.
        waitUntil(() -> activity.homePageItem.getChildCount() == 3 && activity.leftMenuRecyclerview.getChildCount() == 3);
    }

    private View row(int index) {
        return activity.homePageItem.getChildAt(index);
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /**
     * Each call consumes one started intent, so a test reads them in the order its clicks produced
     * them; null means nothing was started.
     */
    private Intent nextStarted() {
        return shadowOf(activity).getNextStartedActivity();
    }

    private DrawerLayout openDrawer() {
        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        // Opened without animation, then idled so the open state is in place before it is
        // asserted.
        drawer.openDrawer(GravityCompat.START, false);
        idle(50);
        assertTrue(drawer.isDrawerOpen(GravityCompat.START));
        return drawer;
    }

    /**
     * A listing must get the title, the items link of its catalog under BASE, theme "video" and
     * layout "t_16_9_small".
     */
    private void assertListing(Intent intent, String title, String catalog) {
        assertEquals(ListingActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(title, intent.getStringExtra("displayTitle"));
        assertEquals(BASE + "/catalogs/" + catalog + "/items", intent.getStringExtra("homeLink"));
        assertEquals("video", intent.getStringExtra("theme"));
        assertEquals("t_16_9_small", intent.getStringExtra("layout_scheme"));
    }

    @Test
    public void launcherActivityStartsWithItsBoundViews() {
        launch();
        assertNotNull(activity.errorGoBack);
        assertNotNull(activity.mErrorLayout);
        assertNotNull(activity.homePageItem);
        assertNotNull(activity.leftMenuRecyclerview);
        assertNotNull(activity.mFabIcon);
        assertNotNull(activity.parentScroll);
        assertEquals(activity.toolbar, activity.findViewById(R.id.toolbar));
        assertNotNull(activity.getSupportActionBar());
    }

    @Test
    public void homeShowsMenuAndRowsFromTheApiAndOpensDetails() {
        launchAndLoad();
        assertEquals("Documentaries", text(activity.leftMenuRecyclerview.getChildAt(0), R.id.left_menu_title));
        assertEquals("Live TV", text(activity.leftMenuRecyclerview.getChildAt(2), R.id.left_menu_title));

        ViewPager pager = row(0).findViewById(R.id.myviewpager);
        View page = null;
        // The pager also holds neighbouring pages as children; the page on screen is the child
        // whose left edge equals the pager's scroll offset.
        for (int i = 0; i < pager.getChildCount(); i++) {
            View child = pager.getChildAt(i);
            if (child.getLeft() == pager.getScrollX()) {
                page = child;
            }
        }
        assertEquals("How the Monsoon Works", text(page, R.id.titleText));

        assertEquals("Lectures", text(row(1), R.id.display_title));
        assertEquals("Documentaries", text(row(2), R.id.display_title));
        RecyclerView lectures = row(1).findViewById(R.id.recyclerViewItem);
        // Row sizes come from the stub data: 8 lectures and 10 documentaries.
        assertEquals(8, lectures.getAdapter().getItemCount());
        assertEquals(10, ((RecyclerView) row(2).findViewById(R.id.recyclerViewItem)).getAdapter().getItemCount());
        assertEquals(View.VISIBLE, activity.mFabIcon.getVisibility());

        // Tapping a row title opens that catalog's listing.
        row(1).findViewById(R.id.display_title).performClick();
        assertListing(nextStarted(), "Lectures", "lectures");

        // Cards are laid out after the adapter is set, so the test waits for a child before
        // reading or clicking it.
        waitUntil(() -> lectures.getChildCount() > 0);
        assertEquals("Quantum Basics", text(lectures.getChildAt(0), R.id.titleText));
        lectures.getChildAt(0).performClick();
        Intent details = nextStarted();
        assertEquals(VideoDetailsActivity.class.getName(), details.getComponent().getClassName());
        assertEquals("lec-quantum", details.getStringExtra("item_id"));
        assertEquals("lectures", details.getStringExtra("catalog_id"));

        page.performClick();
        details = nextStarted();
        assertEquals(VideoDetailsActivity.class.getName(), details.getComponent().getClassName());
        assertEquals("doc-monsoon", details.getStringExtra("item_id"));

        // The floating button starts the live screen, with the channel catalog passed as a
        // parcelable under "myItems".
        activity.mFabIcon.performClick();
        Intent live = nextStarted();
        assertEquals(LiveTvActivity.class.getName(), live.getComponent().getClassName());
        CatalogListItem channels = live.getExtras().getParcelable("myItems");
        assertEquals("Science Live", channels.getCatalogListItems().get(0).getTitle());
    }

    @Test
    public void swipeAndRefreshItemRebuildTheRowsWithoutDuplicates() {
        launchAndLoad();
        SwipeRefreshLayout swipe = activity.findViewById(R.id.swiperefresh);
        View first = row(0);
        // A hand-built pull: down at y 20, 29 moves in 20-pixel steps from 40 to 600, then up at
        // 600, all sharing one down time.
        long down = SystemClock.uptimeMillis();
        float x = swipe.getWidth() / 2f;
        swipe.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, 20, 0));
        for (int y = 40; y <= 600; y += 20) {
            swipe.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, x, y, 0));
        }
        swipe.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, 600, 0));
        // A new first row object, together with a row count still at three, shows the rows were
        // rebuilt in place and not appended.
        waitUntil(() -> row(0) != first && !swipe.isRefreshing());
        assertEquals(3, activity.homePageItem.getChildCount());
        assertEquals("Lectures", text(row(1), R.id.display_title));

        View second = row(0);
        // The menu refresh turns the spinner on at once, which is asserted before waiting.
        shadowOf(activity).clickMenuItem(R.id.menu_refresh);
        assertTrue(swipe.isRefreshing());
        waitUntil(() -> row(0) != second && !swipe.isRefreshing());
        assertEquals(3, activity.homePageItem.getChildCount());
        assertEquals("Documentaries", text(row(2), R.id.display_title));
    }

    @Test
    public void drawerItemsOpenTheirScreensAndHomeClosesIt() {
        launchAndLoad();
        DrawerLayout drawer = openDrawer();
        // Drawer entry 1 opens the lectures listing and must also close the drawer.
        activity.leftMenuRecyclerview.getChildAt(1).performClick();
        assertListing(nextStarted(), "Lectures", "lectures");
        waitUntil(() -> !drawer.isDrawerOpen(GravityCompat.START));

        openDrawer();
        activity.findViewById(R.id.nav_schedule).performClick();
        assertEquals(EpgActivity.class.getName(), nextStarted().getComponent().getClassName());
        waitUntil(() -> !drawer.isDrawerOpen(GravityCompat.START));

        // About and feedback both open AboutUsActivity and are told apart only by the "page_title"
        // extra.
        int[] pages = {R.id.nav_about_us, R.id.nav_feedback};
        String[] titles = {"About us", "Feedback"};
        for (int i = 0; i < pages.length; i++) {
            openDrawer();
            activity.findViewById(pages[i]).performClick();
            Intent intent = nextStarted();
            assertEquals(AboutUsActivity.class.getName(), intent.getComponent().getClassName());
            assertEquals(titles[i], intent.getStringExtra("page_title"));
            waitUntil(() -> !drawer.isDrawerOpen(GravityCompat.START));
        }

        openDrawer();
        activity.findViewById(R.id.nav_home).performClick();
        waitUntil(() -> !drawer.isDrawerOpen(GravityCompat.START));
        // Home only closes the drawer and starts no activity.
        assertNull(nextStarted());
    }

    @Test
    public void optionsMenuOpensSearchSharesAndRates() {
        launchAndLoad();
        shadowOf(activity).clickMenuItem(R.id.action_search);
        assertEquals(SearchActivity.class.getName(), nextStarted().getComponent().getClassName());

        shadowOf(activity).clickMenuItem(R.id.action_share_with);
        Intent chooser = nextStarted();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("text/plain", share.getType());
        // The shared text must contain this package's store details page.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("play.google.com/store/apps/details?id=com.pellevik.indiascience"));

        shadowOf(activity).clickMenuItem(R.id.action_rate_app);
        Intent rate = nextStarted();
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        assertEquals("market://details?id=com.pellevik.indiascience", rate.getDataString());
    }

    @Test
    public void backClosesTheDrawerThenInLandscapeTurnsToPortraitElseAsksBeforeExit() throws InterruptedException {
        launchAndLoad();
        DrawerLayout drawer = openDrawer();
        activity.onBackPressed();
        waitUntil(() -> !drawer.isDrawerOpen(GravityCompat.START));
        // With the drawer open, back only closes it and shows no dialog.
        assertNull(ShadowDialog.getLatestDialog());

        // Real time, not looper time, passes here before the next back press.
        Thread.sleep(2100);
        RuntimeEnvironment.setQualifiers("+land");
        controller.configurationChange(RuntimeEnvironment.getApplication().getResources().getConfiguration());
        // In landscape, back requests portrait and shows no dialog.
        activity.onBackPressed();
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
        // After about two seconds the requested orientation returns to sensor.
        idle(2010);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR, activity.getRequestedOrientation());
        RuntimeEnvironment.setQualifiers("+port");
        controller.configurationChange(RuntimeEnvironment.getApplication().getResources().getConfiguration());

        // In portrait, back shows the exit dialog; cancel dismisses it and leaves the activity
        // running.
        activity.onBackPressed();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.cancel).performClick();
        assertFalse(dialog.isShowing());
        assertFalse(activity.isFinishing());

        // The next press builds a new dialog instead of reusing the dismissed one, and confirm
        // finishes the activity.
        activity.onBackPressed();
        Dialog again = ShadowDialog.getLatestDialog();
        assertNotSame(dialog, again);
        again.findViewById(R.id.confirm).performClick();
        assertTrue(activity.isFinishing());
        assertFalse(again.isShowing());
    }

    @Test
    public void serverDownShowsErrorAndRetryLoadsOnceItIsBack() {
        // Stopped before launch, so the loads fail: the error layout shows and no rows are added.
        server.stop();
        launch();
        waitUntil(() -> activity.mErrorLayout.getVisibility() == View.VISIBLE);
        assertEquals(0, activity.homePageItem.getChildCount());

        // A new host is started before retry; the error layout hides at once on click, before any
        // data arrives.
        server = StubServer.start();
        activity.errorGoBack.performClick();
        assertEquals(View.GONE, activity.mErrorLayout.getVisibility());
        waitUntil(() -> activity.homePageItem.getChildCount() == 3 && activity.leftMenuRecyclerview.getChildCount() == 3);
    }

    @Test
    public void networkChangesReachTheScreenWhileItLives() {
        launch();
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(ConnectivityManager.class);
        Intent change = new Intent(ConnectivityManager.CONNECTIVITY_ACTION);

        // A disconnected wifi network plus a connectivity broadcast must log only the disconnect
        // under tag MainActivity.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
        activity.sendBroadcast(change);
        idle(10);
        assertTrue(logged("onNetworkDisconnected: "));
        assertFalse(logged("onNetworkConnected: "));

        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        activity.sendBroadcast(change);
        idle(10);
        assertTrue(logged("onNetworkConnected: "));

        // The controller is nulled so tearDown skips it, and the log is cleared so only messages
        // after destroy count; a later broadcast must log no connect.
        controller.pause().stop().destroy();
        controller = null;
        ShadowLog.clear();
        RuntimeEnvironment.getApplication().sendBroadcast(change);
        idle(10);
        assertFalse(logged("onNetworkConnected: "));
    }

    private static boolean logged(String message) {
        // Exact match on the message, not a prefix.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("MainActivity")) {
            if (item.msg.equals(message)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void bannerHeightWithoutAnActivityIsTheDefault() {
        // With a null activity the helper must still return a positive "HEIGHT".
        assertTrue(Helper.get16By9Height(null).get("HEIGHT") > 0);
    }
}

/*
 * Robolectric tests for the video details screen, started with the item, catalog and title extras
 * of a documentaries card. The stub host is started in setUp and stopped in tearDown unless a test
 * already stopped it. Helpers read the player's media path and find an attached fragment by type.
 * The tests follow details through to the player's HLS master path, the related list and its
 * paging after a failed page, the two feed web views, sharing and back. They also cover retry
 * after failed details, retry after a failed smart URL, and a direct smart URL call.
 */
package com.pellevik.indiascience;

import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lansarex.ott.instaplaysdk.InstaMediaItem;
import com.lansarex.ott.instaplaysdk.InstaPlayView;
import com.pellevik.indiascience.fragments.FacebookFeedFragment;
import com.pellevik.indiascience.fragments.RelatedItemsFragment;
import com.pellevik.indiascience.fragments.TwitterFeedFragment;
import com.pellevik.indiascience.restClient.model.Data;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import stubserver.StubServer;

import static com.pellevik.indiascience.AppTestSupport.idle;
import static com.pellevik.indiascience.AppTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class VideoDetailsActivityTest {

    /**
     * The path the player ends up with once the smart URL resolves; waiting on it is how tests
     * know loading finished.
     */
    private static final String MASTER = "http://127.0.0.1:18089/media/hls/master.m3u8";
    /**
     * Must equal the served description, both in the view and in the dialog showing the full text.
     */
    private static final String DESCRIPTION = "Follow the summer monsoon from the Indian Ocean to the Himalaya. "
            + "Scientists explain the winds, the rain and the forecasts farmers depend on.";

    private StubServer server;

    @Before
    public void setUp() {
        server = AppTestSupport.startHost();
    }

    @After
    public void tearDown() {
        if (server != null) {
            server.stop();
        }
    }

    /** Started with the extras Helper.moveToPageBasedOnTheme puts on a card of the documentaries catalog. */
    private static VideoDetailsActivity start() {
        // The "displayTitle" extra is short; the tests expect the screen to show the full title
        // from the server instead.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoDetailsActivity.class)
                .putExtra("item_id", "doc-monsoon")
                .putExtra("catalog_id", "documentaries")
                .putExtra("displayTitle", "Monsoon");
        return Robolectric.buildActivity(VideoDetailsActivity.class, intent).setup().get();
    }

    private static String playerPath(VideoDetailsActivity activity) {
        InstaMediaItem item = ((InstaPlayView) activity.findViewById(R.id.instaplay)).getMediaItem();
        // Null while no media item is set, so waits can call this before loading ends.
        return item == null ? null : item.mediaPath;
    }

    private static <T extends Fragment> T fragment(VideoDetailsActivity activity, Class<T> type) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return type.cast(f);
            }
        }
        // Fails the test instead of returning null when no fragment of that type is attached.
        throw new AssertionError("no " + type.getSimpleName());
    }

    @Test
    public void detailsShowAndTheSmartUrlReachesThePlayer() {
        VideoDetailsActivity activity = start();
        waitUntil(() -> MASTER.equals(playerPath(activity)));

        assertEquals("How the Monsoon Works", activity.displayTitleView.getText().toString());
        assertEquals(DESCRIPTION, activity.txt_description.getText().toString());
        assertEquals(View.GONE, activity.player_try_again.getVisibility());
        assertEquals(View.GONE, activity.mErrorLayout.getVisibility());

        activity.txt_description.performClick();
        // Tapping the description opens a dialog with the full text.
        idle(100);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(DESCRIPTION, ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
    }

    @Test
    public void relatedTabListsTheFirstGenreWithoutTheCurrentItemAndPagesOnScroll() {
        VideoDetailsActivity activity = start();
        RelatedItemsFragment related = fragment(activity, RelatedItemsFragment.class);
        RecyclerView list = related.getView().findViewById(R.id.related_recyclerview);
        // documentaries holds 25 items of genre "science": a page of 20 less the current item
        waitUntil(() -> list.getAdapter().getItemCount() >= 19);
        // Idles on after the count is reached, so a second page arriving late would break the
        // exact 19.
        idle(500);
        assertEquals(19, list.getAdapter().getItemCount());
        RecyclerView.ViewHolder first = list.findViewHolderForAdapterPosition(0);
        // The list starts at the first other science item, not at the current one.
        assertEquals("Himalayan Glaciers", ((TextView) first.itemView.findViewById(R.id.titleText)).getText().toString());

        // a failed page keeps the list, and the next scroll at the end asks for it again
        server.stop();
        // Scrolls far past the end to ask for the next page while the server is down.
        list.scrollBy(0, 4000);
        // The fragment's is_Loading flag, read by reflection, turns false once the failed request
        // has finished.
        waitUntil(() -> !ReflectionHelpers.<Boolean>getField(related, "is_Loading"));
        assertEquals(View.VISIBLE, list.getVisibility());
        server = StubServer.start();
        // A small scroll up and back reaches the end again and asks for the page once more; 24 is
        // all 25 items minus the current one.
        list.scrollBy(0, -10);
        list.scrollBy(0, 10);
        waitUntil(() -> list.getAdapter().getItemCount() == 24);
    }

    @Test
    public void feedTabsLoadTheirPages() {
        VideoDetailsActivity activity = start();
        // Each feed fragment is reached by selecting its page first: page 1 for twitter, page 2
        // for facebook, and each fragment's view is a WebView.
        activity.viewpager.setCurrentItem(1);
        WebView twitter = (WebView) fragment(activity, TwitterFeedFragment.class).getView();
        activity.viewpager.setCurrentItem(2);
        WebView facebook = (WebView) fragment(activity, FacebookFeedFragment.class).getView();
        assertEquals("http://127.0.0.1:18089/feeds/twitter", shadowOf(twitter).getLastLoadedUrl());
        assertEquals("http://127.0.0.1:18089/feeds/facebook", shadowOf(facebook).getLastLoadedUrl());
    }

    @Test
    public void shareSendsTitleAndShareUrlAndBackLeaves() {
        VideoDetailsActivity activity = start();
        waitUntil(() -> "How the Monsoon Works".equals(activity.displayTitleView.getText().toString()));

        activity.playerShareBtn.performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // Title, then space, newline and space, then a share URL built from the catalog and item
        // ids.
        assertEquals("How the Monsoon Works \n https://share.example/videos/documentaries/doc-monsoon",
                send.getStringExtra(Intent.EXTRA_TEXT));

        idle(10);
        // Idled before and after the back button click, so the finish has been handled when
        // isFinishing is checked.
        activity.playerBackBtn.performClick();
        idle(10);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void failedDetailsShowTheErrorLayoutAndRetryRecovers() {
        // Down at start, so the details request fails and the error layout replaces the player
        // container and the pager.
        server.stop();
        VideoDetailsActivity activity = start();
        waitUntil(() -> activity.mErrorLayout.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, activity.mPlayerContainer.getVisibility());
        assertEquals(View.GONE, activity.viewpager.getVisibility());

        server = StubServer.start();
        // Retry on the error layout reloads the details, and the player gets its stream again.
        activity.findViewById(R.id.error_go_back).performClick();
        waitUntil(() -> MASTER.equals(playerPath(activity)));
        assertEquals(View.GONE, activity.mErrorLayout.getVisibility());
        assertEquals(View.VISIBLE, activity.mPlayerContainer.getVisibility());
        assertEquals("How the Monsoon Works", activity.displayTitleView.getText().toString());
    }

    @Test
    public void failedSmartUrlShowsTheRetryTextAndTappingItLoadsAgain() {
        VideoDetailsActivity activity = start();
        // The replay image may not be in the layout yet, so it is checked for null before its
        // visibility.
        waitUntil(() -> activity.findViewById(R.id.replayImageView) != null
                && activity.findViewById(R.id.replayImageView).getVisibility() == View.VISIBLE);
        View replay = activity.findViewById(R.id.replayImageView);

        // the stream has ended; the replay button asks for the smart URL again, with the server gone
        server.stop();
        replay.performClick();
        // A failed smart URL shows player_try_again; tapping it once the server is back hides it
        // again.
        waitUntil(() -> activity.player_try_again.getVisibility() == View.VISIBLE);

        server = StubServer.start();
        activity.player_try_again.performClick();
        waitUntil(() -> activity.player_try_again.getVisibility() == View.GONE);
    }

    @Test
    public void detailsWithoutAPlayUrlPlayTheirSmartUrl() {
        server.stop();
        VideoDetailsActivity activity = start();
        waitUntil(() -> activity.mErrorLayout.getVisibility() == View.VISIBLE);

        server = StubServer.start();
        // After a failed start, getSmartURL with a Data holding only smartUrl still brings the
        // player to the master path.
        activity.getSmartURL(new Gson().fromJson("{\"smartUrl\": \"http://127.0.0.1:18089/smarturl/doc-monsoon\"}", Data.class));
        waitUntil(() -> MASTER.equals(playerPath(activity)));
    }
}

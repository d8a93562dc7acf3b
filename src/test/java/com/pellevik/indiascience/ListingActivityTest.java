/*
 * Opens ListingActivity for the documentaries catalog against the local server, with extras built
 * from the left-menu data. One test walks the normal path: a two-column grid of the first 20
 * items, a click that starts VideoDetailsActivity, a second page that brings the count to 25 and
 * no further, the search button and the back button. The other test stops the server before a page
 * load and expects the error block. It then restarts the server and retries with the block's
 * button, first for the opening page and then for the second.
 */
package com.pellevik.indiascience;

import android.content.Intent;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.pellevik.indiascience.restClient.RestClient;
import com.pellevik.indiascience.restClient.model.CatalogListItem;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.StubServer;

import static com.pellevik.indiascience.AppTestSupport.idle;
import static com.pellevik.indiascience.AppTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ListingActivityTest {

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

    /** The extras MainActivity sends for the documentaries entry of the drawer menu. */
    private Intent documentariesIntent() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ListingActivity.class);
        // toBlocking().first() makes the menu call synchronously on the test thread, so the server
        // must be up. The failure test therefore builds the intent before stopping it.
        for (CatalogListItem item : new RestClient(RuntimeEnvironment.getApplication()).getApiService()
                .getLeftMenuData().toBlocking().first().getData().getCatalogListItems()) {
            // There is no break: with several matching entries the last one's extras are kept, and
            // with none the intent carries no extras.
            if ("documentaries".equals(item.getCatalogID())) {
                intent.putExtra("displayTitle", item.getDisplayTitle());
                intent.putExtra("homeLink", item.getHomeLink());
                intent.putExtra("theme", item.getTheme());
                intent.putExtra("layout_scheme", item.getLayoutScheme());
            }
        }
        return intent;
    }

    private static void scrollToEnd(RecyclerView grid) {
        grid.scrollToPosition(grid.getAdapter().getItemCount() - 1);
        // Bringing the last item on screen is what leads to the next page being loaded in this
        // test. idle(50) lets the layout and scroll callbacks run.
        idle(50);
    }

    @Test
    public void listsCategoryPagesOnOpensDetailsSearchAndGoesBack() {
        ListingActivity activity = Robolectric.buildActivity(ListingActivity.class, documentariesIntent()).setup().get();
        RecyclerView grid = activity.findViewById(R.id.recyclerView);
        // The wait covers both the item count and laid-out rows, because view holders are read
        // right after it.
        waitUntil(() -> grid.getAdapter().getItemCount() == 20 && grid.getChildCount() > 0);

        assertEquals("Documentaries", ((TextView) activity.findViewById(R.id.toolbar_title_txt)).getText().toString());
        assertEquals(2, ((GridLayoutManager) grid.getLayoutManager()).getSpanCount());
        View first = grid.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("How the Monsoon Works", ((TextView) first.findViewById(R.id.titleText)).getText().toString());

        first.performClick();
        // The shadow records started activities instead of launching them, and
        // getNextStartedActivity takes the oldest one off that record.
        Intent details = shadowOf(activity).getNextStartedActivity();
        assertEquals(VideoDetailsActivity.class.getName(), details.getComponent().getClassName());
        assertEquals("doc-monsoon", details.getStringExtra("item_id"));
        assertEquals("documentaries", details.getStringExtra("catalog_id"));

        scrollToEnd(grid);
        // The 25 items are 20 from the first page plus 5 from the second.
        waitUntil(() -> grid.getAdapter().getItemCount() == 25);
        scrollToEnd(grid);
        // A second scroll with 300 ms of idling must not bring a third page, so reaching the end
        // of the catalog stops further loads.
        idle(300);
        assertEquals(25, grid.getAdapter().getItemCount());
        View last = grid.findViewHolderForAdapterPosition(24).itemView;
        assertEquals("Science Stories 20", ((TextView) last.findViewById(R.id.titleText)).getText().toString());

        activity.findViewById(R.id.search_button).performClick();
        assertEquals(SearchActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        idle(10);
        activity.findViewById(R.id.left_menu).performClick();
        // On this screen the left_menu button finishes the activity.
        assertTrue(activity.isFinishing());
        idle(10);
    }

    @Test
    public void failedLoadShowsErrorBlockAndRetryRecoversTheFailedPage() {
        Intent intent = documentariesIntent();
        // The server is stopped only after the intent is built, because building the intent needs
        // the server.
        server.stop();
        ListingActivity activity = Robolectric.buildActivity(ListingActivity.class, intent).setup().get();
        RecyclerView grid = activity.findViewById(R.id.recyclerView);
        View errorLayout = activity.findViewById(R.id.error_layout);
        waitUntil(() -> errorLayout.getVisibility() == View.VISIBLE);
        assertEquals(activity.getString(R.string.error_block_title),
                ((TextView) activity.findViewById(R.id.error_title)).getText().toString());
        assertEquals(View.GONE, grid.getVisibility());

        server = StubServer.start();
        // On this screen the error block's button retries the failed load.
        activity.findViewById(R.id.error_go_back).performClick();
        waitUntil(() -> grid.getAdapter().getItemCount() == 20 && grid.getChildCount() > 0);
        assertEquals(View.GONE, errorLayout.getVisibility());
        assertEquals(View.VISIBLE, grid.getVisibility());

        // The server is stopped again with 20 items shown, so the failure hits the second page.
        server.stop();
        scrollToEnd(grid);
        waitUntil(() -> errorLayout.getVisibility() == View.VISIBLE);
        server = StubServer.start();
        activity.findViewById(R.id.error_go_back).performClick();
        // Reaching 25 rather than 20 shows that the retry asked for the page that failed and
        // appended it.
        waitUntil(() -> grid.getAdapter().getItemCount() == 25);
        assertEquals(View.GONE, errorLayout.getVisibility());
    }
}

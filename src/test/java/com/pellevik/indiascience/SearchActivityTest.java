/*
 * Robolectric tests for the search screen against the stub host, with the activity built fresh in
 * setUp. A query is submitted by setting the query box text and firing the search editor action.
 * The test then waits on the grid adapter's item count or on the message view showing a given
 * string resource. The tests cover a single match whose card opens details, plus the no-match,
 * blank-query and server-down messages, each of which must also empty the grid.
 */
package com.pellevik.indiascience;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.pellevik.indiascience.customViews.MyEditText;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubserver.StubServer;

import static com.pellevik.indiascience.AppTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SearchActivityTest {

    private StubServer server;
    private SearchActivity activity;
    private RecyclerView grid;
    private TextView message;

    @Before
    public void setUp() {
        server = AppTestSupport.startHost();
        activity = Robolectric.buildActivity(SearchActivity.class).setup().get();
        grid = activity.findViewById(R.id.search_recyclerview);
        message = activity.findViewById(R.id.search_message);
    }

    @After
    public void tearDown() {
        // Null once a test has stopped the server itself.
        if (server != null) {
            server.stop();
        }
    }

    private void submit(String query) {
        MyEditText box = activity.findViewById(R.id.search_query);
        box.setText(query);
        // Search is triggered by the IME search action, not by the text change.
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    }

    private void waitForMessage(int text) {
        String expected = activity.getString(text);
        // The resource is resolved first, so the check follows the resource text; the message must
        // also be visible.
        waitUntil(() -> message.getVisibility() == View.VISIBLE && expected.equals(message.getText().toString()));
    }

    @Test
    public void submittedQueryShowsMatchesAndAResultOpensDetails() {
        submit("monsoon");
        // One adapter item and one laid-out child, because the card must exist before it can be
        // clicked.
        waitUntil(() -> grid.getAdapter().getItemCount() == 1 && grid.getChildCount() == 1);
        assertEquals(View.GONE, message.getVisibility());
        View card = grid.getChildAt(0);
        assertEquals("How the Monsoon Works", ((TextView) card.findViewById(R.id.titleText)).getText().toString());

        card.performClick();
        Intent details = shadowOf(activity).getNextStartedActivity();
        assertEquals(VideoDetailsActivity.class.getName(), details.getComponent().getClassName());
        assertEquals("doc-monsoon", details.getStringExtra("item_id"));
        assertEquals("documentaries", details.getStringExtra("catalog_id"));
    }

    @Test
    public void noMatchEmptyQueryAndFailureSaySoAndClearTheGrid() {
        // A broad query fills the grid first, so the no-match case shows it going from 23 items to
        // 0.
        submit("science");
        waitUntil(() -> grid.getAdapter().getItemCount() == 23);
        submit("no such title");
        waitForMessage(R.string.search_no_results);
        assertEquals(0, grid.getAdapter().getItemCount());

        // A query of only spaces counts as empty.
        submit("   ");
        waitForMessage(R.string.search_empty_query);
        submit("science");
        waitUntil(() -> grid.getAdapter().getItemCount() == 23);
        assertEquals(View.GONE, message.getVisibility());

        // Nulled so tearDown skips it; the next query fails and must also clear the grid.
        server.stop();
        server = null;
        submit("lab");
        waitForMessage(R.string.search_failed);
        assertEquals(0, grid.getAdapter().getItemCount());
    }
}

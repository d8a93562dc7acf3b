/*
 * Runs one search request each time the keyboard's search action fires, and puts the results, or a
 * message in their place, into a two-column grid. onCreate builds the API client, the empty
 * adapter and the grid, then connects the editor action and the back button. search makes the
 * request off the main thread and handles its outcome back on it. The adapter and the message view
 * are the shared state: showMessage empties the adapter and shows text, while a successful result
 * hides the text and replaces the items.
 */
package com.pellevik.indiascience;

import android.app.Activity;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.pellevik.indiascience.Utils.Helper;
import com.pellevik.indiascience.Utils.SpacesItemDecoration;
import com.pellevik.indiascience.adapters.SearchItemAdapter;
import com.pellevik.indiascience.customViews.MyEditText;
import com.pellevik.indiascience.customViews.MyTextView;
import com.pellevik.indiascience.restClient.ApiService;
import com.pellevik.indiascience.restClient.RestClient;
import com.pellevik.indiascience.restClient.model.Item;
import com.pellevik.indiascience.restClient.model.ListResonse;

import java.util.ArrayList;
import java.util.List;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * Search: the query typed in search_query is sent when the keyboard's search action is pressed,
 * and the matching items fill a two-column grid. A result opens its details through the adapter.
 */
public class SearchActivity extends AppCompatActivity {
    private static final String TAG = "SearchActivity";

    private Activity mActivity;
    private ApiService mApiService;
    private SearchItemAdapter mSearchAdapter;
    private MyEditText searchQuery;
    private MyTextView searchMessage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        // Held as a field so that the anonymous listeners and callbacks below can pass the
        // Activity instead of themselves.
        mActivity = this;
        mApiService = new RestClient(mActivity).getApiService();
        searchQuery = findViewById(R.id.search_query);
        searchMessage = findViewById(R.id.search_message);

        RecyclerView recyclerView = findViewById(R.id.search_recyclerview);
        // Starts empty; search swaps results in through updateListItems.
        mSearchAdapter = new SearchItemAdapter(mActivity, new ArrayList<Item>());
        recyclerView.setAdapter(mSearchAdapter);
        // Each card gets px_6 on the left, nothing on top, and px_3 on the right and bottom. The
        // values come from dimension resources and are truncated to whole pixels.
        recyclerView.addItemDecoration(new SpacesItemDecoration((int) getResources().getDimension(R.dimen.px_6),
                0, (int) getResources().getDimension(R.dimen.px_3), (int) getResources().getDimension(R.dimen.px_3)));
        // Two columns laid out row by row from the top; false keeps the normal, non-reversed
        // order.
        recyclerView.setLayoutManager(new GridLayoutManager(mActivity, 2, GridLayoutManager.VERTICAL, false));

        searchQuery.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the search action is consumed. Returning false lets any other action get
                // its default handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    // The text is trimmed, so a query made only of spaces reaches search as empty.
                    search(v.getText().toString().trim());
                    return true;
                }
                return false;
            }
        });

        findViewById(R.id.search_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * An empty query only asks for one. Otherwise the results replace the grid's items; none, or a
     * failure, empties the grid and says so.
     */
    private void search(String query) {
        // TextUtils.isEmpty is true for null and for the empty string; no request is made in
        // either case.
        if (TextUtils.isEmpty(query)) {
            showMessage(R.string.search_empty_query);
            return;
        }
        // Both the result callback and the error callback dismiss this dialog, so every finished
        // request closes it.
        Helper.showProgressDialog(mActivity);
        // The call runs on a new thread and both callbacks run on the main thread, where the views
        // may be touched.
        mApiService.getSearchResults(query)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<ListResonse>() {
                    @Override
                    public void call(ListResonse response) {
                        Helper.dismissProgressDialog();
                        // A null response, null data or an empty list all end in the no-results
                        // message.
                        List<Item> items = null;
                        if (response != null && response.getData() != null) {
                            items = response.getData().getItems();
                        }
                        if (items == null || items.isEmpty()) {
                            showMessage(R.string.search_no_results);
                        } else {
                            searchMessage.setVisibility(View.GONE);
                            mSearchAdapter.updateListItems(items);
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        // Only the throwable's text is logged, not its stack trace.
                        Log.e(TAG, throwable.toString());
                        Helper.dismissProgressDialog();
                        showMessage(R.string.search_failed);
                    }
                });
    }

    private void showMessage(int message) {
        // The grid is emptied first, so old results never stay visible under a new message.
        mSearchAdapter.updateListItems(new ArrayList<Item>());
        searchMessage.setText(message);
        searchMessage.setVisibility(View.VISIBLE);
    }
}

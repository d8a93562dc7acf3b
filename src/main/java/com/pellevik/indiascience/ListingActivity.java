/*
 * Shows one category as a paged two-column grid. onCreate reads the title, "homeLink" and layout
 * scheme from the extras, sets up the grid and requests the first page. The scroll listener
 * requests each further page, and three shared fields gate these requests: PAGEINDEX,
 * IS_LAST_ELEMENT and is_Loading. An empty first page or a failed request replaces the grid with
 * the error block, and its button asks for the same page again.
 */
package com.pellevik.indiascience;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.pellevik.indiascience.Utils.Helper;
import com.pellevik.indiascience.Utils.SpacesItemDecoration;
import com.pellevik.indiascience.adapters.ListAdapter;
import com.pellevik.indiascience.customViews.MyTextView;
import com.pellevik.indiascience.restClient.ApiService;
import com.pellevik.indiascience.restClient.RestClient;
import com.pellevik.indiascience.restClient.model.CatalogListItem;
import com.pellevik.indiascience.restClient.model.ListResonse;

import java.util.List;
import java.util.Objects;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * Category listing: the items behind the "homeLink" extra in a two-column grid, a page of 20 at a
 * time. The next page is requested when the grid is scrolled to its end.
 */
public class ListingActivity extends AppCompatActivity {
    private static final String TAG = "ListingActivity";

    @BindView(R.id.recyclerView)
    RecyclerView recyclerView;
    @BindView(R.id.left_menu)
    ImageView leftMenu;
    @BindView(R.id.toolbar_title_txt)
    MyTextView toolbarTitleTxt;
    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.error_go_back)
    MyTextView errorGoBack;
    @BindView(R.id.error_layout)
    RelativeLayout mErrorLayout;
    @BindView(R.id.error_title)
    MyTextView errorTitle;
    @BindView(R.id.error_des)
    MyTextView errorDes;

    private Activity mActivity;
    private ApiService mApiService;
    private ListAdapter mListAdapter;
    private String mHomeLink;
    /**
     * The next page to request; it advances only after a page has been shown, so a retry fetches
     * the page that failed.
     */
    private int PAGEINDEX = 0;
    /**
     * Once a page shorter than 20 has arrived, the scroll listener requests nothing more.
     */
    private boolean IS_LAST_ELEMENT = false;
    /**
     * True from the start of a request until it succeeds; this stops the repeated onScrolled calls
     * at the end of the list from sending duplicate requests.
     */
    private boolean is_Loading;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_listing);
        ButterKnife.bind(this);
        mActivity = this;
        setSupportActionBar(toolbar);
        // The title shows in toolbarTitleTxt, not as the action bar title.
        Objects.requireNonNull(getSupportActionBar()).setDisplayShowTitleEnabled(false);

        String layoutScheme = null;
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            toolbarTitleTxt.setText(extras.getString("displayTitle"));
            // Stays null when the activity has no extras, and is passed to the API as it is.
            mHomeLink = extras.getString("homeLink");
            // Handed to ListAdapter, which receives null when there are no extras.
            layoutScheme = extras.getString("layout_scheme");
        }

        mApiService = new RestClient(mActivity).getApiService();
        mListAdapter = new ListAdapter(mActivity, layoutScheme);
        recyclerView.setAdapter(mListAdapter);
        recyclerView.addItemDecoration(new SpacesItemDecoration((int) getResources().getDimension(R.dimen.px_6),
                0, (int) getResources().getDimension(R.dimen.px_3), (int) getResources().getDimension(R.dimen.px_3)));
        // Two columns, scrolling vertically.
        recyclerView.setLayoutManager(new GridLayoutManager(mActivity, 2, GridLayoutManager.VERTICAL, false));
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView rv, int dx, int dy) {
                // Load the next page once the end is reached, one page at a time, and none after a
                // short page has marked the end.
                if (!rv.canScrollVertically(1) && !IS_LAST_ELEMENT && !is_Loading) {
                    // canScrollVertically(1) is also false when the items do not fill the grid, so
                    // a full page that fits on screen leads to the next request on the next
                    // onScrolled call.
                    getListItems();
                }
            }
        });
        // Requests the first page, page 0.
        getListItems();
    }

    /**
     * Fetches page PAGEINDEX (starting at 0): the first page replaces the grid's items, later ones
     * are appended. A failure leaves is_Loading set, so scrolling requests nothing until retry.
     */
    private void getListItems() {
        // Set before the request goes out, so scrolling cannot start a second one meanwhile.
        is_Loading = true;
        Helper.showProgressDialog(mActivity);
        mApiService.getListItems(mHomeLink, PAGEINDEX)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<ListResonse>() {
                    @Override
                    public void call(ListResonse response) {
                        Helper.dismissProgressDialog();
                        List<CatalogListItem> items = null;
                        if (response != null && response.getData() != null) {
                            items = response.getData().getCatalogListItems();
                        }
                        // A missing list is treated as an error; is_Loading stays true and
                        // PAGEINDEX is unchanged.
                        if (items == null) {
                            showErrorMessage(R.string.error_block_title, R.string.error_block_des);
                            return;
                        }
                        // Only an empty first page shows the empty message; an empty later page
                        // just ends paging.
                        if (PAGEINDEX == 0 && items.isEmpty()) {
                            showErrorMessage(R.string.listing_empty_title, R.string.listing_empty_des);
                            return;
                        }
                        // The page size is 20; a shorter page is the last one.
                        if (items.size() < 20) {
                            // With 45 items, pages 0 and 1 bring 20 each and page 2 brings 5,
                            // which marks the end; with exactly 40 items, page 2 comes back empty
                            // and marks it.
                            IS_LAST_ELEMENT = true;
                        }
                        // Page 0 replaces whatever the adapter held and later pages append to it.
                        if (PAGEINDEX == 0) {
                            mListAdapter.updateListItems(items);
                        } else {
                            mListAdapter.appendUpdatedList(items);
                        }
                        // Brings the grid back after an error block, for example after a
                        // successful retry.
                        recyclerView.setVisibility(View.VISIBLE);
                        mErrorLayout.setVisibility(View.GONE);
                        // Index and flag change only here, after a page has been shown.
                        PAGEINDEX++;
                        is_Loading = false;
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        Log.e(TAG, throwable.toString());
                        Helper.dismissProgressDialog();
                        // is_Loading stays true, so further scrolling sends nothing until the
                        // error button retries.
                        showErrorMessage(R.string.error_block_title, R.string.error_block_des);
                    }
                });
    }

    /**
     * Title and description are string resource ids; the error block takes the grid's place.
     */
    private void showErrorMessage(int title, int description) {
        errorTitle.setText(title);
        errorDes.setText(description);
        recyclerView.setVisibility(View.GONE);
        mErrorLayout.setVisibility(View.VISIBLE);
    }

    @OnClick(R.id.left_menu)
    public void onLeftMenuClicked() {
        // The left toolbar icon closes this screen.
        finish();
    }

    /**
     * Hides the error block and requests the page that failed again.
     */
    @OnClick(R.id.error_go_back)
    public void onErrorGoBackClicked() {
        mErrorLayout.setVisibility(View.GONE);
        // After a failed later page, a successful retry appends to the items the adapter still
        // holds.
        getListItems();
    }

    @OnClick(R.id.search_button)
    public void onSearchMenuClicked() {
        // Opens the search screen on top of this one.
        startActivity(new Intent(mActivity, SearchActivity.class));
    }
}

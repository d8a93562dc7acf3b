/*
 * Shows a two-column grid of items fetched page by page from the genre-based API call, leaving out
 * the item whose content id matches the current content. An outside call to getData starts the
 * first request and stores the catalog id, genres, service and content id. The scroll listener
 * (API 23 and up) reuses those stored values to request later pages. PAGEINDEX, IS_LAST_ELEMENT
 * and is_Loading are shared between the listener and the response callbacks. A first page that
 * comes back empty or fails swaps the grid for the error layout.
 */
package com.pellevik.indiascience.fragments;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.pellevik.indiascience.R;
import com.pellevik.indiascience.Utils.SpacesItemDecoration;
import com.pellevik.indiascience.adapters.RelatedVideosAdapter;
import com.pellevik.indiascience.restClient.ApiService;
import com.pellevik.indiascience.restClient.model.Data;
import com.pellevik.indiascience.restClient.model.Item;
import com.pellevik.indiascience.restClient.model.ListResonse;

import java.util.Iterator;
import java.util.List;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

/**
 * A simple {@link Fragment} subclass.
 */
public class RelatedItemsFragment extends Fragment {
    private static final String TAG = "RelatedItemsFragment";
    Unbinder unbinder;
    @BindView(R.id.related_recyclerview)
    RecyclerView relatedRecyclerview;
    @BindView(R.id.error_layout)
    RelativeLayout mErrorLayout;
    /**
     * Page number sent with each request; it starts at 0 and rises by one after each response
     * whose data is non-null, so only the first page decides whether the empty message appears.
     */
    private int PAGEINDEX = 0;
    /**
     * Set once a page returns fewer than 20 items and never reset, after which the scroll listener
     * stops asking for pages.
     */
    private boolean IS_LAST_ELEMENT = false;
    private String mCatalogId;
    private String mContentId;
    /**
     * The scroll listener sets this before a request and both callbacks clear it, so scrolling at
     * the end cannot start a second request while one is pending.
     */
    private boolean is_Loading;
    private RelatedVideosAdapter mListAdapter;
    private ApiService mApiService;
    private Activity mActivity;
    List<String> mGenres;
    /**
     * Holds every request subscription so that onDestroy can stop all pending callbacks at once.
     */
    private final CompositeSubscription mSubscriptions = new CompositeSubscription();

    public RelatedItemsFragment() {
        // Required empty public constructor
    }


    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_related_items, container, false);
        // Binding has to come before setUpRecyclerView, which attaches the adapter only when
        // relatedRecyclerview is non-null.
        unbinder = ButterKnife.bind(this, view);
        // Stored before the adapter is built, because the adapter and the grid layout manager both
        // receive it.
        mActivity = getActivity();
        setUpRecyclerView("default");
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Below API 23 no listener is added, so only pages that outside code asks for are loaded.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            relatedRecyclerview.setOnScrollChangeListener(new View.OnScrollChangeListener() {
                @Override
                public void onScrollChange(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                    // Load the next page once the end is reached
                    if (!relatedRecyclerview.canScrollVertically(1)) {
                        if (!IS_LAST_ELEMENT && !is_Loading) {
                            is_Loading = true;
                            // Repeats the last getData arguments, so getData must already have run
                            // once; before that mGenres is null.
                            getData(mCatalogId, mGenres, mApiService,mContentId);
                        }
                    }

                    relatedRecyclerview.canScrollHorizontally(1);
                }
            });
        }
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Nulls both bound views; callbacks that arrive later check relatedRecyclerview for null
        // before touching views.
        unbinder.unbind();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mSubscriptions.clear();
    }


    /**
     * weightedGenres must hold at least one entry, because only its first genre is sent and an
     * empty list throws at get(0).
     */
    public void getData(final String catalogId, List<String> weightedGenres, final ApiService apiService, final String contentId) {
        mCatalogId = catalogId;
        mContentId = contentId;
        mGenres = weightedGenres;
        mApiService = apiService;
        // The request runs on a new thread and the result is delivered on the main thread, so the
        // callbacks can change views directly.
        mSubscriptions.add(apiService.getMoreBasedOnGenre(catalogId, weightedGenres.get(0), PAGEINDEX)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<ListResonse>() {
                    @Override
                    public void call(ListResonse listResonse) {
                        // Before onCreateView has created the adapter, a response is dropped and
                        // is_Loading is left as it was.
                        if (mListAdapter == null) {
                            return;
                        }
                        is_Loading = false;
                        Data responseData = listResonse.getData();
                        if (responseData != null) {
                            // The check runs before the current item is removed, so a full page of
                            // 20 that contains it still counts as not the last; 13 items would
                            // mark the end.
                            if (responseData.getItems().size() < 20) {
                                IS_LAST_ELEMENT = true;
                            }
                            try {

                                // Removes every item whose content id equals contentId, ignoring
                                // case; any exception in the loop is printed and the items not yet
                                // checked stay.
                                Iterator<Item> itemsToremove = responseData.getItems().iterator();
                                while (itemsToremove.hasNext()) {
                                    if (itemsToremove.next().getContentId().equalsIgnoreCase(contentId)) {
                                        itemsToremove.remove();
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            List<Item> items = responseData.getItems();

                            mListAdapter.appendUpdatedList(items);
                            Log.d(TAG, "PAGEINDEX:>>>>>>> " + PAGEINDEX + " " + items.isEmpty());
                            // For example, if page 0 held only the current item, the list is empty
                            // after removal and the error layout replaces the grid; an empty later
                            // page leaves the grid as it is.
                            if (PAGEINDEX == 0 && items.isEmpty()) {
                                Log.d(TAG, "PAGEINDEX: " + PAGEINDEX + " " + items.isEmpty());
                                showEmptyMessage();
                            } else {
                                if (relatedRecyclerview != null) {
                                    relatedRecyclerview.setVisibility(View.VISIBLE);
                                    mErrorLayout.setVisibility(View.GONE);
                                }
                            }

                            // A response with null data skips this step, so the next scroll at the
                            // end asks for the same page again.
                            PAGEINDEX++;
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        Log.d(TAG, "call: " + throwable.getLocalizedMessage());
                        is_Loading = false;
                        // Only a failed first page shows the empty message. After a later one the
                        // list stays, and the next scroll at the end asks for that page again.
                        if (PAGEINDEX == 0) {
                            showEmptyMessage();
                        }
                    }
                }));
    }

    private void setUpRecyclerView(String type) {
        mListAdapter = new RelatedVideosAdapter(mActivity, type);
        if (relatedRecyclerview != null) {
            relatedRecyclerview.setAdapter(mListAdapter);
            // The spacing values come from dimension resources and are converted to whole pixels.
            relatedRecyclerview.addItemDecoration(new SpacesItemDecoration((int) getResources().getDimension(R.dimen.px_6),
                    0, (int) getResources().getDimension(R.dimen.px_3), (int) getResources().getDimension(R.dimen.px_3)));
            relatedRecyclerview.setLayoutManager(new GridLayoutManager(mActivity, 2, GridLayoutManager.VERTICAL, false));
        }
    }

    /**
     * Does nothing once the views are unbound.
     */
    private void showEmptyMessage() {
        if (relatedRecyclerview != null) {
            relatedRecyclerview.setVisibility(View.GONE);
            mErrorLayout.setVisibility(View.VISIBLE);
        }
    }
}

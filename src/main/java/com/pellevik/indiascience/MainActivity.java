/*
 * Home screen that fetches a home catalogue and a side-menu catalogue over REST with RxJava, then
 * builds one view row per home entry and fills the navigation drawer list. onCreate binds views,
 * registers a connectivity receiver and starts both requests. Their results reach
 * updateUI/inflateItems and updateLeftMenuUI on the main thread. inflateItems picks a banner
 * pager, a live TV fragment or a horizontal list for each entry, and shares the live entry with
 * the FAB through LiveListItem. Orientation is held in portrait until rows are built, and rotation
 * resizes the live fragment; pending requests and the receiver are released in onDestroy.
 */
package com.pellevik.indiascience;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.asksira.loopingviewpager.LoopingViewPager;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.pellevik.indiascience.BroadcasterReciever.NetworkChangeReceiver;
import com.pellevik.indiascience.Utils.Helper;
import com.pellevik.indiascience.Utils.SpacesItemDecoration;
import com.pellevik.indiascience.adapters.HomeRecyclerViewAdapter;
import com.pellevik.indiascience.adapters.HomeViewPagerItemAdapter;
import com.pellevik.indiascience.adapters.LeftMenuAdapter;
import com.pellevik.indiascience.customViews.CustomNestedScrollView;
import com.pellevik.indiascience.customViews.MyTextView;
import com.pellevik.indiascience.fragments.LiveTvFragment;
import com.pellevik.indiascience.restClient.ApiService;
import com.pellevik.indiascience.restClient.RestClient;
import com.pellevik.indiascience.restClient.model.CatalogListItem;
import com.pellevik.indiascience.restClient.model.Data;
import com.pellevik.indiascience.restClient.model.HomeScreenResponse;

import java.util.List;
import java.util.Map;
import java.util.Objects;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

import static android.content.res.Configuration.ORIENTATION_LANDSCAPE;
import static com.pellevik.indiascience.Utils.Helper.dismissProgressDialog;
import static com.pellevik.indiascience.Utils.Helper.getCurrentFragment;
import static com.pellevik.indiascience.Utils.Helper.resetToSensorOrientation;
import static com.pellevik.indiascience.Utils.Helper.showProgressDialog;

public class MainActivity extends AppCompatActivity implements NetworkChangeReceiver.NetworkChangeListener {
    private static final String TAG = "MainActivity";

    @BindView(R.id.error_go_back)
    MyTextView errorGoBack;
    @BindView(R.id.error_layout)
    RelativeLayout mErrorLayout;
    @BindView(R.id.homePageItem)
    LinearLayout homePageItem;
    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.left_menu_recyclerview)
    RecyclerView leftMenuRecyclerview;
    /**
     * These are shared by every banner row: attachViewPagerData resets them for each row, and each
     * row's page listener writes its own position into currentPage.
     */
    int total = 0, currentPage;
    @BindView(R.id.fab)
    FloatingActionButton mFabIcon;
    @BindView(R.id.parentScroll)
    CustomNestedScrollView parentScroll;
    /**
     * Set to this in onCreate and used as the Context for inflating, intents and dialogs.
     */
    Activity mActivity;
    private ApiService mApiService;
    /** The home and menu requests in flight, unsubscribed when the screen is destroyed. */
    private final CompositeSubscription mSubscriptions = new CompositeSubscription();
    private FirebaseAnalytics mFirebaseAnalytics;
    private SwipeRefreshLayout mySwipeRefreshLayout;
    /**
     * Page count of the most recently built banner row, copied into total.
     */
    private int size = 0;
    /**
     * Set only when a "t_16_9_epg" row arrives. It is handed to LiveTvActivity under "myItems" and
     * is null while the rows on screen hold no such row.
     */
    private CatalogListItem LiveListItem;
    /**
     * Registered in onCreate for connectivity broadcasts and unregistered in onDestroy. Its
     * callbacks here only log.
     */
    private NetworkChangeReceiver networkChangeReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        ButterKnife.bind(this);
        mActivity = this;
        // Portrait is held until inflateItems finishes building rows, which then switches rotation
        // to the sensor.
        mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setSupportActionBar(toolbar);
        // requireNonNull makes a theme without an action bar fail here rather than at a later
        // toolbar call.
        Objects.requireNonNull(getSupportActionBar()).setDisplayShowTitleEnabled(false);
        toolbar.setTitle(null);
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        // The toggle draws the drawer icon in the toolbar, and syncState matches that icon to the
        // drawer's current open or closed state.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        toggle.syncState();
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        mApiService = new RestClient(this).getApiService();
        networkChangeReceiver = new NetworkChangeReceiver(this);
        // Paired with unregisterReceiver in onDestroy; both must stay in place together.
        registerReceiver(networkChangeReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        try {
            mySwipeRefreshLayout = findViewById(R.id.swiperefresh);
            // Pull-to-refresh reruns only the home request; the side menu is not fetched again.
            mySwipeRefreshLayout.setOnRefreshListener(
                    new SwipeRefreshLayout.OnRefreshListener() {
                        @Override
                        public void onRefresh() {
                            Log.i(TAG, "onRefresh called from SwipeRefreshLayout");
                            getHomePageData();
                        }
                    }
            );
        } catch (Exception ignored) {
        }
        Log.e(TAG, "onCreate: ");
        // Both requests start together and each shows and dismisses the progress dialog, so their
        // results may arrive in either order.
        getLeftMenuData();
        getHomePageData();
        // The FAB passes LiveListItem to LiveTvActivity under the same "myItems" key the embedded
        // fragment uses. inflateItems hides the FAB unless a live row is present.
        mFabIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Bundle mBundle = new Bundle();
                mBundle.putParcelable("myItems", LiveListItem);
                Intent intent = new Intent(getApplicationContext(), LiveTvActivity.class);
                intent.putExtras(mBundle);
                startActivity(intent);
            }
        });
    }

    /**
     * Network work runs on a new thread and both callbacks run on the main thread because they
     * touch views. On error the error layout is shown and the swipe spinner is stopped.
     */
    private void getHomePageData() {
        showProgressDialog(mActivity);
        // Added to mSubscriptions so onDestroy can cancel it. Each refresh adds another
        // subscription to the same set.
        mSubscriptions.add(mApiService.getHomeScreenData()
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<HomeScreenResponse>() {
                    @Override
                    public void call(final HomeScreenResponse response) {
                        dismissProgressDialog();
                        updateUI(response);
                        // Stops the spinner whether the load came from a swipe, the refresh menu,
                        // a retry or onCreate.
                        mySwipeRefreshLayout.setRefreshing(false);
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        Log.e(TAG, throwable.toString());
                        dismissProgressDialog();
                        // The error layout stays visible until error_go_back is tapped, which
                        // hides it and retries both requests.
                        mErrorLayout.setVisibility(View.VISIBLE);
                        mySwipeRefreshLayout.setRefreshing(false);
                    }
                }));
    }

    /**
     * A null data block or a null catalogue list leaves the rows already on screen untouched.
     */
    private void updateUI(HomeScreenResponse response) {
        Data mData = response.getData();
        if (mData != null) {
            List<CatalogListItem> catalogListItems = mData.getCatalogListItems();
            if (catalogListItems != null) {
                inflateItems(catalogListItems);
            }
        }
    }

    /**
     * Rebuilds every row. "t_16_9_banner" gives a looping pager, "t_16_9_epg" stores the item, shows
     * the FAB and plays the channel in a LiveTvFragment in myFragment, and any other or null type
     * gives a horizontal list. Null items and items with no child list are skipped.
     */
    private void inflateItems(List<CatalogListItem> catalogListItems) {
        try {
            // Clearing first makes a refresh rebuild the rows rather than append to them.
            homePageItem.removeAllViews();
            // Set again below only when the rows still hold a live row.
            LiveListItem = null;
            mFabIcon.setVisibility(View.GONE);
            // Example: [banner, epg, list] gives a pager row, then no row view for epg because its
            // content goes to myFragment, then a list row.
            for (CatalogListItem listItem : catalogListItems) {
                if (listItem != null) {
                    if (listItem.getCatalogListItems() != null) {
                        // Layout types are compared ignoring case, so "T_16_9_BANNER" also selects
                        // the pager.
                        if (listItem.getLayoutType() != null && listItem.getLayoutType().equalsIgnoreCase("t_16_9_banner")) {
                            View convertView = LayoutInflater.from(mActivity).inflate(R.layout.home_page_view_pager_item, homePageItem, false);
                            ViewPagerItemViewHolder holder = new ViewPagerItemViewHolder(convertView);
                            attachViewPagerData(holder, listItem);
                            // Only the row whose item equals the list's last element gets bottom
                            // padding, so the final row clears the screen edge. The match relies
                            // on CatalogListItem.equals; the last element may be null.
                            if (listItem.equals(catalogListItems.get(catalogListItems.size() - 1))) {
                                int bottomPadding = (int) getResources().getDimension(R.dimen.px_20);
                                convertView.setPadding(0, 0, 0, bottomPadding);
                            }
                            homePageItem.addView(convertView);
                        } else if (listItem.getLayoutType() != null && listItem.getLayoutType().equalsIgnoreCase("t_16_9_epg")) {
                            try {
                                LiveListItem = listItem;
                                mFabIcon.setVisibility(View.VISIBLE);
                                // replace, so a refresh swaps the fragment instead of stacking one.
                                Bundle args = new Bundle();
                                args.putParcelable("myItems", listItem);
                                LiveTvFragment liveTvFragment = new LiveTvFragment();
                                liveTvFragment.setArguments(args);
                                getSupportFragmentManager().beginTransaction().replace(R.id.myFragment, liveTvFragment).commit();
                            } catch (Exception e) {
                                Log.e(TAG, "inflateItems: "+e.getLocalizedMessage()+" MSG "+e.getMessage());
                            }
                        } else {
                            View convertView = LayoutInflater.from(mActivity).inflate(R.layout.home_page_recycler_view_item, homePageItem, false);
                            RecyclerItemViewHolder holder = new RecyclerItemViewHolder(convertView);
                            setUpRecyclerView(holder, listItem);
                            // Same last-row padding rule as the banner branch.
                            if (listItem.equals(catalogListItems.get(catalogListItems.size() - 1))) {
                                int bottomPadding = (int) getResources().getDimension(R.dimen.px_20);
                                convertView.setPadding(0, 0, 0, bottomPadding);
                            }
                            homePageItem.addView(convertView);
                        }
                    }
                }
            }
            // Rotation is unlocked only after the whole rebuild succeeds; an exception earlier in
            // the loop skips this call.
            resetOrientationToConfigSensor();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void resetOrientationToConfigSensor() {
        mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
    }

    /**
     * Builds one horizontal list row. It sets the adapter and layout manager and a spacing
     * decoration from the px_5 dimension. It sets visibility from the child list, a more icon when
     * a homeLink exists, and a title tap that opens ListingActivity.
     */
    private void setUpRecyclerView(RecyclerItemViewHolder holder, final CatalogListItem item) {
        HomeRecyclerViewAdapter homeRecyclerViewAdapter = new HomeRecyclerViewAdapter(mActivity, item);
        holder.recyclerViewItem.setAdapter(homeRecyclerViewAdapter);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mActivity, LinearLayoutManager.HORIZONTAL, false);
        holder.recyclerViewItem.setLayoutManager(linearLayoutManager);
        int spacingInPixels = (int) getResources().getDimension(R.dimen.px_5);
        holder.recyclerViewItem.addItemDecoration(new SpacesItemDecoration(0, 0, 0, spacingInPixels));
        // An empty child list hides both the list and its title.
        if (item != null && item.getCatalogListItems() == null || item.getCatalogListItems().size() <= 0) {
            holder.recyclerViewItem.setVisibility(View.GONE);
            holder.displayTitle.setVisibility(View.GONE);
        } else {
            holder.recyclerViewItem.setVisibility(View.VISIBLE);
            holder.displayTitle.setVisibility(View.VISIBLE);
        }
        // TextUtils.isEmpty treats null as empty, so a missing homeLink also removes the end
        // drawable.
        if (TextUtils.isEmpty(item.getHomeLink())) {
            holder.displayTitle.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        } else {
            holder.displayTitle.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_more, 0);
        }
        // An empty title leaves whatever text the layout already holds.
        if (!TextUtils.isEmpty(item.getDisplayTitle())) {
            holder.displayTitle.setText(item.getDisplayTitle());
        }
        // The title stays clickable even with no homeLink; ListingActivity then gets that null or
        // empty link.
        holder.displayTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // These four extras match the ones the side menu sends, so both routes open the
                // listing the same way.
                Intent intent = new Intent(mActivity, ListingActivity.class);
                intent.putExtra("displayTitle", item.getDisplayTitle());
                intent.putExtra("homeLink", item.getHomeLink());
                intent.putExtra("theme", item.getTheme());
                intent.putExtra("layout_scheme", item.getLayoutScheme());
                startActivity(intent);
            }
        });
        homeRecyclerViewAdapter.notifyDataSetChanged();
    }

    /**
     * Drawer entries close the drawer before navigating. About-us and feedback open the same
     * AboutUsActivity and differ only in the page_title extra.
     */
    @OnClick({R.id.nav_schedule, R.id.nav_home, R.id.nav_about_us, R.id.nav_feedback, R.id.error_go_back})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.nav_schedule:
                CloseNavDrawer();
                startActivity(new Intent(mActivity, EpgActivity.class));
                break;
            case R.id.nav_home:
                CloseNavDrawer();
                break;
            case R.id.nav_about_us:
                CloseNavDrawer();
                Intent intent = new Intent(mActivity, AboutUsActivity.class);
                intent.putExtra("page_title", getString(R.string.about_us));
                startActivity(intent);
                break;
            case R.id.nav_feedback:
                CloseNavDrawer();
                Intent feedBackIntent = new Intent(mActivity, AboutUsActivity.class);
                feedBackIntent.putExtra("page_title", getString(R.string.menu_feedback));
                startActivity(feedBackIntent);
                break;
            // Retry: hides the error layout and reruns both requests, including the side menu.
            case R.id.error_go_back:
                mErrorLayout.setVisibility(View.GONE);
                getLeftMenuData();
                getHomePageData();
                break;
        }
    }

    private void attachViewPagerData(ViewPagerItemViewHolder holder, CatalogListItem listItem) {
        HomeViewPagerItemAdapter homeViewPagerItemAdapter = new HomeViewPagerItemAdapter(mActivity, listItem.getCatalogListItems(), listItem, true);
        holder.viewPager.setAdapter(homeViewPagerItemAdapter);
        holder.viewPager.setClipToPadding(false);
        holder.viewPager.setPadding(0, 0, 0, 0);
        ViewGroup.LayoutParams params = holder.viewPager.getLayoutParams();
        // The map must hold a HEIGHT entry, because its Integer is unboxed straight into
        // params.height.
        Map<String, Integer> dimensions = Helper.get16By9Height(mActivity);
        params.height = dimensions.get("HEIGHT");

        holder.viewPager.setLayoutParams(params);

        // Needs a non-null child list, which inflateItems checks before calling.
        size = listItem.getCatalogListItems().size();
        total = size;
        currentPage = 0;

        // Both scroll and selection callbacks write the position, so currentPage follows the page
        // even mid-swipe.
        holder.viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                currentPage = position;
            }

            @Override
            public void onPageSelected(int position) {
                currentPage = position;
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    /**
     * Connectivity changes are only logged; reconnecting does not fetch data again.
     */
    @Override
    public void onNetworkDisconnected() {
        Log.e(TAG, "onNetworkDisconnected: ");
    }

    @Override
    public void onNetworkConnected() {
        Log.e(TAG, "onNetworkConnected: ");
    }

    /**
     * Holds the pager for one banner row. The constructor binds it through
     * MainActivity$ViewPagerItemViewHolder_ViewBinding.
     */
    static class ViewPagerItemViewHolder {
        @BindView(R.id.myviewpager)
        LoopingViewPager viewPager;

        ViewPagerItemViewHolder(View convertView) {
            ButterKnife.bind(this, convertView);
        }
    }

    /**
     * Holds the title and list for one list row. The constructor binds both through
     * MainActivity$RecyclerItemViewHolder_ViewBinding.
     */
    static class RecyclerItemViewHolder {
        @BindView(R.id.display_title)
        MyTextView displayTitle;
        @BindView(R.id.recyclerViewItem)
        RecyclerView recyclerViewItem;

        RecyclerItemViewHolder(View convertView) {
            ButterKnife.bind(this, convertView);
        }
    }

    /**
     * Uses the same threading as getHomePageData. A failure only logs and dismisses the dialog: no
     * error layout is shown, and the drawer keeps any earlier entries.
     */
    private void getLeftMenuData() {
        showProgressDialog(mActivity);
        mSubscriptions.add(mApiService.getLeftMenuData()
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<HomeScreenResponse>() {
                    @Override
                    public void call(final HomeScreenResponse response) {
                        dismissProgressDialog();
                        updateLeftMenuUI(response);
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        Log.e(TAG, throwable.toString());
                        dismissProgressDialog();
                    }
                }));
    }

    /**
     * A null data block or list leaves the drawer as it was. Otherwise a new adapter replaces the
     * old one on each successful load.
     */
    private void updateLeftMenuUI(HomeScreenResponse response) {
        Data mData = response.getData();
        if (mData != null) {
            List<CatalogListItem> catalogListItems = mData.getCatalogListItems();
            if (catalogListItems != null) {
                LeftMenuAdapter leftMenuAdapter = new LeftMenuAdapter(mActivity, catalogListItems);
                leftMenuAdapter.setLeftMenuClickListener(new LeftMenuAdapter.LeftMenuCliListener() {
                    @Override
                    public void onLeftClick(CatalogListItem item) {
                        // Closes the drawer before opening the listing, so the drawer is shut when
                        // the user comes back.
                        CloseNavDrawer();
                        Intent intent = new Intent(mActivity, ListingActivity.class);
                        intent.putExtra("displayTitle", item.getDisplayTitle());
                        intent.putExtra("homeLink", item.getHomeLink());
                        intent.putExtra("theme", item.getTheme());
                        intent.putExtra("layout_scheme", item.getLayoutScheme());
                        startActivity(intent);
                    }
                });
                LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mActivity, LinearLayoutManager.VERTICAL, false);
                leftMenuRecyclerview.setLayoutManager(linearLayoutManager);
                int spacingInPixels = (int) getResources().getDimension(R.dimen.px_5);
                // The check keeps repeated menu loads, such as a retry, from stacking extra
                // spacing on the same RecyclerView.
                if (leftMenuRecyclerview.getItemDecorationCount() == 0) {
                    leftMenuRecyclerview.addItemDecoration(new SpacesItemDecoration(0, 0, 0, spacingInPixels));
                }
                leftMenuRecyclerview.setAdapter(leftMenuAdapter);
            }
        }
    }

    /**
     * Looks the drawer up by id on each call and does nothing when it is already closed.
     */
    private void CloseNavDrawer() {
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        }
    }

    @Override
    public void onBackPressed() {
        // With the drawer open, back only closes it and goes no further.
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            // In landscape, back forces portrait, then after 2000 ms hands rotation back to the
            // sensor. The exit dialog is shown only in portrait.
            if (mActivity.getResources().getConfiguration().orientation == ORIENTATION_LANDSCAPE) {
                mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
                    }
                }, 2000);
            } else
                exit();
        }
    }

    /**
     * Acts only when the current fragment is a LiveTvFragment; otherwise a configuration change
     * does nothing here beyond super.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        Fragment mCurrentFragment = getCurrentFragment(this);
        if (mCurrentFragment != null && mCurrentFragment instanceof LiveTvFragment) {
            LiveTvFragment fragment = (LiveTvFragment) mCurrentFragment;
            fragment.updateOrientationChange(newConfig.orientation);
            if (newConfig.orientation == ORIENTATION_LANDSCAPE) {
                toolbar.setVisibility(View.GONE);
                // After 100 ms, asks the player's parent to bring the player view into focus and
                // locks the scroll view. Any exception there, such as a null view, is ignored.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            fragment.getView().getParent().requestChildFocus(fragment.getView(), fragment.getView());
                            parentScroll.setEnableScrolling(false);
                        } catch (Exception ignored) {
                        }
                    }
                }, 100);
            } else {
                // Back in portrait, the toolbar returns and the scroll view can scroll again.
                toolbar.setVisibility(View.VISIBLE);
                parentScroll.setEnableScrolling(true);
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        //noinspection SimplifiableIfStatement
        if (id == R.id.action_search) {
            startActivity(new Intent(mActivity, SearchActivity.class));
            return true;
        }
        if (id == R.id.action_share_with) {
            share();
            return true;
        }
        if (id == R.id.action_rate_app) {
            // Opens the store page through the market: scheme.
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.pellevik.indiascience"));
            startActivity(intent);
            return true;
        }

        // Shows the spinner by hand because no swipe started it; the callbacks in getHomePageData
        // stop it.
        if (id == R.id.menu_refresh) {
            Log.i(TAG, "Refresh menu item selected");
            mySwipeRefreshLayout.setRefreshing(true);
            getHomePageData();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Shares a fixed message with the store link as plain text through a chooser titled "Share
     * via".
     */
    public void share() {
        if (!TextUtils.isEmpty("https://play.google.com/store/apps/details?id=com.pellevik.indiascience&hl=en_IN")) {
            Intent sharingIntent = new Intent(Intent.ACTION_SEND);
            if (!TextUtils.isEmpty("https://play.google.com/store/apps/details?id=com.pellevik.indiascience&hl=en_IN")) {
                sharingIntent.putExtra(Intent.EXTRA_TEXT,
                        ("Please checkout India Science App \n " + "https://play.google.com/store/apps/details?id=com.pellevik.indiascience&hl=en_IN"
                        .toLowerCase()));
            }
            sharingIntent.setType("text/plain");
            startActivity(Intent.createChooser(sharingIntent, "Share via"));
        }
    }

    /**
     * Shows a confirm dialog that back presses and outside touches cannot dismiss. OK finishes the
     * activity and Cancel only closes the dialog.
     */
    private void exit() {
        final Dialog dialog = new Dialog(mActivity);
        dialog.setContentView(R.layout.alert_dialog_layout);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();

        MyTextView mBtnCancel = dialog.findViewById(R.id.cancel);
        MyTextView mBtnOK = dialog.findViewById(R.id.confirm);

        MyTextView title = dialog.findViewById(R.id.title);
        // The title view is made visible explicitly rather than left to the layout's default.
        title.setVisibility(View.VISIBLE);

        mBtnCancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });

        mBtnOK.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
                dialog.cancel();
            }
        });

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each return to the screen requests portrait first, then passes the activity to
        // Helper.resetToSensorOrientation.
        mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        resetToSensorOrientation(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // Unsubscribing first stops pending responses from reaching views of a destroyed screen.
        // The receiver registered in onCreate is removed before super runs.
        mSubscriptions.unsubscribe();
        unregisterReceiver(networkChangeReceiver);
        super.onDestroy();
    }
}

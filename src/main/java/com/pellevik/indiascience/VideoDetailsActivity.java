/*
 * Shows one catalog item and plays it. onCreate binds views, sizes the player to 16:9, builds
 * three pager tabs and calls getDetails, which reads item_id, catalog_id and displayTitle extras
 * and requests the item's details off the main thread. A response with non-null data feeds the
 * related tab through getMoreShows and goes to setUpUI, which fills the title and description and
 * passes the data to getSmartURL; that resolves a playback URL through SmartUrlFetcher, and
 * setUpPlayer restarts InstaPlayView with it. A failed or empty response switches to the error
 * layout through showEmptyMessage, and removeErrorView undoes it. Rotation drives full-screen:
 * onConfigurationChanged resizes the player and hides or shows the tabs, while the back and
 * full-screen controls request the opposite orientation.
 */
package com.pellevik.indiascience;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.pellevik.indiascience.Utils.Helper;
import com.pellevik.indiascience.customViews.MyTextView;
import com.pellevik.indiascience.fragments.FacebookFeedFragment;
import com.pellevik.indiascience.fragments.RelatedItemsFragment;
import com.pellevik.indiascience.fragments.TwitterFeedFragment;
import com.pellevik.indiascience.restClient.ApiService;
import com.pellevik.indiascience.restClient.RestClient;
import com.pellevik.indiascience.restClient.model.Data;
import com.pellevik.indiascience.restClient.model.ShowDetailsResponse;
import com.lansarex.ott.instaplaysdk.InstaMediaItem;
import com.lansarex.ott.instaplaysdk.InstaPlayView;
import com.lansarex.ott.instaplaysdk.smarturl.SmartUrlFetcher;
import com.lansarex.ott.instaplaysdk.smarturl.SmartUrlResponseV2;

import java.util.ArrayList;
import java.util.List;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class VideoDetailsActivity extends AppCompatActivity {

    @BindView(R.id.instaplay)
    InstaPlayView mInstaPlayView;
    /**
     * Latest details response, assigned before its data is checked, so it can hold a response
     * whose data is null; share and the replay callback read it.
     */
    private ShowDetailsResponse currentItem;

    @BindView(R.id.image)
    ImageView image;
    @BindView(R.id.play_icon)
    ImageView playIcon;

    @BindView(R.id.player_back_btn)
    ImageView playerBackBtn;
    @BindView(R.id.player_title_txt)
    MyTextView playerTitleTxt;
    @BindView(R.id.viewpager)
    ViewPager viewpager;
    @BindView(R.id.player_container)
    RelativeLayout mPlayerContainer;
    @BindView(R.id.display_title)
    MyTextView displayTitleView;
    @BindView(R.id.txt_desc)
    MyTextView txt_description;
    @BindView(R.id.play_try_again)
    MyTextView player_try_again;
    @BindView(R.id.error_layout)
    RelativeLayout mErrorLayout;
    @BindView(R.id.player_share_btn)
    ImageView playerShareBtn;
    @BindView(R.id.parent_layout)
    LinearLayout parentLayout;
    /**
     * Kept so getMoreShows can hand related-content queries to the first tab; set in
     * setupViewPager, which onCreate runs before getDetails.
     */
    private RelatedItemsFragment relatedFragment;

    private static final String TAG = "VideoDetailsActivity";

    private ApiService mApiService;
    /** The details request in flight, unsubscribed when the screen is destroyed. */
    private Subscription mDetailsSubscription;
    /**
     * Same object as this, assigned in onCreate after binding and before the REST client is built
     * from it.
     */
    Activity mActivity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_details);

        ButterKnife.bind(this);
        // Needs the bound container, so it must follow ButterKnife.bind; it gives the portrait
        // 16:9 size.
        setWidthHeight(mPlayerContainer);
        mActivity = this;

        mApiService = new RestClient(mActivity)
                .getApiService();

        // Must run before getDetails so relatedFragment exists by the time a response reaches
        // getMoreShows.
        setupViewPager(viewpager);
        getDetails();

        // Tapping the description opens a dialog that repeats the current title and description
        // text.
        txt_description.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(VideoDetailsActivity.this);
                builder.setTitle(displayTitleView.getText().toString());
                builder.setMessage(txt_description.getText().toString());
                builder.show();
            }
        });


    }

    /**
     * Clicks from the play icon, back, share, retry text and error_go_back views arrive here
     * through the generated binding.
     */
    @OnClick({R.id.play_icon, R.id.player_back_btn, R.id.player_share_btn, R.id.error_go_back, R.id.play_try_again})
    public void onViewClicked(View view) {
        // Retry restores the normal layout before requesting again; error_go_back only requests
        // again, and the layout changes once setUpUI runs on a response that has data.
        switch (view.getId()) {
            case R.id.play_try_again:
                removeErrorView();
                getDetails();
                break;
            case R.id.player_back_btn:
                // In landscape, back first returns to portrait instead of closing; a press in
                // portrait finishes the activity.
                if(mActivity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                }else{
                    finish();
                }
                break;
            case R.id.player_share_btn:
                share();
                break;
            case R.id.error_go_back:
                getDetails();
                break;
        }
    }

    /**
     * Sends the shown title and the lower-cased share URL as plain text through a chooser; nothing
     * happens until a response with a non-empty share URL has been stored.
     */
    public void share(){
  if (currentItem != null) {
            if (currentItem.getData() != null && currentItem.getData().getShareUrl() != null) {
                String url = currentItem.getData().getShareUrl();
                if (!TextUtils.isEmpty(url)) {
                    Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                    String shareSubject = displayTitleView.getText().toString();
                    if (!TextUtils.isEmpty(url)) {
                        // Example: title "Rain" and share URL "ABC" give the text "Rain \n abc".
                        sharingIntent.putExtra(Intent.EXTRA_TEXT, shareSubject + " \n " + url.toLowerCase());
                    }
                    sharingIntent.setType("text/plain");
                    startActivity(Intent.createChooser(sharingIntent, "Share via"));
                }
            }
        }

    }

    @Override
    public void onBackPressed() {
        // Uses the same orientation rule as the back button: landscape turns to portrait, and only
        // portrait finishes.
        if(mActivity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }else{
       finish();
        }
    }

    /**
     * Without extras the ids stay empty strings and are still sent; with extras, a missing key
     * gives a null id. The title from the extras is shown at once and setUpUI may replace it.
     */
    public void getDetails() {
        String cat_id="",item_id="",display_title_text="";
        if(getIntent().getExtras()!=null) {
             item_id = getIntent().getExtras().getString("item_id");
             cat_id = getIntent().getExtras().getString("catalog_id");
             display_title_text = getIntent().getExtras().getString("displayTitle");
            displayTitleView.setText(display_title_text);

        }
        // This dialog is dismissed in each branch of both callbacks below.
        Helper.showProgressDialog(mActivity);
        // The request runs on a new thread and the result is delivered on the main thread, where
        // views are touched; the subscription is kept so onDestroy can cancel it.
        mDetailsSubscription = mApiService.getShowDetailsResponse(cat_id, item_id)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<ShowDetailsResponse>() {
                    @Override
                    public void call(ShowDetailsResponse response) {
                        currentItem = response;
                        if (response != null && response.getData() != null) {
                            Helper.dismissProgressDialog();
                            Data data = response.getData();
                            if (data != null) {
                                String catalogId = data.getCatalogId();
                                String contentId = data.getContentId();
                                List<String> genres = data.getGenres();
                                // Related items are requested only for a non-empty catalog id and
                                // at least one genre; getMoreShows repeats the same check.
                                if (!TextUtils.isEmpty(data.getCatalogId()) && data.getGenres().size() > 0) {
                                    getMoreShows(catalogId, genres, contentId);
                                }
                            }
                            setUpUI(response);
                        } else {
                            Helper.dismissProgressDialog();
                            showEmptyMessage();
                        }
                    }

                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        Helper.dismissProgressDialog();
                        showEmptyMessage();
                    }
                });

    }


    /**
     * Restores the normal layout, then prefers display title over title (keeping the current text
     * if both are empty) and description over short description, hiding the description when both
     * are empty, before starting URL resolution.
     */
    private void setUpUI(ShowDetailsResponse response) {
        removeErrorView();
        if (response != null) {
            Data data = response.getData();
            if (data != null) {

                if (!TextUtils.isEmpty(data.getDisplayTitle())) {
                    displayTitleView.setText(data.getDisplayTitle());
                } else if (!TextUtils.isEmpty(data.getTitle())) {
                    displayTitleView.setText(data.getTitle());
                }

                if (!TextUtils.isEmpty(data.getDescription())) {
                    txt_description.setText(data.getDescription());
                } else if (!TextUtils.isEmpty(data.getShortDescription())) {
                    txt_description.setText(data.getShortDescription());
                } else {
                    txt_description.setVisibility(View.GONE);
                }

          // get smart url
               getSmartURL(data);

            }
        }

    }

    /**
     * The source URL is chosen in this order: the play URL's lansarex entry, the play URL itself,
     * then the smart URL. If all are empty, an empty string is fetched.
     */
    public void getSmartURL(Data data) {
        String smartUrl = "";
        try {
            if (data != null && data.getPlayUrl() != null && data.getPlayUrl().getLansarex()!=null && !TextUtils.isEmpty(data.getPlayUrl().getLansarex().getUrl())) {
                smartUrl = data.getPlayUrl().getLansarex().getUrl();
            } else if (data != null && data.getPlayUrl() != null && !TextUtils.isEmpty(data.getPlayUrl().getUrl())) {
                smartUrl = data.getPlayUrl().getUrl();
            } else if (data != null && !TextUtils.isEmpty(data.getSmartUrl())) {
                smartUrl = data.getSmartUrl();
            }
        }catch (Exception e){
            if (!TextUtils.isEmpty(data.getPlayUrl().getUrl())) {
                smartUrl = data.getPlayUrl().getUrl();
            }
            e.printStackTrace();
        }
        // A second dialog covers the asynchronous URL lookup; both listener callbacks dismiss it.
        Helper.showProgressDialog(mActivity);
        // Requests the HLS form of the chosen source.
        SmartUrlFetcher fetcher = new SmartUrlFetcher(smartUrl, "hls", "SMART_URL_API_KEY_PLACEHOLDER");
        fetcher.setOnFinishListener(new SmartUrlFetcher.SmartUrlFetcherFinishListener() {
            @Override
            public void onFinished(SmartUrlResponseV2 smartUrlResponseV2) {
                Helper.dismissProgressDialog();
                if (smartUrlResponseV2 != null) {
                    // Only the first adaptive entry's playback URL is used; a null one shows the
                    // retry text and an error toast and does not start playback.
                    String url = smartUrlResponseV2.getAdaptive_urls().get(0).getPlayback_url();
                    if (url == null) {
                        player_try_again.setVisibility(View.VISIBLE);
                        Toast.makeText(getApplicationContext(), R.string.error, Toast.LENGTH_LONG).show();
                        return;
                    } else {
                        player_try_again.setVisibility(View.GONE);
                    }
                    // Surrounding whitespace is trimmed before the URI goes to the player.
                    url = url.trim();

                    setUpPlayer(url);
                }
            }

            @Override
            public void onError(Throwable e) {
                Helper.dismissProgressDialog();
                // On failure the player is left as it was and only the retry text is shown.
                player_try_again.setVisibility(View.VISIBLE);
            }
        });

        fetcher.getVideoUrls();
    }


    /**
     * Stops and releases any earlier playback and removes old listeners before registering a new
     * one, so repeated calls from retries or replays do not stack listeners; prepare comes before
     * play, and the control visibility settings follow.
     */
    private void setUpPlayer(String uri) {

        mInstaPlayView.stop();
        mInstaPlayView.release();
        mInstaPlayView.removeAllPlayerEventListeners();
        mInstaPlayView.removeAllPlayerUIListeners();
        EventListener eventListener = new EventListener();

        mInstaPlayView.addPlayerEventListener(eventListener);
        mInstaPlayView.addPlayerUIListener(eventListener);

        InstaMediaItem instaMediaItem = new InstaMediaItem(uri);
        mInstaPlayView.setMediaItem(instaMediaItem);

        mInstaPlayView.prepare();
        mInstaPlayView.play();

        // Of these controls only quality selection and the buffer indicator stay enabled.
        mInstaPlayView.setLanguageVisibility(false);
        mInstaPlayView.setQualityVisibility(true);
        mInstaPlayView.setCaptionVisibility(false);
        mInstaPlayView.setHDVisibility(false);

        mInstaPlayView.setForwardTimeVisible(false);
        mInstaPlayView.setRewindVisible(false);
        mInstaPlayView.setBufferVisibility(true);
    }

    /**
     * One object serves as both event and UI listener; only the replay, show, hide and full-screen
     * callbacks act.
     */
    private class EventListener implements InstaPlayView.PlayerEventListener, InstaPlayView.PlayerUIListener {

        @Override
        public void OnCastConnected() {

        }

        @Override
        public void OnCastDisconnected() {

        }

        @Override
        public void OnBuffering() {
        }

        @Override
        public void OnReady() {
        }

        @Override
        public void OnStateChanged(int state) {

        }

        @Override
        public void OnPlay() {

        }

        @Override
        public void OnPaused()
        {
        }

        @Override
        public void OnTimeInfo(long duration)
        {
        }

        @Override
        public void OnPositionChanged(long fromTime, long toTime)
        {
        }

        @Override
        public void OnError(int code, String error)
        {
        }

        @Override
        public void OnCompleted()
        {
        }

        @Override
        public void OnUIPlay() {

        }

        @Override
        public void OnUIPause() {
        }

        @Override
        public void OnUISeek() {
        }

        @Override
        public void OnUIReplay() {
            // Replay resolves the URL again from the stored response instead of reusing the last
            // one, so setUpPlayer rebuilds the player.
            getSmartURL(currentItem.getData());
        }

        @Override
        public void OnUiTouch(boolean show) {

        }

        @Override
        public void OnUIShown() {
            // The back and share buttons appear and disappear together with the player controls.
            playerBackBtn.setVisibility(View.VISIBLE);
            playerShareBtn.setVisibility(View.VISIBLE);

        }

        @Override
        public void OnUIHidden() {
            playerBackBtn.setVisibility(View.GONE);
            playerShareBtn.setVisibility(View.GONE);
        }

        @Override
        public void OnUIFullScreen() {

            // Requests the opposite of the current orientation; any other orientation value
            // changes nothing here.
            switch (getResources().getConfiguration().orientation){
                case Configuration.ORIENTATION_PORTRAIT:
                    if(mActivity != null){
                        mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                    }
                    break;
                case Configuration.ORIENTATION_LANDSCAPE:

                    if(mActivity != null){
                        mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    }
                    break;
                default:
                    break;
            }

            Helper.resetToSensorOrientation(mActivity);
        }
    }

    /**
     * Passes the shared ApiService and the current content id along with the query to the related
     * tab.
     */
    private void getMoreShows(String catId, List<String> genres, String currentContentId) {
        if (!TextUtils.isEmpty(catId) && genres.size() > 0) {
            relatedFragment.getData(catId, genres, mApiService, currentContentId);
        }
    }

    private void setupViewPager(ViewPager viewPager) {
        // With three tabs, a limit of 2 keeps all three fragments alive from any page.
        viewPager.setOffscreenPageLimit(2);
        ViewPagerAdapter adapter = new ViewPagerAdapter(getSupportFragmentManager());
        relatedFragment = new RelatedItemsFragment();
        adapter.addFragment(relatedFragment, getString(R.string.related));
        adapter.addFragment(new TwitterFeedFragment(), getString(R.string.twitter_feed));
        adapter.addFragment(new FacebookFeedFragment(), getString(R.string.facebook_feed));
        viewPager.setAdapter(adapter);
    }

    /**
     * Two parallel lists hold fragments and titles at matching indexes; addFragment is the only
     * writer, so a position points to the same entry in both.
     */
    class ViewPagerAdapter extends FragmentStatePagerAdapter {
        private final List<Fragment> mFragmentList = new ArrayList<>();
        private final List<String> mFragmentTitleList = new ArrayList<>();

        public ViewPagerAdapter(FragmentManager manager) {
            super(manager);
        }

        @Override
        public Fragment getItem(int position) {
            return mFragmentList.get(position);
        }

        @Override
        public int getCount() {
            return mFragmentList.size();
        }

        public void addFragment(Fragment fragment, String title) {
            mFragmentList.add(fragment);
            mFragmentTitleList.add(title);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mFragmentTitleList.get(position);
        }
    }

    /**
     * showEmptyMessage and removeErrorView are exact opposites over the same four views.
     */
    private void showEmptyMessage() {
        mPlayerContainer.setVisibility(View.GONE);
        mErrorLayout.setVisibility(View.VISIBLE);
        viewpager.setVisibility(View.GONE);
        displayTitleView.setVisibility(View.GONE);
    }

    private void removeErrorView() {
        mPlayerContainer.setVisibility(View.VISIBLE);
        mErrorLayout.setVisibility(View.GONE);
        viewpager.setVisibility(View.VISIBLE);
        displayTitleView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Portrait brings back the tabs and title, leaves full-screen and recomputes the 16:9
        // size; landscape hides them, goes full-screen and stretches the container to the device
        // size.
        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT)
        {
            viewpager.setVisibility(View.VISIBLE);
            displayTitleView.setVisibility(View.VISIBLE);

            mInstaPlayView.setFullScreen(false);
            setWidthHeight(mPlayerContainer);

            if(mActivity != null){
                // clears the system UI visibility that landscape sets
                mActivity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
            }

        } else if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {

            viewpager.setVisibility(View.GONE);
            displayTitleView.setVisibility(View.GONE);

            mInstaPlayView.setFullScreen(true);
            if(mActivity != null){
                mActivity.getWindow().getDecorView()
                        .setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_FULLSCREEN);
            }

            ViewGroup.LayoutParams layoutParams = mPlayerContainer.getLayoutParams();
            layoutParams.width = Constants.getDeviceWidth(mActivity);
            layoutParams.height = Constants.getDeviceHeight(mActivity);
            mPlayerContainer.setLayoutParams(layoutParams);

        }
    }

    /**
     * Height uses integer division: a width of 1080 gives 1080 * 9 = 9720, and 9720 / 16 = 607.
     */
    void setWidthHeight(RelativeLayout relativeLayout){
        ViewGroup.LayoutParams params = relativeLayout.getLayoutParams();
        int width = Constants.getDeviceWidth(relativeLayout.getContext());
        params.height = width * 9 / 16;
        params.width = width;
        relativeLayout.setLayoutParams(params);
    }

    /**
     * Only pauses, so the player keeps its media; onDestroy releases it.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if(mInstaPlayView != null) {
            mInstaPlayView.pause();
        }

    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Releases the player and cancels a pending details request so its callback does not reach
     * views of a destroyed activity.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();

        if(mInstaPlayView != null) {
            mInstaPlayView.release();
        }
        if (mDetailsSubscription != null) {
            mDetailsSubscription.unsubscribe();
        }

    }
}

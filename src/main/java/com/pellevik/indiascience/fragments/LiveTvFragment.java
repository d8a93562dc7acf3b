/*
 * Plays a live channel and shows the title of the program on air. Once the view exists, getDetails
 * reads the first catalog entry from the "myItems" argument. It either embeds a YouTube player for
 * the entry's YouTube ID or resolves its smart URL into an HLS playback URL for the InstaPlayView.
 * If the entry has programs, the schedule is fetched, and a one-shot CountDownTimer moves the
 * title on each time the current program's stop time passes. Lifecycle callbacks pause, suspend
 * and release the players, and updateOrientationChange switches between the 16:9 layout and full
 * screen.
 */
package com.pellevik.indiascience.fragments;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubePlayer;
import com.google.android.youtube.player.YouTubePlayerSupportFragment;
import com.pellevik.indiascience.Constants;
import com.pellevik.indiascience.R;
import com.pellevik.indiascience.Utils.Helper;
import com.pellevik.indiascience.customViews.MyTextView;
import com.pellevik.indiascience.restClient.ApiService;
import com.pellevik.indiascience.restClient.RestClient;
import com.pellevik.indiascience.restClient.model.CatalogListItem;
import com.pellevik.indiascience.restClient.model.Item;
import com.pellevik.indiascience.restClient.model.ListResonse;
import com.pellevik.indiascience.restClient.model.Program;
import com.lansarex.ott.instaplaysdk.InstaMediaItem;
import com.lansarex.ott.instaplaysdk.InstaPlayView;
import com.lansarex.ott.instaplaysdk.smarturl.SmartUrlFetcher;
import com.lansarex.ott.instaplaysdk.smarturl.SmartUrlResponseV2;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

public class LiveTvFragment extends Fragment {

    private static final String TAG = "LiveTvFragment";

    private Activity mActivity;
    Unbinder unbinder;
    /**
     * At most one schedule timer runs at a time: removeAlarmItem cancels any earlier one before
     * starting another, and onDestroyView cancels it.
     */
    private CountDownTimer timer;

    private static List<Program> programTimerObject;
    private boolean IS_PAUSED_TEMP = false;
    /**
     * Set only when the YouTube player initializes without a restored state; it stays null on the
     * stream path, which is what onResume and onDestroy test.
     */
    private YouTubePlayer YPlayer;

    @BindView(R.id.parent_layout)
    RelativeLayout mPlayerContainer;

    @BindView(R.id.instaplay_view)
    InstaPlayView mInstaPlayView;

    @BindView(R.id.txt_title)
    MyTextView txtTitle;

    @BindView(R.id.title_txt_holder)
    LinearLayout titleTxtHolder;
    @BindView(R.id.play_try_again)
    MyTextView player_try_again;

    private ApiService mApiService;
    /**
     * Schedule left after Constants.removeElapsedPrograms. Index 0 is the program whose title is
     * shown, and it is removed when it ends.
     */
    private List<Item> programList;
    /**
     * Holds the schedule request so onDestroyView can unsubscribe it with clear(), which also
     * leaves the composite usable for a new view.
     */
    private final CompositeSubscription mSubscriptions = new CompositeSubscription();


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_live_tv, container, false);
        mActivity = getActivity();
        unbinder = ButterKnife.bind(this, view);
        // Sizes the player container to a 16:9 box before it is laid out.
        setWidthHeight(mPlayerContainer);
        programTimerObject = new ArrayList<>();
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Log.d(TAG, "onViewCreated: ");
        getDetails();
    }

    /**
     * Each call rebuilds playback from the arguments, and the retry button calls it again. Only
     * the first catalog entry is used. Any exception thrown on the way, for example get(0) on an
     * empty entry list, is caught and leaves the screen as it was.
     */
    private void getDetails() {
        Log.i(TAG, "getDetails: ");
        try {
            Bundle mBundle = getArguments();
            if (mBundle != null) {
                CatalogListItem catalogItem = mBundle.getParcelable("myItems");
                if (catalogItem != null && catalogItem.getCatalogListItems() != null) {
                    String youtube = catalogItem.getCatalogListItems().get(0).getYoutubeID();
                    // A non-empty YouTube ID selects the embedded YouTube player. Otherwise the
                    // entry's smart URL is resolved for the stream player.
                    if (!TextUtils.isEmpty(youtube))
                        setupYoutube(youtube);
                    else {
                        getSmartURL(catalogItem.getCatalogListItems().get(0));
                    }
                    // With a non-null first program the live schedule is fetched to drive the
                    // title. Otherwise the title falls back to the display title, then the plain
                    // title, and stays unchanged if both are empty.
                    if (catalogItem.getCatalogListItems().get(0) != null && catalogItem.getCatalogListItems().get(0).getPrograms() != null
                            && !catalogItem.getCatalogListItems().get(0).getPrograms().isEmpty()
                            && catalogItem.getCatalogListItems().get(0).getPrograms().get(0) != null) {
                        getAllNew(catalogItem.getCatalogListItems().get(0));
                    } else {
                        if (!TextUtils.isEmpty(catalogItem.getCatalogListItems().get(0).getDisplayTitle()))
                            txtTitle.setText(catalogItem.getCatalogListItems().get(0).getDisplayTitle());
                        else if (!TextUtils.isEmpty(catalogItem.getCatalogListItems().get(0).getTitle()))
                            txtTitle.setText(catalogItem.getCatalogListItems().get(0).getTitle());
                    }
                }

            }
        } catch (Exception e) {

        }
    }

    /**
     * The player fragment is added as a child into R.id.youtube_fragment. initialize reports back
     * through the listener, so the video starts only in the success callback.
     */
    private void setupYoutube(final String youtube) {
        YouTubePlayerSupportFragment youTubePlayerFragment = YouTubePlayerSupportFragment.newInstance();
        youTubePlayerFragment.initialize("YOUR_YOUTUBE_API_KEY", new YouTubePlayer.OnInitializedListener() {
            @Override
            public void onInitializationSuccess(YouTubePlayer.Provider provider, final YouTubePlayer player, boolean wasRestored) {
                // A restored player keeps its earlier playback, so the video is not reloaded and
                // YPlayer is not reassigned.
                if (!wasRestored) {
                    YPlayer = player;
                    player.setPlayerStyle(YouTubePlayer.PlayerStyle.MINIMAL);
                    YPlayer.loadVideo(youtube);
                    YPlayer.play();
                }
            }

            @Override
            public void onInitializationFailure(YouTubePlayer.Provider provider, YouTubeInitializationResult youTubeInitializationResult) {

            }
        });
        getChildFragmentManager().beginTransaction().add(R.id.youtube_fragment, youTubePlayerFragment).commit();
    }

    /**
     * The request runs on a new thread and its result is delivered on the main thread, so the
     * title view can be set directly in the callback.
     */
    private void getAllNew(CatalogListItem catalog) {
        mApiService = new RestClient(getActivity()).getApiService();
        mSubscriptions.add(mApiService.getNextPrograms("any").subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<ListResonse>() {
            @Override
            public void call(ListResonse listResonse) {
                if (listResonse != null) {
                    List<Item> itemList = listResonse.getData().getItems();
                    // A null response or an empty item list leaves the title and the timer
                    // untouched.
                    if (itemList != null && itemList.size() > 0) {
                        // Programs that have already elapsed are filtered out before the first
                        // one's title is shown and its end is scheduled.
                        programList = Constants.removeElapsedPrograms(itemList);
                        txtTitle.setText(programList.get(0).getTitle());
                        makeAlaramSet(programList.get(0));
                    }
                }
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                throwable.printStackTrace();
            }
        }));
    }

    /**
     * The stop time must match yyyy-MM-dd'T'HH:mm:ss.SSSZ, where Z needs an offset such as +0000.
     * A stop time that does not parse throws ParseException, which is only printed, and no timer
     * is armed. Now goes through the same UTC formatter, so both dates are compared after the same
     * parsing.
     */
    private void makeAlaramSet(Item item) {
        Calendar now = Calendar.getInstance();
        Date date = now.getTime();
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");
        dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        String nowAsString = dateFormat.format(date);
        try {
            Date stopDate = dateFormat.parse(item.getStopTime());
            boolean hasEnded = stopDate.before(dateFormat.parse(nowAsString));
            // A program that has already ended is removed, the next title is shown and the next
            // program's timer is armed.
            if (hasEnded) {
                programList.remove(item);
                changeName();
                if (!programList.isEmpty()) {
                    makeAlaramSet(programList.get(0));
                }
            } else {
                // The delay is the stop time minus now in milliseconds. A program stopping 90
                // seconds from now gives 90000, so the timer fires once after about 90 s.
                removeAlarmItem(stopDate.getTime() - now.getTimeInMillis(), item);
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

    /**
     * Keeps a single CountDownTimer. If one exists, it is cancelled and cleared, then the method
     * calls itself, and that second pass starts a fresh timer.
     */
    private void removeAlarmItem(long delayMillis, final Item item) {
        try {
            if (timer == null) {
                // The 1000 ms tick only drives onTick, which does nothing; onFinish is the
                // one-shot alarm.
                timer = new CountDownTimer(delayMillis, 1000) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                    }

                    @Override
                    public void onFinish() {
                        // timer still holds this finished timer, so the chained makeAlaramSet call
                        // goes through the cancel-and-restart branch above.
                        programList.remove(item);
                        changeName();
                        if (!programList.isEmpty())
                            makeAlaramSet(programList.get(0));
                    }
                };
                timer.start();
            } else {
                timer.cancel();
                timer = null;
                removeAlarmItem(delayMillis, item);
            }
        } catch (Exception e) {
        }
    }

    /**
     * The checks let this run after the views are unbound or the list is emptied; in those cases
     * the last title stays.
     */
    private void changeName() {
        if (txtTitle != null && programList != null && !programList.isEmpty() && programList.get(0) != null) {
            txtTitle.setText(programList.get(0).getTitle());
        }
    }


    /**
     * Last playback URL resolved from the smart URL. A non-empty value means the stream path is
     * active, and onResume, OnCompleted and OnError rebuild the player from it.
     */
    String adaptiveUrl;

    /**
     * With no smart URL, the fetcher is given an empty string. The progress dialog shown here is
     * dismissed when the lookup finishes or fails, or in onPause.
     */
    public void getSmartURL(CatalogListItem streamDetail) {
        String smartUrl = "";
        if (streamDetail != null && !TextUtils.isEmpty(streamDetail.getSmartUrl()))
            smartUrl = streamDetail.getSmartUrl();

        Helper.showProgressDialog(mActivity);
        SmartUrlFetcher smartUrlFetcher = new SmartUrlFetcher(smartUrl, "hls", "YOUR_SMART_URL_AUTH_TOKEN");
        // The listener is attached before getVideoUrls starts the lookup.
        smartUrlFetcher.setOnFinishListener(new SmartUrlFetcher.SmartUrlFetcherFinishListener() {
            @Override
            public void onFinished(SmartUrlResponseV2 smartUrlResponse) {
                Helper.dismissProgressDialog();
                // A null response only dismisses the dialog and leaves the screen as it was.
                if (smartUrlResponse != null) {
                    // Only the first adaptive URL is used. If its playback URL is null, the retry
                    // view is shown instead of starting the player.
                    adaptiveUrl = smartUrlResponse.getAdaptive_urls().get(0).getPlayback_url();
                    if (adaptiveUrl == null) {
                        player_try_again.setVisibility(View.VISIBLE);
                        return;
                    }
                    if (player_try_again != null) {
                        player_try_again.setVisibility(View.GONE);
                    }
                    setUpPlayer(adaptiveUrl);
                }
            }

            @Override
            public void onError(Throwable throwable) {
                Helper.dismissProgressDialog();
                if (player_try_again != null) {
                    player_try_again.setVisibility(View.VISIBLE);
                }
            }
        });
        smartUrlFetcher.getVideoUrls();
    }

    /**
     * Rebuilds the stream player from scratch. It stops and releases any current playback and
     * removes every old listener, then attaches one EventListener for both event kinds. Because of
     * this, repeated calls from resume, completion or error leave exactly one listener. It then
     * prepares the URL and hides most controls, keeping only the buffering indicator.
     */
    private void setUpPlayer(String url) {
        if (mInstaPlayView == null) {
            return;
        }
        mInstaPlayView.stop();
        mInstaPlayView.release();
        mInstaPlayView.removeAllPlayerEventListeners();
        mInstaPlayView.removeAllPlayerUIListeners();
        EventListener mEventListener = new EventListener();
        mInstaPlayView.addPlayerEventListener(mEventListener);
        mInstaPlayView.addPlayerUIListener(mEventListener);
        InstaMediaItem mInstaMediaItem = new InstaMediaItem(url);

        mInstaPlayView.setMediaItem(mInstaMediaItem);
        mInstaPlayView.prepare();
        // Playback starts only while the view is on screen; otherwise the player stays prepared.
        if (mInstaPlayView.isShown())
            mInstaPlayView.play();
        mInstaPlayView.setLanguageVisibility(false);
        mInstaPlayView.setQualityVisibility(false);
        mInstaPlayView.setCaptionVisibility(false);
        mInstaPlayView.setHDVisibility(false);
        mInstaPlayView.setBufferVisibility(true);
        mInstaPlayView.setSeekBarVisibility(false);
        mInstaPlayView.setForwardTimeVisible(false);
        mInstaPlayView.setRewindVisible(false);
        mInstaPlayView.setCurrentProgVisible(false);
        mInstaPlayView.setDurationTimeVisible(false);
    }

    /**
     * Makes the container full device width and 16:9 high. For a width of 1080 px the height is
     * 1080 * 9 / 16 = 607 px, because integer division drops the .5.
     */
    void setWidthHeight(RelativeLayout relativeLayout) {
        //Setting dynamic height.
        ViewGroup.LayoutParams layoutParams = relativeLayout.getLayoutParams();
        int deviceWidth = Constants.getDeviceWidth(relativeLayout.getContext());
        int videoCoverHeight = (deviceWidth * 9) / 16;

        layoutParams.height = videoCoverHeight;
        layoutParams.width = deviceWidth;

        relativeLayout.setLayoutParams(layoutParams);
    }

    /**
     * The mPlayerContainer check turns this into a no-op once the views are unbound. Portrait
     * restores the title and the 16:9 size. Landscape hides the title, stretches the container
     * over the full device width and height, and sets full-screen mode. Any other orientation
     * value changes nothing.
     */
    public void updateOrientationChange(int currentOrientation) {
        if (mPlayerContainer != null) {
            // update UI
            if (Configuration.ORIENTATION_PORTRAIT == currentOrientation) {
                // set titleview visible
                titleTxtHolder.setVisibility(View.VISIBLE);
                setWidthHeight(mPlayerContainer);
                // set UI back to normal state
                mInstaPlayView.setFullScreen(false);
            } else if (Configuration.ORIENTATION_LANDSCAPE == currentOrientation) {
                // set titleview gone
                titleTxtHolder.setVisibility(View.GONE);
                final ViewGroup.LayoutParams layoutParams = mPlayerContainer.getLayoutParams();
                layoutParams.width = Constants.getDeviceWidth(mActivity);
                layoutParams.height = Constants.getDeviceHeight(mActivity);
                mPlayerContainer.setLayoutParams(layoutParams);
                mInstaPlayView.setFullScreen(true);
            }
        }
    }

    /**
     * Retry re-runs the whole setup from the arguments, which also fetches the schedule again.
     */
    @OnClick(R.id.play_try_again)
    public void onViewClicked() {
        getDetails();
    }

    /**
     * One listener serves both player events and UI events. Only completion, error and the
     * full-screen button do anything; every other callback is empty.
     */
    private class EventListener implements InstaPlayView.PlayerEventListener, InstaPlayView.PlayerUIListener {
        @Override
        public void OnTimeInfo(long duration) {
        }

        @Override
        public void OnPositionChanged(long fromTime, long toTime) {
        }

        @Override
        public void OnPlay() {
        }

        @Override
        public void OnPaused() {
        }

        @Override
        public void OnCompleted() {
            // When the live stream completes, the player is rebuilt with the same URL.
            if (!TextUtils.isEmpty(adaptiveUrl)) {
                setUpPlayer(adaptiveUrl);
            }
        }

        @Override
        public void OnStateChanged(int state) {
        }

        @Override
        public void OnError(int code, String message) {
            Log.e(TAG, "OnError: " + message);
            // Only an error with no message is retried: the player is rebuilt if a URL is known
            // and the view is bound, and otherwise the retry view is shown. An error that carries
            // a message is only logged.
            if (message == null) {
                if (!TextUtils.isEmpty(adaptiveUrl) && mInstaPlayView != null) {
                    setUpPlayer(adaptiveUrl);
                } else {
                    player_try_again.setVisibility(View.VISIBLE);
                }
            }
        }

        @Override
        public void OnReady() {
        }

        @Override
        public void OnBuffering() {
        }

        @Override
        public void OnUiTouch(boolean show) {
        }

        @Override
        public void OnCastConnected() {
        }

        @Override
        public void OnCastDisconnected() {
        }


        @Override
        public void OnUIShown() {
        }

        @Override
        public void OnUIHidden() {
        }

        @Override
        public void OnUISeek() {
        }

        @Override
        public void OnUIPlay() {
        }

        @Override
        public void OnUIPause() {
        }

        @Override
        public void OnUIReplay() {
        }

        @Override
        public void OnUIFullScreen() {
            // The button toggles by requesting the orientation opposite to the current one. Any
            // other orientation value requests nothing.
            int currentOrientation = getResources().getConfiguration().orientation;
            if (currentOrientation == Configuration.ORIENTATION_LANDSCAPE) {
                if (mActivity != null) {
                    mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                }
            } else if (currentOrientation == Configuration.ORIENTATION_PORTRAIT) {
                if (mActivity != null) {
                    mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                }
            }
            Helper.resetToSensorOrientation(mActivity);
        }
    }

    /**
     * The stream player is released before unbinding nulls the bound views. The schedule request
     * and the running timer are cancelled so that neither can update the title afterwards.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mInstaPlayView.release();
        unbinder.unbind();
        mSubscriptions.clear();
        if (timer != null) {
            try {
                timer.cancel();
            } catch (Exception e) {
            }
        }
    }

    /**
     * On the YouTube path playback resumes after a 100 ms delay posted on a main-thread Handler.
     * On the stream path the player is rebuilt from adaptiveUrl, and play is called explicitly,
     * because setUpPlayer plays only while the view is shown. On the first resume adaptiveUrl is
     * still empty, so the smart URL callback starts the stream instead.
     */
    @Override
    public void onResume() {
        Log.d(TAG, "onResume: ");
        if (YPlayer != null) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    YPlayer.play();
                }
            }, 100);
        }
        if (!TextUtils.isEmpty(adaptiveUrl)) {
            setUpPlayer(adaptiveUrl);
            mInstaPlayView.play();
        }
        super.onResume();

    }

    @Override
    public void onPause() {
        super.onPause();
        // Closes a progress dialog still open from a smart URL lookup, so it does not outlive the
        // visible screen.
        Helper.dismissProgressDialog();
        if (mInstaPlayView != null) {
            mInstaPlayView.pause();
            IS_PAUSED_TEMP = true;
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Suspends the stream player that onPause has already paused.
        if (mInstaPlayView != null)
            mInstaPlayView.suspend();
    }

    /**
     * Releases the YouTube player and nulls the fields, so later calls to setUpPlayer return early.
     * The stream player's field is already null here, released with the view.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mInstaPlayView != null) {
            mInstaPlayView.release();
        }
        if (YPlayer != null) {
            YPlayer.release();
        }
        mInstaPlayView = null;
        YPlayer = null;
    }
}

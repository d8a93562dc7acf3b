/*
 * Plays one live channel chosen from a CatalogListItem passed in the launching intent under
 * "myItems", and shows a title that follows the channel's program schedule. getDetails takes the
 * first catalog entry. A YouTube id sends it to an embedded YouTube player fragment; otherwise its
 * smart URL is resolved through SmartUrlFetcher into an HLS playback URL that setUpPlayer feeds to
 * the InstaPlayView. When the entry carries programs, getAllNew fetches the schedule, and
 * makeAlaramSet and removeAlarmItem keep a CountDownTimer that drops each program at its stop time
 * and shows the next title. programList, adaptiveUrl, timer and both players are shared by these
 * callbacks, the lifecycle methods and the nested EventListener.
 */
package com.pellevik.indiascience;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubePlayer;
import com.google.android.youtube.player.YouTubePlayerSupportFragment;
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
import rx.schedulers.Schedulers;

public class LiveTvActivity extends AppCompatActivity {
    private static final String TAG = "LiveTvActivity";
    @BindView(R.id.instaPlayView)
    InstaPlayView mInstaPlayView;
    @BindView(R.id.parent_layout)
    RelativeLayout mPlayerContainer;
    @BindView(R.id.txt_title)
    MyTextView txtTitle;
    @BindView(R.id.title_txt_holder)
    LinearLayout titleTxtHolder;
    @BindView(R.id.play_try_again)
    MyTextView player_try_again;
    @BindView(R.id.btn_player_back)
    ImageView btnPlayerBack;
    /**
     * Playback URL from the last smart URL lookup. While it is non-empty, onResume and OnCompleted
     * rebuild the player from it, as does OnError when the error message is null.
     */
    String adaptiveUrl;
    private Activity mActivity;
    private boolean IS_PAUSED_TEMP = false;
    private YouTubePlayer YPlayer;
    private static List<Program> programTimerObject;
    /**
     * Timer for the current program's stop time. removeAlarmItem cancels any running one before
     * starting another, so at most one is armed.
     */
    private CountDownTimer timer;
    /**
     * Upcoming programs with elapsed ones removed. Element 0 is the program whose title is shown
     * and whose stop time is being timed.
     */
    private List<Item> programList;
    private ApiService mApiService;
    Unbinder unbinder;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The no-title feature is requested before setContentView, because Android rejects window
        // feature requests once content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_live_tv);
        // Binding runs right after setContentView so the annotated fields find their views.
        // mActivity is kept for the callbacks that need the activity.
        unbinder = ButterKnife.bind(this);
        mActivity = this;
        // Sizes the player container to a 16:9 box at full device width before any playback
        // starts.
        setWidthHeight(mPlayerContainer);
        programTimerObject = new ArrayList<>();
        getDetails();

        btnPlayerBack.setOnClickListener(v -> finish());
    }

    /**
     * Reads the catalog entry from the intent and starts one of the two playback paths, then the
     * title logic. The retry view and OnUIReplay call this again, and each call repeats the whole
     * setup from the intent. An exception anywhere inside, such as an empty catalog list, is
     * caught and ignored.
     */
    private void getDetails() {
        Log.i(TAG, "getDetails: ");
        try {
            Bundle extras = getIntent().getExtras();
            if (extras != null) {
                CatalogListItem catalogItem = extras.getParcelable("myItems");
                if (catalogItem != null && catalogItem.getCatalogListItems() != null) {
                    // Only element 0 of the catalog list is ever used.
                    String youtubeID = catalogItem.getCatalogListItems().get(0).getYoutubeID();
                    // A non-empty YouTube id wins. The smart URL path runs only when the id is
                    // null or empty.
                    if (!TextUtils.isEmpty(youtubeID)) {
                        setupYoutube(youtubeID);
                    } else {
                        getSmartURL(catalogItem.getCatalogListItems().get(0));
                    }

                    // With no programs, the title falls back to the item's own titles.
                    if ( catalogItem.getCatalogListItems().get(0)!= null
                            && catalogItem.getCatalogListItems().get(0).getPrograms() != null
                            && !catalogItem.getCatalogListItems().get(0).getPrograms().isEmpty()
                            && catalogItem.getCatalogListItems().get(0).getPrograms().get(0) != null) {
                        // When the entry has at least one non-null program, the title comes from
                        // the fetched schedule rather than from the entry itself.
                        getAllNew(catalogItem.getCatalogListItems().get(0));
                    } else {
                        // displayTitle is preferred, and title is used only when displayTitle is
                        // empty. If both are empty, the title view keeps whatever text it already
                        // had.
                        if (!TextUtils.isEmpty(catalogItem.getCatalogListItems().get(0).getDisplayTitle())) {
                            txtTitle.setText(catalogItem.getCatalogListItems().get(0).getDisplayTitle());
                        } else if (!TextUtils.isEmpty(catalogItem.getCatalogListItems().get(0).getTitle())) {
                            txtTitle.setText(catalogItem.getCatalogListItems().get(0).getTitle());
                        }
                    }
                }
            }
        } catch (Exception e) {
        }
    }

    private void setupYoutube(String youtubeID) {
        // A new player fragment is created and added into the youtube_fragment container.
        // Initialization is asynchronous, so YPlayer is set only once the success callback runs.
        YouTubePlayerSupportFragment playerFragment = YouTubePlayerSupportFragment.newInstance();
        playerFragment.initialize("YOUR_YOUTUBE_API_KEY", new YouTubePlayer.OnInitializedListener() {
            @Override
            public void onInitializationSuccess(YouTubePlayer.Provider provider, YouTubePlayer youTubePlayer, boolean wasRestored) {
                // A restored player keeps its state and YPlayer is not reassigned. Only a fresh
                // player loads the video, starts it and hides the title bar.
                if (!wasRestored) {
                    YPlayer = youTubePlayer;
                    YPlayer.setPlayerStyle(YouTubePlayer.PlayerStyle.MINIMAL);
                    YPlayer.loadVideo(youtubeID);
                    YPlayer.play();
                    titleTxtHolder.setVisibility(View.GONE);

                }
            }

            @Override
            public void onInitializationFailure(YouTubePlayer.Provider provider, YouTubeInitializationResult youTubeInitializationResult) {

            }
        });
        // commit schedules the add, so the fragment attaches after this method returns, not during
        // it.
        getSupportFragmentManager().beginTransaction().add(R.id.youtube_fragment, playerFragment).commit();
    }

    /**
     * The schedule request runs on a new thread, but results are observed on the main thread
     * because the handler updates txtTitle and arms a CountDownTimer.
     */
    private void getAllNew(CatalogListItem catalogListItem) {
        mApiService = new RestClient(this).getApiService();
        mApiService.getNextPrograms("any")
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe((ListResonse listResonse) -> {
                    if (listResonse != null) {

                        List<Item> items = listResonse.getData().getItems();
                        if (items != null && items.size() > 0) {
                            // Elapsed programs are removed first, so element 0 is the program
                            // whose title is shown and whose stop time is checked next.
                            programList = Constants.removeElapsedPrograms(items);
                            txtTitle.setText(programList.get(0).getTitle());
                            makeAlaramSet(programList.get(0));
                        }
                    }
                }, throwable -> {
                    // A failed request is only logged, and the title stays as it was.
                    throwable.printStackTrace();
                });
    }

    /**
     * Decides whether item has already ended. If it has, item is removed, the title advances, and
     * the next program is checked by recursion until one is still running or the list is empty.
     * Otherwise a timer is armed for the remaining time. For example, a stop time 90000 ms after
     * now passes a delay of 90000 to removeAlarmItem.
     */
    private void makeAlaramSet(Item item) {
        //Creating a new calendar instance and setting it to the current time
        Calendar calendar = Calendar.getInstance();
        Date date = calendar.getTime();
        // Stop times must match this pattern, including milliseconds and a numeric zone offset
        // such as +0530. Anything else throws ParseException, which is only logged and leaves no
        // timer armed for this program.
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");
        df.setTimeZone(TimeZone.getTimeZone("UTC"));
        // Now is formatted and then parsed back, so both sides of the comparison come from the
        // same pattern and zone.
        String nowAsString = df.format(date);
        try {
            Date stopDate = df.parse(item.getStopTime());
            // before is strict, so a stop time equal to now counts as not ended and is handed to
            // the timer with a delay of zero.
            boolean hasEnded = stopDate.before(df.parse(nowAsString));
            if (hasEnded) {
                programList.remove(item);
                changeName();
                if (!programList.isEmpty()) {
                    makeAlaramSet(programList.get(0));
                }
            } else {
                // The delay is measured from the original date. The round trip above keeps
                // milliseconds, so this matches the comparison just made.
                removeAlarmItem(stopDate.getTime() - date.getTime(), item);
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

    /**
     * Keeps a single CountDownTimer. An existing timer is cancelled and cleared, then the method
     * calls itself once with the same arguments to build the new one. onTick is empty, so the 1000
     * ms interval does nothing and only onFinish acts.
     */
    private void removeAlarmItem(long delayMillis, Item item) {
        try {
            if (timer == null) {
                timer = new CountDownTimer(delayMillis, 1000) {
                    public void onTick(long millisUntilFinished) {
                    }

                    // the current program has ended: drop it, show the next one and arm its timer
                    public void onFinish() {
                        // item is the program captured when this timer was armed, so the removal
                        // targets that program even if the list changed meanwhile.
                        programList.remove(item);
                        changeName();
                        if (!programList.isEmpty()) {
                            makeAlaramSet(programList.get(0));
                        }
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
     * Shows the title of element 0. With a null or empty list, or a null first element, the
     * previous title stays.
     */
    private void changeName() {
        if (txtTitle != null) {
            if (programList != null && !programList.isEmpty() && programList.get(0) != null) {
                txtTitle.setText(programList.get(0).getTitle());
            }
        }

    }

    /**
     * Resolves the entry's smart URL into an HLS playback URL. With a null entry or an empty smart
     * URL, the fetch still runs with an empty string. The progress dialog shown here is dismissed
     * by either callback, and also by onPause.
     */
    public void getSmartURL(CatalogListItem catalogItem) {
        String url = "";
        if (catalogItem != null && !TextUtils.isEmpty(catalogItem.getSmartUrl()))
            url = catalogItem.getSmartUrl();

        Helper.showProgressDialog(mActivity);
        SmartUrlFetcher smartUrlFetcher = new SmartUrlFetcher(url, "hls", "YOUR_SMART_URL_KEY");
        smartUrlFetcher.setOnFinishListener(new SmartUrlFetcher.SmartUrlFetcherFinishListener() {
            @Override
            public void onFinished(SmartUrlResponseV2 smartUrlResponse) {
                Helper.dismissProgressDialog();
                if (smartUrlResponse != null) {
                    // Only the first adaptive URL is used. A null playback URL shows the retry
                    // view instead of starting the player, and a null response leaves both views
                    // as they were.
                    adaptiveUrl = smartUrlResponse.getAdaptive_urls().get(0).getPlayback_url();
                    if (adaptiveUrl == null) {
                        if (player_try_again != null)
                            player_try_again.setVisibility(View.VISIBLE);
                    } else {
                        if (player_try_again != null)
                            player_try_again.setVisibility(View.GONE);
                        setUpPlayer(adaptiveUrl);
                    }
                }
            }

            @Override
            public void onError(Throwable error) {
                Helper.dismissProgressDialog();
                // On failure the retry view appears. Tapping it calls onViewClicked, which runs
                // getDetails again.
                if (player_try_again != null)
                    player_try_again.setVisibility(View.VISIBLE);
            }
        });
        smartUrlFetcher.getVideoUrls();
    }

    /**
     * Rebuilds playback from scratch on every call. The old session and all listeners are removed
     * first, so repeated calls from onResume, OnCompleted and OnError leave exactly one
     * EventListener registered.
     */
    private void setUpPlayer(String adaptiveUrl) {
        if (mInstaPlayView == null) return;
        // RELEASE first
        mInstaPlayView.stop();
        mInstaPlayView.release();
        mInstaPlayView.removeAllPlayerEventListeners();
        mInstaPlayView.removeAllPlayerUIListeners();

        // CREATE listener - first set, then add
        EventListener eventListener = new EventListener();
        // we need both Player and UI listener
        mInstaPlayView.addPlayerEventListener(eventListener);
        mInstaPlayView.addPlayerUIListener(eventListener);

        // MEDIA - next set the streaming URL
        InstaMediaItem mediaItem = new InstaMediaItem(adaptiveUrl);
        mInstaPlayView.setMediaItem(mediaItem);

        // PREPARE player
        mInstaPlayView.prepare();

        // PLAY only when the view is shown
        if (mInstaPlayView.isShown()) {
            mInstaPlayView.play();
        }

        // UI modifications
        mInstaPlayView.setLanguageVisibility(false);           // Audio language icon
        // Together with the language icon above, these calls hide every control except the buffer
        // indicator, so the player UI offers no seeking, skipping, track choice or fullscreen
        // button.
        mInstaPlayView.setQualityVisibility(false);            // Video quality icon
        mInstaPlayView.setCaptionVisibility(false);            // CC icon
        mInstaPlayView.setHDVisibility(false);                 // HD icon
        mInstaPlayView.setBufferVisibility(true);            // Buffer
        mInstaPlayView.setSeekBarVisibility(false);             // Seek bar
        mInstaPlayView.setForwardTimeVisible(false);           // Forward icon
        mInstaPlayView.setRewindVisible(false);                // Rewind icon
        mInstaPlayView.setCurrentProgVisible(false);         // Current progress
        mInstaPlayView.setDurationTimeVisible(false);          // Total time
        mInstaPlayView.setFullscreenVisibility(false);          // Fullscreen icon
    }

    /**
     * One object serves as both the event listener and the UI listener, so player errors,
     * completion and control visibility all reach this activity's state. Most callbacks are empty.
     */
    private class EventListener implements InstaPlayView.PlayerEventListener, InstaPlayView.PlayerUIListener {

        // Player Error
        @Override
        public void OnError(int errorCode, String error) {
            Log.e(TAG, "OnError: " + error);
            // Only errors with a null message act. They rebuild the player from adaptiveUrl, or
            // show the retry view when there is no URL or player. Errors with a message are only
            // logged.
            if (error == null) {
                if (!TextUtils.isEmpty(adaptiveUrl) && mInstaPlayView != null) {
                    setUpPlayer(adaptiveUrl);
                } else {
                    player_try_again.setVisibility(View.VISIBLE);
                }
            }
        }

        // Player event for playback completion
        @Override
        public void OnCompleted() {
            // When playback completes, the same URL is loaded again into a fresh player session.
            if (!TextUtils.isEmpty(adaptiveUrl)) {
                setUpPlayer(adaptiveUrl);
            }
        }

        // Chromecast connected notification
        @Override
        public void OnCastConnected() {
        }

        // Chromecast disconnected notification
        @Override
        public void OnCastDisconnected() {
        }

        // Playback status notification
        @Override
        public void OnStateChanged(int videoState) {
        }

        // Playback player ready event
        @Override
        public void OnReady() {
        }

        // Playback buffering event
        @Override
        public void OnBuffering() {
        }

        // Playback playing event
        @Override
        public void OnPlay() {
        }

        // Playback paused event
        @Override
        public void OnPaused() {
        }

        // Duration info event - in milliseconds
        @Override
        public void OnTimeInfo(long duration) {
        }

        // Position info event - positions before and after a seek in milliseconds
        @Override
        public void OnPositionChanged(long fromTime, long toTime) {
        }

        // UI hidden event
        @Override
        public void OnUIHidden() {
            // The title bar follows the player controls: it hides when they hide, and OnUIShown
            // shows it again.
            titleTxtHolder.setVisibility(View.GONE);
        }

        // UI full screen toggle
        @Override
        public void OnUIFullScreen() {
            // Requests the opposite of the current orientation, then calls
            // Helper.resetToSensorOrientation. An undefined orientation matches neither case and
            // only reaches that reset.
            switch (getResources().getConfiguration().orientation) {
                case Configuration.ORIENTATION_LANDSCAPE:
                    if (mActivity != null) {
                        mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    }
                    break;
                case Configuration.ORIENTATION_PORTRAIT:
                    if (mActivity != null) {
                        mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                    }

                    break;
            }
            Helper.resetToSensorOrientation(mActivity);
        }

        @Override
        public void OnUIPlay() {
        }

        @Override
        public void OnUIPause() {
        }

        @Override
        public void OnUIReplay() {
            // Replay runs the full setup from the intent again rather than restarting the current
            // player.
            getDetails();
        }

        @Override
        public void OnUISeek() {
        }

        // true for UI shown and false for UI hidden
        @Override
        public void OnUiTouch(boolean show) {
        }

        // UI show event
        @Override
        public void OnUIShown() {
            titleTxtHolder.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Sizes the container to full device width at 16:9 using integer math. For a width of 1080,
     * the height is 1080 * 9 / 16 = 607, with the .5 truncated.
     */
    void setWidthHeight(RelativeLayout relativeLayout) {
        ViewGroup.LayoutParams params = relativeLayout.getLayoutParams();
        int width = Constants.getDeviceWidth(relativeLayout.getContext());
        params.height = width * 9 / 16;
        params.width = width;
        relativeLayout.setLayoutParams(params);
    }

    /**
     * Portrait restores the 16:9 box, shows the title bar and leaves fullscreen. Landscape
     * stretches the container to the full device width and height, hides the title bar and enters
     * fullscreen. Any other value changes nothing.
     */
    public void updateOrientationChange(int newConfigOrientation) {
        if (mPlayerContainer != null) {
            if (newConfigOrientation == Configuration.ORIENTATION_PORTRAIT) {
                titleTxtHolder.setVisibility(View.VISIBLE);
                setWidthHeight(mPlayerContainer);
                mInstaPlayView.setFullScreen(false);

            } else if (Configuration.ORIENTATION_LANDSCAPE == newConfigOrientation) {
                titleTxtHolder.setVisibility(View.GONE);
                ViewGroup.LayoutParams params = mPlayerContainer.getLayoutParams();
                params.width = Constants.getDeviceWidth(mActivity);
                params.height = Constants.getDeviceHeight(mActivity);
                mPlayerContainer.setLayoutParams(params);
                mInstaPlayView.setFullScreen(true);
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        updateOrientationChange(newConfig.orientation);
    }

    @OnClick(R.id.play_try_again)
    public void onViewClicked() {
        getDetails();
    }

    /**
     * A YouTube player resumes after a 100 ms delay posted to a Handler on the main thread. A
     * resolved stream URL rebuilds the InstaPlay player, which setUpPlayer starts only when the
     * view is shown, and play is then called again unconditionally.
     */
    @Override
    public void onResume() {
        Log.d(TAG, "onResume: ");
        if (YPlayer != null)
        {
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
        //checking if not null in case this gets called before the Player gets initialized
        super.onPause();
        // The progress dialog is dismissed whenever the activity pauses, so an unfinished smart
        // URL fetch doesn't leave it showing.
        Helper.dismissProgressDialog();
        if (null != mInstaPlayView) {
            mInstaPlayView.pause();
            IS_PAUSED_TEMP = true;
        }
    }

    @Override
    public void onStop() {
        //checking if not null in case this gets called before the Player gets initialized
        super.onStop();
        if (null != mInstaPlayView) {
            // On stop the InstaPlay player is suspended rather than released. Release happens only
            // in onDestroy, and onResume rebuilds the player anyway.
            mInstaPlayView.suspend();
        }
    }

    /**
     * Releases both players and drops their references, then unbinds the views. The timer is
     * cancelled last so a pending onFinish cannot update the title after destruction.
     */
    @Override
    public void onDestroy() {
        //checking if not null in case this gets called before the Player gets initialized
        super.onDestroy();
        if (null != mInstaPlayView) {
            mInstaPlayView.release();
        }
        if (null != YPlayer) {
            YPlayer.release();
        }
        mInstaPlayView = null;
        YPlayer = null;
        unbinder.unbind();
        if (timer != null)
            try {
                timer.cancel();
            } catch (Exception e) {
            }

    }
}

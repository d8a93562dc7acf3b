/*
 * Plays an InstaMediaItem either locally through ExoPlayerWrapper or on a Cast receiver, chosen by
 * mPlaybackLocation, and can run IMA ads or CustomAdsHelper ads over the content. Most public
 * calls such as play, pause, seekTo and release switch on that location and forward to the wrapper
 * or to the RemoteMediaClient. Inner listeners for ExoPlayer, IMA, the controller UI and Cast
 * sessions turn engine callbacks into calls on four CopyOnWriteArraySet listener sets. A caller
 * sets the media item, may call setCastContext, then calls prepare and play; stop or release tears
 * down views, receivers, ads and audio focus. Shared flags such as mIsAdDisplayed,
 * hasAddInitialized, mIsReleasecalled and mExoPlayerState decide which path each call takes.
 */
package com.lansarex.ott.instaplaysdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Base64;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.google.ads.interactivemedia.v3.api.AdDisplayContainer;
import com.google.ads.interactivemedia.v3.api.AdErrorEvent;
import com.google.ads.interactivemedia.v3.api.AdEvent;
import com.google.ads.interactivemedia.v3.api.AdsLoader;
import com.google.ads.interactivemedia.v3.api.AdsManager;
import com.google.ads.interactivemedia.v3.api.AdsManagerLoadedEvent;
import com.google.ads.interactivemedia.v3.api.AdsRequest;
import com.google.ads.interactivemedia.v3.api.ImaSdkFactory;
import com.google.ads.interactivemedia.v3.api.player.ContentProgressProvider;
import com.google.ads.interactivemedia.v3.api.player.VideoProgressUpdate;
import com.google.android.exoplayer2.Player;
import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaMetadata;
import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.CastSession;
import com.google.android.gms.cast.framework.SessionManagerListener;
import com.google.android.gms.cast.framework.media.RemoteMediaClient;
import com.google.android.gms.common.images.WebImage;
import com.lansarex.ott.instaplaysdk.ads.CustomAdsHelper;
import com.lansarex.ott.instaplaysdk.mediatracks.AudioTrack;
import com.lansarex.ott.instaplaysdk.mediatracks.CaptionTrack;
import com.lansarex.ott.instaplaysdk.mediatracks.VideoTrack;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.TimeUnit;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONException;
import org.json.JSONObject;

public class InstaPlayView extends FrameLayout
{
	/**
	 * Built in the constructor from the instance hash code, so log lines from several views on
	 * screen can be told apart.
	 */
	private String TAG ="";
	/**
	 * Static, so it is shared by every instance in the process; it is set only in prepare's
	 * VALID_LICENSE branch and cleared in release.
	 */
	private static boolean isActive = false;
	public static final int ERROR_UNKNOWN = -1;
    public static final int ERROR_VIDEO_UNSUPPORTED = 0;
    public static final int ERROR_AUDIO_UNSUPPORTED = 1;
    public static final int ERROR_FILE_NOT_FOUND = 2;
    public static final int ERROR_READ_EXTERNAL_STORAGE_PERMISSION_DENIED = 3;
    public static final int ERROR_FILE_DATA_SOURCE_ERROR = 4;
    public static final int ERROR_NETWORK_UNAVAILABLE = 5;
	/**
	 * Static holder of the last content error code; onError stores ERROR_NETWORK_UNAVAILABLE here,
	 * and NetworkChangeReceiver checks it and resets it to -1 after retrying.
	 */
	private static int CUR_ERROR_CODE = -1;
    public static final int ERROR_INTERNET_PERMISSION_DENIED = 6;
    public static final int ERROR_STREAM_NOT_FOUND = 7;
    public static final int ERROR_DECODING = 8;
    public static final int ERROR_MEDIA_INPUT_NOT_SET = 9;
    public static final int ERROR_MEDIA_SOURCE = 10;

	/**
	 * States reported through OnStateChanged and getPlayerState; they are separate from
	 * ExoPlayer's Player.STATE_* values, which ExoEventListener maps onto these.
	 */
	public static final int PLAYBACK_STATE_IDLE = 1;
	public static final int PLAYBACK_STATE_BUFFERING = 2;
	public static final int PLAYBACK_STATE_READY = 3;
	public static final int PLAYBACK_STATE_ENDED = 4;
	public static final int PLAYBACK_STATE_PLAYING = 5;
	public static final int PLAYBACK_STATE_PAUSED = 6;
	public static final int PLAYBACK_STATE_ERROR = 7;

	/**
	 * SHOW_* values go to setCurrentTimeFormat; SORT_ORDER_* and VIDEO_QUALITY_TEXT_* go to
	 * setVideoQualitySelectionText and are passed on to PlayerUI.
	 */
	public static final int SHOW_ELAPSED_TIME = 0;
	public static final int SHOW_REMAINING_TIME = 1;
	public static final int SORT_ORDER_ASCENDING = 0;
	public static final int SORT_ORDER_DESCENDING = 1;
	public static final int SORT_ORDER_DEFAULT = 2;
	public static final int VIDEO_QUALITY_TEXT_BITRATE = 0;
	public static final int VIDEO_QUALITY_TEXT_HEIGHT = 1;
	public static final int VIDEO_QUALITY_TEXT_WIDTH = 2;

	private APIState mAPIState;

	/**
	 * Track kinds passed to mExoWrapper.getTracks to pick which list of tracks it returns.
	 */
	protected static final int TRACK_TYPE_AUDIO = 1;
	protected static final int TRACK_TYPE_VIDEO = 2;
	protected static final int TRACK_TYPE_TEXT = 3;

	/**
	 * Values held in licenseState; -1 means no answer has arrived yet.
	 */
	protected static final int VALID_LICENSE = 1;
	protected static final int LICENSE_NOT_FOUND = 2;
	protected static final int INVALID_LICENSE = 3;
	protected static final int EXPIRED_LICENSE = 4;
	protected static final int NULL_VALUE = 5;
	protected static final int UNDEFINED = 6;
	/**
	 * Set by PostRequest when the server answers with a status other than 200 or 500, or when the
	 * reply body is empty.
	 */
	private static final int INVALID_RESPONSE = 7;

	protected enum MediaTrackType {
		AUDIO, VIDEO, CAPTION
	}
	/**
	 * Chosen per call: every playback API method branches on this to drive either the local player
	 * or the remote client.
	 */
	private enum PlaybackLocation {
		LOCAL_DEVICE,CAST_DEVICE
	}

	/*** API STATES  ****************************************************** */
	private enum APIState {
		INIT,PREPARE,PLAY,PAUSE,TOGGLEPLAY,STOP, RELEASE
	}

	/**
	 * ExoEventListener forwards player callbacks only while this is CONTENT; init sets it to
	 * CONTENT.
	 */
	private PlaybackMediaType mCurrentPlayingMediaType;
	private enum PlaybackMediaType {
		CONTENT, AD
	}

	/*** DEFINITION  ************************************************* */

	public enum AdPlaybackEvent{
		ALL_ADS_COMPLETED,
		CLICKED,
		COMPLETED,
		CUEPOINTS_CHANGED,
		CONTENT_PAUSE_REQUESTED,
		CONTENT_RESUME_REQUESTED,
		FIRST_QUARTILE,
		LOG,
		AD_BREAK_READY,
		MIDPOINT,
		PAUSED,
		RESUMED,
		SKIPPED,
		STARTED,
		TAPPED,
		ICON_TAPPED,
		THIRD_QUARTILE,
		LOADED,
		AD_PROGRESS,
		AD_BREAK_STARTED,
		AD_BREAK_ENDED
	}

	/**
	 * Names match the IMA error code names so onAdError can map them with valueOf.
	 */
	public enum AdPlayerErrorCode {
		INTERNAL_ERROR,
		VAST_MALFORMED_RESPONSE,
		UNKNOWN_AD_RESPONSE,
		VAST_LOAD_TIMEOUT,
		VAST_TOO_MANY_REDIRECTS,
		VIDEO_PLAY_ERROR,
		VAST_MEDIA_LOAD_TIMEOUT,
		VAST_LINEAR_ASSET_MISMATCH,
		OVERLAY_AD_PLAYING_FAILED,
		OVERLAY_AD_LOADING_FAILED,
		VAST_NONLINEAR_ASSET_MISMATCH,
		COMPANION_AD_LOADING_FAILED,
		UNKNOWN_ERROR,
		VAST_EMPTY_RESPONSE,
		FAILED_TO_REQUEST_ADS,
		VAST_ASSET_NOT_FOUND,
		ADS_REQUEST_NETWORK_ERROR,
		INVALID_ARGUMENTS,
		PLAYLIST_NO_CONTENT_TRACKING
	}

	/**
	 * Implemented by the app; OnAdProgress receives the current time and duration taken from the
	 * ads manager's getAdProgress.
	 */
	public interface AdPlaybackEventListener {
		void OnAdEvent(AdPlaybackEvent event);
		void OnAdError(AdPlayerErrorCode code, String message);
		void OnAdProgress(float posi, float duration);
	}

	/**
	 * Receives track lists and track changes exactly as ExoPlayerWrapper reports them, relayed by
	 * ExoEventListener.
	 */
	public interface MediaTrackEventListener {
		void OnVideoTracks(List<VideoTrack> tracks);
		void OnVideoTrackChanged(VideoTrack track);
		void OnAudioTracks(List<AudioTrack> tracks);
		void OnAudioTrackChanged(AudioTrack track);
		void OnCaptionTracks(List<CaptionTrack> tracks);
		void OnCaptionTrackChanged(CaptionTrack track);
	}

	/**
	 * OnPositionChanged gets as fromTime the position captured by the most recent seekTo, and as
	 * toTime the player's current position.
	 */
	public interface PlayerEventListener {
		void OnStateChanged(int state);
		void OnError(int code, String error);
		void OnPositionChanged(long fromTime, long toTime);
		void OnTimeInfo(long duration);
		void OnReady();
		void OnPlay();
		void OnPaused();
		void OnBuffering();
		void OnCompleted();
		void OnCastConnected();
		void OnCastDisconnected();
	}

	/**
	 * The view's own PlayerUI talks to UIControlListener, which fans each call out to the
	 * listeners registered here; OnUiTouch comes straight from onTouchEvent.
	 */
	public interface PlayerUIListener {
		void OnUIPlay();
		void OnUIPause();
		void OnUIFullScreen();
		void OnUIReplay();
		void OnUISeek();
		void OnUIShown();
		void OnUIHidden();
		void OnUiTouch(boolean show);

	}

	/*** ALL VARIABLES  ************************************************* */
	Context mContext;
	/**
	 * Must be set before prepare, which reads its adURL and adsObject without a null check; the
	 * cast path also reads its mediaPath and cast item.
	 */
	private InstaMediaItem mMediaItem;
	private ExoEventListener mExoEventsListener;

	/*** LICENSING ***************** */
	private boolean mShowPlayerUI = true;
	/**
	 * Auto-hide delay used when the controller is shown during playback; maybeShowController swaps
	 * in 0, meaning stay visible, while playback is not running.
	 */
	private int mPlayerUIShowTimeoutMs = PlayerUI.DEFAULT_SHOW_TIMEOUT_MS;

	private int licenseState = -1;
	/**
	 * Counts the one-second retries of prepare while the license answer is still unknown.
	 */
	private int attempts = 0;


	/*** AUDIO RELATED STUFFS / AUDIO FOCUS ACTIONS  ******** */
	private boolean mAutoPlayEnabled =false;
	private AudioManager audioManager;
	/**
	 * While true, play() on the local device returns at once; set by suspend and release, cleared
	 * by resumeSuspend and prepare.
	 */
	private boolean mIsReleasecalled =false;
	/**
	 * Makes the manual IMA manager init in play and togglePlay happen once per prepared item; stop
	 * and release reset it.
	 */
	private boolean hasAddInitialized = false;
	/**
	 * Set by requestAds so onAdsManagerLoaded inits the manager even when autoplay is off.
	 */
	private boolean externalAdRequested = false;

	/**
	 * Registered only after a network-unavailable content error, and unregistered once the network
	 * returns or on teardown.
	 */
	NetworkChangeReceiver networkChangeReceiver = new NetworkChangeReceiver();
	/**
	 * On focus gain playback resumes, on permanent or transient loss it pauses, and ducking needs
	 * no action, so audio keeps its volume.
	 */
	private AudioManager.OnAudioFocusChangeListener audioFocusChangeListener = new AudioManager.OnAudioFocusChangeListener() {

		@Override
		public void onAudioFocusChange(int focusChange) {
			switch (focusChange) {
			case AudioManager.AUDIOFOCUS_GAIN:
				if (mExoWrapper != null) {
					// hasFocus() is the View's input focus, not audio focus, so regaining audio
					// focus resumes playback only while this view holds input focus.
					if (!isPlaying() && hasFocus()) {
						play();
					}
				}
				break;

			case AudioManager.AUDIOFOCUS_LOSS:
				pause();
				break;

			case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
				pause();
				break;

			case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
				break;
			}
		}
	};

	/*** UNITY VARIABLES INITIALIZATION  ***************************************************** */
	private PlaybackLocation mPlaybackLocation = PlaybackLocation.LOCAL_DEVICE;
	/**
	 * Copy-on-write sets let a callback add or remove listeners while another loop walks the set,
	 * and a listener added twice is kept once.
	 */
	private CopyOnWriteArraySet<PlayerEventListener> mPlayerEventListeners;
	private CopyOnWriteArraySet<MediaTrackEventListener> mMediaTrackListeners;
	private CopyOnWriteArraySet<AdPlaybackEventListener> mAdEventListeners;
	private CopyOnWriteArraySet<PlayerUIListener> mPlayerUIListeners;
	/**
	 * Last PLAYBACK_STATE_* value worked out by ExoEventListener; read by getPlayerState and
	 * maybeShowController.
	 */
	private int mExoPlayerState;

	/*** EXO WRAPPER  ****************** */
	private ExoPlayerWrapper mExoWrapper;
	/**
	 * Added at child index 0 so the video stays below the controller at index 1 and the ad
	 * container added later.
	 */
	private View mExoPlayerView;

	/*** IMA USAGE   **************** */
	private ImaSdkFactory mSdkFactory;
	private AdsLoader mAdsLoader;
	private AdsManager mAdsManager;
	private boolean mIsAdDisplayed;
	/**
	 * Added last in initIMA, so ads draw on top of video and controls; it stays invisible until
	 * IMA asks to pause content.
	 */
	private ViewGroup mAdUiContainer;
	private AdsListener mAdsListener;
	/**
	 * Created in prepare only when the item has no ad URL but has an adsObject and the controller
	 * exists.
	 */
	private CustomAdsHelper mInstaAddsHelper;

	/*** PLAYER UI VARS ***************  */
	private PlayerUI mPlayerUI;
	private boolean isLicenseValid =false;

	/*** MISC VARS  *******************  */
	private long mPlayerPositionBeforeSeek=0;

	/*** ALL CONSTRUCTORS  ************************************************************* */
	public InstaPlayView(Context context) {
		this(context,null);
	}

	public InstaPlayView(Context context, AttributeSet attrs) {
		this(context,attrs,0);
	}

	/**
	 * Every constructor ends here; prefs is loaded before init because prepare and
	 * isSessionExpiring read it.
	 */
	public InstaPlayView(Context context, AttributeSet attrs,int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		String txtHex = "@"+Integer.toHexString(hashCode());
		TAG = "Insta-"+InstaPlayView.class.getSimpleName()+txtHex;
		mContext = context;
		prefs = PreferenceManager.getDefaultSharedPreferences(mContext);
		init();
	}

	/*** INIT METHODS ************************************************************************************ */

	public static boolean isPlayerActive()
	{
		return isActive;
	}
	/**
	 * Runs once from the constructor and only builds the listener sets and AudioManager; the
	 * player, controller and ad views are built later by prepare.
	 */
	private void init() {
		Log("|| init()");

		/*States Backup*/
		mPlaybackLocation = PlaybackLocation.LOCAL_DEVICE;
		mCurrentPlayingMediaType = PlaybackMediaType.CONTENT;

		/*All listeners*/
		mPlayerEventListeners = new CopyOnWriteArraySet<>();
		mMediaTrackListeners = new CopyOnWriteArraySet<>();
		mAdEventListeners = new CopyOnWriteArraySet<>();
		mPlayerUIListeners = new CopyOnWriteArraySet<>();

		audioManager = (AudioManager) mContext
				.getSystemService(Context.AUDIO_SERVICE);
	}

	/**
	 * Asks for long-lived focus on the music stream and returns true only when it is granted;
	 * prepare with autoplay, play, togglePlay and requestAds all stop when this returns false.
	 */
	private boolean successfullyRetrievedAudioFocus() {
		int result = audioManager.requestAudioFocus(audioFocusChangeListener,
				AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);

		return result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED;
	}

	/** Private Functions Initializations */
	private void initExoPlayer()
	{
		Log("|| initExoPlayer()");
		mExoEventsListener =new InstaPlayView.ExoEventListener();
		mExoWrapper = new ExoPlayerWrapper(mContext);
		mExoPlayerView = mExoWrapper.createPlayerView();
		mExoWrapper.setEventListener(mExoEventsListener);
		addView(mExoPlayerView,0);
	}

	/**
	 * Drops references and removes the view; callers call releasePlayer on the wrapper first, as
	 * release does.
	 */
	private void deinitExoPlayer()
	{
		Log("|| deinitExo()");
		mExoEventsListener=null;
		removeView(mExoPlayerView);
		mExoWrapper = null;
		mExoPlayerView = null;
	}

	/**
	 * Settings given before prepare were only stored in fields, so they are copied into each new
	 * PlayerUI here.
	 */
	private void initUI()
	{
		Log("|| initUI()");
		InstaPlayView.UIControlListener uiListener = new InstaPlayView.UIControlListener();
		FrameLayout.LayoutParams uiParams = new FrameLayout.LayoutParams(
				LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		mPlayerUI = new PlayerUI(mContext);
		mPlayerUI.setLayoutParams(uiParams);
		mPlayerUI.setVisibility(View.VISIBLE);
		mPlayerUI.setUIListener(uiListener);
		mPlayerUI.setPlayer(this);
		mPlayerUI.setIconsColor(mIconsColor);
		mPlayerUI.setVideoQualityTextType(mVideoQualityTextType,mVideoQUalitySortOrder);
		addView(mPlayerUI,1);
	}

	/**
	 * The controller is detached from this view before it is removed.
	 */
	private void deinitUI()
	{
		Log("|| initUI()");
		if(mPlayerUI!=null)
		{
			mPlayerUI.setPlayer(null);
			removeView(mPlayerUI);
			mPlayerUI =null;
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {

		if(mPlaybackLocation ==PlaybackLocation.CAST_DEVICE)
		{
			if(mPlayerUI!=null)
				mPlayerUI.showCast();

			return true;
		}


		if(!mShowPlayerUI||mExoWrapper ==null) return false;
		if(ev.getActionMasked() != MotionEvent.ACTION_DOWN) return false;

		boolean isVisible = false;
		if(mPlayerUI.isVisible())
		{
			mPlayerUI.hide();
		} else
		{
			maybeShowController(true);
			isVisible=true;
		}

		if(mPlayerUIListeners!=null)
		{
			for (PlayerUIListener listener:mPlayerUIListeners)
			{
				listener.OnUiTouch(isVisible);
			}
		}

		return true;
	}

	/**
	 * Example: if mExoPlayerState is PLAYING and isPlaying() is true, showIndefinitely is false,
	 * the timeout becomes mPlayerUIShowTimeoutMs and the controller shows only when forced or
	 * already pinned. If the state is PAUSED, the timeout becomes 0 and it is shown and stays.
	 */
	private void maybeShowController(boolean isForced) {
		if(!mShowPlayerUI||mExoWrapper ==null) return;

		int state = mExoPlayerState;
		boolean showIndefinitely =  state== PLAYBACK_STATE_IDLE|| state== PLAYBACK_STATE_ENDED|| state == PLAYBACK_STATE_PAUSED||
				state == PLAYBACK_STATE_ERROR ||
				!isPlaying();
		boolean wasShowingIndefinitely = mPlayerUI.isVisible() && mPlayerUI.getShowTimeoutMs() <= 0;
		mPlayerUI.setShowTimeoutMs(showIndefinitely ? 0 : mPlayerUIShowTimeoutMs);
		if (isForced || showIndefinitely || wasShowingIndefinitely) {
			mPlayerUI.show();
		}
	}

	/**
	 * A null item is ignored and the previous one kept; the new item is used at the next prepare.
	 */
	public void setMediaItem(InstaMediaItem item) {
		if (item != null)
			mMediaItem = item;
	}

	public InstaMediaItem getMediaItem() {
		return mMediaItem;
	}

	/*** Player API ************************************************************************************* */

	public String prepare()
	{
		String errorMsg = "";
		Log("|| prepare()");

		isLicenseValid = prefs.getBoolean("session",false);

		isLicenseValid =true;
		if(!isLicenseValid)
		{
			Log("| INVALID LICENSE :: "+licenseState);
			switch (licenseState)
			{
				case LICENSE_NOT_FOUND:
					errorMsg = getResources().getString(R.string.LICENSE_NOT_FOUND);
					break;

				case INVALID_LICENSE:
					errorMsg = getResources().getString(R.string.INVALID_LICENSE);
					break;

				case EXPIRED_LICENSE:
					errorMsg = getResources().getString(R.string.EXPIRED_LICENSE);
					break;

				case NULL_VALUE:
					errorMsg = getResources().getString(R.string.NULL_VALUE);
					break;

				case UNDEFINED:
					errorMsg = getResources().getString(R.string.UNDEFINED);
					break;
				case INVALID_RESPONSE:
					errorMsg = getResources().getString(R.string.INVALID_RESPONSE);
					break;
				case VALID_LICENSE:
					isLicenseValid=true;
					isActive = true;
					break;
				default:
					if (attempts < 5) {
						attempts++;
						new Handler().postDelayed(new Runnable() {
							@Override
							public void run() {
								prepare();
							}
						}, 1000);
						errorMsg = getResources().getString(R.string.VALIDATING);
						return errorMsg;
					} else {
						attempts = 0;
						errorMsg = getResources().getString(R.string.VALIDATING);
					}
			}
			/*A valid license goes on preparing*/
			if(!isLicenseValid)
				return errorMsg;
		}

		/*For AUDIO FOCUS*/
		if(mAutoPlayEnabled)
		{
			if(!successfullyRetrievedAudioFocus())
			{
				errorMsg = getResources().getString(R.string.FOUCS_ERROR);
				return errorMsg;
			}
		}

		/*EXO INIT & SETUP*/
		updatePlaybackLocation(PlaybackLocation.CAST_DEVICE);
		// An already connected Cast session decides that this prepare loads the item on the
		// receiver instead of the device.
		if (mCastSession != null && mCastSession.isConnected()) {
			updatePlaybackLocation(PlaybackLocation.CAST_DEVICE);
		} else {
			updatePlaybackLocation(PlaybackLocation.LOCAL_DEVICE);
		}

		switch (mPlaybackLocation)
		{
			// Order matters: player, noisy receiver and controller are built first, then the item
			// is set and the player started, and ads are set up last.
			case LOCAL_DEVICE:
				initExoPlayer();
				initNoisyReceiver();
				/*INIT UI*/
				if(mShowPlayerUI)
					initUI();

				if(mExoWrapper !=null)
				 {
					 mExoWrapper.stop();
					 mExoWrapper.setMedia(mMediaItem);
					 mExoWrapper.initializePlayer(mAutoPlayEnabled);

					 /*ADS SETUP*/
					 if(mMediaItem.adURL!=null && mMediaItem.adURL.length()>0)
					 {
						 requestAdsInternal(mMediaItem.adURL);
					 } else
					 {
						 if(mMediaItem.adsObject!=null)
						 {
							 if(mPlayerUI!=null) {
								 mPlayerUI.setSeekBarMarkers(mMediaItem.adsObject.getMidRoleAddIntervals());
								 mInstaAddsHelper = new CustomAdsHelper(this, mMediaItem.adsObject);
							 }
						 }
					 }

				 }

				// Clearing the flag here lets play() work again after an earlier suspend or
				// release.
				mIsReleasecalled =false;
				break;

			// A local player and controller are still built, so the controls can show cast state;
			// the item is then loaded on the receiver at curCastProg with autoplay.
			case CAST_DEVICE:

				/*EXO INIT & SETUP*/
				initExoPlayer();
				initNoisyReceiver();

				/*INIT UI*/
				if(mShowPlayerUI)
					initUI();

				loadRemoteMedia(curCastProg,true);
				break;
		}

		return errorMsg;
	}

	/**
	 * True only when a connected session's current media has a non-empty content id equal to this
	 * item's mediaPath; any missing piece, or an empty mediaPath, gives false.
	 */
	private boolean checkIfSameContentIsPlayed() {

		if(!TextUtils.isEmpty(mMediaItem.mediaPath)) {

			if (mCastSession != null && mCastSession.isConnected() && mCastSession.getRemoteMediaClient() != null && mCastSession.getRemoteMediaClient().getMediaInfo() != null && !TextUtils.isEmpty( mCastSession.getRemoteMediaClient().getMediaInfo().getContentId())) {
				return mCastSession.getRemoteMediaClient().getMediaInfo().getContentId().equals( mMediaItem.mediaPath);
			}
		}

		return false;
	}
	/**
	 * Keeps the public isCastConnected in step with the location.
	 */
	private void updatePlaybackLocation(PlaybackLocation location) {
		Log.d(TAG, "updatePlaybackLocation: "+location);
		isCastConnected = (PlaybackLocation.CAST_DEVICE == location);
		Log.d(TAG, "isCastConnected: "+ isCastConnected);
		mPlaybackLocation = location;
	}
	private int mVideoQualityTextType = VIDEO_QUALITY_TEXT_HEIGHT;
	private int mVideoQUalitySortOrder = SORT_ORDER_DESCENDING;
	private int mIconsColor =Color.WHITE;
	/**
	 * Color.parseColor throws IllegalArgumentException for a string it cannot parse; the value is
	 * kept so a controller built later by prepare gets it too.
	 */
	public void setIconsColor(String iconColor)
	{
		mIconsColor = Color.parseColor(iconColor);
		if(mPlayerUI!=null)
			mPlayerUI.setIconsColor(mIconsColor);
	}

	/**
	 * Takes a color resource id, not a color value, and resolves it against the theme on API 23
	 * and above.
	 */
	public void setIconsColor(int iconColor)
	{
		mIconsColor = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M?
				mContext.getResources().getColor(iconColor,mContext.getTheme()):
				mContext.getResources().getColor(iconColor);
		if(mPlayerUI!=null)
			mPlayerUI.setIconsColor(mIconsColor);
	}

	/**
	 * typeofText is a VIDEO_QUALITY_TEXT_* value and order a SORT_ORDER_* value; both are stored
	 * for controllers built later.
	 */
	public void setVideoQualitySelectionText(int typeofText,int order)
	{
		mVideoQUalitySortOrder= order;
		mVideoQualityTextType=typeofText;
		if(mPlayerUI!=null)
			mPlayerUI.setVideoQualityTextType(mVideoQualityTextType,mVideoQUalitySortOrder);
	}
	/**
	 * Applied only to an existing controller and not stored, so a call before prepare has no
	 * effect.
	 */
	public void setFullScreen(boolean IsFullScreen)
	{
		if(mPlayerUI!=null) mPlayerUI.setFullScreen(IsFullScreen);
	}

	public void setCurrentTimeFormat(int type)
	{
		if(mPlayerUI!=null) mPlayerUI.setCurrentTimeFormat(type);
	}

	/**
	 * Locally the order is: release flag, audio focus, resume a paused ad, one-time ads manager
	 * init, then content. On Cast, play is sent only when the receiver is not playing or is
	 * paused.
	 */
	public void play()
	{
		Log("|| play()");


		switch (mPlaybackLocation)
	{
		case LOCAL_DEVICE:
			if(mIsReleasecalled)return;

			//Get Audio Focus before Play
			if(!successfullyRetrievedAudioFocus()) return;
			/*CHECK IF ADS IS DONE/INITIALZIED  ------------------------------------------------------------------------------------>*/

			if(mIsAdDisplayed && mAdsManager!=null) {
				mAdsManager.resume();
				removeTempAdView();
				return;
			}

			// With autoplay on, onAdsManagerLoaded already inits the manager, so only the manual
			// case inits it here.
			if(mMediaItem!=null && mMediaItem.adURL!=null && mMediaItem.adURL.length()>0 && hasAddInitialized==false)
			{
				/*AN AD IS SET*/
				if(mAdsManager!=null)
				{
					if(!mAutoPlayEnabled) /*IF AUTO PLAY IS NOT ENABLED, INIT IT MANUALLY*/ {
						mAdsManager.init();
					}
				}
				hasAddInitialized = true;
			}


			/*CHECK IF ADS IS DONE/INITIALZIED  END------------------------------------------------------------------------------------>*/

			if(mExoWrapper !=null)
				mExoWrapper.play();

			break;
		case CAST_DEVICE:
			if (mCastSession != null && mCastSession.isConnected()) {
				if (!mCastSession.getRemoteMediaClient().isPlaying() || mCastSession.getRemoteMediaClient().isPaused()) {
					mCastSession.getRemoteMediaClient().play();
				}
			}

			break;
	}
	}
	/**
	 * During an ad the ads manager is paused and a resume overlay shown instead of pausing
	 * content; mAdsManager is expected to exist whenever mIsAdDisplayed is true.
	 */
	public void pause()
	{
		Log("|| pause()");
		switch (mPlaybackLocation)
		{
			case LOCAL_DEVICE:
				if(mIsAdDisplayed) { mAdsManager.pause(); showTempAdResumeButton(); return;}
				if(mExoWrapper !=null)
				mExoWrapper.pause();
				break;
			case CAST_DEVICE:
				if (mCastSession != null && mCastSession.isConnected()) {
					mCastSession.getRemoteMediaClient().pause();
				}
				break;
		}
	}
	/**
	 * Steps back 10 s. Example: at 7000 ms the target is -3000, so the local path does nothing;
	 * the Cast path clamps the target to 0.
	 */
	public void rewind()
	{
		Log("|| rewind()");
		switch (mPlaybackLocation)
		{
			case LOCAL_DEVICE:
				if(mExoWrapper !=null) {
					long to = mExoWrapper.getCurrentPosition()-10000;
					if(to>=0)
						mExoWrapper.seekTo(to);
				}
				break;
			case CAST_DEVICE:
				if (mCastSession != null && mCastSession.isConnected()) {
					mCastSession.getRemoteMediaClient().seek(Math.max(0, mCastSession.getRemoteMediaClient().getApproximateStreamPosition()-10000));
				}
				break;
		}
	}

	/**
	 * Steps forward 10 s. Example: at 55000 ms of a 60000 ms item the target is 65000, so the
	 * local path does nothing; the Cast path sends the target without a limit.
	 */
	public void forward()
	{
		Log("|| forward()");
		switch (mPlaybackLocation)
		{
			case LOCAL_DEVICE:
				if(mExoWrapper !=null) {
					long to = mExoWrapper.getCurrentPosition()+10000;
					if(to<=mExoWrapper.getDuration())
						mExoWrapper.seekTo(to);
				}
				break;
			case CAST_DEVICE:
				if (mCastSession != null && mCastSession.isConnected()) {
					mCastSession.getRemoteMediaClient().seek(mCastSession.getRemoteMediaClient().getApproximateStreamPosition()+10000);
				}
				break;
		}
	}
	/**
	 * Overlay shown while an ad is paused; non-null means it is on screen.
	 */
	private ViewGroup mTempAdResumeButton;
	/**
	 * Adds a full-size half-transparent black layer with a 100x100 px play icon in the middle, on
	 * top of the ad container.
	 */
	private void showTempAdResumeButton()
	{
		Log.e(TAG, "showTempAdResumeButton: " );
		FrameLayout.LayoutParams mainlayout_param = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);

		// Returns when an overlay is already on screen, so repeated pauses never stack layers.
		if(mTempAdResumeButton !=null) return;

		mTempAdResumeButton = new RelativeLayout(mContext);
		mTempAdResumeButton.setLayoutParams(mainlayout_param);
		mTempAdResumeButton.setBackgroundColor(Color.parseColor("#80000000"));

		ImageView playIcon = new ImageView(mContext);
		playIcon.setImageResource(R.drawable.ic_play);
		RelativeLayout.LayoutParams rl_params = new RelativeLayout.LayoutParams(100,100);
		rl_params.addRule(RelativeLayout.CENTER_IN_PARENT);
		playIcon.setLayoutParams(rl_params);
		playIcon.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				// play() usually removes the overlay itself; the second removal then finds the
				// field null and does nothing.
				play();
				removeTempAdView();
			}
		});

		mTempAdResumeButton.addView(playIcon);
		addView(mTempAdResumeButton);
	}
	private void removeTempAdView()
	{
		Log.e(TAG, "removeTempAdView: " );
		if(mTempAdResumeButton !=null)
		{
			removeView(mTempAdResumeButton);
			mTempAdResumeButton =null;
		}
	}

	/**
	 * Ignored while an ad plays. On Cast, when the receiver is neither playing nor paused, the
	 * session is ended, the location switched to local, and the call repeated once on the local
	 * path.
	 */
	public void togglePlay()
	{
		Log("|| togglePlay()");

		switch (mPlaybackLocation) {
			case LOCAL_DEVICE:
				if(mIsAdDisplayed) return;
				//Get Audio Focus before Play
				if(!successfullyRetrievedAudioFocus()) return;
				/*CHECK IF ADS IS DONE/INITIALZIED  ------------------------------------------------------------------------------------>*/

				if(mMediaItem!=null && mMediaItem.adURL!=null && mMediaItem.adURL.length()>0 && hasAddInitialized==false)
				{
			        /*AN AD IS SET*/
					if(mAdsManager!=null)
					{
						if(!mAutoPlayEnabled) /*IF AUTO PLAY IS NOT ENABLED, INIT IT MANUALLY*/ {
							mAdsManager.init();
						}
					}hasAddInitialized = true;
				}


				/*CHECK IF ADS IS DONE/INITIALZIED  END------------------------------------------------------------------------------------>*/

				if(mExoWrapper !=null)
					mExoWrapper.togglePlay();
				break;
			case CAST_DEVICE:
				if (mCastSession != null && mCastSession.isConnected()) {
				if (!mCastSession.getRemoteMediaClient().isPlaying() && !mCastSession.getRemoteMediaClient().isPaused() ) {
					if(mCastContext!=null && mCastContext.getSessionManager()!=null) {
						mCastContext.getSessionManager().endCurrentSession(true);
						updatePlaybackLocation(PlaybackLocation.LOCAL_DEVICE);
						togglePlay();
						Log.d(TAG, "togglePlay: +++++++++++ PREPARING");
					}
				}else{
					mCastSession.getRemoteMediaClient().togglePlayback();
				}
				}
				break;
		}

	}

	/**
	 * Returns false when there is no local player or no connected session.
	 */
	public boolean isPlaying()
	{
		Log("|| isPlaying()");
		switch (mPlaybackLocation)
		{
			case LOCAL_DEVICE:
				if(mExoWrapper !=null)
				return mExoWrapper.isPlaying();
				break;
			case CAST_DEVICE:
				if (mCastSession != null && mCastSession.isConnected() && mCastSession.getRemoteMediaClient()!=null)
					return mCastSession.getRemoteMediaClient().isPlaying();
				break;
		}

		return false;
	}

	/**
	 * Locally this is just the opposite of isPlaying, so buffering or idle also count as paused.
	 */
	public boolean isPaused()
	{
		Log("|| isPaused()");
		switch (mPlaybackLocation)
		{
			case LOCAL_DEVICE:
				if(mExoWrapper !=null)
					return !mExoWrapper.isPlaying();
				break;
			case CAST_DEVICE:

				if (mCastSession != null && mCastSession.isConnected() && mCastSession.getRemoteMediaClient()!=null)
					return mCastSession.getRemoteMediaClient().isPaused();
				break;
		}

		return false;
	}

	/**
	 * On Cast this always returns PLAYBACK_STATE_IDLE, because only the local state is tracked.
	 */
	public int getPlayerState()
	{
		int state = PLAYBACK_STATE_IDLE;

		switch (mPlaybackLocation)
		{
			case LOCAL_DEVICE:
				state = mExoPlayerState;
				break;
		}

		return state;
	}

	 /**
	  * Locally it goes through seekTo, which does nothing during an ad, then play.
	  */
	 public void replay(long position)
	 {
		 switch (mPlaybackLocation)
		 {
			 case LOCAL_DEVICE:
				 if(mExoWrapper !=null)
				 {
					 seekTo(position);
					 play();
				 }
				 break;
			 case CAST_DEVICE:
				 if (mCastSession != null && mCastSession.isConnected()) {
					 mCastSession.getRemoteMediaClient().seek(position);
					 mCastSession.getRemoteMediaClient().play();
				 }
				 break;
		 }
	 }

	/**
	 * Locally this is a full teardown through release, which leaves mIsReleasecalled true, so
	 * prepare is needed before play works again; on Cast it does nothing.
	 */
	public void stop()
	{
		Log("|| stop()");

		switch (mPlaybackLocation)
		{
			case LOCAL_DEVICE:
				if(mExoWrapper !=null)
				{
					mExoWrapper.stop();
					mExoWrapper.releasePlayer();
					release();
					deinitCustomAds();
					hasAddInitialized = false;
					externalAdRequested = false;
					unregisterNetworkReciever();
					deinitAudioFocus();
				}
				break;
			case CAST_DEVICE:

				break;
		}
	}

	/**
	 * Resets the helper's data but keeps the instance.
	 */
	private void deinitCustomAds() {
		if(mInstaAddsHelper!=null)
			mInstaAddsHelper.resetData();
	}

	/**
	 * A RuntimeException from the audio service is caught so teardown goes on.
	 */
	private void deinitAudioFocus() {
		try
		{
			audioManager.abandonAudioFocus(audioFocusChangeListener);

		} catch (RuntimeException e) {e.printStackTrace();

		}
	}

	/**
	 * Keeps the player but marks it released so play() is ignored, and drops the network receiver
	 * and audio focus; resumeSuspend clears the flag and the next play asks for focus again.
	 */
	public void suspend()
	{
		Log("|| suspend()");

		switch (mPlaybackLocation)
		{
			case LOCAL_DEVICE:
				if(mExoWrapper !=null) {mIsReleasecalled =true;}

				unregisterNetworkReciever();
				deinitAudioFocus();
				break;
			case CAST_DEVICE:
				if (mCastSession != null && mCastSession.isConnected()) {
				}
				break;
		}
	}
	public void resumeSuspend()
	{
		Log("|| resumeSuspend()");

		switch (mPlaybackLocation)
		{
			case LOCAL_DEVICE:
				if(mExoWrapper !=null)
				{mIsReleasecalled =false; }
				break;
			case CAST_DEVICE:
				if (mCastSession != null && mCastSession.isConnected()) {
				}
				break;
		}
	}

	/**
	 * Both branches do the same teardown, and only when a local player exists; afterwards isActive
	 * is false and prepare is needed again.
	 */
	public void release()
	{
		Log("|| release()");

		switch (mPlaybackLocation)
		{
			case LOCAL_DEVICE:
				if(mExoWrapper !=null)
				{
					isActive = false;
					mExoWrapper.releasePlayer();
					deinitExoPlayer();
					deinitUI();
					deinitIMA();
					deinitAudioFocus();
					deInitNoisyReceiver();
					unregisterNetworkReciever();
					deinitCustomAds();
					mIsAdDisplayed=false;
					mIsReleasecalled =true;
					hasAddInitialized =false;
					externalAdRequested = false;
				}
				break;
			case CAST_DEVICE:
				Log.d(TAG, "release: ");
				if(mExoWrapper !=null)
				{
					isActive = false;
					mExoWrapper.releasePlayer();
					deinitExoPlayer();
					deinitUI();
					deinitIMA();
					deinitAudioFocus();
					deInitNoisyReceiver();
					unregisterNetworkReciever();
					deinitCustomAds();
					mIsAdDisplayed=false;
					mIsReleasecalled =true;
					hasAddInitialized =false;
					externalAdRequested = false;
				}
				break;
		}
	}

	/**
	 * Unregistering a receiver that is not registered throws IllegalArgumentException, which is
	 * caught, so this is harmless to call at any time.
	 */
	private void unregisterNetworkReciever(){
		if(networkChangeReceiver!=null && mContext!=null){
			try{
				mContext.unregisterReceiver(networkChangeReceiver);
			}catch (IllegalArgumentException e){}
		}
	}

	/**
	 * Returns 0 when there is no player or no connected session.
	 */
	public long getDuration()
	{
		switch (mPlaybackLocation)
		{
			case LOCAL_DEVICE:
				if(mExoWrapper !=null)
					return mExoWrapper.getDuration();
				break;
			case CAST_DEVICE:
				if (mCastSession != null && mCastSession.isConnected() && mCastSession.getRemoteMediaClient()!=null)
					return mCastSession.getRemoteMediaClient().getStreamDuration();

				break;
		}

		return 0;
	}

	public long getCurrentPosition()
	{
		switch (mPlaybackLocation)
		{
			case LOCAL_DEVICE:
				if(mExoWrapper !=null)
					return mExoWrapper.getCurrentPosition();
				break;
			case CAST_DEVICE:
				if (mCastSession != null && mCastSession.isConnected() && mCastSession.getRemoteMediaClient()!=null)
					return mCastSession.getRemoteMediaClient().getApproximateStreamPosition();
				break;
		}

		return 0;
	}

	/**
	 * Locally the pre-seek position is recorded for OnPositionChanged and seeks are ignored during
	 * an ad; on Cast the seek is sent only when the receiver plays this same item.
	 */
	public void seekTo(long position)
	{
		switch (mPlaybackLocation)
		{
			case LOCAL_DEVICE:
				if(mIsAdDisplayed) return;
				if(mExoWrapper != null)
				{
					mPlayerPositionBeforeSeek = mExoWrapper.getCurrentPosition();
					mExoWrapper.seekTo(position);
				}
				break;
			case CAST_DEVICE:
				 if (mCastSession != null && mCastSession.isConnected()) {
					 if(!checkIfSameContentIsPlayed()) return;
					 if(mCastSession.getRemoteMediaClient()!=null)
					 mCastSession.getRemoteMediaClient().seek(position);
				 }
				break;
		}

	}

	/**
	 * Only the local player reports a buffered position; on Cast this is 0.
	 */
	public long getBufferedPosition()
	{
		switch (mPlaybackLocation)
		{
			case LOCAL_DEVICE:
				if(mExoWrapper !=null)
					return mExoWrapper.getBufferedPosition();
				break;
		}

		return 0;
	}

	/*** MEDIA TRACKS SELECTIONS APIs  ************************************************************************************* */
	public List<VideoTrack> getVideoTracks()
	{
		switch (mPlaybackLocation)
		{
			case LOCAL_DEVICE:
				if(mExoWrapper !=null)
					return mExoWrapper.getTracks(InstaPlayView.TRACK_TYPE_VIDEO);
				break;
		}

		return Collections.emptyList();
	}
	public List<AudioTrack> getAudioTracks()
	{
		if(mExoWrapper !=null)
			return mExoWrapper.getTracks(InstaPlayView.TRACK_TYPE_AUDIO);

		return Collections.emptyList();
	}
	public List<CaptionTrack> getCaptionTracks()
	{
		if(mExoWrapper !=null)
			return mExoWrapper.getTracks(InstaPlayView.TRACK_TYPE_TEXT);

		return Collections.emptyList();
	}

	/**
	 * A null or empty id is only logged, and a change during an ad is ignored; the same rules hold
	 * for the audio and video setters.
	 */
	public void setCaptionTrack(String id)
	{
		if(id==null||id.length()==0)
		{
			Log("|| Invalid Caption TRACK ID");
		} else
		{
			if(mIsAdDisplayed) return;
			if(mExoWrapper !=null)
				mExoWrapper.setCaptionTrack(id);
		}
	}
	public void setAudioTrack(String id)
	{
		if(id==null||id.length()==0)
		{
			Log("|| Invalid Audio TRACK ID");
		} else
		{
			if(mIsAdDisplayed) return;
			if(mExoWrapper !=null)
				mExoWrapper.setAudioTrack(id);
		}
	}
	public void setVideoTrack(String id)
	{
		if(id==null||id.length()==0)
		{
			Log("|| Invalid Video TRACK ID");
		} else
		{
			if(mIsAdDisplayed) return;
			if(mExoWrapper !=null)
				mExoWrapper.setVideoTrack(id);
		}
	}

	/*** MEDIA TRACK LISTERNER *********************************************************** */
	public void addMediaTrackEventListener(MediaTrackEventListener listener)
	{
		if(mMediaTrackListeners!=null)
			mMediaTrackListeners.add(listener);
	}

	public void removeMediaTrackEventListener(MediaTrackEventListener listener)
	{
		if(mMediaTrackListeners!=null)
			mMediaTrackListeners.remove(listener);
	}
	public void removeAllMediaTrackEventListeners()
	{
		// Removing the set from itself empties it.
		if(mMediaTrackListeners!=null)
			mMediaTrackListeners.removeAll(mMediaTrackListeners);
	}

	/*** PLAYER EVENT LISTERNER *********************************************************** */
	public void addPlayerEventListener(PlayerEventListener listener)
	{
		if(mPlayerEventListeners!=null)
			mPlayerEventListeners.add(listener);
	}

	public void removePlayerEventListener(PlayerEventListener listener)
	{
		if(mPlayerEventListeners!=null)
			mPlayerEventListeners.remove(listener);
	}
	public void removeAllPlayerEventListeners()
	{
		if(mPlayerEventListeners!=null)
			mPlayerEventListeners.removeAll(mPlayerEventListeners);
	}


	/* AD EVENTS LISTENER ***********************************************************************************************/
	public void addAdEventListener(AdPlaybackEventListener listener)
	{
		if(mAdEventListeners!=null)
			mAdEventListeners.add(listener);
	}

	public void removeAdEventListener(AdPlaybackEventListener listener)
	{
		if(mAdEventListeners!=null)
			mAdEventListeners.remove(listener);
	}
	public void removeAllAdEventListeners()
	{
		if(mAdEventListeners!=null)
			mAdEventListeners.removeAll(mAdEventListeners);
	}


	/* PLAYER UI EVENTS LISTENER ***********************************************************************************************/
	public void addPlayerUIListener(PlayerUIListener listener)
	{
		if(mPlayerUIListeners!=null)
			mPlayerUIListeners.add(listener);
	}

	public void removePlayerUIListener(PlayerUIListener listener)
	{
		if(mPlayerUIListeners!=null)
			mPlayerUIListeners.remove(listener);
	}
	public void removeAllPlayerUIListeners()
	{
		if(mPlayerUIListeners!=null)
			mPlayerUIListeners.removeAll(mPlayerUIListeners);
	}
	
	/* INITIALIZING IMA  ***********************************************************************************************/
	private void initIMA()
	{
		FrameLayout.LayoutParams uiParams = new FrameLayout.LayoutParams(
				LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);

		mAdUiContainer = new FrameLayout(mContext);
		mAdUiContainer.setLayoutParams(uiParams);
		addView(mAdUiContainer);
		mAdUiContainer.setVisibility(View.INVISIBLE);

		mAdsListener = new AdsListener();
		mSdkFactory = ImaSdkFactory.getInstance();
		mAdsLoader = mSdkFactory.createAdsLoader(getContext());
		mAdsLoader.addAdErrorListener(mAdsListener);
		mAdsLoader.addAdsLoadedListener(mAdsListener);
	}

	/**
	 * Listeners are taken off the loader every time, but mAdsLoader is cleared only when a manager
	 * existed, which is destroyed first.
	 */
	private void deinitIMA()
	{
		if(mAdsLoader!=null)
			{
				mAdsLoader.removeAdErrorListener(mAdsListener);
				mAdsLoader.removeAdsLoadedListener(mAdsListener);
			}
		  if(mAdsManager!=null){
				mAdsManager.destroy();
				mAdsManager=null;
				 mAdsLoader=null;
		 }

		 mAdsListener=null;
		if(mAdUiContainer!=null)
			removeView(mAdUiContainer);
	}

	/**
	 * Used by prepare. IMA is rebuilt each call, and the progress provider reports content time so
	 * IMA can place mid-rolls; it reports not ready during an ad or before the duration is known.
	 */
	public void requestAdsInternal(String adURL)
	{
			// externalAdRequested is left false here, so the loaded manager waits for autoplay or
			// for play() before init.
			deinitIMA();
			initIMA();
			AdDisplayContainer container = mSdkFactory.createAdDisplayContainer();
			container.setAdContainer(mAdUiContainer);

			AdsRequest request = mSdkFactory.createAdsRequest();
			if(adURL!=null && adURL.length()>0)
			{
				request.setAdTagUrl(adURL);
				request.setAdDisplayContainer(container);
				request.setContentProgressProvider(new ContentProgressProvider()
				{
					@Override
					public VideoProgressUpdate getContentProgress()
					{
						if(!mIsAdDisplayed && mExoWrapper !=null)
						{
							if(mExoWrapper.getDuration()<=0)
								return VideoProgressUpdate.VIDEO_TIME_NOT_READY;
							return new VideoProgressUpdate(mExoWrapper.getCurrentPosition(),
									mExoWrapper.getDuration());
						} else
						{
							return VideoProgressUpdate.VIDEO_TIME_NOT_READY;
						}
					}
				});

				mAdsLoader.requestAds(request);
			}
	}

	/**
	 * App-facing request; it needs audio focus and sets externalAdRequested so the manager inits
	 * as soon as it loads. With an empty URL, IMA is still rebuilt but nothing is requested.
	 */
	public void requestAds(String adURL) {

		/*For AUDIO FOCUS*/
		if(!successfullyRetrievedAudioFocus())
		{
			return;
		}

		deinitIMA();
		initIMA();
		AdDisplayContainer container = mSdkFactory.createAdDisplayContainer();
		container.setAdContainer(mAdUiContainer);

		AdsRequest request = mSdkFactory.createAdsRequest();
		if(adURL!=null && adURL.length()>0)
		{
			request.setAdTagUrl(adURL);
			request.setAdDisplayContainer(container);
			request.setContentProgressProvider(new ContentProgressProvider()
			{
				@Override
				public VideoProgressUpdate getContentProgress()
				{
					if(!mIsAdDisplayed && mExoWrapper !=null)
					{
						if(mExoWrapper.getDuration()<=0)
							return VideoProgressUpdate.VIDEO_TIME_NOT_READY;
						return new VideoProgressUpdate(mExoWrapper.getCurrentPosition(),
								mExoWrapper.getDuration());
					} else
					{
						return VideoProgressUpdate.VIDEO_TIME_NOT_READY;
					}
				}
			});
			externalAdRequested = true;
			mAdsLoader.requestAds(request);
		}
	}

	public void setMaxDuration() {

		if(mPlayerUI!=null) mPlayerUI.setSeekBarMaxDuration();
	}

	/**
	 * Reads the license key from manifest meta-data, takes key and IV from the style's text
	 * attribute, decrypts, and returns true only when the result equals the package name; any
	 * exception gives false.
	 */
	private boolean validateSDKLicense() {
		boolean value = false;
		try {
			ApplicationInfo ai = mContext.getPackageManager().getApplicationInfo(mContext.getPackageName(), PackageManager.GET_META_DATA);
			Bundle bundle = ai.metaData;

			String decryptedKeys = bundle.getString("INSTAPLAY_SDK_LICENSE_KEY");

			String pkgName = mContext.getPackageName();

			final int[] My_attrs = {android.R.attr.text};
			/* Key and IV are kept in the text attribute of the style, separated by a dot. */
			String val = mContext.obtainStyledAttributes(R.style.MyCustomStyle, My_attrs).getString(0);
			String finalKey = val.split("\\.")[0];
			String finalIV = val.split("\\.")[1];

			String decodedString = decrypt(decryptedKeys,finalKey, finalIV);

			Log("APP ID  : com.lansarex.ott.instaplaysdk");
			Log("APP ID "+pkgName);
			Log("Decoded : "+decodedString+" App ID "+ mContext.getPackageName());

			if (decodedString.equals(pkgName)) {
				value = true;
			} else {
				value = false;
			}
		} catch (PackageManager.NameNotFoundException e) {
			// Log the Activity Not found error
			Log.e(TAG, "Failed to load meta-data, NameNotFound: " + e.getMessage());
			value = false;
		} catch (NullPointerException e) {
			Log.e(TAG, "Failed to load meta-data, NullPointer: " + e.getMessage());
			value = false;
		}catch (Exception e) {
			e.printStackTrace();
			value = false;
		}        return value;
	}

	/**
	 * AES in CTR mode with no padding, using the UTF-8 bytes of the key and IV; a key that is not
	 * 16, 24 or 32 bytes or an IV that is not 16 bytes throws. The plain bytes are read with the
	 * platform default charset.
	 */
	private String decrypt(String value, String finalKey, String finalIV) throws Exception {

		SecretKeySpec secretKey = new SecretKeySpec(finalKey.getBytes("UTF-8"), "AES");
		Cipher cipher = Cipher.getInstance("AES/CTR/NoPadding");
		cipher.init(Cipher.DECRYPT_MODE, secretKey, new IvParameterSpec(finalIV.getBytes("UTF-8")));
		byte[] cipherText = Base64.decode(value, Base64.DEFAULT);
		return new String(cipher.doFinal( cipherText));
	}

	private void Log(String msg)
	{
		android.util.Log.d(TAG,msg);
	}

	/**
	 * Example: stored date parsed as GMT dd:MM:yyyy and frequency 15 give a limit of 12 days; 10
	 * days since then returns false, 12 returns true. With nothing stored, the defaults give a
	 * limit of -3, so it is always true.
	 */
	private boolean isSessionExpiring() {

		SimpleDateFormat sdf = new SimpleDateFormat("dd:MM:yyyy");
		sdf.setTimeZone(TimeZone.getTimeZone("GMT"));
		String prevLoginDate = prefs.getString("expiry", "01:01:2000");
		long expiryDate = prefs.getLong("frequency", 0);
		boolean isSessionExpiring = true;
		try {
			Date date = sdf.parse(prevLoginDate);
			long delta = System.currentTimeMillis() - date.getTime();
			if (TimeUnit.MILLISECONDS.toDays(delta) < expiryDate-3) {
				isSessionExpiring = false;
			} else {
				isSessionExpiring = true;
			}

		} catch (ParseException e) {
			e.printStackTrace();
			isSessionExpiring = true;
		}

		return isSessionExpiring;

	}

	 /**
	  * The value is stored as mShowPlayerUI, so true enables the controller; prepare and touch
	  * handling read it.
	  */
	 public void hideUIController(boolean show)
	 {
		 mShowPlayerUI = show;
	 }

	/**
	 * Read at prepare and when the ads manager loads, so it must be set before prepare.
	 */
	public void AutoPlayEnable(boolean enabled)
	{
		mAutoPlayEnabled = enabled;
	}

	/**
	 * Turns wrapper callbacks into PLAYBACK_STATE_* values and listener calls; content callbacks
	 * are handled only while the media type is CONTENT.
	 */
	private class ExoEventListener implements ExoPlayerWrapper.EventListener
	{

		@Override
		public void onPlayerStateChanged(boolean playWhenReady, int playbackState)
		{
			Log("|| onPlayerStateChanged : "+playbackState+" MediaType >> "+ mCurrentPlayingMediaType);
			switch (mCurrentPlayingMediaType)
			{
				case CONTENT:
					switch (playbackState) {

						// An ERROR state is left in place, so a later idle does not hide the
						// error.
						case Player.STATE_IDLE: {
							if(mExoPlayerState !=PLAYBACK_STATE_ERROR && mExoWrapper !=null)
							{
								if(!mExoWrapper.isPlaying()) mExoPlayerState= PLAYBACK_STATE_IDLE;
							}
						}
						break;

						case Player.STATE_BUFFERING: {
							mExoPlayerState = PLAYBACK_STATE_BUFFERING;
							if (mPlayerEventListeners != null) {
								for (PlayerEventListener listener : mPlayerEventListeners) {
									listener.OnBuffering();
								}
							}
						}
						break;

						// Ready and playing gives PLAYING with OnPlay. Ready but not playing gives
						// IDLE with OnReady when coming from IDLE or BUFFERING, or PAUSED with
						// OnPaused when coming from PLAYING; e.g. the user pausing mid-play moves
						// PLAYING to PAUSED.
						case Player.STATE_READY: {
							if (mExoWrapper != null) {

								if (mExoWrapper.isPlaying()) {
									mExoPlayerState = PLAYBACK_STATE_PLAYING;
									if (mPlayerEventListeners != null) {
										for (PlayerEventListener listener : mPlayerEventListeners) {
											listener.OnPlay();
										}
									}
									if(mExoPlayerState !=PLAYBACK_STATE_ERROR && mExoWrapper !=null)
									{
										if(!mExoWrapper.isPlaying()) mExoPlayerState= PLAYBACK_STATE_IDLE;
									}
								} else {
									if (mExoWrapper != null) {
										if ((mExoPlayerState == PLAYBACK_STATE_IDLE
												|| mExoPlayerState == PLAYBACK_STATE_BUFFERING) && !mExoWrapper.isPlaying()) {
											mExoPlayerState = PLAYBACK_STATE_IDLE;
											if (mPlayerEventListeners != null) {
												for (PlayerEventListener listener : mPlayerEventListeners) {
													if (listener != null) listener.OnReady();
												}
											}
										} else if (mExoPlayerState == PLAYBACK_STATE_PLAYING) {
											mExoPlayerState = PLAYBACK_STATE_PAUSED;
											if (mPlayerEventListeners != null) {
												for (PlayerEventListener listener : mPlayerEventListeners) {
													if (listener != null) listener.OnPaused();
												}
											}
										}
									}


								}

							}
						}
						break;

						case Player.STATE_ENDED: {
							mExoPlayerState = PLAYBACK_STATE_ENDED;

							// Telling IMA that content finished lets it play post-rolls.
							if (mAdsLoader != null) mAdsLoader.contentComplete();

							if (mPlayerEventListeners != null) {
								for (PlayerEventListener listener : mPlayerEventListeners) {
									listener.OnCompleted();
								}
							}
						}
						break;

					}

					// Every content callback ends with OnStateChanged carrying the current state,
					// even for an unmapped state.
					if(mPlayerEventListeners!=null) {
						for (PlayerEventListener listener : mPlayerEventListeners) {
							listener.OnStateChanged(mExoPlayerState);
						}
					}
					break;
			}
		}

		/**
		 * The duration argument is not used; the value sent is read from the wrapper.
		 */
		@Override
		public void onTimeInfo(long duration)
		{
			Log("|| onTimeInfo MediaType >> "+ mCurrentPlayingMediaType);
			switch (mCurrentPlayingMediaType)
			{
				case CONTENT:
					if (mPlayerEventListeners != null)
					{
						long dur =0;
						if(mExoWrapper !=null)
							dur = mExoWrapper.getDuration();
						Log("   || Media Duration : "+dur);
						for (PlayerEventListener listener : mPlayerEventListeners)
						{
							if(mExoWrapper !=null)
								listener.OnTimeInfo(dur);
						}
					}
					break;
			}
		}

		@Override
		public void onPositionChanged()
		{
			Log("|| onPositionChanged MediaType >> "+ mCurrentPlayingMediaType);
			switch (mCurrentPlayingMediaType)
			{
				case CONTENT:
					if (mPlayerEventListeners != null)
					{
						for (PlayerEventListener listener : mPlayerEventListeners)
						{
							if(mExoWrapper !=null)
							listener.OnPositionChanged(mPlayerPositionBeforeSeek,mExoWrapper.getCurrentPosition());
						}
					}
					break;
			}
		}

		@Override
		public void onError(int code, String message)
		{
			Log("|| onError MediaType >> "+ mCurrentPlayingMediaType+": "+code+" MSG :"+message);

			switch (mCurrentPlayingMediaType)
			{
				case CONTENT:
					// A network loss registers the connectivity receiver so NetworkChangeReceiver
					// can replay once the network comes back.
					if(code == ERROR_NETWORK_UNAVAILABLE){
						try{
							mContext.registerReceiver(networkChangeReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
						}catch (Exception e){
							e.printStackTrace();
						}
						CUR_ERROR_CODE = code;
					}
					// ERROR stays until a ready or buffering callback, because the idle case does
					// not overwrite it.
					mExoPlayerState = PLAYBACK_STATE_ERROR;
					if (mPlayerEventListeners != null)
					{
						for (PlayerEventListener listener : mPlayerEventListeners)
						{
							listener.OnError(code,message);
						}
					}

					if (mPlayerEventListeners != null)
					{
						for (PlayerEventListener listener : mPlayerEventListeners)
						{
							listener.OnStateChanged(mExoPlayerState);
						}
					}
					break;
			}
		}

		@Override
		public void OnVideoTracks(List<VideoTrack> tracks)
		{

			if (mMediaTrackListeners != null)
			{
				for (MediaTrackEventListener listener : mMediaTrackListeners)
				{
					listener.OnVideoTracks(tracks);
				}
			}
		}

		@Override
		public void OnVideoTrackChanged(VideoTrack track) {

			if (mMediaTrackListeners != null)
			{
				for (MediaTrackEventListener listener : mMediaTrackListeners)
				{
					listener.OnVideoTrackChanged(track);
				}
			}
		}

		@Override
		public void OnAudioTracks(List<AudioTrack> tracks) {

			if (mMediaTrackListeners != null)
			{
				for (MediaTrackEventListener listener : mMediaTrackListeners)
				{
					listener.OnAudioTracks(tracks);
				}
			}
		}

		@Override
		public void OnAudioTrackChanged(AudioTrack track) {

			if (mMediaTrackListeners != null)
			{
				for (MediaTrackEventListener listener : mMediaTrackListeners)
				{
					listener.OnAudioTrackChanged(track);
				}
			}
		}

		@Override
		public void OnCaptionTracks(List<CaptionTrack> tracks) {

			if (mMediaTrackListeners != null)
			{
				for (MediaTrackEventListener listener : mMediaTrackListeners)
				{
					listener.OnCaptionTracks(tracks);
				}
			}
		}

		@Override
		public void OnCaptionTrackChanged(CaptionTrack track) {

			if (mMediaTrackListeners != null)
			{
				for (MediaTrackEventListener listener : mMediaTrackListeners)
				{
					listener.OnCaptionTrackChanged(track);
				}
			}
		}
	}


	/**
	 * Receives loader and manager callbacks for IMA; an ad error is reported and content play is
	 * started, so content still plays when ads fail.
	 */
	private class AdsListener implements AdsLoader.AdsLoadedListener,AdErrorEvent.AdErrorListener,AdEvent.AdEventListener {

		@Override
		public void onAdError(AdErrorEvent adErrorEvent) {
			String msg = adErrorEvent.getError().getMessage();
			String code = adErrorEvent.getError().getErrorCode().name();
			Log("|| Ad Error: Code"+code+" Message :"+msg);
			/* A code the local list lacks is reported as UNKNOWN_ERROR. */
			AdPlayerErrorCode errorCode = AdPlayerErrorCode.UNKNOWN_ERROR;
			try{
				errorCode = AdPlayerErrorCode.valueOf(code);
			}catch (IllegalArgumentException e){}

			// No null check is needed here because init always creates this set.
			for (AdPlaybackEventListener listener : mAdEventListeners)
				{
					listener.OnAdError(errorCode, adErrorEvent.getError().getMessage());
				}
			play();

		}

		@Override
		public void onAdEvent(AdEvent adEvent) {
			Log("|| OnAdEvent: "+adEvent.getType().name());

			if (mAdEventListeners != null)
			{
				/* An event type the local list lacks is not passed on. */
				AdPlaybackEvent event = null;
				try{
					event = AdPlaybackEvent.valueOf(adEvent.getType().name());
				}catch (IllegalArgumentException e){}

				// Each listener gets the mapped event, if any, and then ad progress for the listed
				// event types, read from the manager.
				for (AdPlaybackEventListener listener : mAdEventListeners)
				{
					if (event != null) listener.OnAdEvent(event);

					switch (adEvent.getType())
					{
						case LOADED:
						case FIRST_QUARTILE:
						case MIDPOINT:
						case PAUSED:
						case RESUMED:
						case STARTED:
						case THIRD_QUARTILE:
							if(mAdsManager!=null)
							{
								VideoProgressUpdate progress = mAdsManager.getAdProgress();
								if (progress!=null)
								{
									listener.OnAdProgress(progress.getCurrentTime(), progress.getDuration());
								}
							}
							break;
					}
				}
			}

			switch (adEvent.getType())
			{

				case LOADED:
					if(mAdsManager!=null)
					mAdsManager.start();
					break;
				case ALL_ADS_COMPLETED:
					if(mAdsManager!=null){
						mAdsManager.destroy();
						mAdsManager = null;
					}

					break;
				// Content is paused before mIsAdDisplayed is set, so pause() reaches the player
				// instead of the ads manager.
				case CONTENT_PAUSE_REQUESTED:
					pause();
					mAdUiContainer.setVisibility(View.VISIBLE);
					mIsAdDisplayed=true;
					break;
				case CONTENT_RESUME_REQUESTED:
						// The flag is cleared first so play() resumes content rather than treating
						// this as an ad resume.
						mIsAdDisplayed=false;
						play();
					break;
			}
		}

		/**
		 * Hooks the same listener to the manager; the manager is inited at once only when autoplay
		 * is on or the ad came from requestAds, otherwise play() inits it.
		 */
		@Override
		public void onAdsManagerLoaded(AdsManagerLoadedEvent adsManagerLoadedEvent) {
			Log("||| OnAdsManagerLoaded");
			mAdsManager = adsManagerLoadedEvent.getAdsManager();
			mAdsManager.addAdErrorListener(mAdsListener);
			mAdsManager.addAdEventListener(mAdsListener);
			if(mAutoPlayEnabled) mAdsManager.init();
			else {
				if(externalAdRequested) mAdsManager.init();
			}

		}
	}
	private SessionManagerListener<CastSession> mSessionManagerListener;
	private CastSession mCastSession;
	private CastContext mCastContext;

	/**
	 * Fans controller callbacks out to the registered UI listeners; OnUiTouch does nothing because
	 * onTouchEvent notifies them itself.
	 */
	private class UIControlListener implements PlayerUIListener
	{

		@Override
		public void OnUIPlay() {
			Log("|| OnUIPlay");
			if(mPlayerUIListeners!=null)
			{
				for (PlayerUIListener listener : mPlayerUIListeners)
				{
					listener.OnUIPlay();
				}
			}
		}

		@Override
		public void OnUIPause() {
			Log("|| OnUIPause");
			if(mPlayerUIListeners!=null)
			{
				for (PlayerUIListener listener : mPlayerUIListeners)
				{
					listener.OnUIPause();
				}
			}
		}

		@Override
		public void OnUIFullScreen() {
			Log("|| OnUIFullScreen");
			if(mPlayerUIListeners!=null)
			{
				for (PlayerUIListener listener : mPlayerUIListeners)
				{
					listener.OnUIFullScreen();
				}
			}
		}

		@Override
		public void OnUIReplay() {
			Log("|| OnUIReplay");
			if(mPlayerUIListeners!=null)
			{
				for (PlayerUIListener listener : mPlayerUIListeners)
				{
					listener.OnUIReplay();
				}
			}
		}

		@Override
		public void OnUISeek() {
			Log("|| OnUISeek");
			if(mPlayerUIListeners!=null)
			{
				for (PlayerUIListener listener : mPlayerUIListeners)
				{
					listener.OnUISeek();
				}
			}
		}

		@Override
		public void OnUIShown() {

			if(mPlayerUIListeners!=null)
			{
				for (PlayerUIListener listener : mPlayerUIListeners)
				{
					listener.OnUIShown();
				}
			}
		}

		@Override
		public void OnUIHidden() {
			if(mPlayerUIListeners!=null)
			{
				for (PlayerUIListener listener : mPlayerUIListeners)
				{
					listener.OnUIHidden();
				}
			}
		}

		@Override
		public void OnUiTouch(boolean isVisible) {

		}
	}

	/**
	 * Started and resumed sessions go to onApplicationConnected; ended, failed start and failed
	 * resume go to onApplicationDisconnected; the other callbacks only log.
	 */
	private void setupCastListener() {

		mSessionManagerListener = new SessionManagerListener<CastSession>() {

			@Override
			public void onSessionEnded(CastSession session, int error) {
				Log.d(TAG, " onSessionEnded");
				onApplicationDisconnected(session);
			}

			@Override
			public void onSessionResumed(CastSession session, boolean wasSuspended) {
				Log.d(TAG, " onSessionResumed");
				onApplicationConnected(session);
			}

			@Override
			public void onSessionResumeFailed(CastSession session, int error) {
				Log.d(TAG, " onSessionResumeFailed");
				onApplicationDisconnected(session);
			}

			@Override
			public void onSessionStarted(CastSession session, String sessionId) {
				Log.d(TAG, " onSessionStarted");
				onApplicationConnected(session);

			}

			@Override
			public void onSessionStartFailed(CastSession session, int error) {
				Log.d(TAG, " onSessionStartFailed");
				onApplicationDisconnected(session);
			}

			@Override
			public void onSessionStarting(CastSession session) {
				Log.d(TAG, " onSessionStarting");
			}

			@Override
			public void onSessionEnding(CastSession session) {
				Log.d(TAG, " onSessionEnding");
			}

			@Override
			public void onSessionResuming(CastSession session, String sessionId) {
				Log.d(TAG, " onSessionResuming");
			}

			@Override
			public void onSessionSuspended(CastSession session, int reason) {
				Log.d(TAG, " onSessionSuspended");
			}

			// If content is playing locally it is paused and loaded on the receiver at the same
			// position; otherwise only the location switches and nothing loads until prepare.
			private void onApplicationConnected(CastSession castSession) {
				Log.d(TAG, " onApplicationConnected");
				mCastSession = castSession;
				updatePlaybackLocation(PlaybackLocation.CAST_DEVICE);
				if (mPlayerUI != null) {
					mPlayerUI.setCastTitle("Casting to " + mCastSession.getCastDevice().getFriendlyName());
					mPlayerUI.setCasting(true);
				}

				if(mPlayerEventListeners!=null)
				{
					for (PlayerEventListener listener: mPlayerEventListeners)
					{
						listener.OnCastConnected();
					}
				}

				if(mMediaItem!=null) {
					if(mExoWrapper !=null && mExoWrapper.isPlaying()) {
						mExoWrapper.pause();
						loadRemoteMedia(mExoWrapper.getCurrentPosition(),true);
					}else{
						updatePlaybackLocation(PlaybackLocation.CAST_DEVICE);
					}
				}
			}


			// Switches to local first, so updatePlayButton rebuilds the local player at the last
			// cast position.
			private void onApplicationDisconnected(CastSession castSession) {
				updatePlaybackLocation(PlaybackLocation.LOCAL_DEVICE);
				if (mPlayerUI != null) {
					mPlayerUI.setCasting(false);
				}

				updatePlayButton();
				if(mPlayerEventListeners!=null)
				{
					for (PlayerEventListener listener: mPlayerEventListeners)
					{
						listener.OnCastDisconnected();
					}
				}
			}
		};
	}

	/**
	 * Public mirror of the location, kept by updatePlaybackLocation.
	 */
	public boolean isCastConnected = false;
	/**
	 * Icon visibility is saved before stop, which destroys the controller; prepare builds a fresh
	 * one with defaults, the saved visibility is put back, and play moves to curCastProg.
	 */
	private void updatePlayButton() {

		if (mPlaybackLocation == PlaybackLocation.LOCAL_DEVICE) {
			if (mExoWrapper != null && mMediaItem != null) {

				cacheFlagStates();
				//Resetting UI Elements
				stop();
				prepare();
				resetFlagStates();

				seekTo(curCastProg);
				Log.d(TAG, "updatePlayButton: ");
			}

		}
		else {
			if (mPlaybackLocation == PlaybackLocation.CAST_DEVICE) {
			}
		}

	}

	/**
	 * With no controller, the snapshot keeps its defaults, all true.
	 */
	private void cacheFlagStates() {
		iconVisibilityStates = null;
		iconVisibilityStates = new IconVisibilityStates();
		PlayerUI ui = mPlayerUI;
		if(ui!=null)
		{
			iconVisibilityStates.IS_FULLSCREEN_TOOGLE_VISIBLE = ui.isIS_FULLSCREEN_TOOGLE_VISIBLE();
			iconVisibilityStates.IS_QUALITY_VISIBLE = ui.isIS_QUALITY_VISIBLE();
			iconVisibilityStates.IS_LANGUAGE_VISIBLE = ui.isIS_LANGUAGE_VISIBLE();
			iconVisibilityStates.IS_CAPTION_VISIBLE = ui.isIS_CAPTION_VISIBLE();
			iconVisibilityStates.IS_BUFFER_VISIBLE = ui.isIS_BUFFER_VISIBLE();
			iconVisibilityStates.IS_ERROR_TEXT_VISIBLE = ui.isIS_ERROR_TEXT_VISIBLE();
			iconVisibilityStates.IS_SEEKBAR_VISIBLE = ui.isIS_SEEKBAR_VISIBLE();
			iconVisibilityStates.IS_CUR_PROG_VISIBLE = ui.isIS_CUR_PROG_VISIBLE();
			iconVisibilityStates.IS_DUR_TIME_VISIBLE = ui.isIS_DUR_TIME_VISIBLE();
			iconVisibilityStates.IS_REWIND_VISIBLE = ui.isIS_REWIND_VISIBLE();
			iconVisibilityStates.IS_FORWARD_VISIBLE = ui.isIS_FORWARD_VISIBLE();
			iconVisibilityStates.IS_HD_VISIBLE = ui.isIS_HD_VISIBLE();
		}
	}

	IconVisibilityStates iconVisibilityStates;
	/**
	 * Snapshot of which controls were shown, used to carry them across the rebuild in
	 * updatePlayButton.
	 */
	public class IconVisibilityStates
	{
		boolean IS_FULLSCREEN_TOOGLE_VISIBLE = true;
		boolean IS_QUALITY_VISIBLE = true;
		boolean IS_LANGUAGE_VISIBLE = true;
		boolean IS_CAPTION_VISIBLE = true;

		boolean IS_BUFFER_VISIBLE = true;
		boolean IS_ERROR_TEXT_VISIBLE = true;

		boolean IS_SEEKBAR_VISIBLE = true;
		boolean IS_CUR_PROG_VISIBLE = true;
		boolean IS_DUR_TIME_VISIBLE = true;

		boolean IS_REWIND_VISIBLE = true;
		boolean IS_FORWARD_VISIBLE = true;
		boolean IS_HD_VISIBLE = true;

	}
	/**
	 * The snapshot is cleared after use so it is applied only once.
	 */
	private void resetFlagStates() {
		if (iconVisibilityStates != null && mPlayerUI != null) {
			mPlayerUI.setIsFullscreenToogleVisible(iconVisibilityStates.IS_FULLSCREEN_TOOGLE_VISIBLE);
			mPlayerUI.setIsQualityVisible(iconVisibilityStates.IS_QUALITY_VISIBLE);
			mPlayerUI.setIsLanguageVisible(iconVisibilityStates.IS_LANGUAGE_VISIBLE);
			mPlayerUI.setIsCaptionVisible(iconVisibilityStates.IS_CAPTION_VISIBLE);
			mPlayerUI.setIsBufferVisible(iconVisibilityStates.IS_BUFFER_VISIBLE);
			mPlayerUI.setIsErrorTextVisible(iconVisibilityStates.IS_ERROR_TEXT_VISIBLE);
			mPlayerUI.setSeekBarVisible(iconVisibilityStates.IS_SEEKBAR_VISIBLE);
			mPlayerUI.setCurrentProgVisible(iconVisibilityStates.IS_CUR_PROG_VISIBLE);
			mPlayerUI.setDurationTimeVisible(iconVisibilityStates.IS_DUR_TIME_VISIBLE);
			mPlayerUI.setRewindVisible(iconVisibilityStates.IS_REWIND_VISIBLE);
			mPlayerUI.setForwardTimeVisible(iconVisibilityStates.IS_FORWARD_VISIBLE);
			mPlayerUI.setIsHDVisible(iconVisibilityStates.IS_HD_VISIBLE);

		}

		iconVisibilityStates = null;
		
	}

	/**
	 * Refreshed about every 1000 ms by the receiver's progress listener; prepare's cast path and
	 * updatePlayButton use it as the start position.
	 */
	private long curCastProg = 0L;
	/**
	 * Each receiver status update refreshes the cast controls and reports OnPlay or OnPaused based
	 * on isPlaying().
	 */
	RemoteMediaClient.Listener remoteMediaCallback = new RemoteMediaClient.Listener()
	{


			@Override
			public void onStatusUpdated() {
				Log.d(TAG, "onStatusUpdated: ");

				if (mPlayerUI != null) {
					mPlayerUI.setCasting(true);
					mPlayerUI.updateCastPlayPauseBtn();
				}

				if (mPlayerEventListeners != null) {
					if (isPlaying()) {
						for (PlayerEventListener listener : mPlayerEventListeners) {
							listener.OnPlay();
						}
					} else {
						for (PlayerEventListener listener : mPlayerEventListeners) {
							listener.OnPaused();
						}
					}
				}
			}

			@Override
			public void onMetadataUpdated() {

			}

			@Override
			public void onQueueStatusUpdated() {

			}

			@Override
			public void onPreloadStatusUpdated() {

			}

			@Override
			public void onSendingRemoteMediaRequest() {
				Log.d(TAG, "onSendingRemoteMediaRequest: ");
				if (mPlayerUI != null) {
					mPlayerUI.setCasting(true);
					// Reads mCastSession, which loadRemoteMedia has already checked for null
					// before adding this listener.
					mPlayerUI.setCastTitle("Casting to " + mCastSession.getCastDevice().getFriendlyName());
				}
			}

			@Override
			public void onAdBreakStatusUpdated() {

			}

	};
	/**
	 * Returns when there is no session or no remote client. When the receiver already plays this
	 * item, only the controls are updated; otherwise the item is loaded at position.
	 */
	private void loadRemoteMedia(long position, boolean autoPlay) {
		if (mCastSession == null) {
			return;
		}
		if (mPlayerUI != null) {
			mPlayerUI.setCasting(true);
		}
		final RemoteMediaClient remoteMediaClient = mCastSession.getRemoteMediaClient();
		if (remoteMediaClient == null) {
			return;
		}
		if (remoteMediaCallback != null) {
			remoteMediaClient.addListener(remoteMediaCallback);
		}
		remoteMediaClient.addProgressListener(new RemoteMediaClient.ProgressListener() {
			@Override
			public void onProgressUpdated(long progressMs, long durationMs) {
				curCastProg = progressMs;
			}
		}, 1000);

		if(!checkIfSameContentIsPlayed()) {
			remoteMediaClient.load(buildMediaInfo(), autoPlay, position);
		}else{
			if(mPlayerUI!=null)
			{
				mPlayerUI.setCasting(true);
				mPlayerUI.updateCastPlayPauseBtn();
			}
		}

		Log.d(TAG, "loadRemoteMedia: ");

	}


	/**
	 * Needs the item's cast data to be set; the content id is mediaPath, which
	 * checkIfSameContentIsPlayed later compares, and the content type is fixed to HLS.
	 */
	private MediaInfo buildMediaInfo() {
		MediaMetadata movieMetadata = new MediaMetadata(MediaMetadata.MEDIA_TYPE_MOVIE);
		movieMetadata.putString(MediaMetadata.KEY_SUBTITLE, mMediaItem.getInstaCastItem().castSubTitle);
		movieMetadata.putString(MediaMetadata.KEY_TITLE, mMediaItem.getInstaCastItem().castTitle);
		movieMetadata.addImage(new WebImage(Uri.parse(mMediaItem.getInstaCastItem().castImageURL1)));
		movieMetadata.addImage(new WebImage(Uri.parse(mMediaItem.getInstaCastItem().castImageURL2)));

		return new MediaInfo.Builder(
				mMediaItem.mediaPath)
				.setStreamType(MediaInfo.STREAM_TYPE_BUFFERED)
				.setContentType("video/m3u8")
				.setMetadata(movieMetadata)
				.build();
	}

	/**
	 * Needs mCastContext and the session listener to exist, so setCastContext builds the listener
	 * first; the location is then matched to any live session.
	 */
	private void registerCastSessionListener(){

		mCastContext.getSessionManager().addSessionManagerListener(
				mSessionManagerListener, CastSession.class);

		//Check for existing session
		if (mCastSession != null && mCastSession.isConnected()) {
			updatePlaybackLocation(PlaybackLocation.CAST_DEVICE);
		} else {
			updatePlaybackLocation(PlaybackLocation.LOCAL_DEVICE);
		}

	}

	/**
	 * Builds the session listener, takes the current session from the shared CastContext, then
	 * registers; any exception is printed and leaves local playback in place.
	 */
	public void setCastContext(CastContext sharedInstance) {


		mCastContext = sharedInstance;
		try {
			setupCastListener();
			mCastSession =CastContext.getSharedInstance(mContext).getSessionManager().getCurrentCastSession();
			registerCastSessionListener();
			Log.e("mCastSession","  :: "+mCastSession );
		}catch (Exception e){

			e.printStackTrace();
		}

	}

	/**
	 * Like the other visibility setters below, this acts only on an existing controller and is not
	 * stored, so it must be called after prepare.
	 */
	public void setFullscreenVisibility(boolean state)
	{
		if(mPlayerUI!=null)
		mPlayerUI.setIsFullscreenToogleVisible(state);
	}

	public void setQualityVisibility(boolean state)
	{
		if(mPlayerUI!=null)
		mPlayerUI.setIsQualityVisible(state);
	}

	public void setLanguageVisibility(boolean state)
	{
		if(mPlayerUI!=null)
		mPlayerUI.setIsLanguageVisible(state);
	}
	public void setCaptionVisibility(boolean state)
	{
		if(mPlayerUI!=null)
		mPlayerUI.setIsCaptionVisible(state);
	}

	public void setBufferVisibility(boolean state)
	{
		if(mPlayerUI!=null)
		mPlayerUI.setIsBufferVisible(state);
	}

	public void setErrorMsgVisibility(boolean state)
	{
		if(mPlayerUI!=null)
		mPlayerUI.setIsErrorTextVisible(state);
	}

	public void setSeekBarVisibility(boolean state)
	{
		if(mPlayerUI !=null)
			mPlayerUI.setSeekBarVisible(state);
	}

	public void setCurrentProgVisible(boolean state)
	{
		if(mPlayerUI !=null)
			mPlayerUI.setCurrentProgVisible(state);
	}

	public void setDurationTimeVisible(boolean state)
	{
		if(mPlayerUI !=null)
			mPlayerUI.setDurationTimeVisible(state);
	}

	public void setRewindVisible(boolean state)
	{
		if(mPlayerUI !=null)
			mPlayerUI.setRewindVisible(state);
	}

	public void setForwardTimeVisible(boolean state)
	{
		if(mPlayerUI !=null)
			mPlayerUI.setForwardTimeVisible(state);
	}
	 /**
	  * Returns the controller view, which is null before prepare or when the controller is
	  * disabled.
	  */
	 public View getInstaViewRef()
	 {
		 return mPlayerUI;
 	}


	public void setHDVisibility(boolean state)
	{
		if(mPlayerUI!=null)
			mPlayerUI.setIsHDVisible(state);
	}

   // Noisy	Reciever
   /***********************************************************************************  */
	private BroadcastReceiver mNoisyReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {

			if(mExoWrapper ==null) return;
			pause();
		}
	};
	/**
	 * Static, so setNoisyReceiver affects every instance's later register and unregister calls.
	 */
	private static boolean isNoisyRecriver = true;
	private void initNoisyReceiver()
	{
		if(isNoisyRecriver) {
			IntentFilter intentFilter = new IntentFilter(AudioManager.ACTION_AUDIO_BECOMING_NOISY);
			mContext.registerReceiver(mNoisyReceiver, intentFilter);
		}
	}

	private void deInitNoisyReceiver()
	{
		// Unregistering a receiver that was never registered throws; it is caught here.
		try{
			if(mNoisyReceiver!=null && isNoisyRecriver)
			mContext.unregisterReceiver(mNoisyReceiver);
			}catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	public void deRegisterNoisyReciever()
	{
		deInitNoisyReceiver();
	}

	public void setNoisyReceiver(boolean status){
		isNoisyRecriver =status;
	}

	/**
	 * Returns an empty string when no session is connected or the receiver has no content id.
	 */
	public String getCastingMedia() {
		String res = "";
		if (mCastSession != null && mCastSession.isConnected() && mCastSession.getRemoteMediaClient() != null && mCastSession.getRemoteMediaClient().getMediaInfo() != null) {
			if(!TextUtils.isEmpty( mCastSession.getRemoteMediaClient().getMediaInfo().getContentId())){
				return mCastSession.getRemoteMediaClient().getMediaInfo().getContentId();
			}

		}

		return res;
	}

	/**
	 * Lets the app set the position used by the next cast load in prepare or by the local resume
	 * after a disconnect.
	 */
	public void setCurCastProg(long curCastProg) {
		this.curCastProg = curCastProg;
	}

	public String getVersion() {
		return PLAYER_VERSION;
	}

	private static final String PLAYER_VERSION = "3.5.4.0";

	private SharedPreferences prefs;

	/**
	 * Once a network is back after a network-unavailable error, the replay button is clicked, the
	 * code reset and the receiver removed; with no controller it stays registered.
	 */
	public class NetworkChangeReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(final Context context, final Intent intent) {

			if ((isNetworkAvailable(context))) {
				if(CUR_ERROR_CODE == ERROR_NETWORK_UNAVAILABLE && mPlayerUI !=null){
					mPlayerUI.replayButton.performClick();
					CUR_ERROR_CODE = -1;
					unregisterNetworkReciever();
				}
			}

			Log.e("NetworkChangeReceiver", "onReceive: "+isNetworkAvailable(context) );
		}

		/**
		 * True only when there is an active network that reports connected.
		 */
		public boolean isNetworkAvailable(Context context){
			ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

			NetworkInfo networkInfo = null;
			if (manager != null) {
				networkInfo = manager.getActiveNetworkInfo();
			}
			return networkInfo != null && networkInfo.isConnected();
		}
	}



	/**
	 * Posts the license key, package name and auth token in the background and turns the reply
	 * into licenseState and stored session data.
	 */
	private class PostRequest extends AsyncTask<String,Void,String>
	{

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected String doInBackground(String... arg) {

			String data ="";
			BufferedReader br = null;
			try {

				URL req_url = new URL("http://ottapi.staging.example:18000/appdetails");

				ApplicationInfo ai = mContext.getPackageManager().getApplicationInfo(mContext.getPackageName(), PackageManager.GET_META_DATA);
				Bundle bundle = ai.metaData;
				String keyLicense = bundle.getString("INSTAPLAY_SDK_LICENSE_KEY");
				String keyToken = bundle.getString("INSTAPLAY_SDK_AUTH_TOKEN");
				String packName = mContext.getPackageName();

				JSONObject postDataParams = new JSONObject();
				postDataParams.put("license_key",keyLicense);
				postDataParams.put("package_name",packName);


				JSONObject params = new JSONObject();
				params.put("auth_token", keyToken);
				params.put("appdetails", postDataParams);

				HttpURLConnection conn = (HttpURLConnection) req_url.openConnection();

				// 15 s limits for both connecting and reading.
				conn.setReadTimeout(15000);
				conn.setConnectTimeout(15000);
				conn.setRequestMethod("POST");
				conn.setRequestProperty("Content-Type", "application/json");
				conn.setRequestProperty("accept", "application/json");
				conn.setDoInput(true);
				conn.setDoOutput(true);

				OutputStream os = conn.getOutputStream();
				BufferedWriter writer = new BufferedWriter(
						new OutputStreamWriter(os));
				writer.write(params.toString());
				writer.flush();
				writer.close();
				os.close();

				int responseCode=conn.getResponseCode();
				if (responseCode == HttpURLConnection.HTTP_OK) {

					br=new BufferedReader(new InputStreamReader(conn.getInputStream()));
					StringBuffer sb = new StringBuffer("");
					String line="";
					// The loop stops after the first line, so the reply JSON must sit on one line.
					while((line = br.readLine()) != null) {
						sb.append(line);
						break;
					}

					br.close();
					data = sb.toString();
					return data;


				}

				else if (responseCode==500)
				{
					licenseState = -1;
					return "";
				}
				else {

					licenseState = INVALID_RESPONSE;
					return "";
				}
			} catch (PackageManager.NameNotFoundException e) {
				// Log the Activity Not found error
				android.util.Log.e(TAG, "Failed to load meta-data, NameNotFound: " + e.getMessage());

				licenseState = LICENSE_NOT_FOUND;
				return "";
			} catch (NullPointerException e) {
				android.util.Log.e(TAG, "Failed to load meta-data, NullPointer: " + e.getMessage());
				licenseState = NULL_VALUE;
				return "";
			}catch (Exception e) {

				e.printStackTrace();
				return "";
			}

		}

		@Override
		protected void onPostExecute(String res) {

			if (res.trim().isEmpty()) {
				licenseState= INVALID_RESPONSE;
			} else {
				try {
					JSONObject obj = new JSONObject(res);
					boolean status = (boolean) obj.get("valid");
					isLicenseValid = status;
					if(status)
						licenseState = VALID_LICENSE;
					else
						licenseState = INVALID_LICENSE;

					prefs.edit().putBoolean("session", status).apply();

					SimpleDateFormat sdf = new SimpleDateFormat("dd:MM:yyyy");
					sdf.setTimeZone(TimeZone.getTimeZone("GMT"));
					String currentDate = "" + sdf.format(new Date());
					prefs.edit().putString("expiry", currentDate).apply();
					prefs.edit().putLong("frequency", 15).apply();

					Log.d(TAG + " License Validity ", ""+status);

				} catch (JSONException e) {
					// Something went wrong!
					prefs.edit().putBoolean("session", false).apply();
					e.printStackTrace();
				}
			}
		}

		/**
		 * Example: keys a and b with values "x y" and 1 give a=x+y&b=1; nested objects are encoded
		 * through their toString.
		 */
		String getPostDataString(JSONObject params) throws Exception {

			StringBuilder result = new StringBuilder();
			boolean first = true;

			Iterator<String> itr = params.keys();

			while(itr.hasNext()){

				String key= itr.next();
				Object value = params.get(key);

				if (first)
					first = false;
				else
					result.append("&");

				result.append(URLEncoder.encode(key, "UTF-8"));
				result.append("=");
				result.append(URLEncoder.encode(value.toString(), "UTF-8"));

			}

			Log.e(" ENCODED ","+++++++++++++ "+result.toString());
			Log.e(" PARAM PARAM ","+++++++++++++ "+params);

			return result.toString();
		}
	}
}

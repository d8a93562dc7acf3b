/*
 * Builds and drives the playback controls laid over a player view. A layout is inflated and its
 * buttons are wired to one click and seek-bar listener, while a second inner listener receives
 * player and track events from whichever player setPlayer attaches. Every refresh runs through
 * updateAll, which redraws the play or replay state, the cast button, the progress row and the
 * visibility flags. Two posted runnables share the view's message queue: one refreshes progress
 * once a second while playback runs, and one hides the local controls when the show timeout
 * passes. Track buttons open a single-choice dialog whose labels, track lists and chosen row sit
 * in fields shared with its OK handler.
 */
package com.lansarex.ott.instaplaysdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.ColorFilter;
import android.graphics.PorterDuff;
import android.os.Build;
import android.os.SystemClock;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.lansarex.ott.instaplaysdk.mediatracks.AudioTrack;
import com.lansarex.ott.instaplaysdk.mediatracks.CaptionTrack;
import com.lansarex.ott.instaplaysdk.mediatracks.VideoTrack;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Formatter;
import java.util.List;
import java.util.Locale;

class PlayerUI extends FrameLayout {
    /**
     * Marker stored in mHideAtMs whenever no automatic hide is pending; hide and hideAfterTimeout
     * assign it. The value is Long.MIN_VALUE + 1.
     */
    private static final long TIME_UNSET = -9223372036854775807L;

    /**
     * Hide delay installed by OnPlay. OnPaused, OnCompleted and OnError set the timeout to 0
     * instead, so the controls stay on screen in those states.
     */
    protected static final int DEFAULT_SHOW_TIMEOUT_MS = 5000;
    /**
     * Pixel height at or above which a video track counts as HD, both for colouring the HD switch
     * and for the track the HD switch picks.
     */
    private static final int HD = 720;

    Context mContext;
    InstaPlayView mInstaPlayer;
    private InstaSeekBar mSeekBar;
    private TextView mDuration;
    private TextView mCurrentTime;
    /**
     * Shared buffer behind mFormatter. stringForTime empties it before each format, because a
     * Formatter appends to its target rather than replacing it.
     */
    private StringBuilder mFormatBuilder;
    private Formatter mFormatter;

    /**
     * Position handed to replay. OnError sets it to the player's current position so replay
     * resumes where playback failed, while OnCompleted and setPlayer reset it to 0 so replay
     * starts from the beginning.
     */
    private long mReplayPosition;
    /**
     * Auto-hide delay in milliseconds. It starts at 0, so show schedules no hide until OnPlay or
     * setShowTimeoutMs sets a positive value.
     */
    private int mShowTimeoutMs;
    /**
     * Uptime clock value at which the pending hide is due, or TIME_UNSET when nothing is
     * scheduled.
     */
    private long mHideAtMs;
    /**
     * True between onStartTrackingTouch and onStopTrackingTouch. While it is set, updateProgress
     * leaves the current-time text and primary progress alone so the refresh does not pull the
     * thumb away from the user's finger.
     */
    private boolean mDragging;

    private UIListener mUIListener;
    InstaPlayViewListener mPlayerListener;
    InstaPlayView.PlayerUIListener mUIControlListener;
    TextView playerMessageTextView;
    RelativeLayout RemotePlay;
    RelativeLayout localPlay;
    TextView castTitle;
    InstaplayImageView rewindButton;
    InstaplayImageView playButton;
    InstaplayImageView replayButton;
    InstaplayImageView forwardButton;
    InstaplayImageView fullScreenButton;
    InstaplayImageView castPlay;
    InstaplayImageView changeVideoTrackButton;
    TextView changeAudioTrackButton;
    InstaplayImageView changeCaptionTrackButton;
    ProgressBar bufferingIcon;
    /**
     * Set and cleared by the attach and detach callbacks. The update methods return early and
     * hideAfterTimeout posts nothing while it is false.
     */
    private boolean isAttachedToWindow;

    TextView switchToHD;

    /**
     * Dialog opened by showTrackSelectionDialog. It is dismissed before a new one is built and
     * when the view detaches, so at most one is open.
     */
    private AlertDialog mTrackSelectionDialog;
    /**
     * These lists are filled when the dialog is built, and the OK handler indexes them by the
     * chosen row. Row i + 1 maps to list index i because row 0 is the Mute, Auto or OFF entry.
     */
    private List<VideoTrack> mVideoTracks;
    private List<AudioTrack> mAudioTracks;
    private List<CaptionTrack> mCaptionTracks;

    /**
     * The flags below are read by updateAll, updateProgress, updatePlayPauseButton and the track
     * callbacks. Their setters only store the value, so a change shows at the next refresh: a call
     * to show while the controls are hidden, a state change, or setPlayer.
     */
    private boolean IS_FULLSCREEN_TOOGLE_VISIBLE = true;                //Enable/Disable FullScreen toogle button icon.
    private boolean IS_QUALITY_VISIBLE = true;                          //Enable/Disable Quality button icon
    private boolean IS_LANGUAGE_VISIBLE = false;                         //Enable/Disable Audio button icon
    private boolean IS_CAPTION_VISIBLE = true;                         //Enable/Disable Caption button icon
    private boolean IS_BUFFER_VISIBLE = true;                          //Enable/Disable Buffer icon
    private boolean IS_ERROR_TEXT_VISIBLE = true;                      //Enable/Disable Error message
    private boolean IS_SEEKBAR_VISIBLE = true;                         //Enable/Disable Seek Bar
    private boolean IS_CUR_PROG_VISIBLE = true;                        //Enable/Disable Current Progress
    private boolean IS_DUR_TIME_VISIBLE = true;                        //Enable/Disable Duration time.
    private boolean IS_REWIND_VISIBLE = true;                           //Enable/Disable Rewind button icon.
    private boolean IS_FORWARD_VISIBLE = true;                              //Enable/Disable Forward button icon.

    /**
     * Defaults to false, so the first updateAll hides the HD switch even though initUI makes it
     * visible.
     */
    private boolean IS_HD_VISIBLE = false;

    private String TAG = "";
    /**
     * Seek-bar resolution. Progress runs from 0 to 100 as a percentage of the duration, and
     * progressBarValue and positionValue convert between this scale and milliseconds.
     */
    private final int PROGRESS_BAR_MAX = 100;

    public PlayerUI(Context context) {
        this(context, null);
        mContext = context;
    }

    public PlayerUI(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * setFullScreen, both button updaters and the track dialog cast mContext to Activity, so this
     * view must be created with an Activity context.
     */
    public PlayerUI(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        // The identity hash in hex tells log lines from several instances apart.
        TAG = "Insta-" + PlayerUI.class.getSimpleName() + "@" + Integer.toHexString(hashCode());
        initUI();
    }

    /**
     * Receives the UI callbacks (shown, hidden, play, pause, replay, seek, full screen) that this
     * view raises from clicks and visibility changes.
     */
    protected void setUIListener(InstaPlayView.PlayerUIListener mUIControlListener) {
        this.mUIControlListener = mUIControlListener;
    }

    /**
     * Both listener objects are created before the layout is inflated, so the click listeners can
     * be attached at once and setPlayer has a listener to register. Play, replay, rewind, forward,
     * full screen, buffering and the track and HD buttons are null-checked. The seek bar and cast
     * button are used directly and must exist in the layout.
     */
    private void initUI() {
        mUIListener = new UIListener();
        mPlayerListener = new InstaPlayViewListener();

        mFormatBuilder = new StringBuilder();
        // Uses the default locale, so stringForTime writes digits in the device's locale.
        mFormatter = new Formatter(mFormatBuilder, Locale.getDefault());

        // Inflating with this view as the root adds the layout's children directly into this
        // FrameLayout.
        LayoutInflater.from(mContext).inflate(R.layout.insta_player_ui, this);

        playButton = (InstaplayImageView) findViewById(R.id.playImageView);
        if (playButton != null) {
            playButton.setOnClickListener(mUIListener);
        }
        replayButton = (InstaplayImageView) findViewById(R.id.replayImageView);
        if (replayButton != null) {
            replayButton.setOnClickListener(mUIListener);
        }
        rewindButton = (InstaplayImageView) findViewById(R.id.rewindImageView);
        if (rewindButton != null) {
            rewindButton.setOnClickListener(mUIListener);
        }
        forwardButton = (InstaplayImageView) findViewById(R.id.forwardImageView);
        if (forwardButton != null) {
            forwardButton.setOnClickListener(mUIListener);
        }
        fullScreenButton = (InstaplayImageView) findViewById(R.id.fullScreenImageView);
        if (fullScreenButton != null) {
            fullScreenButton.setOnClickListener(mUIListener);
        }
        bufferingIcon = (ProgressBar) findViewById(R.id.bufferingIcon);
        if (bufferingIcon != null) {
            // The spinner starts hidden. Only updatePlayPauseButton shows it, for the buffering
            // state.
            bufferingIcon.setVisibility(INVISIBLE);
        }
        changeVideoTrackButton = (InstaplayImageView) findViewById(R.id.changeVideoTrackImageView);
        if (changeVideoTrackButton != null) {
            changeVideoTrackButton.setOnClickListener(mUIListener);
            // Track buttons start invisible. updateAll or the OnVideoTracks, OnAudioTracks and
            // OnCaptionTracks callbacks reveal them.
            changeVideoTrackButton.setVisibility(INVISIBLE);
        }
        changeAudioTrackButton = (TextView) findViewById(R.id.changeAudioTrackImageView);
        if (changeAudioTrackButton != null) {
            changeAudioTrackButton.setOnClickListener(mUIListener);
            changeAudioTrackButton.setVisibility(INVISIBLE);
        }
        changeCaptionTrackButton = (InstaplayImageView) findViewById(R.id.changeCaptionTrackImageView);
        if (changeCaptionTrackButton != null) {
            changeCaptionTrackButton.setOnClickListener(mUIListener);
            changeCaptionTrackButton.setVisibility(INVISIBLE);
        }
        switchToHD = (TextView) findViewById(R.id.switchToHd);
        if (switchToHD != null) {
            switchToHD.setOnClickListener(mUIListener);
            switchToHD.setVisibility(VISIBLE);
        }
        playerMessageTextView = (TextView)findViewById(R.id.playerMessageTextView);

        mDuration = (TextView) findViewById(R.id.time_duration);
        mCurrentTime = (TextView) findViewById(R.id.time_current);
        mSeekBar = (InstaSeekBar) findViewById(R.id.media_seekbar);
        mSeekBar.setOnSeekBarChangeListener(mUIListener);
        // Max is 100, so progress is a percentage of the duration.
        mSeekBar.setMax(PROGRESS_BAR_MAX);
        mSeekBar.setProgress(0);
        localPlay = (RelativeLayout)findViewById(R.id.playback_view);
        RemotePlay = (RelativeLayout)findViewById(R.id.cast_view);
        castTitle = (TextView)findViewById(R.id.cast_text);
        castPlay = (InstaplayImageView)findViewById(R.id.cast_play);
        castPlay.setOnClickListener(mUIListener);

    }

    /**
     * -1 means "leave colours unchanged". As an ARGB int, -1 is also opaque white, so white cannot
     * be applied through this method. Image buttons get a colour filter and text views get a text
     * colour. Rewind, forward, the HD switch and the cast button are not tinted here.
     */
    protected void setIconsColor( int color) {
        if (color == -1) return;
        ColorFilter filter = createColorFilter(color);

        if(playButton != null){
            playButton.setColorFilter(filter);
        }

        if(replayButton != null){
            replayButton.setColorFilter(filter);
        }

        if(fullScreenButton != null){
            fullScreenButton.setColorFilter(filter);
        }
        if (changeAudioTrackButton != null) {
            changeAudioTrackButton.setTextColor(color);
        }
        if(changeVideoTrackButton != null){
            changeVideoTrackButton.setColorFilter(filter);
        }

        if(changeCaptionTrackButton != null){
            changeCaptionTrackButton.setColorFilter(filter);
        }

        if(mCurrentTime != null){
            mCurrentTime.setTextColor(color);
        }

        if(mDuration != null){
            mDuration.setTextColor(color);
        }

    }

    /**
     * SRC_ATOP keeps each icon's alpha and paints the given colour over it, so a one-colour icon
     * takes that colour.
     */
    private ColorFilter createColorFilter(int color) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return new android.graphics.PorterDuffColorFilter(color, PorterDuff.Mode.SRC_ATOP);
        } else {
            return new android.graphics.PorterDuffColorFilter(color, PorterDuff.Mode.SRC_ATOP);
        }
    }

    /**
     * How video-quality rows are labelled (height, width or bitrate) and the height order they are
     * sorted in. setVideoQualityTextType sets both.
     */
    private int mVideoQualityTextType = InstaPlayView.VIDEO_QUALITY_TEXT_HEIGHT;
    private int mVideoQUalitySortOrder = InstaPlayView.SORT_ORDER_DESCENDING;

    protected void setVideoQualityTextType(int type, int sortOrder) {
        this.mVideoQualityTextType = type;
        this.mVideoQUalitySortOrder = sortOrder;
    }


    /**
     * The choice is shared between building the dialog and its OK handler. The default dialog type
     * is video quality.
     */
    private int mTrackChoice = 0;
    /**
     * Labels shown in the dialog. Row 0 is the Mute, Auto or OFF entry, except when there is
     * exactly one video track: then there is no Auto row and row 0 is that track.
     */
    private String[] selectedDialogTrackNames = null;
    /**
     * Set by the click handler before showTrackSelectionDialog runs, and read again by the OK
     * handler when it is clicked.
     */
    private int mCurrentTrackSelectionDialogType = InstaPlayView.TRACK_TYPE_VIDEO;

    private boolean isFullScreen = false;

    /**
     * Only swaps the button icon and records the flag; the window is not changed here. Drawable
     * names come from the button's tags and are resolved in the app package with getIdentifier. A
     * result of 0 means no such drawable, so the bundled enter or exit icon is used instead.
     */
    protected void setFullScreen(boolean isFullScreen) {
        this.isFullScreen = isFullScreen;
        if (this.fullScreenButton != null) {
            int exitFullScreenResId = 0;
            int enterFullScreenResId = 0;
            Activity context = (Activity) mContext;
            String exitFullScreen = fullScreenButton.getExitFullScreenTag();
            String enterFullScreen = fullScreenButton.getEnterFullScreenTag();

            exitFullScreenResId = context.getResources().getIdentifier(exitFullScreen, "drawable", context.getPackageName());
            if (exitFullScreenResId == 0)
                exitFullScreenResId = R.drawable.ic_exitfullscreen;

            enterFullScreenResId = context.getResources().getIdentifier(enterFullScreen, "drawable", context.getPackageName());
            if (enterFullScreenResId == 0)
                enterFullScreenResId = R.drawable.ic_enterfullscreen;

            this.fullScreenButton.setImageResource(this.isFullScreen ? exitFullScreenResId : enterFullScreenResId);

        }
    }

    /**
     * Passing the same player returns early so its listeners are not registered twice. The old
     * player's listeners are removed before the swap so it stops driving these controls. A null
     * player also drops any pending progress or hide callback, and a new player triggers an
     * immediate updateAll.
     */
    protected void setPlayer(InstaPlayView player) {
        if (this.mInstaPlayer == player)
            return;
        if (this.mInstaPlayer != null && this.mPlayerListener != null) {
            this.mInstaPlayer.removePlayerEventListener(mPlayerListener);
            this.mInstaPlayer.removeMediaTrackEventListener(mPlayerListener);
        }
        this.mInstaPlayer = player;
        if (this.mInstaPlayer == null) {
            removeCallbacks(updateProgressAction);
            removeCallbacks(hideAction);
        }
        mReplayPosition = 0;
        if (this.mInstaPlayer != null && this.mPlayerListener != null) {
            this.mInstaPlayer.addPlayerEventListener(mPlayerListener);
            this.mInstaPlayer.addMediaTrackEventListener(mPlayerListener);
            updateAll();
        }

    }

    private boolean isShowElapsedTime = true;

    /**
     * Any value other than SHOW_ELAPSED_TIME switches the current-time text to remaining time,
     * that is duration minus position.
     */
    public void setCurrentTimeFormat(int type) {
        if (type == InstaPlayView.SHOW_ELAPSED_TIME)
            this.isShowElapsedTime = true;
        else
            this.isShowElapsedTime = false;
    }

    /**
     * Does nothing without a player. Builds labels and the preselected row for the dialog type
     * chosen by the click handler, replaces any open dialog, and shows the new one with the
     * activity window kept in full screen. Nothing is applied to the player until OK is pressed.
     */
    private void showTrackSelectionDialog(String tag) {
        if (null != this.mInstaPlayer) {
            String dialogTitle = "";
            selectedDialogTrackNames = null;
            switch (mCurrentTrackSelectionDialogType) {
                case InstaPlayView.TRACK_TYPE_AUDIO:
                    mAudioTracks = this.mInstaPlayer.getAudioTracks();
                    // Row 0 is "Mute" and audio track i sits at row i + 1. The first letter of the
                    // language is upper-cased, so "english" becomes "English". If several tracks
                    // are active, the last one wins; if none is active, Mute is preselected.
                    selectedDialogTrackNames = new String[mAudioTracks.size() + 1];
                    selectedDialogTrackNames[0] = "Mute";
                    mTrackChoice = 0;
                    for (int i = 0; i < mAudioTracks.size(); i++) {
                        AudioTrack track = mAudioTracks.get(i);
                        if (track.language != null)
                            selectedDialogTrackNames[i + 1] = track.language.substring(0,1).toUpperCase() + track.language.substring(1);
                        else
                            selectedDialogTrackNames[i + 1] = "Unknown";
                        if (track.isActive) {
                            mTrackChoice = i + 1;
                        }
                    }
                    dialogTitle =  "Select Audio";
                    break;
                case InstaPlayView.TRACK_TYPE_VIDEO:
                    int activeTracks = 0;
                    mTrackChoice = 0;
                    // The returned list is sorted in place by height. Sort-order values other than
                    // ascending or descending leave it in the order returned.
                    mVideoTracks = this.mInstaPlayer.getVideoTracks();
                    switch (mVideoQUalitySortOrder) {
                        case InstaPlayView.SORT_ORDER_ASCENDING:
                            Collections.sort(mVideoTracks, new Comparator<VideoTrack>() {
                                @Override
                                public int compare(VideoTrack videoTrack, VideoTrack videoTrack2) {
                                    if (videoTrack.height < videoTrack2.height) {
                                        return -1;
                                    } else if (videoTrack.height > videoTrack2.height) {
                                        return 1;
                                    } else {
                                        return 0;
                                    }
                                }
                            });
                            break;
                        case InstaPlayView.SORT_ORDER_DESCENDING:
                            Collections.sort(mVideoTracks, new Comparator<VideoTrack>() {
                                @Override
                                public int compare(VideoTrack videoTrack, VideoTrack videoTrack2) {
                                    if (videoTrack.height < videoTrack2.height) {
                                        return 1;
                                    } else if (videoTrack.height > videoTrack2.height) {
                                        return -1;
                                    } else {
                                        return 0;
                                    }
                                }
                            });
                            break;
                    }
                    // With exactly one track there is no Auto row. The label is always height plus
                    // "p", whatever the text type, and the preselected row 0 is that track.
                    if(mVideoTracks.size() == 1)  {
                        selectedDialogTrackNames = new String[1];
                        selectedDialogTrackNames[0] = mVideoTracks.get(0).height + "p";
                    }else {
                        // Row 0 is "Auto". Bitrate labels use integer division, so 2500000 becomes
                        // "2500 kbps". A height or width of -1 falls back to the bitrate label,
                        // and width labels also end in "p", so 1280 becomes "1280p".
                        selectedDialogTrackNames = new String[mVideoTracks.size() + 1];
                        selectedDialogTrackNames[0] = "Auto";
                        for (int i = 0; i < mVideoTracks.size(); i++) {
                            VideoTrack track = mVideoTracks.get(i);
                            switch (this.mVideoQualityTextType) {
                                case InstaPlayView.VIDEO_QUALITY_TEXT_BITRATE:
                                    selectedDialogTrackNames[i + 1] = (track.bitrate / 1000) + " kbps";
                                    break;
                                case InstaPlayView.VIDEO_QUALITY_TEXT_HEIGHT:
                                    if (track.height != -1) {
                                        selectedDialogTrackNames[i + 1] = track.height + "p";
                                    } else {
                                        selectedDialogTrackNames[i + 1] = (track.bitrate / 1000) + " kbps";
                                    }
                                    break;
                                case InstaPlayView.VIDEO_QUALITY_TEXT_WIDTH:
                                    if (track.width != -1) {
                                        selectedDialogTrackNames[i + 1] = track.width + "p";
                                    } else {
                                        selectedDialogTrackNames[i + 1] = (track.bitrate / 1000) + " kbps";
                                    }
                                    break;
                            }

                            if (track.isActive) {
                                ++activeTracks;
                                mTrackChoice = i + 1;
                            }
                        }

                        // Exactly one active track preselects its row. Several active tracks, or
                        // none, leave Auto preselected.
                        if (activeTracks > 1) {
                            mTrackChoice = 0;
                        }
                    }

                    dialogTitle =  "Select Quality";

                    break;
                case InstaPlayView.TRACK_TYPE_TEXT:
                    mCaptionTracks = this.mInstaPlayer.getCaptionTracks();
                    // Row 0 is "OFF" and caption track i sits at row i + 1. Labels are the track
                    // id with its first letter upper-cased.
                    selectedDialogTrackNames = new String[mCaptionTracks.size() + 1];
                    selectedDialogTrackNames[0] = "OFF";
                    mTrackChoice = 0;
                    for (int i=0; i < mCaptionTracks.size(); i++) {
                        CaptionTrack track = mCaptionTracks.get(i);
                        selectedDialogTrackNames[i+1] = (track.id).substring(0,1).toUpperCase()
                                + (track.id).substring(1);
                        if (track.isActive)
                            mTrackChoice = i + 1;

                    }
                    dialogTitle = "Select Text";
                    break;
            }

            // Dismissing the old dialog fires its dismiss listener, which re-applies the
            // full-screen window flag.
            if (mTrackSelectionDialog != null) {
                mTrackSelectionDialog.dismiss();
                mTrackSelectionDialog = null;
            }
            final Activity activity = (Activity) mContext;
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);

            // The single-choice listener only records the tapped row in mTrackChoice. OK applies
            // it and Cancel just closes the dialog, leaving the player's track unchanged.
            builder.setTitle(dialogTitle)
                    .setSingleChoiceItems(selectedDialogTrackNames, mTrackChoice,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int choice) {
                                    mTrackChoice = choice;
                                }
                            })
                    .setPositiveButton(android.R.string.ok,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    Log( "||| Track selection OK Button clicked Track Choice " + mTrackChoice);
                                    switch (mCurrentTrackSelectionDialogType) {
                                        case InstaPlayView.TRACK_TYPE_AUDIO:
                                            // The Mute, Auto and OFF rows are recognised by
                                            // comparing label text. Any other row maps to list
                                            // index mTrackChoice - 1.
                                            if (selectedDialogTrackNames[mTrackChoice].equals("Mute")) {
                                                mInstaPlayer.setAudioTrack("Mute");
                                            } else {
                                                try {
                                                    AudioTrack audioTrack = mAudioTracks.get(mTrackChoice - 1);
                                                    Log("|||| Audio Track ID:" + audioTrack.trackID);
                                                    mInstaPlayer.setAudioTrack(audioTrack.trackID);
                                                } catch (Exception e) {
                                                    // Used when mTrackChoice - 1 is not a valid index,
                                                    // so the row number itself is taken as the list
                                                    // index.
                                                    AudioTrack audioTrack = mAudioTracks.get(mTrackChoice);
                                                    Log("|||| Audio Track ID:" + audioTrack.trackID);
                                                    mInstaPlayer.setAudioTrack(audioTrack.trackID);
                                                }
                                            }
                                            break;
                                        case InstaPlayView.TRACK_TYPE_VIDEO:

                                            if (selectedDialogTrackNames[mTrackChoice].equals("Auto")) {
                                                mInstaPlayer.setVideoTrack("Auto");
                                            } else {
                                                try {
                                                    // With a single video track there is no Auto row.
                                                    // Choosing row 0 makes get(-1) throw, and the catch
                                                    // below uses get(0), the only track.
                                                    VideoTrack videoTrack = mVideoTracks.get(mTrackChoice - 1);
                                                    Log("|||| Video Track ID:" + videoTrack.trackID);
                                                    // Recolours the HD switch for the chosen track
                                                    // before the player switches to it.
                                                    setHDstate(videoTrack);
                                                    mInstaPlayer.setVideoTrack(videoTrack.trackID);
                                                } catch (Exception e) {
                                                    VideoTrack videoTrack = mVideoTracks.get(mTrackChoice);
                                                    Log("|||| Video Track ID:" + videoTrack.trackID);
                                                    setHDstate(videoTrack);
                                                    mInstaPlayer.setVideoTrack(videoTrack.trackID);
                                                }
                                            }
                                            break;
                                        case InstaPlayView.TRACK_TYPE_TEXT:
                                            if (selectedDialogTrackNames[mTrackChoice].equals("OFF")) {
                                                mInstaPlayer.setCaptionTrack("OFF");
                                            } else {
                                                CaptionTrack captionTrack = mCaptionTracks.get(mTrackChoice - 1);
                                                Log("|||| Caption Track ID:" + captionTrack.trackID);
                                                mInstaPlayer.setCaptionTrack(captionTrack.trackID);
                                            }
                                            break;
                                    }
                                }
                            })
                    .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });

            mTrackSelectionDialog = builder.create();
            // Re-applies FLAG_FULLSCREEN to the activity window when the dialog closes by OK,
            // Cancel, back or a replacement dialog. The flag is also set just before show.
            mTrackSelectionDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                private void setFullScreenFlag(Activity currentActivity) {
                    currentActivity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
                }

                @Override
                public void onDismiss(DialogInterface dialog) {
                    setFullScreenFlag((Activity) mContext);
                }
            });
            ((Activity) mContext).getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            mTrackSelectionDialog.show();
        }
    }

    /**
     * Marks the HD switch as selected (white) for tracks of 720 rows or more and unselected
     * otherwise. For example, 1080 gives white and 480 gives the unselected colour.
     */
    private void setHDstate(VideoTrack videoTrack) {
        if(videoTrack.height >= HD) {
            switchToHD.setTextColor(ContextCompat.getColor(getContext(), R.color.colorWhite));
        }else{
            switchToHD.setTextColor(ContextCompat.getColor(getContext(), R.color.unselected_btn));
        }
    }

    public int getShowTimeoutMs() {
        return mShowTimeoutMs;
    }

    public void setShowTimeoutMs(int showTimeoutMs) {
        mShowTimeoutMs = showTimeoutMs;
    }

    /**
     * Visibility is judged by the local panel only. While casting, that panel is gone, so each
     * call picks the cast or local panel again, refreshes and notifies the listener. Every call
     * restarts the hide timer.
     */
    public void show() {
        if (!isVisible()) {
            if(mInstaPlayer!=null && mInstaPlayer.isCastConnected){
                setCasting(true);
            }else{
                setCasting(false);
            }
            updateAll();
            if(mUIControlListener != null)
                mUIControlListener.OnUIShown();
        }
        // Call hideAfterTimeout even if already visible to reset the timeout.
        hideAfterTimeout();
    }

    /**
     * Makes this view itself visible, not the local panel, then refreshes. When the local panel is
     * already visible, it does nothing.
     */
    public void showCast(){
        if (!isVisible()) {
            setVisibility(View.VISIBLE);
            updateAll();
        }
    }

    /**
     * Hides only the local panel; this view and the cast panel keep their visibility. It also
     * stops the progress loop and any pending hide, and notifies the listener.
     */
    public void hide() {
        if (isVisible()) {
            localPlay.setVisibility(View.GONE);
            if(mUIControlListener != null)
                mUIControlListener.OnUIHidden();
            removeCallbacks(updateProgressAction);
            removeCallbacks(hideAction);
            mHideAtMs = TIME_UNSET;
        }
    }

    /**
     * A timeout of 0 or less clears the deadline and keeps the controls up. While detached, the
     * deadline is recorded but nothing is posted.
     */
    private void hideAfterTimeout() {
        removeCallbacks(hideAction);
        if (mShowTimeoutMs > 0) {
            mHideAtMs = SystemClock.uptimeMillis() + mShowTimeoutMs;
            if (isAttachedToWindow) {
                postDelayed(hideAction, mShowTimeoutMs);
            }
        } else {
            mHideAtMs = TIME_UNSET;
        }
    }

    @Override
    protected void onAttachedToWindow() {
        // Only records attachment. No refresh or hide is posted here.
        super.onAttachedToWindow();
        Log("|||onAttachedToWindow");
        isAttachedToWindow = true;

    }

    @Override
    protected void onDetachedFromWindow() {
        // Drops pending callbacks so neither runnable runs on a detached view, and closes the
        // dialog so it does not outlive the view.
        super.onDetachedFromWindow();
        Log("|||onDetachedToWindow");
        isAttachedToWindow = false;
        removeCallbacks(updateProgressAction);
        removeCallbacks(hideAction);
        if (mTrackSelectionDialog != null) {
            mTrackSelectionDialog.dismiss();
        }
    }

    protected boolean isVisible() {
        // Reads the local panel, not this view's own visibility, so this returns false while the
        // cast panel is showing.
        return (localPlay.getVisibility() == VISIBLE);
    }

    /**
     * The play-state and progress updates return early when the controls are hidden or detached,
     * but the flag-driven visibilities below are always applied, even to a hidden panel. Track
     * buttons are shown by flag here regardless of how many tracks exist.
     */
    private void updateAll() {
        updatePlayPauseButton();
        updateCastPlayPauseBtn();
        updateProgress();
        fullScreenButton.setVisibility(IS_FULLSCREEN_TOOGLE_VISIBLE ? VISIBLE : INVISIBLE);
        changeVideoTrackButton.setVisibility(IS_QUALITY_VISIBLE ? VISIBLE : INVISIBLE);
        changeAudioTrackButton.setVisibility(IS_LANGUAGE_VISIBLE ? VISIBLE : INVISIBLE);
        changeCaptionTrackButton.setVisibility(IS_CAPTION_VISIBLE ? VISIBLE : INVISIBLE);
        switchToHD.setVisibility(IS_HD_VISIBLE ? VISIBLE : INVISIBLE);
        rewindButton.setVisibility(IS_REWIND_VISIBLE ? VISIBLE : INVISIBLE);
        forwardButton.setVisibility(IS_FORWARD_VISIBLE ? VISIBLE : INVISIBLE);

    }

    protected void updateCastPlayPauseBtn(){
        // Needs attachment but not local visibility, so the cast button stays current while
        // casting.
        if (!isAttachedToWindow)
            return;

        boolean isPlaying = false;
        if (mInstaPlayer != null) {
            isPlaying = mInstaPlayer.isPlaying();
        }

        String text =  isPlaying ? "Pause" : "Play";
        // The click handler compares this description with "Play" and "Pause" to pick OnUIPlay or
        // OnUIPause, so the two strings must stay in step.
        castPlay.setContentDescription(text);
        int playResId = 0;
        int pauseResId = 0;
        Activity context = (Activity) mContext;
        String playDrawable = castPlay.getCastPlayTag();
        String pauseDrawable = castPlay.getCastPauseTag();

        // Drawable names come from the button's tags; null tags pass through getTagString. A
        // lookup result of 0 falls back to the bundled play or pause icon.
        playResId = context.getResources().getIdentifier(getTagString(playDrawable), "drawable", context.getPackageName());
        if (playResId == 0)
            playResId = R.drawable.ic_play;

        pauseResId = context.getResources().getIdentifier(getTagString(pauseDrawable), "drawable", context.getPackageName());
        if (pauseResId == 0)
            pauseResId = R.drawable.ic_pause;

        castPlay.setImageResource(isPlaying ? pauseResId : playResId);
    }

    private void updatePlayPauseButton() {
        // Skips all work unless the local panel is visible and attached.
        if (!(isVisible() && isAttachedToWindow))
            return;

        boolean isPlaying = false;
        if (mInstaPlayer != null) {
            isPlaying = mInstaPlayer.isPlaying();
        }

        // The description names the action the button offers, and the click handler reads it back.
        String text =  isPlaying ? "Pause" : "Play";
        playButton.setContentDescription(text);
        int playResId = 0;
        int pauseResId = 0;
        Activity context = (Activity) mContext;
        String playTag = playButton.getPlayTag();
        String pauseTag = playButton.getPauseTag();

        playResId = context.getResources().getIdentifier(getTagString(playTag), "drawable", context.getPackageName());
        if (playResId == 0)
            playResId = R.drawable.ic_play;

        pauseResId = context.getResources().getIdentifier(getTagString(pauseTag), "drawable", context.getPackageName());
        if (pauseResId == 0)
            pauseResId = R.drawable.ic_pause;

        playButton.setImageResource(isPlaying ? pauseResId : playResId);

        // With no player the state is treated as idle. Buffering shows the spinner, error and ended
        // show replay, and idle or any other state shows play.
        int playerState = (mInstaPlayer != null) ? mInstaPlayer.getPlayerState() : InstaPlayView.PLAYBACK_STATE_IDLE;
        Log("|||| Player State " + playerState);
        switch (playerState) {
            case InstaPlayView.PLAYBACK_STATE_BUFFERING:
                playButton.setVisibility(INVISIBLE);
                bufferingIcon.setVisibility(IS_BUFFER_VISIBLE ? VISIBLE : INVISIBLE);
                replayButton.setVisibility(INVISIBLE);
                break;
            case InstaPlayView.PLAYBACK_STATE_ERROR:
                playButton.setVisibility(INVISIBLE);
                bufferingIcon.setVisibility(INVISIBLE);
                replayButton.setVisibility(VISIBLE);
                break;
            case InstaPlayView.PLAYBACK_STATE_IDLE:
                playButton.setVisibility(VISIBLE);
                bufferingIcon.setVisibility(INVISIBLE);
                replayButton.setVisibility(INVISIBLE);
                break;
            case InstaPlayView.PLAYBACK_STATE_ENDED:
                playButton.setVisibility(INVISIBLE);
                bufferingIcon.setVisibility(INVISIBLE);
                replayButton.setVisibility(VISIBLE);
                break;
            default:
                playButton.setVisibility(VISIBLE);
                bufferingIcon.setVisibility(INVISIBLE);
                replayButton.setVisibility(INVISIBLE);
                break;
        }

        // The message text is cleared in every state except error. A message set by OnError
        // therefore survives only while the state stays error.
        if (playerState != InstaPlayView.PLAYBACK_STATE_ERROR) {
            if(playerMessageTextView != null) {
                playerMessageTextView.setVisibility(INVISIBLE);
                playerMessageTextView.setText("");
            }
        }

    }

    /**
     * Skips all work unless the local panel is visible and attached. For example, with a duration
     * of 200000 ms, a position of 50000 ms and 120000 ms buffered, the bar shows 25 with secondary
     * progress 60. The current time reads "00:50", or "02:30" when remaining time is selected.
     */
    private void updateProgress() {
        if (!(isVisible() && isAttachedToWindow))
            return;

        if (!IS_SEEKBAR_VISIBLE) {
            mSeekBar.setVisibility(INVISIBLE);
        } else
            mSeekBar.setVisibility(VISIBLE);

        if (!IS_DUR_TIME_VISIBLE) {
            mDuration.setVisibility(INVISIBLE);
        } else
            mDuration.setVisibility(VISIBLE);

        if (!IS_CUR_PROG_VISIBLE) {
            mCurrentTime.setVisibility(INVISIBLE);
        } else {
            mCurrentTime.setVisibility(VISIBLE);
        }

        long duration =  (mInstaPlayer == null) ? 0 : mInstaPlayer.getDuration();
        long position =  (mInstaPlayer == null) ? 0 : mInstaPlayer.getCurrentPosition();

        mDuration.setText(stringForTime(duration));
        if (!mDragging) {
            if (isShowElapsedTime)
                mCurrentTime.setText(stringForTime(position));
            else
                mCurrentTime.setText(stringForTime(duration - position));
            mSeekBar.setProgress(progressBarValue(position));
        }

        long bufferedPosition =  (mInstaPlayer == null) ? 0 : mInstaPlayer.getBufferedPosition();

        mSeekBar.setSecondaryProgress(progressBarValue(bufferedPosition));
        // Removing before any repost leaves at most one pending progress refresh.
        removeCallbacks(updateProgressAction);
        int playerState = (mInstaPlayer == null) ? InstaPlayView.PLAYBACK_STATE_IDLE : mInstaPlayer.getPlayerState();

        // Progress refreshes every 1000 ms unless the state is idle, ended, ready or paused. In
        // those states it continues only if the player still reports playing.
        if ((playerState != InstaPlayView.PLAYBACK_STATE_IDLE) && (playerState != InstaPlayView.PLAYBACK_STATE_ENDED)
                && (playerState != InstaPlayView.PLAYBACK_STATE_READY) && (playerState != InstaPlayView.PLAYBACK_STATE_PAUSED)) {
            postDelayed(updateProgressAction, 1000);
        } else if (mInstaPlayer != null && mInstaPlayer.isPlaying()) {
            postDelayed(updateProgressAction, 1000);
        }
    }

    /**
     * Rounds to the nearest second and clamps negatives to zero. For example, 59500 ms becomes 60
     * s and "01:00", 3725000 ms becomes "1:02:05", and -5 ms becomes "00:00". Hours appear only
     * when non-zero, with no upper limit.
     */
    private String stringForTime(long timeMs) {
        if (timeMs < 0)
            timeMs = 0;
        long totalSeconds = (timeMs + 500) / 1000;
        long seconds = totalSeconds % 60;
        long minutes = (totalSeconds / 60) % 60;
        long hours = totalSeconds / 3600;
        // Formatter appends to this builder, so it is emptied first, and the returned string is
        // the builder's new content.
        mFormatBuilder.setLength(0);
        return hours > 0 ? mFormatter.format("%d:%02d:%02d", hours, minutes, seconds)
                .toString() : mFormatter.format("%02d:%02d", minutes, seconds).toString();
    }

    /**
     * Multiplying before dividing keeps precision: 50000 * 100 / 200000 = 25. A zero duration
     * gives 0, which avoids dividing by zero.
     */
    private int progressBarValue(long position) {
        long duration = (mInstaPlayer == null) ? 0 : mInstaPlayer.getDuration();
        return (duration == 0) ? 0
                : (int) ((position * PROGRESS_BAR_MAX) / duration);
    }

    /**
     * The inverse of progressBarValue. Progress 25 on a 200000 ms duration gives 50000 ms, so
     * seeks land on steps of 1% of the duration (2000 ms here).
     */
    private long positionValue(int progress) {
        long duration = (mInstaPlayer == null) ? 0 : mInstaPlayer.getDuration();
        return (duration == 0) ? 0 : ((duration * progress) / PROGRESS_BAR_MAX);
    }

    /**
     * One listener serves every control and dispatches by comparing the clicked view's identity.
     */
    private class UIListener implements OnClickListener, SeekBar.OnSeekBarChangeListener {
        @Override
        public void onClick(View v) {
            if (playButton == v) {
                if(mUIControlListener != null){
                    // The listener is told play or pause from the description set at the last
                    // refresh, before togglePlay changes the state.
                    if(playButton.getContentDescription().toString().equals("Play"))
                    {mUIControlListener.OnUIPlay();}else if(playButton.getContentDescription().toString().equals("Pause")) {mUIControlListener.OnUIPause();}                }
                if (mInstaPlayer != null) {
                    mInstaPlayer.togglePlay();
                }
            } else if (replayButton == v) {
                if (mInstaPlayer != null) {
                    mInstaPlayer.replay(mReplayPosition);
                }
                if(mUIControlListener != null)
                    mUIControlListener.OnUIReplay();
            } else if (fullScreenButton == v) {
                if(mUIControlListener != null)
                    mUIControlListener.OnUIFullScreen();
            } else if (changeVideoTrackButton == v || changeAudioTrackButton == v || changeCaptionTrackButton == v) {
                // The tag comes from the layout. An unrecognised tag keeps the previous dialog
                // type, which starts as video.
                String tag = v.getTag().toString();
                if (tag.equals("videoTracks")) {
                    mCurrentTrackSelectionDialogType = InstaPlayView.TRACK_TYPE_VIDEO;
                } else if (tag.equals("audioTracks")) {
                    mCurrentTrackSelectionDialogType = InstaPlayView.TRACK_TYPE_AUDIO;
                } else if (tag.equals("captionTracks")) {
                    mCurrentTrackSelectionDialogType = InstaPlayView.TRACK_TYPE_TEXT;
                }
                showTrackSelectionDialog(tag);
            }else if (castPlay == v) {
                if(mUIControlListener != null){
                    // The cast icon is redrawn before togglePlay, so it shows the state before the
                    // toggle. The player's next OnStateChanged runs updateAll and redraws it.
                    if(castPlay.getContentDescription().toString().equals("Play")) {
                    mUIControlListener.OnUIPlay();}else if(castPlay.getContentDescription().toString().equals("Pause")) {mUIControlListener.OnUIPause();}                }
                    if (mInstaPlayer != null) {
                        updateCastPlayPauseBtn();
                    mInstaPlayer.togglePlay();
                }
            }else if(rewindButton == v) {
                if(mInstaPlayer != null)
                    mInstaPlayer.rewind();
            }else if(forwardButton == v) {
                if(mInstaPlayer != null)
                    mInstaPlayer.forward();
            }else if(switchToHD == v) {
                // Picks the first track at 720 rows or more in the list's order. If no such track
                // exists, nothing changes.
                if (mInstaPlayer != null) {
                    mVideoTracks = mInstaPlayer.getVideoTracks();
                    for (VideoTrack vTrack : mVideoTracks) {
                        if (vTrack.height >= HD) {
                            mInstaPlayer.setVideoTrack(vTrack.trackID);
                            setHDstate(vTrack);
                            break;
                        }
                    }
                }
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            mDragging = true;
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            // Dragging is cleared first so the next refresh resumes moving the thumb. The seek
            // target is the chosen percentage of the current duration.
            mDragging = false;
            Log("Seek to " + positionValue(seekBar.getProgress()));
            if (mInstaPlayer != null) {
                mInstaPlayer.seekTo(positionValue(seekBar.getProgress()));
            }
            if(mUIControlListener != null)
                mUIControlListener.OnUISeek();
        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // Do nothing.
        }
    }

    /**
     * setPlayer registers this one object for both player events and media-track events.
     */
    private class InstaPlayViewListener implements InstaPlayView.PlayerEventListener, InstaPlayView.MediaTrackEventListener {

        @Override
        public void OnStateChanged(int state) {

            Log("|||| UI Player State " + state);
            updateAll();
        }

        @Override
        public void OnPlay() {
            // Restores the default timeout and schedules the hide without calling show, so the
            // controls hide five seconds after playback starts if they are up.
            mShowTimeoutMs = DEFAULT_SHOW_TIMEOUT_MS;
            hideAfterTimeout();

        }

        @Override
        public void OnPositionChanged(long fromTime, long toTime) {

        }

        @Override
        public void OnPaused() {
            // A zero timeout makes show's hideAfterTimeout cancel any pending hide, so the paused
            // controls stay up until playback resumes.
            mShowTimeoutMs = 0;
            show();
        }

        @Override
        public void OnCompleted() {
            // Reset so the replay button restarts from the beginning.
            mReplayPosition = 0;
            mShowTimeoutMs = 0;
            show();
        }

        @Override
        public void OnTimeInfo(long duration) {

        }

        @Override
        public void OnReady() {

        }

        @Override
        public void OnBuffering() {
            // Shows the controls with the current timeout, so during playback they hide again
            // after it.
            show();
        }

        @Override
        public void OnAudioTracks(List<AudioTrack> list) {
            Log( "|||| OnAudioTracks");

            // Reveals the button only when tracks exist and the flag allows it. These callbacks
            // never hide a button; updateAll sets the visibility from the flags.
            if ((list != null) && (list.size() > 0) && IS_LANGUAGE_VISIBLE) {
                changeAudioTrackButton.setVisibility(VISIBLE);
            }

        }

        @Override
        public void OnCaptionTracks(List<CaptionTrack> list) {
            Log( "|||| OnCaptionTracks");

            if ((list != null) && (list.size() > 0) && IS_CAPTION_VISIBLE) {
                changeCaptionTrackButton.setVisibility(VISIBLE);
            }

        }

        @Override
        public void OnVideoTracks(List<VideoTrack> list) {
            Log( "|||| OnVideoTracks");
            if ((list != null) && (list.size() > 0) && IS_QUALITY_VISIBLE) {
                changeVideoTrackButton.setVisibility(VISIBLE);
            }

        }

        @Override
        public void OnCastConnected() {

        }

        @Override
        public void OnCastDisconnected() {

        }

        @Override
        public void OnError(int errNo, String errMsg) {
            // Errors with no player attached are ignored.
            if (mInstaPlayer != null) {
                // Saved so the replay button resumes at the failure point.
                mReplayPosition = mInstaPlayer.getCurrentPosition();
                // updateAll runs before the message is written, so the message clearing in
                // updatePlayPauseButton, which applies only outside the error state, cannot erase
                // this text.
                updateAll();
                mShowTimeoutMs = 0;
                show();
                if(playerMessageTextView != null) {
                    playerMessageTextView.setVisibility(IS_ERROR_TEXT_VISIBLE ? VISIBLE : INVISIBLE);
                    playerMessageTextView.setText(errMsg);
                }
            }
        }

        @Override
        public void OnVideoTrackChanged(VideoTrack videoTrack) {

        }

        @Override
        public void OnAudioTrackChanged(AudioTrack audioTrack) {

        }

        @Override
        public void OnCaptionTrackChanged(CaptionTrack captionTrack) {

        }
    }

    /**
     * Self-rescheduling refresh: updateProgress reposts it every 1000 ms while playback runs.
     */
    private final Runnable updateProgressAction = new Runnable() {
        @Override
        public void run() {
            updateProgress();
        }
    };

    /**
     * Posted by hideAfterTimeout and removed by hide, setPlayer with null, and detach.
     */
    private final Runnable hideAction =
            new Runnable() {
                @Override
                public void run() {
                    hide();
                }
            };

    private void Log(String tLine) {
        Log.d(TAG, tLine);
    }

    /**
     * Shows exactly one of the two panels. Hiding the local panel while casting makes isVisible
     * false, so later show calls still refresh.
     */
    protected void setCasting(Boolean isCasting){
        Log.d(TAG, "isCasting: "+isCasting);
        if(isCasting){
            RemotePlay.setVisibility(VISIBLE);
            localPlay.setVisibility(GONE);

        }else {

            RemotePlay.setVisibility(GONE);
            localPlay.setVisibility(VISIBLE);
            Log.d(TAG, "isCasting: >>>>>"+localPlay);

        }

    }

    protected void setCastTitle(String title){
        // An empty title keeps the previous text.
        if(castTitle != null && !title.isEmpty())
            castTitle.setText(title);
    }

    /**
     * Stores the flag only; updateAll applies it on the next refresh.
     */
    public void setIsFullscreenToogleVisible(boolean visible) {
        IS_FULLSCREEN_TOOGLE_VISIBLE = visible;
    }

    public void setIsQualityVisible(boolean visible) {
        IS_QUALITY_VISIBLE = visible;
    }

    public void setIsLanguageVisible(boolean visible) {
        IS_LANGUAGE_VISIBLE = visible;
    }

    public void setIsCaptionVisible(boolean visible) {
        IS_CAPTION_VISIBLE = visible;
    }

    public void setIsBufferVisible(boolean visible) {
        IS_BUFFER_VISIBLE = visible;
    }

    public void setIsErrorTextVisible(boolean visible) {
        IS_ERROR_TEXT_VISIBLE = visible;
    }

    public void setSeekBarVisible(boolean visible) {
        IS_SEEKBAR_VISIBLE = visible;
    }

    public void setCurrentProgVisible(boolean visible) {
        IS_CUR_PROG_VISIBLE = visible;
    }

    public void setDurationTimeVisible(boolean visible) {
        IS_DUR_TIME_VISIBLE = visible;
    }

    /**
     * A null or empty list is ignored and leaves any earlier markers in place.
     */
    public void setSeekBarMarkers(ArrayList<Integer> localMarkers) {
        if ((localMarkers != null) && (localMarkers.size() > 0) &&(mSeekBar != null)) {
            mSeekBar.setDots(localMarkers);
        }
    }

    /**
     * Call this once the player reports a duration. A duration of 0 or less leaves the seek bar's
     * maximum unchanged.
     */
    public void setSeekBarMaxDuration() {
        long duration = (mInstaPlayer == null) ? 0 : mInstaPlayer.getDuration();
        if (duration > 0)
            mSeekBar.setMaxDuration(duration);
    }

    public void setRewindVisible(boolean visible) {
        IS_REWIND_VISIBLE = visible;
    }

    public void setForwardTimeVisible(boolean visible) {
        IS_FORWARD_VISIBLE = visible;
    }

    public void setIsHDVisible(boolean hdVisible) {
        IS_HD_VISIBLE = hdVisible;
    }

    public boolean isIS_FULLSCREEN_TOOGLE_VISIBLE() {
        return IS_FULLSCREEN_TOOGLE_VISIBLE;
    }

    public boolean isIS_QUALITY_VISIBLE() {
        return IS_QUALITY_VISIBLE;
    }

    public boolean isIS_LANGUAGE_VISIBLE() {
        return IS_LANGUAGE_VISIBLE;
    }

    public boolean isIS_CAPTION_VISIBLE() {
        return IS_CAPTION_VISIBLE;
    }

    public boolean isIS_BUFFER_VISIBLE() {
        return IS_BUFFER_VISIBLE;
    }

    public boolean isIS_ERROR_TEXT_VISIBLE() {
        return IS_ERROR_TEXT_VISIBLE;
    }

    public boolean isIS_SEEKBAR_VISIBLE() {
        return IS_SEEKBAR_VISIBLE;
    }

    public boolean isIS_CUR_PROG_VISIBLE() {
        return IS_CUR_PROG_VISIBLE;
    }

    public boolean isIS_DUR_TIME_VISIBLE() {
        return IS_DUR_TIME_VISIBLE;
    }

    public boolean isIS_REWIND_VISIBLE() {
        return IS_REWIND_VISIBLE;
    }

    public boolean isIS_FORWARD_VISIBLE() {
        return IS_FORWARD_VISIBLE;
    }

    public boolean isIS_HD_VISIBLE() {
        return IS_HD_VISIBLE;
    }

    /**
     * Maps a null tag to an empty name for the drawable lookups in the two button updaters.
     */
    private String getTagString(String tag) {
        return (tag == null) ? "" : tag;
    }
}

/*
 * Image view that carries six string tags for its control roles: entering and exiting full screen,
 * play, pause, and the cast versions of play and pause. The tags can be declared as XML
 * attributes, which the inflating constructors read once through init, or set in code through the
 * setters. The getters return whatever value was last stored, and nothing in the view uses the
 * tags itself.
 */
package com.lansarex.ott.instaplaysdk;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

class InstaplayImageView extends AppCompatImageView {

    /**
     * Each tag stays null unless its XML attribute is present or its setter is called.
     */
    public String enterFullScreenTag;
    public String exitFullScreenTag;
    public String playTag;
    public String pauseTag;
    public String castPlayTag;
    public String castPauseTag;

    public InstaplayImageView(Context context) {
        super(context);
        init(null);
    }

    public InstaplayImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public InstaplayImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(attrs);
    }

    private void init(AttributeSet attrs) {
        // The one-argument constructor passes null, so a view created in code starts with every
        // tag unset.
        if (attrs != null) {
            TypedArray array = getContext().obtainStyledAttributes(attrs, R.styleable.InstaplayImageView);
            String enterFullScreenTag = array.getString(R.styleable.InstaplayImageView_enterFullScreenTag);
            // Only attributes that are present overwrite a field; a missing attribute leaves the
            // field as it is instead of writing null.
            if (enterFullScreenTag != null) setEnterFullScreenTag(enterFullScreenTag);
            String exitFullScreenTag = array.getString(R.styleable.InstaplayImageView_exitFullScreenTag);
            if (exitFullScreenTag != null) setExitFullScreenTag(exitFullScreenTag);
            String playTag = array.getString(R.styleable.InstaplayImageView_playTag);
            if (playTag != null) setPlayTag(playTag);
            String pauseTag = array.getString(R.styleable.InstaplayImageView_pauseTag);
            if (pauseTag != null) setPauseTag(pauseTag);
            String castPlayTag = array.getString(R.styleable.InstaplayImageView_castPlayTag);
            if (castPlayTag != null) setCastPlayTag(castPlayTag);
            String castPauseTag = array.getString(R.styleable.InstaplayImageView_castPauseTag);
            if (castPauseTag != null) setCastPauseTag(castPauseTag);
            // The TypedArray goes back to the pool only after all six reads, because reading from
            // it after recycle is not allowed.
            array.recycle();
        }
    }

    public String getEnterFullScreenTag() {
        return enterFullScreenTag;
    }

    public void setEnterFullScreenTag(String enterFullScreenTag) {
        this.enterFullScreenTag = enterFullScreenTag;
    }

    public String getExitFullScreenTag() {
        return exitFullScreenTag;
    }

    public void setExitFullScreenTag(String exitFullScreenTag) {
        this.exitFullScreenTag = exitFullScreenTag;
    }

    public String getPlayTag() {
        return playTag;
    }

    public void setPlayTag(String playTag) {
        this.playTag = playTag;
    }

    public String getPauseTag() {
        return pauseTag;
    }

    public void setPauseTag(String pauseTag) {
        this.pauseTag = pauseTag;
    }

    public String getCastPlayTag() {
        return castPlayTag;
    }

    public void setCastPlayTag(String castPlayTag) {
        this.castPlayTag = castPlayTag;
    }

    public String getCastPauseTag() {
        return castPauseTag;
    }

    public void setCastPauseTag(String castPauseTag) {
        this.castPauseTag = castPauseTag;
    }
}

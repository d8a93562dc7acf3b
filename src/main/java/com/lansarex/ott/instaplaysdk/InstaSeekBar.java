/*
 * Seek bar that paints yellow ad-marker rectangles over the normal track. The caller gives the
 * content duration in milliseconds through setMaxDuration and the marker times in seconds through
 * setDots. onDraw places each marker at a pixel offset proportional to its share of the duration.
 * No markers are drawn until a positive duration is set.
 */
package com.lansarex.ott.instaplaysdk;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v7.widget.AppCompatSeekBar;
import android.util.AttributeSet;

import java.util.ArrayList;

public class InstaSeekBar extends AppCompatSeekBar {
    /**
     * Content length in milliseconds. Zero or a negative value suppresses markers, and setting it
     * does not redraw the view by itself; only setDots calls invalidate.
     */
    private long mDuration;
    private ArrayList<Integer> mDotsPositions = null;
    private Paint paint;

    public InstaSeekBar(Context context) {
        super(context);
        init(null);
    }

    public InstaSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public InstaSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(attrs);
    }

    private void init(AttributeSet attrs) {
        getContext().obtainStyledAttributes(attrs, R.styleable.InstaSeekBar, 0, 0).recycle();
        paint = new Paint();
        paint.setColor(Color.YELLOW);
    }

    public void setDots(ArrayList<Integer> adsInfos) {
        mDotsPositions = adsInfos;
        invalidate();
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int mProgressWidth = getProgressDrawable().getBounds().width();
        // Inset of the track inside the view, taken as equal on both sides. It is added to every
        // marker x so markers line up with the drawn track.
        int dx = (getWidth() - mProgressWidth) / 2;
        if (mDuration > 0) {
            float progressWidth = mProgressWidth;
            // Seconds, e.g. 90000 ms gives 90. A marker at 45 s on a 600 px track then lands at
            // 300 px.
            float duration = mDuration / 1000f;


            if (mDotsPositions != null && mDotsPositions.size() != 0) {
                for (Integer dotMarkerTime : mDotsPositions) {
                    float positionOnScreen = progressWidth * (dotMarkerTime / duration);
                    // Half-width in pixels, so each marker is 10 px wide and centred on its time.
                    // Its height matches the progress drawable's minimum height.
                    float markerSize = 5;
                    int halfProgressHeight = getProgressDrawable().getMinimumHeight() / 2;

                    canvas.drawRect(
                            dx + positionOnScreen - markerSize,
                            getHeight() / 2 - halfProgressHeight,
                            dx + positionOnScreen + markerSize,
                            getHeight() / 2 + halfProgressHeight,
                            paint
                    );
                }

            }
        }
    }

    public void setMaxDuration(long duration) {
        mDuration = duration;
    }
}

/*
 * The four constructor values are stored once and handed back unchanged for every child, whatever
 * its position or the adapter's state.
 */
package com.pellevik.indiascience.Utils;

import android.graphics.Rect;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Gives every item the same outsets, in pixels: left, top, right, bottom.
 */
public class SpacesItemDecoration extends RecyclerView.ItemDecoration {
    private final int left, top, right, bottom;

    public SpacesItemDecoration(int left, int top, int right, int bottom) {
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        // Setting the whole rect replaces any offsets passed in. The gap between neighbours is one
        // item's right outset plus the next item's left outset.
        outRect.set(left, top, right, bottom);
    }
}

/*
 * Sets RelatedItemsFragment's recycler view and error layout fields from the views with ids
 * related_recyclerview and error_layout under the given root, and fails if either view is missing
 * or has the wrong type. unbind nulls both fields and the stored target.
 */
package com.pellevik.indiascience.fragments;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.pellevik.indiascience.R;

public class RelatedItemsFragment_ViewBinding implements Unbinder {
  private RelatedItemsFragment target;

  @UiThread
  public RelatedItemsFragment_ViewBinding(RelatedItemsFragment target, View source) {
    this.target = target;

    target.relatedRecyclerview = Utils.findRequiredViewAsType(source, R.id.related_recyclerview, "field 'relatedRecyclerview'", RecyclerView.class);
    target.mErrorLayout = Utils.findRequiredViewAsType(source, R.id.error_layout, "field 'mErrorLayout'", RelativeLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    RelatedItemsFragment target = this.target;
    // A second unbind throws, so each binding can be unbound only once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.relatedRecyclerview = null;
    target.mErrorLayout = null;
  }
}

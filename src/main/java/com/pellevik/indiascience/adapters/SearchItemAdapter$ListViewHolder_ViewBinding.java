/*
 * Resolves the six view fields of SearchItemAdapter.ListViewHolder against a row view and later
 * releases them. The constructor finds each resource id under the source view and casts the result
 * to the field's type. The optional lookup leaves a field null when the layout has no such id.
 * unbind nulls all fields and the stored holder, so calling it twice throws IllegalStateException.
 */
package com.pellevik.indiascience.adapters;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.CardView;
import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.pellevik.indiascience.R;
import com.pellevik.indiascience.customViews.MyTextView;

public class SearchItemAdapter$ListViewHolder_ViewBinding implements Unbinder {
  /**
   * Bound holder; unbind sets it to null, and the next unbind then fails.
   */
  private SearchItemAdapter.ListViewHolder target;

  @UiThread
  public SearchItemAdapter$ListViewHolder_ViewBinding(SearchItemAdapter.ListViewHolder target,
      View source) {
    this.target = target;

    target.parentPanel = Utils.findOptionalViewAsType(source, R.id.parentPanel, "field 'parentPanel'", CardView.class);
    target.image = Utils.findOptionalViewAsType(source, R.id.image, "field 'image'", ImageView.class);
    target.premium = Utils.findOptionalViewAsType(source, R.id.premium, "field 'premium'", ImageView.class);
    target.liveTag = Utils.findOptionalViewAsType(source, R.id.live_tag, "field 'liveTag'", ImageView.class);
    target.playIcon = Utils.findOptionalViewAsType(source, R.id.play_icon, "field 'playIcon'", ImageView.class);
    target.titleText = Utils.findOptionalViewAsType(source, R.id.titleText, "field 'titleText'", MyTextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    SearchItemAdapter.ListViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.parentPanel = null;
    target.image = null;
    target.premium = null;
    target.liveTag = null;
    target.playIcon = null;
    target.titleText = null;
  }
}

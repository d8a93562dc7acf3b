/*
 * Fills the six view fields of RelatedVideosAdapter.ListViewHolder from an inflated row, and
 * empties them again. For each field the constructor finds the child with the matching resource id
 * under the source view and casts it to the field's type. Because the lookup is optional, an id
 * the layout lacks leaves the field null. unbind sets each field and the held holder to null, and
 * a second call throws IllegalStateException.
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

public class RelatedVideosAdapter$ListViewHolder_ViewBinding implements Unbinder {
  /**
   * Holder whose fields were set; null after unbind, which is how a repeated unbind is detected.
   */
  private RelatedVideosAdapter.ListViewHolder target;

  @UiThread
  public RelatedVideosAdapter$ListViewHolder_ViewBinding(RelatedVideosAdapter.ListViewHolder target,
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
    RelatedVideosAdapter.ListViewHolder target = this.target;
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

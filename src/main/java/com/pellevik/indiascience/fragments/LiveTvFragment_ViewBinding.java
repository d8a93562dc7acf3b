/*
 * Binds LiveTvFragment's five view fields to their layout ids when constructed, failing at once if
 * a required view is absent or of the wrong type. Clicks on the retry view are routed to
 * onViewClicked. unbind nulls every field, removes the click listener and may be called only once.
 * The fragment calls it from onDestroyView, after which the fragment's null checks on these fields
 * keep later callbacks from touching the views.
 */
package com.pellevik.indiascience.fragments;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.pellevik.indiascience.R;
import com.pellevik.indiascience.customViews.MyTextView;
import com.lansarex.ott.instaplaysdk.InstaPlayView;

public class LiveTvFragment_ViewBinding implements Unbinder {
  private LiveTvFragment target;

  /**
   * Keeps the clickable view so unbind can detach its listener after the target field is nulled.
   */
  private View view2131296540;

  @UiThread
  public LiveTvFragment_ViewBinding(final LiveTvFragment target, View source) {
    this.target = target;

    View view;
    target.mInstaPlayView = Utils.findRequiredViewAsType(source, R.id.instaplay_view, "field 'mInstaPlayView'", InstaPlayView.class);
    target.mPlayerContainer = Utils.findRequiredViewAsType(source, R.id.parent_layout, "field 'mPlayerContainer'", RelativeLayout.class);
    target.txtTitle = Utils.findRequiredViewAsType(source, R.id.txt_title, "field 'txtTitle'", MyTextView.class);
    target.titleTxtHolder = Utils.findRequiredViewAsType(source, R.id.title_txt_holder, "field 'titleTxtHolder'", LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.play_try_again, "field 'player_try_again' and method 'onViewClicked'");
    target.player_try_again = Utils.castView(view, R.id.play_try_again, "field 'player_try_again'", MyTextView.class);
    view2131296540 = view;
    // DebouncingOnClickListener drops rapid repeated clicks, so a quick double tap on retry
    // triggers a single getDetails.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onViewClicked();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    LiveTvFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mInstaPlayView = null;
    target.mPlayerContainer = null;
    target.txtTitle = null;
    target.titleTxtHolder = null;
    target.player_try_again = null;

    // Removing the listener stops the view from calling back into the fragment after unbind.
    view2131296540.setOnClickListener(null);
    view2131296540 = null;
  }
}

/*
 * Binds a LiveTvActivity to its layout. It fills the activity's player, container, title, retry
 * and back-button fields from views found under a root view, and routes debounced clicks on the
 * retry view to onViewClicked. unbind reverses this once, clearing those fields and the retry
 * listener.
 */
package com.pellevik.indiascience;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.pellevik.indiascience.customViews.MyTextView;
import com.lansarex.ott.instaplaysdk.InstaPlayView;

public class LiveTvActivity_ViewBinding implements Unbinder {
  private LiveTvActivity target;

  private View view2131296540;

  @UiThread
  public LiveTvActivity_ViewBinding(LiveTvActivity target) {
    // The decor view is used as the root, so setContentView must already have run. LiveTvActivity
    // binds right after it.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public LiveTvActivity_ViewBinding(final LiveTvActivity target, View source) {
    this.target = target;

    View view;
    target.mInstaPlayView = Utils.findRequiredViewAsType(source, R.id.instaPlayView, "field 'mInstaPlayView'", InstaPlayView.class);
    target.mPlayerContainer = Utils.findRequiredViewAsType(source, R.id.parent_layout, "field 'mPlayerContainer'", RelativeLayout.class);
    target.txtTitle = Utils.findRequiredViewAsType(source, R.id.txt_title, "field 'txtTitle'", MyTextView.class);
    target.titleTxtHolder = Utils.findRequiredViewAsType(source, R.id.title_txt_holder, "field 'titleTxtHolder'", LinearLayout.class);
    // The retry view is both a field and a click target, so it is found once, cast, and kept in
    // this binding so unbind can remove its listener.
    view = Utils.findRequiredView(source, R.id.play_try_again, "field 'player_try_again' and method 'onViewClicked'");
    target.player_try_again = Utils.castView(view, R.id.play_try_again, "field 'player_try_again'", MyTextView.class);
    view2131296540 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked();
      }
    });
    // The back button is bound only as a field. Its click handling is set by LiveTvActivity with a
    // lambda that finishes the activity.
    target.btnPlayerBack = Utils.findRequiredViewAsType(source, R.id.btn_player_back, "field 'btnPlayerBack'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    LiveTvActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Nulling target first makes any second unbind throw instead of clearing again.
    this.target = null;

    target.mInstaPlayView = null;
    target.mPlayerContainer = null;
    target.txtTitle = null;
    target.titleTxtHolder = null;
    target.player_try_again = null;
    target.btnPlayerBack = null;

    view2131296540.setOnClickListener(null);
    view2131296540 = null;
  }
}

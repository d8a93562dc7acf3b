/*
 * Wires VideoDetailsActivity to its layout by looking up each id in a source view, casting the
 * result to the field's type and storing it on the activity. Lookups are required, so a missing id
 * fails at bind time with a message naming the field or method. The views that take clicks are
 * also kept here, because unbind needs them after the activity's fields are cleared. unbind can
 * run once per instance.
 */
package com.pellevik.indiascience;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.pellevik.indiascience.customViews.MyTextView;
import com.lansarex.ott.instaplaysdk.InstaPlayView;

/**
 * Assigns the activity's bound views and routes clicks from five views to onViewClicked. unbind
 * undoes both.
 */
public class VideoDetailsActivity_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind; the check at the start of unbind relies on that.
   */
  private VideoDetailsActivity target;

  /**
   * These five fields keep the clickable views so unbind can remove their listeners.
   */
  private View view2131296538;

  private View view2131296543;

  private View view2131296540;

  private View view2131296547;

  private View view2131296385;

  @UiThread
  public VideoDetailsActivity_ViewBinding(VideoDetailsActivity target) {
    // The default source is the window's decor view, so ids are searched across the whole window.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public VideoDetailsActivity_ViewBinding(final VideoDetailsActivity target, View source) {
    this.target = target;

    View view;
    target.mInstaPlayView = Utils.findRequiredViewAsType(source, R.id.instaplay, "field 'mInstaPlayView'", InstaPlayView.class);
    target.image = Utils.findRequiredViewAsType(source, R.id.image, "field 'image'", ImageView.class);
    // play_icon is both a field and a click target, so it is first found untyped, then cast, and
    // also saved for unbind.
    view = Utils.findRequiredView(source, R.id.play_icon, "field 'playIcon' and method 'onViewClicked'");
    target.playIcon = Utils.castView(view, R.id.play_icon, "field 'playIcon'", ImageView.class);
    view2131296538 = view;
    // The debouncing listener lets a quick double tap reach onViewClicked once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.player_back_btn, "field 'playerBackBtn' and method 'onViewClicked'");
    target.playerBackBtn = Utils.castView(view, R.id.player_back_btn, "field 'playerBackBtn'", ImageView.class);
    view2131296543 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
    target.playerTitleTxt = Utils.findRequiredViewAsType(source, R.id.player_title_txt, "field 'playerTitleTxt'", MyTextView.class);
    target.viewpager = Utils.findRequiredViewAsType(source, R.id.viewpager, "field 'viewpager'", ViewPager.class);
    target.mPlayerContainer = Utils.findRequiredViewAsType(source, R.id.player_container, "field 'mPlayerContainer'", RelativeLayout.class);
    target.displayTitleView = Utils.findRequiredViewAsType(source, R.id.display_title, "field 'displayTitleView'", MyTextView.class);
    target.txt_description = Utils.findRequiredViewAsType(source, R.id.txt_desc, "field 'txt_description'", MyTextView.class);
    view = Utils.findRequiredView(source, R.id.play_try_again, "field 'player_try_again' and method 'onViewClicked'");
    target.player_try_again = Utils.castView(view, R.id.play_try_again, "field 'player_try_again'", MyTextView.class);
    view2131296540 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
    target.mErrorLayout = Utils.findRequiredViewAsType(source, R.id.error_layout, "field 'mErrorLayout'", RelativeLayout.class);
    view = Utils.findRequiredView(source, R.id.player_share_btn, "field 'playerShareBtn' and method 'onViewClicked'");
    target.playerShareBtn = Utils.castView(view, R.id.player_share_btn, "field 'playerShareBtn'", ImageView.class);
    view2131296547 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
    target.parentLayout = Utils.findRequiredViewAsType(source, R.id.parent_layout, "field 'parentLayout'", LinearLayout.class);
    // error_go_back has no field on the activity, so it is neither cast nor assigned, only saved
    // and given a listener.
    view = Utils.findRequiredView(source, R.id.error_go_back, "method 'onViewClicked'");
    view2131296385 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    VideoDetailsActivity target = this.target;
    // A second call throws here instead of working on cleared fields.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling every assigned field drops the activity's references to the layout's views.
    target.mInstaPlayView = null;
    target.image = null;
    target.playIcon = null;
    target.playerBackBtn = null;
    target.playerTitleTxt = null;
    target.viewpager = null;
    target.mPlayerContainer = null;
    target.displayTitleView = null;
    target.txt_description = null;
    target.player_try_again = null;
    target.mErrorLayout = null;
    target.playerShareBtn = null;
    target.parentLayout = null;

    // Listeners are removed through the saved views, because the activity's fields are already
    // null and error_go_back never had one.
    view2131296538.setOnClickListener(null);
    view2131296538 = null;
    view2131296543.setOnClickListener(null);
    view2131296543 = null;
    view2131296540.setOnClickListener(null);
    view2131296540 = null;
    view2131296547.setOnClickListener(null);
    view2131296547 = null;
    view2131296385.setOnClickListener(null);
    view2131296385 = null;
  }
}

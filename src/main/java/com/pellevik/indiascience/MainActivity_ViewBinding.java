/*
 * Wires a MainActivity to views that already exist under a given root. The constructor looks up
 * each required view by id, stores seven of them in the activity's fields, and gives five
 * clickable views a debounced listener that forwards to onViewClicked. The five listened views are
 * also kept in this object's own fields, so unbind can later detach the listeners without
 * searching again. unbind may run once per binding, and the binding has to be built after the
 * activity's content view exists.
 */
package com.pellevik.indiascience;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.pellevik.indiascience.customViews.CustomNestedScrollView;
import com.pellevik.indiascience.customViews.MyTextView;

/**
 * Assigns MainActivity's seven bound views and routes clicks from the error retry and the four
 * drawer items to onViewClicked. unbind undoes both.
 */
public class MainActivity_ViewBinding implements Unbinder {
  /**
   * Null once unbind has run, and unbind uses that to tell that the bindings were already cleared.
   */
  private MainActivity target;

  /**
   * Kept only so that unbind can remove the listener set on this view. The four view fields below
   * do the same for the drawer items.
   */
  private View view2131296385;

  private View view2131165362;

  private View view2131165361;

  private View view2131165363;

  private View view2131165364;

  @UiThread
  public MainActivity_ViewBinding(MainActivity target) {
    // The window's decor view is the search root, so setContentView must run first.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public MainActivity_ViewBinding(final MainActivity target, View source) {
    this.target = target;

    // Reused for each lookup that also needs a click listener.
    View view;
    // Throws if the id is missing or the view is of another type; the quoted text names the field
    // in that error.
    view = Utils.findRequiredView(source, R.id.error_go_back, "field 'errorGoBack' and method 'onViewClicked'");
    // The view found above is cast rather than looked up again, so the field and the listener
    // share one instance.
    target.errorGoBack = Utils.castView(view, R.id.error_go_back, "field 'errorGoBack'", MyTextView.class);
    view2131296385 = view;
    // ButterKnife's debouncing listener ignores a click that follows another one too closely, so
    // rapid taps reach onViewClicked only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // onViewClicked receives the clicked view, which is the only thing here that tells the
        // five click sources apart.
        target.onViewClicked(p0);
      }
    });
    // Views that need only a field are looked up and type-checked in one call. A layout that lacks
    // one of these ids fails when the binding is built, not when the field is later used.
    target.mErrorLayout = Utils.findRequiredViewAsType(source, R.id.error_layout, "field 'mErrorLayout'", RelativeLayout.class);
    target.homePageItem = Utils.findRequiredViewAsType(source, R.id.homePageItem, "field 'homePageItem'", LinearLayout.class);
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.leftMenuRecyclerview = Utils.findRequiredViewAsType(source, R.id.left_menu_recyclerview, "field 'leftMenuRecyclerview'", RecyclerView.class);
    target.mFabIcon = Utils.findRequiredViewAsType(source, R.id.fab, "field 'mFabIcon'", FloatingActionButton.class);
    target.parentScroll = Utils.findRequiredViewAsType(source, R.id.parentScroll, "field 'parentScroll'", CustomNestedScrollView.class);
    // The drawer items have no field, only the click route.
    view = Utils.findRequiredView(source, R.id.nav_schedule, "method 'onViewClicked'");
    view2131165362 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.nav_home, "method 'onViewClicked'");
    view2131165361 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.nav_about_us, "method 'onViewClicked'");
    view2131165363 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.nav_feedback, "method 'onViewClicked'");
    view2131165364 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    // Read into a local so that the activity's fields can still be cleared after this.target is
    // nulled.
    MainActivity target = this.target;
    // A second unbind fails here instead of running on already cleared references.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // From here on the activity's code sees null in these fields instead of the old views.
    target.errorGoBack = null;
    target.mErrorLayout = null;
    target.homePageItem = null;
    target.toolbar = null;
    target.leftMenuRecyclerview = null;
    target.mFabIcon = null;
    target.parentScroll = null;

    // Each anonymous listener captures the activity, so removing it stops the view from holding on
    // to the activity.
    view2131296385.setOnClickListener(null);
    view2131296385 = null;
    view2131165362.setOnClickListener(null);
    view2131165362 = null;
    view2131165361.setOnClickListener(null);
    view2131165361 = null;
    view2131165363.setOnClickListener(null);
    view2131165363 = null;
    view2131165364.setOnClickListener(null);
    view2131165364 = null;
  }
}

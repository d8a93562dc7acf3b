/*
 * Wires a ListingActivity to its layout. The constructor finds each required view under a root
 * view, casts it into the activity's fields, and attaches debounced click listeners that call the
 * activity's left-menu, error-back and search handlers. Each view that gets a listener is also
 * kept in a field of this binding so unbind can detach it later. unbind clears the activity's view
 * fields and those listeners, and works once per binding: a second call throws.
 */
package com.pellevik.indiascience;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.pellevik.indiascience.customViews.MyTextView;

public class ListingActivity_ViewBinding implements Unbinder {
  private ListingActivity target;

  private View view2131296446;

  private View view2131296385;

  private View view2131296574;

  @UiThread
  public ListingActivity_ViewBinding(ListingActivity target) {
    // The decor view is used as the lookup root, so the activity's content view must already be
    // set, or the required lookups below fail.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ListingActivity_ViewBinding(final ListingActivity target, View source) {
    this.target = target;

    View view;
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerView, "field 'recyclerView'", RecyclerView.class);
    // The left menu is looked up once and serves as both the leftMenu field and a click target.
    // The description names both, so a missing id reports which field and handler needed it.
    view = Utils.findRequiredView(source, R.id.left_menu, "field 'leftMenu' and method 'onLeftMenuClicked'");
    target.leftMenu = Utils.castView(view, R.id.left_menu, "field 'leftMenu'", ImageView.class);
    view2131296446 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onLeftMenuClicked();
      }
    });
    target.toolbarTitleTxt = Utils.findRequiredViewAsType(source, R.id.toolbar_title_txt, "field 'toolbarTitleTxt'", MyTextView.class);
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    view = Utils.findRequiredView(source, R.id.error_go_back, "field 'errorGoBack' and method 'onErrorGoBackClicked'");
    target.errorGoBack = Utils.castView(view, R.id.error_go_back, "field 'errorGoBack'", MyTextView.class);
    view2131296385 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onErrorGoBackClicked();
      }
    });
    target.mErrorLayout = Utils.findRequiredViewAsType(source, R.id.error_layout, "field 'mErrorLayout'", RelativeLayout.class);
    target.errorTitle = Utils.findRequiredViewAsType(source, R.id.error_title, "field 'errorTitle'", MyTextView.class);
    target.errorDes = Utils.findRequiredViewAsType(source, R.id.error_des, "field 'errorDes'", MyTextView.class);
    // search_button only gets a click handler and no activity field, so this binding's field is
    // the only reference unbind can use to remove its listener.
    view = Utils.findRequiredView(source, R.id.search_button, "method 'onSearchMenuClicked'");
    view2131296574 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSearchMenuClicked();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    ListingActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Nulling target before clearing anything means a repeated unbind hits the exception above
    // instead of running the clearing twice.
    this.target = null;

    target.recyclerView = null;
    target.leftMenu = null;
    target.toolbarTitleTxt = null;
    target.toolbar = null;
    target.errorGoBack = null;
    target.mErrorLayout = null;
    target.errorTitle = null;
    target.errorDes = null;

    // Removing each listener stops these views from holding the anonymous listeners, which capture
    // the activity as target.
    view2131296446.setOnClickListener(null);
    view2131296446 = null;
    view2131296385.setOnClickListener(null);
    view2131296385 = null;
    view2131296574.setOnClickListener(null);
    view2131296574 = null;
  }
}

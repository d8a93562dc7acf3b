/*
 * Connects FacebookFeedFragment's webview field to the view with id webwiew, failing at bind time
 * if that view is absent or not a WebView, and clears the field again on unbind.
 */
package com.pellevik.indiascience.fragments;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.webkit.WebView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.pellevik.indiascience.R;

public class FacebookFeedFragment_ViewBinding implements Unbinder {
  private FacebookFeedFragment target;

  @UiThread
  public FacebookFeedFragment_ViewBinding(FacebookFeedFragment target, View source) {
    this.target = target;

    target.webview = Utils.findRequiredViewAsType(source, R.id.webwiew, "field 'webview'", WebView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    FacebookFeedFragment target = this.target;
    // Clearing target below makes a second unbind throw here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.webview = null;
  }
}

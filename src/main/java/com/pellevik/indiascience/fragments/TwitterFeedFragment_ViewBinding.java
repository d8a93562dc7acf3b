/*
 * Sets TwitterFeedFragment's webview field from the view with id webwiew under the given root,
 * which must exist as a WebView. unbind clears the field and the stored target, and calling it a
 * second time throws IllegalStateException.
 */
package com.pellevik.indiascience.fragments;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.webkit.WebView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.pellevik.indiascience.R;

public class TwitterFeedFragment_ViewBinding implements Unbinder {
  private TwitterFeedFragment target;

  @UiThread
  public TwitterFeedFragment_ViewBinding(TwitterFeedFragment target, View source) {
    this.target = target;

    target.webview = Utils.findRequiredViewAsType(source, R.id.webwiew, "field 'webview'", WebView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    TwitterFeedFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.webview = null;
  }
}

/*
 * Looks up the looping pager inside a banner row by its id and stores it in the given
 * MainActivity.ViewPagerItemViewHolder. unbind clears that field and drops the holder, and a
 * second unbind throws.
 */
package com.pellevik.indiascience;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.asksira.loopingviewpager.LoopingViewPager;

public class MainActivity$ViewPagerItemViewHolder_ViewBinding implements Unbinder {
  private MainActivity.ViewPagerItemViewHolder target;

  @UiThread
  public MainActivity$ViewPagerItemViewHolder_ViewBinding(MainActivity.ViewPagerItemViewHolder target,
      View source) {
    this.target = target;

    // If the row lacks the id or the view is not a LoopingViewPager, the error names viewPager.
    target.viewPager = Utils.findRequiredViewAsType(source, R.id.myviewpager, "field 'viewPager'", LoopingViewPager.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    MainActivity.ViewPagerItemViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.viewPager = null;
  }
}

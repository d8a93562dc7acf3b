/*
 * Binds the four views of an EPG row from its inflated layout into an EpgViewHolder's fields, and
 * clears those fields again on unbind.
 */
package com.pellevik.indiascience.adapters;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.pellevik.indiascience.R;

public class EpgAdapter$EpgViewHolder_ViewBinding implements Unbinder {
  private EpgAdapter.EpgViewHolder target;

  @UiThread
  public EpgAdapter$EpgViewHolder_ViewBinding(EpgAdapter.EpgViewHolder target, View source) {
    this.target = target;

    // findRequiredViewAsType throws if the id is missing from the layout or the view is not of the
    // given class; the quoted field name goes into that error.
    target.mTitle = Utils.findRequiredViewAsType(source, R.id.txt_title, "field 'mTitle'", TextView.class);
    target.mDate = Utils.findRequiredViewAsType(source, R.id.txt_date, "field 'mDate'", TextView.class);
    target.mTime = Utils.findRequiredViewAsType(source, R.id.txt_time, "field 'mTime'", TextView.class);
    target.parentLayout = Utils.findRequiredViewAsType(source, R.id.parent_layout, "field 'parentLayout'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    EpgAdapter.EpgViewHolder target = this.target;
    // A second unbind throws, since target is set to null by the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTitle = null;
    target.mDate = null;
    target.mTime = null;
    target.parentLayout = null;
  }
}

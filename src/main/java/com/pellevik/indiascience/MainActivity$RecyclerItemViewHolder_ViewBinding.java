/*
 * Looks up a row's title text view and horizontal RecyclerView by id and stores them in the
 * MainActivity.RecyclerItemViewHolder given at construction. unbind nulls both fields and the
 * stored holder.
 */
package com.pellevik.indiascience;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.pellevik.indiascience.customViews.MyTextView;

public class MainActivity$RecyclerItemViewHolder_ViewBinding implements Unbinder {
  private MainActivity.RecyclerItemViewHolder target;

  @UiThread
  public MainActivity$RecyclerItemViewHolder_ViewBinding(MainActivity.RecyclerItemViewHolder target,
      View source) {
    this.target = target;

    // A required lookup: if the id is missing or the view has the wrong class, the error names the
    // quoted field.
    target.displayTitle = Utils.findRequiredViewAsType(source, R.id.display_title, "field 'displayTitle'", MyTextView.class);
    target.recyclerViewItem = Utils.findRequiredViewAsType(source, R.id.recyclerViewItem, "field 'recyclerViewItem'", RecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    MainActivity.RecyclerItemViewHolder target = this.target;
    // Only one unbind is allowed per instance; a second call finds target already null and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.displayTitle = null;
    target.recyclerViewItem = null;
  }
}

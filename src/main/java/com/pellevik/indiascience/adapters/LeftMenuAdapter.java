/*
 * Shows drawer entries in a RecyclerView, one left_menu_item row per CatalogListItem, with the
 * row's text set from the entry. A tap on the title passes the bound entry to a single optional
 * listener, which can be registered at any time through setLeftMenuClickListener. The entry list
 * is held by reference, and both getItemCount and binding read it directly.
 */
package com.pellevik.indiascience.adapters;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pellevik.indiascience.R;
import com.pellevik.indiascience.customViews.MyTextView;
import com.pellevik.indiascience.restClient.model.CatalogListItem;

import java.util.List;

/**
 * Lists the drawer menu entries by display title; a tap hands the entry to the listener.
 */
public class LeftMenuAdapter extends RecyclerView.Adapter {

    private Activity context;
    private List<CatalogListItem> mItems;
    /**
     * Null until it is set, and taps are ignored while it stays null.
     */
    private LeftMenuCliListener listener;

    public LeftMenuAdapter(Activity mContext, List<CatalogListItem> items) {
        this.context = mContext;
        this.mItems = items;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(context).inflate(R.layout.left_menu_item, parent, false);
        return new LeftMenuViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Declared final so the click listener keeps the entry bound at this position. Rebinding
        // the holder replaces that listener with one for the new entry.
        final CatalogListItem item = mItems.get(position);
        LeftMenuViewHolder myViewHolder = (LeftMenuViewHolder) holder;
        myViewHolder.mTitle.setText(item.getDisplayTitle());
        // The listener is read at click time, so setting it after binding still takes effect.
        myViewHolder.mTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onLeftClick(item);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return mItems.size();
    }

    /**
     * Replaces any earlier listener, and passing null turns the taps off.
     */
    public void setLeftMenuClickListener(LeftMenuCliListener listener) {
        this.listener = listener;
    }

    public interface LeftMenuCliListener {
        void onLeftClick(CatalogListItem item);
    }

    class LeftMenuViewHolder extends RecyclerView.ViewHolder {
        /**
         * Looked up once per holder, so binding does not search the row again.
         */
        MyTextView mTitle;

        LeftMenuViewHolder(View itemView) {
            super(itemView);
            mTitle = itemView.findViewById(R.id.left_menu_title);
        }
    }
}

/*
 * Shows the items of one catalog row, all in a single view type chosen from the row's layout type:
 * t_16_9_banner rows get banner cards and every other style gets small 16:9 cards. The type is
 * decided once per row, not per item, so getItemViewType, onCreateViewHolder and onBindViewHolder
 * must agree on the same two codes.
 */
package com.pellevik.indiascience.adapters;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pellevik.indiascience.R;
import com.pellevik.indiascience.restClient.model.CatalogListItem;
import com.pellevik.indiascience.viewHolders.BannerViewHolder;
import com.pellevik.indiascience.viewHolders.SmallLayoutViewHolder;

import java.util.List;

public class HomeRecyclerViewAdapter extends RecyclerView.Adapter {
    private Context context;
    private CatalogListItem mRow;


    /**
     * Of these codes, getItemViewType only ever returns T_16_9_SMALL_LAYOUT (5) and T_16_9_BANNER
     * (9).
     */
    private static final int T_CONTINUE_WATCHING_LAYOUT = 1;
    private static final int T_2_3_MOVIE_LAYOUT = 2;
    private static final int T_16_9_BIG_LAYOUT = 3;
    private static final int T_16_9_BIG_META_LAYOUT = 4;
    private static final int T_16_9_SMALL_LAYOUT = 5;
    private static final int T_1_1_PLAIN_LAYOUT = 6;
    private static final int T_1_1_ALBUM_LAYOUT = 7;
    private static final int T_16_9_EPG_LAYOUT = 8;
    private static final int T_16_9_BANNER = 9;
    private static final int T_2_3_MOVIE_STATIC_LAYOUT = 10;
    private static final int T_16_9_SMALL_META_LAYOUT = 11;
    private static final int T_SUBSCRIPTION = 12;

    public HomeRecyclerViewAdapter(Context mContext, CatalogListItem row) {
        this.context = mContext;
        this.mRow = row;
    }

    @Override
    public int getItemViewType(int position) {
        // Matching ignores case, so T_16_9_BANNER also selects the banner. A null or unknown style
        // falls back to the small layout.
        String layoutStyle = mRow.getLayoutType();
        if ("t_16_9_small".equalsIgnoreCase(layoutStyle)) {
            return T_16_9_SMALL_LAYOUT;
        } else if ("t_16_9_banner".equalsIgnoreCase(layoutStyle)) {
            return T_16_9_BANNER;
        }
        return T_16_9_SMALL_LAYOUT;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v;
        switch (viewType) {
            case T_16_9_SMALL_LAYOUT: {
                v = LayoutInflater.from(context).inflate(R.layout.t_16_9_small, parent, false);
                return new SmallLayoutViewHolder(v);
            }
            case T_16_9_BANNER: {
                v = LayoutInflater.from(context).inflate(R.layout.t_16_9_banner, parent, false);
                return new BannerViewHolder(v);
            }
            default:
                // Not reached with the types above, since getItemViewType produces only 5 and 9.
                return null;
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        final int type = getItemViewType(position);
        List<CatalogListItem> list = mRow.getCatalogListItems();
        if (list != null && list.size() > 0) {
            // The position is bounded by getItemCount, which is the size of this same list, so get
            // cannot run past its end.
            CatalogListItem item = list.get(position);
            if (type == T_16_9_SMALL_LAYOUT) {
                SmallLayoutViewHolder smallHolder = (SmallLayoutViewHolder) holder;
                // The item is stored as the row view's tag so that code holding only the view can
                // read it back.
                smallHolder.itemView.setTag(item);
                smallHolder.updateUI(item, mRow.getLayoutType());
                return;
            } else if (type == T_16_9_BANNER) {
                BannerViewHolder bannerHolder = (BannerViewHolder) holder;
                bannerHolder.itemView.setTag(item);
                bannerHolder.updateUI(item, mRow.getLayoutType());
                return;
            }
        }
    }

    @Override
    public int getItemCount() {
        // A null row or a null item list counts as zero items, so the other callbacks, which read
        // mRow without a null check, are never reached for it.
        return mRow != null && mRow.getCatalogListItems() != null ? mRow.getCatalogListItems().size() : 0;
    }
}

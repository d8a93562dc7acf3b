/*
 * Feeds a RecyclerView with CatalogListItem rows drawn from the t_16_9_small layout.
 * onCreateViewHolder inflates the layout and sets the image width to half the usable screen width.
 * onBindViewHolder attaches a click handler, then setUpData loads the thumbnail with Picasso and
 * sets the title, play, premium and live markers. Callers replace the data with updateListItems or
 * extend it with appendUpdatedList, and both redraw the whole list.
 */
package com.pellevik.indiascience.adapters;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.pellevik.indiascience.Constants;
import com.pellevik.indiascience.R;
import com.pellevik.indiascience.Utils.Helper;
import com.pellevik.indiascience.Utils.ThumnailFetcher;
import com.pellevik.indiascience.customViews.MyTextView;
import com.pellevik.indiascience.restClient.model.CatalogListItem;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class ListAdapter extends RecyclerView.Adapter {
    /**
     * Used for inflation, resources and screen width, and as the starting point when a row is
     * clicked.
     */
    private Activity context;
    private List<CatalogListItem> mItems;
    /**
     * onCreateViewHolder checks for a non-empty value before inflating; any value other than
     * "episodes", in any case, hides the play icon.
     */
    private String mLayoutType;
    /**
     * Drawable id that Picasso shows while a thumbnail loads; onCreateViewHolder resets it to the
     * same 16:9 placeholder.
     */
    int placeholder = R.drawable.place_holder_16x9;

    public ListAdapter(Activity context, String mLayoutType) {
        this.context = context;
        this.mLayoutType = mLayoutType;
        mItems = new ArrayList<>();
    }

    /**
     * Keeps the caller's list itself rather than a copy, so a later appendUpdatedList adds into
     * that same list.
     */
    public void updateListItems(List<CatalogListItem> items) {
        mItems = items;
        notifyDataSetChanged();
    }

    public void appendUpdatedList(List<CatalogListItem> items) {
        mItems.addAll(items);
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        if (!TextUtils.isEmpty(mLayoutType)) {
            View view = LayoutInflater.from(context).inflate(R.layout.t_16_9_small, viewGroup, false);
            placeholder = R.drawable.place_holder_16x9;
            return setUpSizeTwoItems(view, 2);
        }
        return null;
    }

    /**
     * getDimension returns a float, which the cast truncates. Width is (device width - padding) /
     * iSize with integer division: a 1080 screen with 41 padding gives (1080 - 41) / 2 = 519. Only
     * the width changes, so the image keeps the height it was inflated with.
     */
    private ListViewHolder setUpSizeTwoItems(View view, int iSize) {
        int padding = (int) context.getResources().getDimension(R.dimen.px_38);
        int imageWidth = (Constants.getDeviceWidth(context) - padding) / iSize;
        ListViewHolder vhItem = new ListViewHolder(view); // Create new "vhItem" ViewHolder
        final ViewGroup.LayoutParams imageParam = vhItem.image.getLayoutParams();
        imageParam.width = imageWidth;
        vhItem.image.setLayoutParams(imageParam);
        vhItem.image.requestLayout();
        return vhItem;
    }

    /**
     * Same sizing as setUpSizeTwoItems, but with the px_48 padding.
     */
    private ListViewHolder setUpSizeThreeItems(View view, int iSize) {
        int padding = (int) context.getResources().getDimension(R.dimen.px_48);
        int imageWidth = (Constants.getDeviceWidth(context) - padding) / iSize;
        ListViewHolder vhItem = new ListViewHolder(view); // Create new "vhItem" ViewHolder
        final ViewGroup.LayoutParams imageParam = vhItem.image.getLayoutParams();
        imageParam.width = imageWidth;
        vhItem.image.setLayoutParams(imageParam);
        vhItem.image.requestLayout();
        return vhItem;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int position) {
        getItemViewType(position);
        ListViewHolder itemLayoutViewHolder = (ListViewHolder) viewHolder;
        final CatalogListItem listItem = mItems.get(position);
        itemLayoutViewHolder.parentPanel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Helper.moveToPageBasedOnTheme(context,listItem);
            }
        });
        setUpData(listItem, viewHolder);
    }

    private void setUpData(CatalogListItem itemLayout, RecyclerView.ViewHolder holder) {
        ListViewHolder viewHolder = (ListViewHolder) holder;
        // Thumbnail for the "t_16_9_small" key. With no URL, the grey colour is set so the
        // recycled view drops the previous item's image.
        String image = ThumnailFetcher.fetchAppropriateThumbnail(itemLayout.getThumbnails(),"t_16_9_small");
        if (!TextUtils.isEmpty(image)) {
            Picasso.get().load(image).placeholder(placeholder).into(viewHolder.image);
        } else {
            Picasso.get().load((String) null).placeholder(R.color.grey).into(viewHolder.image);
        }

        viewHolder.titleText.setVisibility(View.VISIBLE);
        if (viewHolder.titleText != null) {
            viewHolder.titleText.setText(itemLayout.getTitle());
        }

        // The play icon is hidden for any layout type except "episodes"; for episodes its
        // visibility stays as the layout or an earlier bind left it.
        if (!TextUtils.isEmpty(mLayoutType)) {
            if (!mLayoutType.equalsIgnoreCase("episodes")) {
                if (viewHolder.playIcon != null) {
                    viewHolder.playIcon.setVisibility(View.GONE);
                }
            }
        }

        // Free items hide the premium badge; otherwise isPremiumTag decides. With no access
        // control the badge is left untouched.
        if(viewHolder.premium != null){
            if (itemLayout.getAccessControl() != null && itemLayout.getAccessControl().getIsFree()) {
                viewHolder.premium.setVisibility(View.GONE);
            } else if (itemLayout.getAccessControl() != null) {
                if (itemLayout.getAccessControl().isPremiumTag()) {
                    viewHolder.premium.setVisibility(View.VISIBLE);
                }else {
                    viewHolder.premium.setVisibility(View.GONE);
                }
            }
        }

        // The live badge shows only when the theme equals "live", ignoring case.
        if (viewHolder.liveTag != null) {
            if (itemLayout.getTheme().equalsIgnoreCase("live")) {
                viewHolder.liveTag.setVisibility(View.VISIBLE);
            } else {
                viewHolder.liveTag.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public int getItemCount() {
        // Returns 0 for a null or empty list, so no rows are drawn.
        if (mItems != null && mItems.size() > 0) {
            return mItems.size();
        } else {
            return 0;
        }
    }

    class ListViewHolder extends RecyclerView.ViewHolder {

        @Nullable
        @BindView(R.id.parentPanel)
        CardView parentPanel;
        @Nullable
        @BindView(R.id.image)
        ImageView image;
        @Nullable
        @BindView(R.id.play_icon)
        ImageView playIcon;
        @Nullable
        @BindView(R.id.premium)
        ImageView premium;
        @Nullable
        @BindView(R.id.titleText)
        MyTextView titleText;
        @Nullable
        @BindView(R.id.live_tag)
        ImageView liveTag;


        public ListViewHolder(View v) {
            super(v);
            ButterKnife.bind(this, v);
        }
    }
}

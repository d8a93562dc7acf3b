/*
 * Shows Item entries in a RecyclerView, with each row built from the t_16_9_small layout.
 * onCreateViewHolder inflates a row and gives its image half the screen width minus padding.
 * onBindViewHolder sets a click handler and passes the item to setUpData, which loads the
 * thumbnail with Picasso and sets the title and the play, premium and live markers.
 * updateListItems replaces the list and appendUpdatedList extends it; each then redraws every row.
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
import com.pellevik.indiascience.restClient.model.Item;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class RelatedVideosAdapter extends RecyclerView.Adapter {
    /**
     * Supplies the inflater, dimension resources and device width, and is passed on when a row is
     * clicked.
     */
    private Activity context;
    private List<Item> mItems;
    /**
     * Set once in the constructor; a non-empty value is required before onCreateViewHolder
     * inflates, and anything but "episodes" (case-insensitive) hides the play icon.
     */
    private String mLayoutType;
    /**
     * Resource shown while a thumbnail downloads; onCreateViewHolder sets it again to the same
     * 16:9 drawable.
     */
    int placeholder = R.drawable.place_holder_16x9;

    public RelatedVideosAdapter(Activity context, String mLayoutType) {
        this.context = context;
        this.mLayoutType = mLayoutType;
        mItems = new ArrayList<>();
    }

    /**
     * Stores the given list itself, not a copy, so appendUpdatedList later adds into the caller's
     * list.
     */
    public void updateListItems(List<Item> items) {
        mItems = items;
        notifyDataSetChanged();
    }

    public void appendUpdatedList(List<Item> items) {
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
     * The float padding from getDimension is truncated by the cast, then (device width - padding)
     * / iSize is taken with integer division: a 1080 screen with 41 padding gives 1039 / 2 = 519.
     * Only the width is set, so the inflated height stays.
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
     * Same as setUpSizeTwoItems except that it subtracts the px_48 padding.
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
        final Item listItem = mItems.get(position);
        itemLayoutViewHolder.parentPanel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Helper.moveToPageBasedOnTheme(context,listItem);
            }
        });
        setUpData(listItem, viewHolder);
    }

    private void setUpData(Item itemLayout, RecyclerView.ViewHolder holder) {
        ListViewHolder viewHolder = (ListViewHolder) holder;
        // Picks the "t_16_9_small" thumbnail. An empty result shows the grey colour so no stale
        // image stays on a reused view.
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

        // The play icon is hidden unless the layout type is "episodes"; in that case its
        // visibility is not touched.
        if (!TextUtils.isEmpty(mLayoutType)) {
            if (!mLayoutType.equalsIgnoreCase("episodes")) {
                if (viewHolder.playIcon != null) {
                    viewHolder.playIcon.setVisibility(View.GONE);
                }
            }
        }

        // The badge is hidden for free items and otherwise follows isPremiumTag; with no access
        // control it keeps its current visibility.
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

        // The live badge appears only for a theme equal to "live", in any case.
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
        // A null or empty list yields 0, so nothing is drawn.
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

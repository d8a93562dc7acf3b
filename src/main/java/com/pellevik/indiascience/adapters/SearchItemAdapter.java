/*
 * Lists search result Item entries in a RecyclerView, one t_16_9_small row per item. Unlike a
 * layout-type check, onCreateViewHolder here always inflates the row and sizes its image to half
 * the usable screen width. onBindViewHolder sets a click handler, then setUpData loads the
 * thumbnail with Picasso and sets the title, premium and live markers. updateListItems replaces
 * the data, appendUpdatedList extends it, and both redraw all rows.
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

public class SearchItemAdapter extends RecyclerView.Adapter {
    /**
     * Supplies the inflater, resources and device width, and is handed on when a row is clicked.
     */
    private Activity context;
    private List<Item> mItems;
    /**
     * Placeholder drawable used while a thumbnail loads; onCreateViewHolder sets it to the same
     * 16:9 resource.
     */
    int placeholder = R.drawable.place_holder_16x9;

    /**
     * Starts from a new empty list; rows appear once updateListItems or appendUpdatedList supplies
     * items.
     */
    public SearchItemAdapter(Activity context, List<Item> mItems) {
        this.context = context;
        this.mItems = new ArrayList<>();
    }

    /**
     * Keeps the caller's list itself, so a later appendUpdatedList adds into it.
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

        View view = LayoutInflater.from(context).inflate(R.layout.t_16_9_small, viewGroup, false);
        placeholder = R.drawable.place_holder_16x9;
        return setUpSizeTwoItems(view, 2);

    }

    /**
     * Padding from getDimension is truncated to int, then (device width - padding) / iSize is
     * taken with integer division: a 1080 screen with 41 padding gives (1080 - 41) / 2 = 519. Only
     * the image width changes, so its inflated height remains.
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
     * Identical to setUpSizeTwoItems apart from the px_48 padding.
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
        // Empty thumbnail URLs show the grey colour so a reused view does not show the last
        // item's picture.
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

        // Free items hide the badge, and other items follow isPremiumTag; when access control is
        // null the badge is left as it was.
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

        // The live badge is shown only when the theme matches "live", ignoring case.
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
        // Yields 0 for a null or empty list.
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

package com.pellevik.indiascience.viewHolders;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.pellevik.indiascience.R;
import com.pellevik.indiascience.Utils.Helper;
import com.pellevik.indiascience.Utils.ThumnailFetcher;
import com.pellevik.indiascience.customViews.MyTextView;
import com.pellevik.indiascience.restClient.model.CatalogListItem;
import com.squareup.picasso.Picasso;

/**
 * A t_16_9_small card of a home row: thumbnail, title, and a tap that opens the item's details.
 */
public class SmallLayoutViewHolder extends RecyclerView.ViewHolder {
    private ImageView image;
    private MyTextView titleText;

    public SmallLayoutViewHolder(View itemView) {
        super(itemView);
        image = itemView.findViewById(R.id.image);
        titleText = itemView.findViewById(R.id.titleText);
    }

    public void updateUI(final CatalogListItem item, String layoutType) {
        // With no URL the placeholder is loaded, so a recycled card drops the previous image.
        String url = ThumnailFetcher.fetchAppropriateThumbnail(item.getThumbnails(), layoutType);
        if (!TextUtils.isEmpty(url)) {
            Picasso.get().load(url).placeholder(R.drawable.place_holder_16x9).into(image);
        } else {
            Picasso.get().load(R.drawable.place_holder_16x9).into(image);
        }
        titleText.setText(item.getTitle());
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Helper.moveToPageBasedOnTheme((Activity) v.getContext(), item);
            }
        });
    }
}

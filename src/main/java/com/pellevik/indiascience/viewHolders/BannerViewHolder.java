package com.pellevik.indiascience.viewHolders;

import android.view.View;

/**
 * A t_16_9_banner page or card. Its layout holds the same image and titleText ids as t_16_9_small,
 * so the binding is SmallLayoutViewHolder's; the "t_16_9_banner" layout type picks the banner
 * thumbnail.
 */
public class BannerViewHolder extends SmallLayoutViewHolder {

    public BannerViewHolder(View itemView) {
        super(itemView);
    }
}

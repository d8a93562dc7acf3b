/*
 * Supplies a view pager with one inflated page per list entry, fills each page's content through
 * BannerViewHolder, and removes the page when the pager discards it. The list is held by
 * reference, so getCount reflects it as it stands at each call.
 */
package com.pellevik.indiascience.adapters;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pellevik.indiascience.R;
import com.pellevik.indiascience.restClient.model.CatalogListItem;
import com.pellevik.indiascience.viewHolders.BannerViewHolder;

import java.util.List;

/**
 * One t_16_9_banner page per child of a banner row. The row and the looping flag are accepted but
 * not kept: the LoopingViewPager does the looping over these plain pages.
 */
public class HomeViewPagerItemAdapter extends PagerAdapter {
    private Activity context;
    private List<CatalogListItem> mItems;

    public HomeViewPagerItemAdapter(Activity context, List<CatalogListItem> items, CatalogListItem row, boolean isInfinite) {
        this.context = context;
        this.mItems = items;
    }

    @Override
    public int getCount() {
        return mItems.size();
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        // instantiateItem returns the inflated page itself as the key, so identity is the matching
        // rule.
        return view == object;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        // Passing false leaves attaching to the addView call below; the container only supplies
        // the layout parameters.
        View page = LayoutInflater.from(context).inflate(R.layout.t_16_9_banner, container, false);
        // The holder is not kept; it only binds the page once and sets the page's click listener.
        new BannerViewHolder(page).updateUI(mItems.get(position), "t_16_9_banner");
        container.addView(page);
        return page;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        // The object is the View that instantiateItem returned, which is why the cast holds.
        container.removeView((View) object);
    }
}

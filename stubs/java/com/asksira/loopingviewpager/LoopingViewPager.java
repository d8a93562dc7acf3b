// Stand-in for com.asksira.loopingviewpager.LoopingViewPager (a looping ViewPager library), which no registry serves.
// Written from its callers alone: a ViewPager that loops. With more than one page, the adapter handed to setAdapter is
// wrapped so that a copy of the last page sits before the first and a copy of the first after the last; when the pager
// settles on such a copy it jumps, without animation, to the real page. Pager positions (getCurrentItem, listeners,
// getAdapter) are those of the wrapper: real page i is at position i + 1. The jump is posted, so it happens when the main
// looper runs. The adapter must make a new page on each instantiateItem, as an edge copy may live beside its real page.
package com.asksira.loopingviewpager;

import android.content.Context;
import android.database.DataSetObserver;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

public class LoopingViewPager extends ViewPager {

    private PagerAdapter realAdapter;
    private LoopingAdapter loopingAdapter;
    private boolean looping;
    private int scrollState = SCROLL_STATE_IDLE;

    private final DataSetObserver realAdapterObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            boolean wasLooping = looping;
            looping = loopingAdapter.loops();
            loopingAdapter.notifyDataSetChanged();
            // Positions shift by one when the edge copies come or go: show the first page again.
            if (looping != wasLooping) {
                setCurrentItem(looping ? 1 : 0, false);
            }
            post(jumpFromEdge);
        }
    };

    private final Runnable jumpFromEdge = new Runnable() {
        @Override
        public void run() {
            if (loopingAdapter == null || !looping) {
                return;
            }
            int count = realAdapter.getCount();
            if (getCurrentItem() == 0) {
                setCurrentItem(count, false);
            } else if (getCurrentItem() == count + 1) {
                setCurrentItem(1, false);
            }
        }
    };

    public LoopingViewPager(Context context) {
        super(context);
        init();
    }

    public LoopingViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        addOnPageChangeListener(new SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Selected without a scroll (setCurrentItem without animation): no settle follows.
                if (scrollState == SCROLL_STATE_IDLE) {
                    post(jumpFromEdge);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                scrollState = state;
                if (state == SCROLL_STATE_IDLE) {
                    post(jumpFromEdge);
                }
            }
        });
    }

    @Override
    public void setAdapter(PagerAdapter adapter) {
        if (realAdapter != null) {
            realAdapter.unregisterDataSetObserver(realAdapterObserver);
        }
        realAdapter = adapter;
        loopingAdapter = adapter == null ? null : new LoopingAdapter();
        looping = adapter != null && loopingAdapter.loops();
        super.setAdapter(loopingAdapter);
        if (adapter != null) {
            adapter.registerDataSetObserver(realAdapterObserver);
            if (looping) {
                setCurrentItem(1, false);
            }
        }
    }

    /**
     * Real pages at 1..n, with the edge copies at 0 and n + 1 when n > 1.
     */
    private class LoopingAdapter extends PagerAdapter {

        boolean loops() {
            return realAdapter.getCount() > 1;
        }

        private int realPosition(int position) {
            int count = realAdapter.getCount();
            return loops() ? (position - 1 + count) % count : position;
        }

        @Override
        public int getCount() {
            return loops() ? realAdapter.getCount() + 2 : realAdapter.getCount();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            return realAdapter.instantiateItem(container, realPosition(position));
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            realAdapter.destroyItem(container, realPosition(position), object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return realAdapter.isViewFromObject(view, object);
        }

        @Override
        public void startUpdate(ViewGroup container) {
            realAdapter.startUpdate(container);
        }

        @Override
        public void setPrimaryItem(ViewGroup container, int position, Object object) {
            realAdapter.setPrimaryItem(container, realPosition(position), object);
        }

        @Override
        public void finishUpdate(ViewGroup container) {
            realAdapter.finishUpdate(container);
        }

        @Override
        public float getPageWidth(int position) {
            return realAdapter.getPageWidth(realPosition(position));
        }

        /**
         * Every page is made again on a change, because the edge copies follow the real count.
         */
        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }
    }
}

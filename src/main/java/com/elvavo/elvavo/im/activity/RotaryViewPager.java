/*
 * Lets callers hand ViewPager the app's own adapter and listener types. setAdapter builds a
 * PagerAdapter that forwards each call to the given CustomPagerAdapter, and
 * setOnPageChangeListener installs one forwarding listener in place of all earlier ones.
 */
package com.elvavo.elvavo.im.activity;

import android.content.Context;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * The theme picker's carousel: a ViewPager fed by a CustomPagerAdapter. Its adapter reports a very
 * large count and the picker starts in the middle, so the pages seem to go round in both
 * directions; with a negative page margin the neighbouring pages show beside the current one.
 */
public class RotaryViewPager extends ViewPager {

    public RotaryViewPager(Context context) {
        super(context);
    }

    public RotaryViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * This overload takes a CustomPagerAdapter, so it does not override ViewPager.setAdapter. An
     * object typed only as PagerAdapter goes straight to the base method without this wrapper.
     */
    public void setAdapter(final CustomPagerAdapter adapter) {
        // The wrapper keeps no state: count, pages and saved state all come from the adapter, so
        // its answers must stay consistent across calls.
        super.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return adapter.getCount();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return adapter.isViewFromObject(view, object);
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                return adapter.instantiateItem(container, position);
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                adapter.destroyItem(container, position, object);
            }

            @Override
            public void startUpdate(ViewGroup container) {
                adapter.startUpdate(container);
            }

            @Override
            public void setPrimaryItem(ViewGroup container, int position, Object object) {
                adapter.setPrimaryItem(container, position, object);
            }

            @Override
            public void finishUpdate(ViewGroup container) {
                adapter.finishUpdate(container);
            }

            // ViewPager reads this as a fraction of its width; the default of 1 is one full page
            // per screen.
            @Override
            public float getPageWidth(int position) {
                return adapter.getPageWidth(position);
            }

            @Override
            public int getItemPosition(Object object) {
                return adapter.getItemPosition(object);
            }

            @Override
            public Parcelable saveState() {
                // Saving and restoring are both delegated, so whatever the adapter stores is what
                // it gets back.
                return adapter.saveState();
            }

            @Override
            public void restoreState(Parcelable state, ClassLoader loader) {
                adapter.restoreState(state, loader);
            }
        });
    }

    public void setOnPageChangeListener(final OnPageChangeListener listener) {
        // Clearing first removes every listener, including ones added elsewhere with
        // addOnPageChangeListener, so at most one listener set here is active.
        clearOnPageChangeListeners();
        if (listener == null) {
            // A null listener leaves the pager with no page listeners at all.
            return;
        }
        // Events pass through unchanged, so positions are raw adapter positions and are not
        // reduced to any item count.
        addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                listener.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }

            @Override
            public void onPageSelected(int position) {
                listener.onPageSelected(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                listener.onPageScrollStateChanged(state);
            }
        });
    }

    /**
     * Page events of a RotaryViewPager, as ViewPager reports them.
     */
    public interface OnPageChangeListener {
        /**
         * positionOffset is the fraction scrolled past the page at position, from 0 up to but not
         * including 1.
         */
        void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

        void onPageSelected(int position);

        /**
         * state is one of ViewPager's SCROLL_STATE_IDLE, DRAGGING or SETTLING values.
         */
        void onPageScrollStateChanged(int state);
    }
}

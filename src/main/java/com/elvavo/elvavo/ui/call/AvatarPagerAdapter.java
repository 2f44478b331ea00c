/*
 * Keeps an ordered list of keyed avatar views and serves them as pages to a ViewPager. The views
 * are built elsewhere and handed in whole, so the adapter only attaches and detaches them. addPage
 * ignores a key that is already present, and removePage rebuilds the pager around the shortened
 * list. Each page object is the view itself, which is what isViewFromObject compares against.
 */
package com.elvavo.elvavo.ui.call;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import java.util.ArrayList;

public final class AvatarPagerAdapter extends PagerAdapter {

    /**
     * Key and view pairs in page order; hasPage reads the key only to refuse duplicates.
     */
    private ArrayList<Pair<Object, View>> itemViews = new ArrayList<Pair<Object, View>>();

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View itemView = itemViews.get(position).second;
        container.addView(itemView);
        return itemView;
    }

    public void addPage(Object uniqueKey, View page, int index) {
        if (this.hasPage(uniqueKey)) {
            return;
        }

        // Frees the view from any earlier parent so that instantiateItem can add it to the pager's
        // container.
        detachFromParent(page);
        this.itemViews.add(index, new Pair<Object, View>(uniqueKey, page));
        this.notifyDataSetChanged();
    }

    public void addPage(Object uniqueKey, View page) {
        this.addPage(uniqueKey, page, this.itemViews.size());
    }

    public int removePage(ViewPager pager, int position) {
        // Setting the adapter to null and back makes the pager drop and recreate every page. A
        // plain notifyDataSetChanged would keep the removed view, because the default
        // getItemPosition reports each page as unchanged.
        pager.setAdapter(null);
        this.notifyDataSetChanged();
        // A position outside the list is ignored, but the pager is still rebuilt.
        if (this.itemViews.size() > 0 && position < this.itemViews.size()) {
            this.itemViews.remove(position);
        }
        pager.setAdapter(this);
        this.notifyDataSetChanged();
        return position;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        View view = (View) object;
        container.removeView(view);
    }

    @Override
    public int getCount() {
        return itemViews.size();
    }

    private void detachFromParent(View page) {
        ViewParent parent = page.getParent();
        if (parent != null && parent instanceof ViewGroup) {
            ((ViewGroup) parent).removeView(page);
        }
    }

    private boolean hasPage(Object uniqueKey) {
        for (Pair pair : this.itemViews) {
            if (pair.first.equals(uniqueKey)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}

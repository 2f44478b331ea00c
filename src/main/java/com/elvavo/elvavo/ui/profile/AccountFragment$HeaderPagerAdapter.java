/*
 * Feeds a ViewPager from a list of prebuilt header views, which are added up front, attached on
 * demand and detached but kept when the pager drops them.
 */
package com.elvavo.elvavo.ui.profile;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

class AccountFragment$HeaderPagerAdapter extends PagerAdapter {
    final AccountFragment fragment;
    private ArrayList<View> pages = new ArrayList<>();

    AccountFragment$HeaderPagerAdapter(AccountFragment fragment) {
        super();
        this.fragment = fragment;
    }

    @Override
    public Object instantiateItem(ViewGroup collection, int position) {
        // The view itself is the page key, which isViewFromObject checks by identity.
        View view = pages.get(position);
        collection.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup collection, int position, Object view) {
        collection.removeView(pages.get(position));
    }

    public void addPage(int id, View page) {
        // Inserts at index id and shifts later pages up; id must lie between 0 and the current
        // size.
        pages.add(id, page);
        notifyDataSetChanged();
    }

    public boolean hasMultiplePages() {
        return getCount() > 1;
    }

    public View getPage(int index) {
        return pages.get(index);
    }

    @Override
    public int getCount() {
        return pages.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        return view == o;
    }
}

package com.elvavo.elvavo.ui;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * Pages given as fragment class and title. Pages are made on demand through their no-argument
 * constructor; a page implementing PagerFragment is told when it becomes the page shown.
 */
public class ElvavoFragmentPagerAdapter extends FragmentPagerAdapter implements ViewPager.OnPageChangeListener {

    /** A page that wants to know when it is selected. */
    public interface PagerFragment {
        void onPageSelected();
    }

    private final Context context;
    private final List<Class<? extends Fragment>> pageClasses = new ArrayList<>();
    private final List<Integer> pageTitles = new ArrayList<>();
    private final Fragment[] pages;
    /** A page selected before it was made (the pager restoring its page): told once it is made. */
    private int selectedBeforeMade = -1;

    public ElvavoFragmentPagerAdapter(Context context, FragmentManager fragmentManager,
                                      List<Class<? extends Fragment>> classes, List<Integer> titles) {
        super(fragmentManager);
        this.context = context;
        pageClasses.addAll(classes);
        pageTitles.addAll(titles);
        pages = new Fragment[classes.size()];
    }

    @Override
    public Fragment getItem(int position) {
        try {
            return pageClasses.get(position).newInstance();
        } catch (Exception e) {
            throw new IllegalStateException("Cannot create page " + pageClasses.get(position), e);
        }
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Fragment fragment = (Fragment) super.instantiateItem(container, position);
        pages[position] = fragment;
        if (position == selectedBeforeMade) {
            onPageSelected(position);
        }
        return fragment;
    }

    /** The page at the position, or null while it has not been made. */
    public Fragment getPage(int position) {
        return position >= 0 && position < pages.length ? pages[position] : null;
    }

    @Override
    public int getCount() {
        return pageClasses.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return context.getString(pageTitles.get(position));
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        Fragment page = getPage(position);
        boolean ready = page != null && page.isAdded();
        selectedBeforeMade = ready ? -1 : position;
        if (ready && page instanceof PagerFragment) {
            ((PagerFragment) page).onPageSelected();
        }
    }

    @Override
    public void finishUpdate(ViewGroup container) {
        super.finishUpdate(container);
        if (selectedBeforeMade >= 0) {
            onPageSelected(selectedBeforeMade);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}

package com.elvavo.elvavo.im.activity;

/**
 * Page events of a RotaryViewPager, as ViewPager reports them.
 */
public interface RotaryViewPager$OnPageChangeListener {
    void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

    void onPageSelected(int position);

    void onPageScrollStateChanged(int state);
}

package com.elvavo.elvavo.widget;

import android.support.v4.view.ViewPager;

import com.elvavo.Log;

import java.lang.ref.WeakReference;

class PageIndicator$PagerIndicatorAnimationReactor implements ViewPager.OnPageChangeListener {
	WeakReference<PageIndicator> indicatorRef;

	public PageIndicator$PagerIndicatorAnimationReactor(PageIndicator indicator) {
		indicatorRef = new WeakReference<PageIndicator>(indicator);
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

	}

	@Override
	public void onPageSelected(int position) {
		// The indicator may already be collected; the event is then only logged and dropped.
		final PageIndicator viewPagerIndicator = indicatorRef.get();
		if (viewPagerIndicator == null)/* return in case it has been released */{
			Log.verbose(PageIndicator.getLogTag(), "viewPagerIndicator has been released.");
			return;
		}
		viewPagerIndicator.selectPage(position);
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		// 0 is the idle scroll state
		if (state == 0) {
			Log.debug(PageIndicator.getLogTag(), "Scroll finished");
		}
	}
}

/*
 * Draws a row of page dots, one `ImageView` per page, and marks one of them as selected by
 * swapping its background drawable. `setTotalPage` rebuilds the row with the first dot selected,
 * and `selectPage` repaints every dot for a new index. The listener from
 * `createPageChangeListener` forwards the pager's page selections to `selectPage`. The two- and
 * three-argument constructors may replace both drawables from layout attributes, while the
 * one-argument constructor keeps the defaults.
 */
package com.elvavo.elvavo.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.elvavo.Log;
import com.welvetra.wispiapp.R;
import java.lang.ref.WeakReference;

public class PageIndicator extends LinearLayout {

	private static final String logTag = PageIndicator.class.getSimpleName();
	/**
	 * Default drawables; `loadAttributes` overwrites them only when the layout supplies the
	 * attributes.
	 */
	private int selectedDrawableRes = R.drawable.pager_indicator_on;
	private int unselectedDrawableRes = R.drawable.pager_indicator_off_dark;

	public PageIndicator(Context context) {
		super(context);
	}

	public PageIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		loadAttributes(context, attrs);
	}

	public PageIndicator(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		loadAttributes(context, attrs);
	}

	private void loadAttributes(Context context, AttributeSet attrs) {
		if (attrs != null) {
			// Indices 1 and 0 are positions in the `PageIndicator` styleable, and an absent
			// attribute keeps the current field value as the fallback.
			TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.PageIndicator);
			selectedDrawableRes = a.getResourceId(1, selectedDrawableRes);
			unselectedDrawableRes = a.getResourceId(0, unselectedDrawableRes);
			a.recycle();
		}
	}

	public void setTotalPage(int totalPage) {
		// Clears the old dots so a repeated call replaces the row instead of appending to it; a
		// total of zero or less leaves the row empty.
		this.removeAllViews();
		for (int i = 0; i < totalPage; i++) {
			ImageView dot = new ImageView(getContext());
			// The 25×25 size and the margins below are raw pixels, not density-scaled.
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(25, 25);
			dot.setScaleType(ImageView.ScaleType.FIT_CENTER);
			DisplayMetrics metrics = getContext().getResources().getDisplayMetrics();
			int width = metrics.widthPixels;
			// Horizontal margin grows with screen width in pixels, so a 1080-wide screen gets 12
			// on each side; any width under 320 falls through to the final branch and gets 14.
			if (width >= 320 && width < 480) {
				params.setMargins(5, 4, 5, 4);
			} else if (width >= 480 && width < 540) {
				params.setMargins(6, 4, 6, 4);
			} else if (width >= 540 && width < 720) {
				params.setMargins(8, 4, 8, 4);
			} else if (width >= 720 && width < 1080) {
				params.setMargins(10, 4, 10, 4);
			} else if (width >= 1080 && width < 1440) {
				params.setMargins(12, 4, 12, 4);
			} else {
				params.setMargins(14, 4, 14, 4);
			}

			dot.setLayoutParams(params);

			// A freshly built row shows page 0 as current.
			if (i == 0) {
				dot.setBackgroundResource(selectedDrawableRes);
			} else {
				dot.setBackgroundResource(unselectedDrawableRes);
			}

			this.addView(dot);
		}
	}

	public void selectPage(int pageIndex) {
		// Holds the child count despite its name.
		int childWidth = getChildCount();
		for (int i = 0; i < childWidth; i++) {
			View pageIndicator = this.getChildAt(i);
			if (pageIndicator == null) {
				Log.warn(logTag, "Weird! There is a null child.");
				continue;
			}
			// An index outside 0..count-1 leaves every dot unselected.
			if (i == pageIndex) {
				pageIndicator.setBackgroundResource(selectedDrawableRes);
			} else {
				pageIndicator.setBackgroundResource(unselectedDrawableRes);
			}
		}
	}

	public ViewPager.OnPageChangeListener createPageChangeListener() {
		return new PagerIndicatorAnimationReactor(this);
	}

	static String getLogTag() {
		return logTag;
	}

	static class PagerIndicatorAnimationReactor implements ViewPager.OnPageChangeListener {
		/**
		 * Weak, so a pager holding this listener does not keep the indicator view alive.
		 */
		WeakReference<PageIndicator> indicatorRef;

		public PagerIndicatorAnimationReactor(PageIndicator indicator) {
			indicatorRef = new WeakReference<PageIndicator>(indicator);
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

		}

		@Override
		public void onPageSelected(int position) {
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
}

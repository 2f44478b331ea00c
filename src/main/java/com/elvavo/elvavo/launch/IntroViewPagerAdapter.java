/*
 * Supplies the intro tutorial pages to a ViewPager, one IntroductionFrame per position, with the
 * page count taken from IntroductionFrame. Frames are cached by position in a SparseArray.
 * instantiateItem creates a frame the first time and rebinds the cached one afterwards, while
 * destroyItem detaches and releases a frame but keeps it cached for reuse. Because getItemPosition
 * returns POSITION_NONE, each notifyDataSetChanged makes the pager destroy and re-instantiate its
 * pages.
 */
package com.elvavo.elvavo.launch;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

public class IntroViewPagerAdapter extends PagerAdapter {
	private SparseArray<IntroductionFrame> frames = new SparseArray<IntroductionFrame>();
	private Context context;
	private View.OnClickListener listener;

	public IntroViewPagerAdapter(Context context, View.OnClickListener listener) {
		this.context = context;
		this.listener = listener;
	}	
	
	@Override
	public int getCount() {
		return IntroductionFrame.getTutorialSize();
	}

	@Override
	public Object instantiateItem(ViewGroup container, final int position) {
		IntroductionFrame frame = frames.get(position);
		if (frame == null) {
			frame = new IntroductionFrame(context, position, listener);
			frames.put(position, frame);
		} else {
			frame.bind(position, listener);
		}
		container.addView(frame);
		return frame;
	}

	/**
	 * View-based overload that does the same removal and release as the ViewGroup one.
	 */
	@Override
	public void destroyItem(View container, int position, Object object) {
		ViewPager pager = (ViewPager) container;
		if (object instanceof IntroductionFrame) {
			IntroductionFrame view = (IntroductionFrame) object;
			pager.removeView(view);
			view.release();
		}
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		if (object instanceof IntroductionFrame) {
			IntroductionFrame view = (IntroductionFrame) object;
			container.removeView(view);
			view.release();
		}
	}
	
	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}
	
	@Override
	public int getItemPosition(Object object) {
		return POSITION_NONE;
	}
}

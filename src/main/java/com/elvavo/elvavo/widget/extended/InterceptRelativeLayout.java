/*
 * A RelativeLayout that hands touch interception and consumption to an InterceptorDelegate,
 * configured through setOnInterceptCallback and setInterceptMode. The delegate starts in mode
 * NONE, where it neither intercepts nor consumes. The layout therefore behaves as a plain
 * RelativeLayout until a mode is set.
 */
package com.elvavo.elvavo.widget.extended;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

public class InterceptRelativeLayout extends RelativeLayout {
	

	private InterceptorDelegate delegate = new InterceptorDelegate();

	public InterceptRelativeLayout(Context context) {
		super(context);
	}
	
	public InterceptRelativeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public InterceptRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	
	/**
	 * Set the event callback implementation
	 * @param callback
	 */
	public void setOnInterceptCallback(ViewEventInterceptor callback)
	{
		delegate.setInterceptor(callback);
	}

	/**
	 * Sets how the intercept is handled.
	 * @param mode
	 */
	public void setInterceptMode(InterceptMode mode)
	{
		delegate.setMode(mode);
	}
	
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// A true result also makes the delegate remember the gesture as intercepted, and
		// handleTouchEvent depends on that flag.
		if (delegate.interceptTouchEvent(ev)) {

			return true;
		}
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// This consumes the rest of an intercepted gesture only in BLOCKALL mode. In
		// INTERCEPT_PARENT_INTERCEPT mode the event still reaches RelativeLayout.onTouchEvent.
		if (delegate.handleTouchEvent(ev)) {
			return true;
		}
		return super.onTouchEvent(ev);
	}
}

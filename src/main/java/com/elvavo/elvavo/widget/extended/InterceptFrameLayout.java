/*
 * A FrameLayout that hands touch interception and consumption to an InterceptorDelegate, set up
 * through setOnInterceptCallback and setInterceptMode. It also reports each layout pass to
 * CompatOnLayoutChangeListeners by posting to the view's queue, and it keeps the previous height
 * from each size change.
 */
package com.elvavo.elvavo.widget.extended;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.elvavo.Log;
import com.elvavo.elvavo.widget.CompatOnLayoutChangeListener;

import java.util.concurrent.CopyOnWriteArrayList;

public class InterceptFrameLayout extends FrameLayout {
	
	static final String logTag = "InterceptFrameLayout";
	private int oldHeight = 0;
	private InterceptorDelegate delegate = new InterceptorDelegate();
	/**
	 * A copy-on-write list lets a listener be added or removed while a posted callback is
	 * iterating. The loop works on a snapshot.
	 */
	CopyOnWriteArrayList<CompatOnLayoutChangeListener> layoutChangeListeners ;
	/**
	 * These hold the bounds from the previous onLayout and are all 0 before the first pass. A
	 * first layout at any nonzero position therefore counts as changed.
	 */
	int lastLeft, lastTop, lastRight,lastBottom;

	public InterceptFrameLayout(Context context, AttributeSet attrs,
			int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}
	
	public InterceptFrameLayout(Context context) {
		this(context, null);
	}
	
	public InterceptFrameLayout(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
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
		// The delegate intercepts only in BLOCKALL or INTERCEPT_PARENT_INTERCEPT mode with an
		// interceptor that accepts the event. When it does, it marks the gesture as intercepted
		// for onTouchEvent.
		if (delegate.interceptTouchEvent(ev)) {
			// we should intercept (ie. don't let anyone else down the tree touch events)
			return true;
		}
		
		
        return super.onInterceptTouchEvent(ev);
		
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// In BLOCKALL mode the delegate consumes an intercepted gesture until ACTION_UP or
		// ACTION_CANCEL. In every other case FrameLayout handles the event.
		if (delegate.handleTouchEvent(ev)) {
			return true;
		}
		return super.onTouchEvent(ev);
	}
	
	public int getOldHeight()
	{
		return oldHeight;
	}
	
	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		// The framework's flag is combined with a comparison to the stored bounds. A move seen by
		// either one is reported as changed.
		final boolean layoutChanged = changed || left != lastLeft || top != lastTop || right != lastRight || bottom !=lastBottom;
			if(layoutChangeListeners != null)
			{
				Log.debug(logTag, "posting onLayoutChange" );
				// The old bounds are copied into finals before the fields are overwritten below.
				// The posted Runnable runs later and would otherwise read the new values.
				final int oldLeft = lastLeft, oldTop = lastTop, oldRight = lastRight, oldBottom = lastBottom;
				// Posting delays the listener calls until after the current layout pass has
				// returned.
				post(new Runnable(){

					@Override
					public void run() {
						for(CompatOnLayoutChangeListener v :layoutChangeListeners)
						{
							Log.debug(logTag, "calling onLayoutChange" );
							v.onLayoutChange(InterceptFrameLayout.this, layoutChanged, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom);
						}
						
					}});
				
			}
			lastLeft =left;
			lastRight = right;
			lastTop = top;
			lastBottom = bottom;
		
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// Only the previous height is kept. The old width is dropped.
		oldHeight = oldh;
	}

}

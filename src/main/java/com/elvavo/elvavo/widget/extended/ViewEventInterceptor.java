package com.elvavo.elvavo.widget.extended;

import android.view.MotionEvent;

/**
 * Called from the Intercept layouts' onInterceptTouchEvent. Returning true takes the gesture away
 * from their children.
 */
@SuppressWarnings("unused")
/**
 * Hooks on the events that happen on a view. Starting with <code>onInterceptTouchEvent</code>.
 *
 */
public interface ViewEventInterceptor {


	/**
	 * Hooks on <code>onInterceptTouchEvent</code>.
	 * @param event
	 * @return true to intercept the event so it is not passed down the hierarchy.
	 */
	boolean intercept(MotionEvent event);
}

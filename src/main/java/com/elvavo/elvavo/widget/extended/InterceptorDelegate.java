package com.elvavo.elvavo.widget.extended;

import android.view.MotionEvent;

import com.elvavo.Log;

/**
 * Helper class to implement touch event interception for view groups.
 */
public class InterceptorDelegate {

	private static final String logTag = "InterceptorDelegate";
	private ViewEventInterceptor interceptor;
	/**
	 * Set when an intercept succeeds. Cleared by handleTouchEvent on ACTION_UP or ACTION_CANCEL.
	 */
	private boolean intercepted;
	private InterceptMode mode = InterceptMode.NONE;

	protected void setInterceptor(ViewEventInterceptor aInterceptor)
	{
		interceptor = aInterceptor;
	}

	protected void setMode(InterceptMode mode) {
		this.mode = mode;
	}

	/**
	 * Check the {@link ViewEventInterceptor} callback for an intercept.
	 * 
	 * @param event
	 *            {@link MotionEvent}.
	 * @return true when event is intercepted.
	 */
	public boolean interceptTouchEvent(MotionEvent event) {
		// Only BLOCKALL and INTERCEPT_PARENT_INTERCEPT consult the interceptor. In NONE, the
		// default, nothing is ever intercepted.
		if ((mode == InterceptMode.BLOCKALL || mode == InterceptMode.INTERCEPT_PARENT_INTERCEPT) 
				&& interceptor != null && interceptor.intercept(event)) {
			intercepted = true;
			Log.debug(logTag, "onInterceptTouchEvent INTERCEPTED");
			return true;
		}
		return false;
	}

	/**
	 * Define MotionEvent handling.
	 * 
	 * @param event
	 * @return true if event is consumed. false otherwise.
	 */
	public boolean handleTouchEvent(MotionEvent event) {
		Log.debug(logTag, "onTouchEvent "); 
		
		if (intercepted) {
			// The flag is cleared before the mode check, so in BLOCKALL the final UP or CANCEL is
			// still consumed.
			if(event.getAction() ==  MotionEvent.ACTION_CANCEL || event.getAction() ==  MotionEvent.ACTION_UP){
				intercepted = false;
			}
			// in BLOCKALL mode the rest of an intercepted gesture is consumed here
			if (mode == InterceptMode.BLOCKALL) {
				Log.debug(logTag, "onTouchEvent -> Consuming. historical MotionEvent that we were intercepting hasn't finished");
				return true;
			}
		}
		// In INTERCEPT_PARENT_INTERCEPT mode, events after an intercept fall through to the view's
		// own handling.
		return false;
	}

}

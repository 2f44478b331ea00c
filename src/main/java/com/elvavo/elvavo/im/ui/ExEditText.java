/*
 * Edit text that reports a tap on its rightmost rightDrawableWidth pixels to a weakly held
 * listener. It can also pin the cursor behind a prefix of fixed length.
 */
package com.elvavo.elvavo.im.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.elvavo.elvavo.widget.ElvavoEditText;

import java.lang.ref.WeakReference;

public class ExEditText extends ElvavoEditText {
	private WeakReference<?> listenerRef;
	private int rightDrawableWidth = 0;
	private int myPhoneNumberLength = -1;
	
	public interface OnRightDrawableClickListener {
		void onRightDrawableClick();
	}

	public ExEditText(Context context) {
		super(context);
	}

	public ExEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_UP) {
			int ex = (int) event.getX();

			if (ex > getWidth() - rightDrawableWidth) {
				// Notify the listener, then cancel the touch so the EditText does not handle it
				if (listenerRef != null && listenerRef.get() != null) {
					OnRightDrawableClickListener listener = (OnRightDrawableClickListener) listenerRef.get();
					if (listener != null) {
						listener.onRightDrawableClick();
					}
				}

				// The action is rewritten to CANCEL before the superclass sees it, so the
				// superclass treats the gesture as cancelled rather than as a tap in the text.
				event.setAction(MotionEvent.ACTION_CANCEL);
			}
		}

		return super.onTouchEvent(event);
	}

	/**
	 * Sets the length of the phone number prefix the selection is kept behind.
	 */
	public void setMyPhoneNumberLength(int length) {
		this.myPhoneNumberLength = length;
	}

	@Override
	public void onSelectionChanged(int selStart, int selEnd) {
		// A length of zero or less, including the default -1, turns the pin off. Otherwise any
		// selection touching the prefix collapses to its end: with length 4, a tap at 2 moves the
		// cursor to 4, and the resulting (4,4) change passes untouched.
		if (myPhoneNumberLength > 0) {
			if (selEnd < myPhoneNumberLength || selStart < myPhoneNumberLength) {
				setSelection(myPhoneNumberLength);
			}
		}
	}
	
}

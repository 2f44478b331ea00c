/*
 * Measures the layout as a square sized by its width, whatever height it is offered.
 */
package com.elvavo.elvavo.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.elvavo.Log;

public class SquareRelativeLayout extends RelativeLayout{
	private static final String TAG = "SquareRelativeLayout";

	public SquareRelativeLayout(Context context) {
		super(context);
	}
	public SquareRelativeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	public SquareRelativeLayout(Context context, AttributeSet attrs,int defStyle) {
		super(context, attrs, defStyle);

	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		Log.debug(TAG,"onMeasure");
		int widthMode=MeasureSpec.getMode(widthMeasureSpec);
		int heightMode=MeasureSpec.getMode(heightMeasureSpec);
		int widthSize=MeasureSpec.getSize(widthMeasureSpec);
		int size=0;
		// Example: width AT_MOST 300 gives both specs EXACTLY 300, so the result is 300x300. When
		// both modes are UNSPECIFIED, size stays 0, which is an UNSPECIFIED spec of size 0.
		if(widthMode == MeasureSpec.EXACTLY || heightMode == MeasureSpec.EXACTLY || widthMode == MeasureSpec.AT_MOST || heightMode == MeasureSpec.AT_MOST){
			size =MeasureSpec.makeMeasureSpec(widthSize, MeasureSpec.EXACTLY);
		}else{
			Log.debug(TAG,"Testing xxxx");
		}
		super.onMeasure(size, size);

	}
}

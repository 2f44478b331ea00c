/*
 * RecyclerView whose measured height is capped at maxHeight, taken from the first styleable
 * attribute and falling back to a dimension resource. Each constructor runs init, and onMeasure
 * replaces the parent's height spec with an AT_MOST spec built from that cap.
 */
package com.elvavo.elvavo.widget.recycleview;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

import com.welvetra.wispiapp.R;

public class MaxHeightRecyclerView extends RecyclerView {
    /**
     * Static, so every instance's init rewrites it from the resource and all instances share the
     * last value.
     */
    private static int defaultMaxHeight;
    private int maxHeight;

    public MaxHeightRecyclerView(Context context) {
        super(context);
        init(context, null);
    }

    public MaxHeightRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public MaxHeightRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        defaultMaxHeight = context.getResources().getDimensionPixelOffset(R.dimen.end_call_screen_max_balances_list);
        if (attrs != null) {
            TypedArray arr = context.obtainStyledAttributes(attrs, com.welvetra.wispiapp.style.R.styleable.MaxHeightRecyclerView);
            // Index 0 is the first attribute of the styleable; the resource default applies when
            // the layout does not set it.
            maxHeight = arr.getDimensionPixelSize(0, defaultMaxHeight);
            arr.recycle();
        } else {
            maxHeight = defaultMaxHeight;
        }
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        // The parent's height spec is discarded, so the view may be shorter than maxHeight but
        // never taller, even under an EXACTLY spec.
        super.onMeasure(widthSpec, MeasureSpec.makeMeasureSpec(maxHeight, MeasureSpec.AT_MOST));
    }
}

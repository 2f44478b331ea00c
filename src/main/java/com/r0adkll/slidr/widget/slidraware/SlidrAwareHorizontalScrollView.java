package com.r0adkll.slidr.widget.slidraware;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

import com.r0adkll.slidr.model.SlidrPosition;

/**
 * Records the last horizontal offset so a() can tell whether the content sits at an edge.
 */
public class SlidrAwareHorizontalScrollView extends HorizontalScrollView implements SlidrAwareScrollable {
    // Last horizontal scroll offset
    private int a = 0;

    public SlidrAwareHorizontalScrollView(Context context) {
        super(context);
    }

    public SlidrAwareHorizontalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SlidrAwareHorizontalScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        this.a = l;
    }

    // True when the content is scrolled to the edge on the given side
    @Override
    public boolean a(SlidrPosition pos) {
        switch (pos) {
            case LEFT:
                return this.a == 0;
            case RIGHT:
                // Example: a 1500 px child with getWidth() of 1080 is at the right edge at offset
                // 420.
                return this.a == getChildAt(0).getWidth() - getWidth();
        }
        // Any other position counts as being at the edge.
        return true;
    }
}

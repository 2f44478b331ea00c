/*
 * A `ViewGroup` that holds exactly one child and sizes itself so that one dimension is a fixed
 * multiple of the other. A positive width proportion takes precedence and derives width from
 * height; otherwise a positive height proportion derives height from width. The constructor
 * requires at least one proportion attribute. The single child is always stretched to the computed
 * size.
 */
package com.elvavo.elvavo.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.welvetra.wispiapp.style.R;

public class ProportionalLayout extends ViewGroup {

    /**
     * A value of 0 or less means "not used", so by default height is derived from width at 1:1.
     */
    private float widthProportion = -1f;

    private float heightProportion = 1f;

    public ProportionalLayout(Context context) {
        this(context, null);
    }

    public ProportionalLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ProportionalLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs);

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ProportionalLayout);
        // Indices 1 and 0 are the width and height entries of the styleable. If only one attribute
        // is present, the other reads as -1, replacing the field default.
        if (a.hasValue(1)
                || a.hasValue(0)) {
            widthProportion = a.getFloat(1, -1f);
            heightProportion = a.getFloat(0, -1f);
        } else {
            throw new IllegalStateException("ProportionalLayout must have widthProportion or heightProportion set");
        }

        // Both proportions disabled at once is rejected; note that `a` is not recycled on either
        // throw.
        if (widthProportion <= 0f && heightProportion < 0f) {
            throw new IllegalStateException("ProportionalLayout widthProportion or heightProportion set incorrectly");
        }

        a.recycle();
    }

    @Override
    public void addView(View child) {
        // Every `addView` overload rejects a second child.
        if (getChildCount() > 0)
            throw new IllegalStateException("ProportionalLayout can host only one direct child");

        super.addView(child);
    }

    @Override
    public void addView(View child, int index) {
        if (getChildCount() > 0)
            throw new IllegalStateException("ProportionalLayout can host only one direct child");

        super.addView(child, index);
    }

    @Override
    public void addView(View child, LayoutParams params) {
        if (getChildCount() > 0)
            throw new IllegalStateException("ProportionalLayout can host only one direct child");

        // The caller's params are discarded and replaced with match-parent params in both
        // params-taking overloads.
        super.addView(child, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    @Override
    public void addView(View child, int index, LayoutParams params) {
        if (getChildCount() > 0)
            throw new IllegalStateException("ProportionalLayout can host only one direct child");

        super.addView(child, index, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // `ViewGroup` inherits `View`'s default measuring, so this only sets a size taken from the
        // specs, which the proportions then override.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int desiredWidth = getMeasuredWidth();
        int desiredHeight = getMeasuredHeight();

        if (widthProportion > 0f) {
            // Example: measured height 200 with a width proportion of 1.5 gives width 300.
            desiredWidth = (int) (desiredHeight * widthProportion);
            setMeasuredDimension(desiredWidth, desiredHeight);
            // A child must be present before measurement and layout, since it is used without a
            // null check.
            View child = getChildAt(0);
            child.measure(
                    MeasureSpec.makeMeasureSpec(desiredWidth, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(desiredHeight, MeasureSpec.EXACTLY));
        } else if (heightProportion > 0f) {
            // Example: width 300 with 0.5 gives height 150; if width measured 0, height is divided
            // instead, so 200 becomes 400.
            desiredHeight = (int) (desiredWidth != 0 ? desiredWidth * heightProportion : desiredHeight / heightProportion);
            setMeasuredDimension(desiredWidth, desiredHeight);
            View child = getChildAt(0);
            child.measure(
                    MeasureSpec.makeMeasureSpec(desiredWidth, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(desiredHeight, MeasureSpec.EXACTLY));
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        View child = getChildAt(0);
        // child coordinates are relative to this layout
        child.layout(0, 0, r - l, b - t);
    }

    /**
     * `requestLayout` makes the next measure pass use the new ratio; the height proportion only
     * applies while the width proportion is 0 or less.
     */
    protected void setHeightProportion(float heightProportion) {
        this.heightProportion = heightProportion;

        requestLayout();
    }

    protected void setWidthProportion(float widthProportion) {
        this.widthProportion = widthProportion;

        requestLayout();
    }
}

/*
 * Lays children out in a grid of equal cells, three per row, each child filling its cell.
 * onMeasure picks the cell size and measures every child to it exactly. onLayout recomputes the
 * same size from the final bounds and places each child by its index.
 */
package com.elvavo.elvavo.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * Lays its children out in a grid of equal cells, three to a row (as the keys of a keypad), each
 * child filling its cell.
 */
public class EquiDividerLayout extends ViewGroup {

    private static final int COLUMNS = 3;

    public EquiDividerLayout(Context context) {
        super(context);
    }

    public EquiDividerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EquiDividerLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Rounds up, so 7 children give (7 + 2) / 3 = 3 rows. The minimum of 1 keeps an empty layout
     * from dividing by zero.
     */
    private int rows() {
        return Math.max(1, (getChildCount() + COLUMNS - 1) / COLUMNS);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height;
        int cellWidth = (width - getPaddingLeft() - getPaddingRight()) / COLUMNS;
        if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED) {
            // Without a height to share, the cells are square.
            height = cellWidth * rows() + getPaddingTop() + getPaddingBottom();
        } else {
            height = MeasureSpec.getSize(heightMeasureSpec);
        }
        // Integer division drops the remainder. For example, a height of 100 over 3 rows gives
        // 33-pixel cells and leaves 1 pixel unused at the bottom.
        int cellHeight = (height - getPaddingTop() - getPaddingBottom()) / rows();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.measure(MeasureSpec.makeMeasureSpec(cellWidth, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(cellHeight, MeasureSpec.EXACTLY));
        }
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int cellWidth = (r - l - getPaddingLeft() - getPaddingRight()) / COLUMNS;
        int cellHeight = (b - t - getPaddingTop() - getPaddingBottom()) / rows();
        for (int i = 0; i < getChildCount(); i++) {
            // Child index i goes to column i % 3 and row i / 3, so child 4 sits in column 1, row
            // 1.
            int left = getPaddingLeft() + (i % COLUMNS) * cellWidth;
            int top = getPaddingTop() + (i / COLUMNS) * cellHeight;
            getChildAt(i).layout(left, top, left + cellWidth, top + cellHeight);
        }
    }
}

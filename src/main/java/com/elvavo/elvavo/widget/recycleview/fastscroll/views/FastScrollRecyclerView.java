package com.elvavo.elvavo.widget.recycleview.fastscroll.views;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

/**
 * A RecyclerView for long lists whose adapter can name the section of each row (SectionedAdapter)
 * and give the height of each view type (MeasurableAdapter).
 */
public class FastScrollRecyclerView extends RecyclerView {

    public interface SectionedAdapter {
        /** The section title shown for the row at position. */
        String getSectionName(int position);
    }

    public interface MeasurableAdapter {
        /** Height in pixels of the rows of a view type. */
        int getViewTypeHeight(RecyclerView recyclerView, int viewType);
    }

    public FastScrollRecyclerView(Context context) {
        super(context);
    }

    public FastScrollRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FastScrollRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}

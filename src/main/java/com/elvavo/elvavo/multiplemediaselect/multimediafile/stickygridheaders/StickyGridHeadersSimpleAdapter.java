package com.elvavo.elvavo.multiplemediaselect.multimediafile.stickygridheaders;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;

/**
 * A grid adapter that gives each item a header id; items with the same id share one header
 * ({@link StickyGridHeadersSimpleAdapterWrapper} does the grouping).
 */
public interface StickyGridHeadersSimpleAdapter extends ListAdapter {

    long getHeaderId(int position);

    /** The header view for the section of the item at this position. */
    View getHeaderView(int position, View convertView, ViewGroup parent);
}

package com.elvavo.elvavo.multiplemediaselect.multimediafile.stickygridheaders;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;

/**
 * A grid adapter whose items are split into sections, each shown under a header view.
 */
public interface StickyGridHeadersBaseAdapter extends ListAdapter {

    /** Number of items under the header. */
    int getCountForHeader(int header);

    int getNumHeaders();

    View getHeaderView(int header, View convertView, ViewGroup parent);
}

package com.elvavo.elvavo.multiplemediaselect.multimediafile.stickygridheaders;

import android.database.DataSetObserver;

/**
 * Keeps the wrapper's headers in step with the wrapped adapter.
 */
final class StickyGridHeadersSimpleAdapterWrapper$DataSetObserverExtension extends DataSetObserver
{

    public void onChanged()
    {
        // Headers are rebuilt before listeners are notified, so they see the new grouping.
        wrapper.headers = wrapper.buildHeaders(wrapper.adapter);
        wrapper.notifyDataSetChanged();
    }

    public void onInvalidated()
    {
        wrapper.headers = wrapper.buildHeaders(wrapper.adapter);
        wrapper.notifyDataSetInvalidated();
    }

    final StickyGridHeadersSimpleAdapterWrapper wrapper;

    StickyGridHeadersSimpleAdapterWrapper$DataSetObserverExtension(StickyGridHeadersSimpleAdapterWrapper wrapper)
    {
        super();
        this.wrapper = wrapper;
    }
}

/*
 * Adapts a simple adapter, whose items each carry a header id, to the header-based interface a
 * sticky grid uses. Item calls pass straight through to the inner adapter, while header calls read
 * a table built by scanning every item. The table is built in the constructor and rebuilt by an
 * observer on the inner adapter whenever its data changes or is invalidated. Each entry holds the
 * position of the first item with that id and how many items share it, and the header view is
 * asked of the inner adapter at that first position.
 */
package com.elvavo.elvavo.multiplemediaselect.multimediafile.stickygridheaders;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import android.database.DataSetObserver;

/**
 * Wraps a {@link StickyGridHeadersSimpleAdapter} and groups its items into headers
 * by their header id.
 */
public class StickyGridHeadersSimpleAdapterWrapper extends BaseAdapter implements
		StickyGridHeadersBaseAdapter {

	/**
	 * Source of items and header ids; the observer reads it again on every rebuild.
	 */
	StickyGridHeadersSimpleAdapter adapter;
	/**
	 * Headers in order of first appearance; the whole array is replaced on each rebuild, never
	 * edited in place.
	 */
	HeaderData[] headers;

	public StickyGridHeadersSimpleAdapterWrapper(StickyGridHeadersSimpleAdapter adapter) {
		this.adapter = adapter;
		// The observer keeps the header table in step with later changes; the build below covers
		// the data present now.
		adapter.registerDataSetObserver(new DataSetObserverExtension(this));

		headers = buildHeaders(adapter);
	}

	@Override
	public int getCount() {
		return adapter.getCount();
	}

	@Override
	public Object getItem(int position) {
		return adapter.getItem(position);
	}

	@Override
	public long getItemId(int position) {
		return adapter.getItemId(position);
	}

	@Override
	public boolean hasStableIds() {
		return adapter.hasStableIds();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return adapter.getView(position, convertView, parent);
	}

	@Override
	public int getItemViewType(int position) {
		return adapter.getItemViewType(position);
	}

	@Override
	public int getViewTypeCount() {
		return adapter.getViewTypeCount();
	}

	@Override
	public int getNumHeaders() {
		return headers.length;
	}

	@Override
	public int getCountForHeader(int header) {
		// The header index must lie in 0 to getNumHeaders() - 1, or the array access throws.
		return headers[header].getCount();
	}

	@Override
	public View getHeaderView(int header, View convertView, ViewGroup parent) {
		// The header is drawn by the inner adapter as the header of its first item.
		return adapter.getHeaderView(headers[header].getPosition(),
				convertView, parent);
	}

	// Each header keeps the position of its first item and the number of items with its header id.
	protected HeaderData[] buildHeaders(StickyGridHeadersSimpleAdapter adapter) {
		Map<Long, HeaderData> headerMap = new HashMap<Long, HeaderData>();
		List<HeaderData> headerList = new ArrayList<HeaderData>();

		// Example: header ids [5, 5, 7, 5] give two headers, {position 0, count 3} and {position
		// 2, count 1}; an id seen again later adds to its first header rather than starting a new
		// one.
		for (int i = 0; i < adapter.getCount(); i++) {
			long headerId = adapter.getHeaderId(i);
			HeaderData headerData = headerMap.get(headerId);
			if (headerData == null) {
				// A new header starts with count 0, so the increment below brings it to 1 for this
				// item.
				headerData = new HeaderData(this, i);
				headerList.add(headerData);
			}
			headerData.increment();
			headerMap.put(headerId, headerData);
		}

		// An empty adapter gives an empty array, so getNumHeaders returns 0.
		return headerList.toArray(new HeaderData[headerList.size()]);
	}

	static class ConstructorAccessTag {}

	static final class DataSetObserverExtension extends DataSetObserver
	{

	    public void onChanged()
	    {
	        // Headers are rebuilt before notifying, so listeners that query counts see the new
	        // table.
	        wrapper.headers = wrapper.buildHeaders(wrapper.adapter);
	        wrapper.notifyDataSetChanged();
	    }

	    public void onInvalidated()
	    {
	        wrapper.headers = wrapper.buildHeaders(wrapper.adapter);
	        wrapper.notifyDataSetInvalidated();
	    }

	    final StickyGridHeadersSimpleAdapterWrapper wrapper;

	    DataSetObserverExtension(StickyGridHeadersSimpleAdapterWrapper wrapper)
	    {
	        super();
	        this.wrapper = wrapper;
	    }
	}

	static class HeaderData
	{

	    public HeaderData(StickyGridHeadersSimpleAdapterWrapper wrapper, int position)
	    {
	        super();
	        this.wrapper = wrapper;
	        this.position = position;
	        count = 0;
	    }

	    public int getCount()
	    {
	        return count;
	    }

	    public int getPosition()
	    {
	        return position;
	    }

	    public void increment()
	    {
	        count++;
	    }

	    final StickyGridHeadersSimpleAdapterWrapper wrapper;
	    private int count;
	    private int position;



	}
}

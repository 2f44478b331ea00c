/*
 * The search results screen, which pages through responses ten items at a time. The base class
 * asks for the first URL and each next URL. onResult parses a response, counts the page, and
 * either builds the adapter on the first non-empty page or appends to it. Tapping a row saves the
 * item to history and opens the details activity, taking the location values from base class
 * fields.
 */
package com.elvavo.elvavo.im.share.youku;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.elvavo.Log;
import com.elvavo.elvavo.im.share.utility.SearchResultBaseFragment;
import com.elvavo.elvavo.im.share.utility.YoukuUtils;

import java.io.UnsupportedEncodingException;
import java.util.List;

import org.json.JSONException;

public class YouKuSearchResultFragment extends SearchResultBaseFragment {

	private static final String TAG = YouKuSearchResultFragment.class.getSimpleName();

	private int page;

	@Override
	protected String createInitialUrl() {
		String url = null;
		try {
			// If encoding fails, the error is logged and null is returned as the URL.
			url = YoukuUtils.createSearchUrl(query, 10);
		} catch (UnsupportedEncodingException e) {
			Log.error(TAG, "Failed to encode query text: " + query);
		}

		return url;
	}

	@Override
	protected String createNextPageUrl() {
		// Paging continues up to 90 rows: at 90 rows page+1 is still requested, while at 100 rows,
		// or before any adapter exists, null is returned.
		if (getListAdapter() != null && getListAdapter().getCount() <= 90) {
			try {
				return YoukuUtils.createSearchPageUrl(query,  10, page + 1);
			} catch (UnsupportedEncodingException e) {
				Log.error(TAG, "Failed to encode query text: " + query);
			}
		}
		return null;
	}

	@Override
	public void onResult(String result) {
		hideLoading();
		runningTasks.clear();
		try {
			List<YouKuItem> items = YoukuUtils.parseItems(result);
			// After an empty page or a JSON error, page is not advanced, so the next request asks
			// for the same page number again.
			if (items.size() > 0) {
				page++;
				if (getListAdapter() == null) {
					showResults(items);
				} else {
					((YouKuListAdapter)getListAdapter()).addItems(items);
					((YouKuListAdapter)getListAdapter()).notifyDataSetChanged();
				}
			} else {
				runningTasks.clear();
				onRequestFailed();
			}
		} catch (JSONException e) {
			Log.warn(TAG, "Failed to parse Json!", e);
			onRequestFailed();
		}
	}

	private void showResults(List<YouKuItem> items) {
		YouKuListAdapter adapter = new YouKuListAdapter(getActivity(), items);
		setListAdapter(adapter);
		if (getListAdapter().getCount() == 0) {
			showEmptyState();
		}

		getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				YouKuItem item = (YouKuItem) getListAdapter().getItem(position);
				YouKuListViewItem.saveToHistory(item);

				Intent intent = new Intent(getActivity(), YouKuVideoDetailsActivity.class);
				Bundle b = new Bundle();
				b.putSerializable("youkuItem", item);
				b.putString("chatroomId", mediaType);
				b.putString("youkuID", item.getYoukuID());
				// hasLocation, latitude and longitude are inherited from the base class.
				if (hasLocation ) {
					b.putDouble("latitude", latitude);
					b.putDouble("longitude", longitude);
				}
				intent.putExtras(b);
				startActivity(intent);
			}

		});
	}

}

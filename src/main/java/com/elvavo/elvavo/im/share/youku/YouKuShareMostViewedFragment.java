/*
 * The most viewed tab: the base class requests a first URL and later page URLs, and onResult
 * parses each response into video items. The first page creates the adapter and later pages are
 * appended to it. Pages hold ten items, and the page counter advances on every parsed response.
 * Tapping a row records it in history and opens the details activity, taking the room id and
 * optional location from the parent share fragment.
 */
package com.elvavo.elvavo.im.share.youku;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.elvavo.Log;
import com.elvavo.elvavo.im.share.utility.ShareMostViewedMediaBaseFragment;
import com.elvavo.elvavo.im.share.utility.YoukuUtils;

import java.util.List;

public class YouKuShareMostViewedFragment extends ShareMostViewedMediaBaseFragment {
    private static final String TAG = YouKuShareMostViewedFragment.class.getSimpleName();

	private int page;
	private AdapterView.OnItemClickListener itemClickListener;

	@Override
	protected String getFirstQuery() {
		return YoukuUtils.createMostViewedUrl(10);
	}

	@Override
	protected String getNextQuery() {
		// This uses the same cap as search: at 90 rows one more page is requested, and above 90
		// null ends paging.
		if (getListAdapter() != null && getListAdapter().getCount() > 90) {
			return null;
		}
		return YoukuUtils.createMostViewedPageUrl(10, page + 1);
	}

	@Override
	protected boolean hasMoreItems() {
		// True only while no adapter exists or it holds no rows.
		return getListAdapter() == null || getListAdapter().isEmpty();
	}

	@Override
	public void onResult(String responseBody) {
		super.onResult(responseBody);
		try {
			final List<YouKuItem> items = YoukuUtils.parseItems(responseBody);

			// Page advances before the empty check, so after an empty response the next request
			// moves on to the following page number.
			page++;
			if (!items.isEmpty()) {
				if (getListAdapter() == null) {
					showResults(items);
				} else {
					((YouKuListAdapter) getListAdapter()).addItems(items);
					((YouKuListAdapter) getListAdapter()).notifyDataSetChanged();
				}
			} else {
				onRequestFailed();
			}
		} catch (Exception e) {
			Log.warn(TAG, "Error onPostQuery", e);
			onRequestFailed();
		}
	}

	@Override
	protected AdapterView.OnItemClickListener getItemClickListener() {
		// The listener is created once and cached, so every call returns the same instance.
		if (itemClickListener == null) {
			itemClickListener = new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					YouKuItem item = (YouKuItem) getListAdapter().getItem(position);
					YouKuListViewItem.saveToHistory(item);

					Intent intent = new Intent(getActivity(), YouKuVideoDetailsActivity.class);
					Bundle b = new Bundle();
					b.putSerializable("youkuItem", item);
					YouKuShareFragment f = (YouKuShareFragment) getParentFragment();
					b.putString("chatroomId", f.getChatroomId());
					b.putString("youkuID", item.getYoukuID());
					if (f.isLocationEnabled()) {
						Double latitude = f.getLatitude();
						Double longitude = f.getLongitude();
						b.putDouble("latitude", latitude);
						b.putDouble("longitude", longitude);
					}
					intent.putExtras(b);
					startActivity(intent);
				}
			};
		}

		return itemClickListener;
	}

	private void showResults(List<YouKuItem> results) {
		// When detached, the parsed items are dropped, because the adapter needs the activity
		// context; the page has already been counted.
		if (getActivity() == null) {
			return;
		}

		YouKuListAdapter adapter = new YouKuListAdapter(getActivity(), results);
		setListAdapter(adapter);
		getListView().setOnItemClickListener(getItemClickListener());
	}
}

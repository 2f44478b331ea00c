/*
 * The recently viewed tab: once its view exists, it reads the newest history rows, turns them into
 * video items and shows them in a list. Tapping a row builds a details intent with the item, the
 * parent share fragment's room id and, when location is on, the coordinates. It records a new
 * history entry before starting the activity.
 */
package com.elvavo.elvavo.im.share.youku;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.elvavo.database.DBYouKuHistory;
import com.elvavo.database.ElvavoTable;
import com.elvavo.database.ManagedObject;
import com.elvavo.database.ManagedObjectContext;
import com.elvavo.elvavo.im.share.utility.ShareRecentlyViewedMediaBaseFragment;

import java.util.ArrayList;
import java.util.List;

public class YouKuRecentlyViewedFragment extends ShareRecentlyViewedMediaBaseFragment {

	/**
	 * Filled by the load step and read by the click listener, so a list position indexes straight
	 * into this list.
	 */
	List<YouKuItem> items;

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		hideKeyboard();
	}


	// Loads the ten most recently viewed videos from the history table into the list
	private void hideKeyboard() {
		// Loading is skipped while detached, because the adapter needs the activity as its
		// context.
		if (getActivity() == null) {
			return;
		}
		items = new ArrayList<YouKuItem>();
		ManagedObjectContext context = new ManagedObjectContext();
		// The "lastViewTime DESC" order puts the most recent views first; an empty table gives an
		// empty list.
		List<ManagedObject> results = context.queryPage(ElvavoTable.YouKuHistory, "lastViewTime DESC", 0, 10);
		for (ManagedObject obj : results) {
			DBYouKuHistory item = (DBYouKuHistory) obj;
			item.getTitle();
			items.add(new YouKuItem(item.getYoukuId(), item.getTitle(), item.getNumOfViews(), item.getDuration(), item.getThumbnailUrl()));
		}
		progressBar.setVisibility(View.GONE);
		YouKuListAdapter adapter = new YouKuListAdapter(getActivity(), items);
		setListAdapter(adapter);
		getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(getActivity(), YouKuVideoDetailsActivity.class);
				Bundle b = new Bundle();
				b.putSerializable("youkuItem", items.get(position));
				// The cast holds because this fragment is added as a child tab of
				// YouKuShareFragment.
				YouKuShareFragment f = (YouKuShareFragment) getParentFragment();
				b.putString("chatroomId", f.getChatroomId());
				b.putString("youkuID", items.get(position).getYoukuID());
				// Coordinates are added only when location is enabled, and putDouble unboxes the
				// Double values.
				if (f.isLocationEnabled()) {
					Double latitude = f.getLatitude();
					Double longitude = f.getLongitude();
					b.putDouble("latitude", latitude);
					b.putDouble("longitude", longitude);
				}
				intent.putExtras(b);
				YouKuListViewItem.saveToHistory(items.get(position));
				startActivity(intent);
			}
		});
	}

}

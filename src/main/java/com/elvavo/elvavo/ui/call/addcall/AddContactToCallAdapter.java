/*
 * Contacts adapter for adding someone to a call; on top of the base contacts adapter it supplies
 * only a notice header row and its holder.
 */
package com.elvavo.elvavo.ui.call.addcall;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.elvavo.elvavo.improve.dto.ContactItem;
import com.elvavo.elvavo.ui.contacts.BaseContactsListAdapter;
import com.elvavo.elvavo.ui.contacts.BaseContactsListAdapter.Header;
import com.elvavo.elvavo.ui.contacts.BaseContactsListAdapter.ViewType;
import com.elvavo.elvavo.widget.recycleview.AbsRecyclerViewAdapter.AbsViewHolder;
import com.welvetra.wispiapp.R;

import java.util.List;

/**
 * Adapter for the add-to-call contact list
 */
public class AddContactToCallAdapter extends BaseContactsListAdapter {


	public AddContactToCallAdapter(final Context context) {
		super(context);
	}

	/**
	 * Only VIEW_HEADER gets a holder, inflated from add_call_notice_item; every other view type
	 * returns null.
	 */
	@Override
	protected AbsViewHolder createItemViewHolder(ViewGroup parent, ViewType viewType, LayoutInflater inflater) {
		AbsViewHolder holder = null;
		switch (viewType) {
			case VIEW_HEADER:
				View headerNotice = inflater.inflate(R.layout.add_call_notice_item, parent, false);
				holder = new AddCallNoticeViewHolder(headerNotice);
				break;
		}
		return holder;
	}

	@Override
	public void loadContacts(List<? extends ContactItem> source, boolean endDiff) {
		// Adds the notice header only; the contacts themselves are not loaded here
		headers.add(new Header() {
			@Override
			public int getId() {
				return 0;
			}
		});

	}

	/**
	 * Holder with no bound fields, so the notice layout is shown exactly as inflated.
	 */
	private static class AddCallNoticeViewHolder extends AbsViewHolder {
		AddCallNoticeViewHolder(View itemView) {
			super(itemView);
		}
	}

}

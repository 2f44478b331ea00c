/*
 * Adapter for the contact list that adds two header rows, Find Friends and invite friends, in
 * front of the contacts managed by BaseContactsListAdapter. A header's id is its enum ordinal,
 * which lets isTitlePosition map a list position back to a ContactHeader. Header view holders bind
 * their title and icon through that mapping.
 */
package com.elvavo.elvavo.ui.contacts;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.elvavo.elvavo.improve.dto.ContactItem;
import com.elvavo.elvavo.widget.recycleview.AbsRecyclerViewAdapter.AbsViewHolder;
import com.welvetra.wispiapp.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ContactRecyclerAdapter extends BaseContactsListAdapter {

    public ContactRecyclerAdapter(Context context) {
        super(context);
    }

    /**
     * Only header rows are built here; any other view type throws IllegalStateException.
     */
    @Override
    public AbsViewHolder createItemViewHolder(ViewGroup parent, ViewType viewType, LayoutInflater inflater) {
        View itemView;
        switch(viewType) {
            case VIEW_HEADER:
                itemView = inflater.inflate(R.layout.contact_recycler_header, parent, false);
                AbsViewHolder viewHolder = new HeaderViewHolder(this, itemView);
                // Header rows open Find Friends or the invite screen, so they take the row taps.
                viewHolder.setOnItemClickListener(getOnItemClickListener());
                return viewHolder;
            default:
                throw new IllegalStateException("Wrong view type!");
        }
    }

    // Returns the header shown at the given position, or null
    public ContactHeader isTitlePosition(int position) {
        // Header rows occupy positions 0 up to headers.size() minus 1. With both headers present,
        // position 1 gives id 1 and so CONTACT_INVITE_FRIENDS, while position 2 gives null.
        if(position < 0 || headers.size() <= position) {
            return null;
        } else {
            return ContactHeader.values()[headers.get(position).getId()];
        }
    }

    /**
     * When the flag is set, adds the header rows in enum order.
     */
    @Override
    public void loadContacts(List<? extends ContactItem> contactItems, boolean includeHeaderAndFooter) {
        if (includeHeaderAndFooter) {
            // Add headers
            headers.addAll(ContactHeader.getOptions());
        }
    }

    /**
     * Each constant pairs a title string with an icon drawable for its header row.
     */
    public enum ContactHeader implements Header {
        FIND_FRIENDS(R.string.add_friends_title, R.drawable.contacts_friends),
        CONTACT_INVITE_FRIENDS(R.string.ss_invite_friends, R.drawable.contacts_invite);

        final int titleRes;
        final int iconRes;

        ContactHeader(int titleRes, int iconRes) {
            this.titleRes = titleRes;
            this.iconRes = iconRes;
        }

        /**
         * Returns a new list on every call, in declaration order.
         */
        public static List<Header> getOptions(){
            List<Header> list = new ArrayList<>();
            list.addAll(Arrays.asList(ContactHeader.values()));
            return list;
        }

        /**
         * Ids equal ordinals, so isTitlePosition can index values() with them; reordering the
         * constants changes both ids and row order together.
         */
        @Override
        public int getId() {
            return ordinal();
        }
    }

    class HeaderViewHolder extends AbsViewHolder {
        private final TextView titleView;
        private final ImageView iconView;
        final ContactRecyclerAdapter adapter;

        HeaderViewHolder(ContactRecyclerAdapter adapter, View itemView) {
            super(itemView);
            this.adapter = adapter;
            titleView = (TextView) itemView.findViewById(R.id.contact_item_header_title);
            iconView = (ImageView) itemView.findViewById(R.id.contact_item_header_image);
        }

        @Override
        public void bind(int itemIndex) {
            super.bind(itemIndex);
            ContactHeader headerType = adapter.isTitlePosition(itemIndex);
            titleView.setText(headerType.titleRes);
            iconView.setImageResource(headerType.iconRes);
        }
    }
}

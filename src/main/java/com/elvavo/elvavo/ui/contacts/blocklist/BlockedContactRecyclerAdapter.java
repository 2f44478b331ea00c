/*
 * Shows blocked contacts in a fast-scroll list built on BaseContactsListAdapter, with section
 * titles off, filtering on and flagged avatars. It adds a single footer row after the last
 * contact. Contacts reach it through rebuildItems and addContacts, which the fragment calls,
 * because loadContacts ignores its input.
 */
package com.elvavo.elvavo.ui.contacts.blocklist;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.elvavo.elvavo.improve.dto.ContactItem;
import com.elvavo.elvavo.ui.contacts.BaseContactsListAdapter;
import com.elvavo.elvavo.utils.image.ImageManager;
import com.elvavo.elvavo.widget.ElvavoImageView;
import com.elvavo.elvavo.widget.recycleview.AbsRecyclerViewAdapter;
import com.elvavo.elvavo.widget.recycleview.fastscroll.views.FastScrollRecyclerView;
import com.welvetra.wispiapp.R;

import java.util.List;

public class BlockedContactRecyclerAdapter extends BaseContactsListAdapter
        implements FastScrollRecyclerView.MeasurableAdapter, FastScrollRecyclerView.SectionedAdapter {

    public BlockedContactRecyclerAdapter(Context context) {
        super(context);
    }

    @Override
    protected boolean isTitleEnabled() {
        return false;
    }

    @Override
    protected boolean isFiltering() {
        return true;
    }

    @Override
    protected void bindAvatar(ElvavoImageView v, final ContactItem item) {
        ImageManager.getInstance().loadContactAvatarFlagged(v, item, true);
    }

    /**
     * Any list passed here is dropped, so rows only change when the fragment calls rebuildItems or
     * addContacts.
     */
    @Override
    public void loadContacts(final List<? extends ContactItem> contactItems, boolean animate) {
        // Do nothing
    }

    /**
     * Only the footer type is built here; any other view type reaching this method throws
     * IllegalStateException.
     */
    @Override
    public AbsRecyclerViewAdapter.AbsViewHolder createItemViewHolder(final ViewGroup parentView, final BaseContactsListAdapter.ViewType viewType, final LayoutInflater layoutInflater) {
        switch (viewType) {
            case VIEW_FOOTER:
                final View v = layoutInflater.inflate(R.layout.contact_block_list_footer, parentView, false);
                return new AbsRecyclerViewAdapter.AbsViewHolder(v);
            default:
                throw new IllegalStateException("Wrong view type!");
        }
    }

    @Override
    public int getItemCount() {
        // One extra row for the footer
        return super.getItemCount() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        // The footer always takes the last position. With 3 contacts getItemCount is 4, so
        // position 3 maps to VIEW_FOOTER and positions 0 to 2 fall through to the base type.
        if (position == getItemCount() - 1) {
            return BaseContactsListAdapter.ViewType.VIEW_FOOTER.ordinal();
        } else {
            return super.getItemViewType(position);
        }
    }
}

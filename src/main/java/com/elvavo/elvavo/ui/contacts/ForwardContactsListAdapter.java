package com.elvavo.elvavo.ui.contacts;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.Space;

import com.elvavo.elvavo.improve.dto.ContactItem;

import java.util.List;

/**
 * The contact list of the forward screen: the app's contacts only, alphabetical with section
 * letters, without header rows, count titles or the invite part. A tap reports the row position;
 * getContactItem gives the contact behind it.
 */
public class ForwardContactsListAdapter extends BaseContactsListAdapter {

    public ForwardContactsListAdapter(Context context) {
        super(context);
    }

    /** Only contacts the message can go to are listed, so the count titles are left out. */
    @Override
    protected boolean isTitleEnabled() {
        return false;
    }

    /** No header rows; the rows are built from the contacts alone. */
    @Override
    public void loadContacts(List<? extends ContactItem> contacts, boolean isFiltering) {
    }

    /**
     * Header and footer rows are never added to this list; an unexpected type gets an empty row
     * rather than a crash.
     */
    @Override
    protected AbsViewHolder createItemViewHolder(ViewGroup parent, ViewType viewType, LayoutInflater inflater) {
        return new AbsViewHolder(new Space(parent.getContext()));
    }
}

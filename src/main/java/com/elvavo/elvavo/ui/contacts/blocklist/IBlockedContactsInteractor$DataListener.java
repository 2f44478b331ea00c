package com.elvavo.elvavo.ui.contacts.blocklist;

import com.elvavo.elvavo.improve.dto.ContactItem;
import com.elvavo.type.ElvavoError;

import java.util.List;

/**
 * onContactsLoaded replaces the list; onContactsAdded appends to it.
 */
public interface IBlockedContactsInteractor$DataListener {
    void onContactsLoaded(List<ContactItem> contactItems);

    void onBlockStateChanged(boolean success, ElvavoError elvavoError, ContactItem items);

    void onContactsAdded(List<ContactItem> contactItems);
}

package com.elvavo.elvavo.ui.contacts.blocklist;

import com.elvavo.elvavo.improve.base.LoadEventListener;
import com.elvavo.elvavo.improve.dto.ContactItem;

/**
 * Extends LoadEventListener so the publisher delivers load events to the interactor itself.
 */
interface IBlockedContactsInteractor extends LoadEventListener<ContactItem> {
    void registerListener(IBlockedContactsInteractor$DataListener listener);

    void unregisterListener(IBlockedContactsInteractor$DataListener listener);

    void unblockContact(ContactItem item);

    void blockContact(ContactItem item);
}

/*
 * Contract between the presenter and the blocked-contact data source. Extending LoadEventListener
 * lets the implementation receive publisher load events itself, which it forwards to the single
 * DataListener passed to registerListener.
 */
package com.elvavo.elvavo.ui.contacts.blocklist;

import com.elvavo.elvavo.improve.base.LoadEventListener;
import com.elvavo.elvavo.improve.dto.ContactItem;
import com.elvavo.type.ElvavoError;
import java.util.List;

interface IBlockedContactsInteractor extends LoadEventListener<ContactItem> {
    void registerListener(DataListener listener);

    void unregisterListener(DataListener listener);

    void unblockContact(ContactItem item);

    void blockContact(ContactItem item);

    public interface DataListener {
        void onContactsLoaded(List<ContactItem> contactItems);

        /**
         * In BlockedContactsInteractor, elvavoError is null when success is true and holds the
         * cause when it is false.
         */
        void onBlockStateChanged(boolean success, ElvavoError elvavoError, ContactItem items);

        void onContactsAdded(List<ContactItem> contactItems);
    }
}

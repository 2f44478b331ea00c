/*
 * Presenter for the blocked-contacts screen; adds the two block-state requests the view forwards
 * from user actions.
 */
package com.elvavo.elvavo.ui.contacts.blocklist;

import com.elvavo.elvavo.improve.dto.ContactItem;
import com.elvavo.elvavo.main.base.Presenter;

public interface IBlockedContactsPresenter extends Presenter<IBlockedContactsView> {
    void blockContact(ContactItem item);

    void unblockContact(ContactItem item);
}

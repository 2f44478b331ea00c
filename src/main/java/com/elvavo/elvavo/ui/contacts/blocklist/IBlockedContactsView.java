/*
 * Callbacks the presenter uses to render the blocked list: replace or append rows, toggle the
 * empty placeholder, and show request errors.
 */
package com.elvavo.elvavo.ui.contacts.blocklist;

import com.elvavo.elvavo.improve.dto.ContactItem;
import com.elvavo.type.ElvavoError;

import java.util.List;

public interface IBlockedContactsView {
    void showContacts(List<ContactItem> contactItems);

    void appendContacts(List<ContactItem> contactItems);

    void setEmptyState(boolean isEmpty);

    void showError(ElvavoError elvavoError);
}

/*
 * Wraps one Elvavo user row change as a keyed action for the contact lists. The key is the user's
 * jid, and the change type follows the deleted flag captured at construction. Apply rebuilds the
 * item from the user view looked up by the jid field.
 */
package com.elvavo.elvavo.improve.listeners;

import com.elvavo.database.DBElvavoUser;
import com.elvavo.database.ManagedObjectFactory$ElvavoUserView;
import com.elvavo.database.DBElvavoUserView;
import com.elvavo.database.ManagedObjectFactory;
import com.elvavo.elvavo.improve.base.IChangeAction;
import com.elvavo.elvavo.improve.dto.ContactItem;
import com.elvavo.elvavo.improve.helper.ObjectMapHelper;

/**
 * Change action for a ElvavoUser row, used for both contact lists.
 */
class ContactElvavoUserAction extends IChangeAction<ContactItem> {

    final ContactListener listener;
    final DBElvavoUser user;
    final boolean deleted;
    final String jid;

    ContactElvavoUserAction(ContactListener listener, DBElvavoUser user, boolean deleted, String jid) {
        this.listener = listener;
        this.user = user;
        this.deleted = deleted;
        this.jid = jid;
    }

    @Override
    public String getKey() {
        return user.getJid();
    }

    @Override
    public int getChangeType() {
        return deleted ? 5 : 4;
    }

    @Override
    public ContactItem apply(ContactItem item) {
        // The row's deleted state is read again when apply runs, so a deleted user yields null
        // whatever item is passed in.
        if (user.isDeleted()) return null;

        DBElvavoUserView userView = ManagedObjectFactory$ElvavoUserView.getByJid(jid);
        return ObjectMapHelper.toContactItem(userView);
    }
}

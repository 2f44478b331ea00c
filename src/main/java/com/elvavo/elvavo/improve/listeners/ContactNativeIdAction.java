/*
 * Carries a native contact change keyed by its contact id, so a contact with native phones gets an
 * entry without needing an Elvavo phone. Apply returns null for a deletion. It patches an existing
 * item with the contact's current name and native phones. With no item, it builds one from the
 * stored native contact.
 */
package com.elvavo.elvavo.improve.listeners;

import com.elvavo.database.DBNativeContact;
import com.elvavo.database.ManagedObjectFactory$NativeContact;
import com.elvavo.elvavo.improve.base.IChangeAction;
import com.elvavo.elvavo.improve.dto.ContactItem;
import com.elvavo.elvavo.improve.helper.ObjectMapHelper;

import java.util.Set;

class ContactNativeIdAction extends IChangeAction<ContactItem> {
    final ContactListener listener;
    final long contactId;
    final boolean deleted;

    final DBNativeContact contact;
    final Set nativePhones;

    ContactNativeIdAction(ContactListener listener, long contactId, boolean deleted, DBNativeContact contact, Set nativePhones) {
        this.listener = listener;
        this.contactId = contactId;
        this.deleted = deleted;
        this.contact = contact;
        this.nativePhones = nativePhones;
    }

    @Override
    public String getKey() {
        // The key is the decimal text of the id; for example, contact id 42 gives key "42", which
        // keeps it apart from jid keys.
        return String.valueOf(contactId);
    }

    @Override
    public int getChangeType() {
        // The deleted flag is taken when the action is built, and this uses the same 5 or 4 codes
        // as the other contact actions.
        return deleted ? 5 : 4;
    }

    @Override
    public ContactItem apply(ContactItem item) {
        if (deleted) {
            return null;
        } else if (item != null) {
            // The Elvavo phones are cleared and the native phones are replaced. The existing
            // nativeContactId is kept rather than taken from the contact.
            return listener.copyWithNames(item,
                    contact.getDisplayName(),
                    item.contactId, // keep the nativeContactId
                    new String[0],
                    (String[]) nativePhones.toArray(new String[nativePhones.size()]));
        } else {
            // A fresh lookup by contact id runs here; when no row matches, the action yields null.
            DBNativeContact dbNativeContact = ManagedObjectFactory$NativeContact.findByContactId(contactId);
            return dbNativeContact != null ? ObjectMapHelper.toNativeContactItem(dbNativeContact) : null;
        }
    }
}

/*
 * Patches the item of one Elvavo phone, so each Elvavo user linked to the native contact updates
 * separately. Apply returns null for a deletion. Otherwise it replaces the display name, native
 * contact id and both phone arrays on an existing item, or builds a new item from the Elvavo user
 * view.
 */
package com.elvavo.elvavo.improve.listeners;

import com.elvavo.database.DBElvavoUserView;
import com.elvavo.database.ManagedObjectFactory$ElvavoUserView;
import com.elvavo.database.DBNativeContact;
import com.elvavo.database.ManagedObjectFactory;
import com.elvavo.elvavo.improve.base.IChangeAction;
import com.elvavo.elvavo.improve.dto.ContactItem;
import com.elvavo.elvavo.improve.helper.ObjectMapHelper;

import java.util.Set;

/**
 * Change action for one Elvavo phone of a native contact, keyed by that phone's jid.
 */
class ContactNativeNumberAction extends IChangeAction<ContactItem> {
    final ContactListener listener;
    final String jid;
    final boolean deleted;

    final DBNativeContact contact;
    /**
     * This holds the contact's whole Elvavo phone set, the same set object for every action built
     * in one pass, and it is copied into the item's array.
     */
    final Set elvavoPhones;
    /**
     * It may be null; apply then writes an empty native phone array.
     */
    final Set nativePhones;

    ContactNativeNumberAction(ContactListener listener, String jid, boolean deleted, DBNativeContact contact, Set elvavoPhones, Set nativePhones) {
        this.listener = listener;
        this.jid = jid;
        this.deleted = deleted;
        this.contact = contact;
        this.elvavoPhones = elvavoPhones;
        this.nativePhones = nativePhones;
    }

    @Override
    public String getKey() {
        return jid;
    }

    @Override
    public int getChangeType() {
        return deleted ? 5 : 4;
    }

    @Override
    public ContactItem apply(ContactItem item) {
        if (deleted) {
            return null;
        } else if (item != null) {
            // Unlike the id-keyed action, the native contact id comes from the contact row rather
            // than being kept from the item.
            return listener.copyWithNames(item,
                    contact.getDisplayName(),
                    contact.getContactId(),
                    (String[]) elvavoPhones.toArray(new String[elvavoPhones.size()]),
                    nativePhones == null ? new String[0] : (String[]) nativePhones.toArray(new String[nativePhones.size()]));
        } else {
            // When no item exists yet, it is built from the Elvavo user view for the jid.
            DBElvavoUserView userView = ManagedObjectFactory$ElvavoUserView.getByJid(jid);
            return ObjectMapHelper.toContactItem(userView);
        }
    }
}

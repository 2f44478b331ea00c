/*
 * Applies a user profile change to the contact item keyed by the profile's jid. An existing item
 * keeps its jid, sort key, phones, contact id, type and blocked flag. Email, image, cover image,
 * video and gender come from the profile. With no item, one is built from the Elvavo user view, or
 * null when that view is missing.
 */
package com.elvavo.elvavo.improve.listeners;

import com.elvavo.database.DBElvavoUserView;
import com.elvavo.database.ManagedObjectFactory$ElvavoUserView;
import com.elvavo.database.DBUserProfile;
import com.elvavo.database.ManagedObjectFactory;
import com.elvavo.elvavo.improve.base.IChangeAction;
import com.elvavo.elvavo.improve.dto.ContactItem;
import com.elvavo.elvavo.improve.helper.ObjectMapHelper;
import com.elvavo.elvavo.ui.contacts.UserContactType;
import com.elvavo.elvavo.utils.image.Gender;

class ContactUserProfileAction extends IChangeAction<ContactItem> {

    final ContactListener listener;

    final String jid;
    final DBUserProfile profile;

    ContactUserProfileAction(ContactListener listener, String jid, DBUserProfile profile) {
        this.listener = listener;
        this.jid = jid;
        this.profile = profile;
    }

    @Override
    public String getKey() {
        return jid;
    }

    @Override
    public int getChangeType() {
        // No deletion case exists, so the change type stays 4 whatever the profile's state.
        return 4;
    }

    @Override
    public ContactItem apply(ContactItem item) {
        if (item != null) {
            // For ELVAVO_NATIVE contacts the existing display name is kept. Other contact types
            // take the profile name.
            String name = item.contactType == UserContactType.ELVAVO_NATIVE ? item.displayName : profile.getName();
            // A null gender on the profile falls back to the ordinal of Gender.UNDEFINED, so the
            // item always holds an int.
            int genderInt = profile.getGender() != null ? profile.getGender() : Gender.UNDEFINED.ordinal();
            String email = profile.getEmail();

            return new ContactItem(item.jid, name,
                    item.sortKey, item.elvavoPhones, item.nativePhones, email,
                    profile.getImage(), profile.getCoverImage(), profile.getVideo(), genderInt,
                    item.contactId, item.contactType,
                    item.blocked);
        } else {
            DBElvavoUserView userView = ManagedObjectFactory$ElvavoUserView.getByJid(jid);
            return userView != null ? ObjectMapHelper.toContactItem(userView) : null;
        }
    }
}

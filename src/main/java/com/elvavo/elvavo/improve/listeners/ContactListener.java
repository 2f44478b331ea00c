package com.elvavo.elvavo.improve.listeners;

import com.elvavo.Log;
import com.elvavo.database.DBElvavoUser;
import com.elvavo.database.DBNativeContact;
import com.elvavo.database.DBUserProfile;
import com.elvavo.database.ElvavoTable;
import com.elvavo.database.ManagedObject;
import com.elvavo.database.ManagedObjectContext;
import com.elvavo.database.ManagedObjectContext.ManagedObjectListener;
import com.elvavo.elvavo.calllog.ElvavoCallLogHelper;
import com.elvavo.elvavo.improve.base.OnObjectsChangeListener;
import com.elvavo.elvavo.improve.dto.ContactItem;
import com.elvavo.elvavo.improve.type.LoadObjectType;

import java.util.Locale;
import java.util.Set;
import java.util.concurrent.TimeUnit;

/**
 * Listener for all changes related to the Contact. The contact is compounded on many attributes from different table. Thus, this listener
 * allow to coalesce all these changes into one.
 * <p/>
 * When there a change with any logic dependencies to the the Contact, this listener will listen and coalesce the changes.
 */
public class ContactListener extends ChangeListener implements ManagedObjectListener {

    /**
     * Profile columns whose change alters a contact item. Other UserProfile columns are ignored.
     */
    private static final String[] watchedProfileFields =
            {"name", "image", "imageThumb", "coverImage", "video", "jid", "email", "gender"};
    /**
     * The three tables a contact item is built from. start and stop both loop over this array, so
     * the listener is added and removed for the same tables.
     */
    private static final ElvavoTable[] contactTables = {
            ElvavoTable.UserProfile,
            ElvavoTable.ElvavoUser,
            ElvavoTable.NativeContact
    };

    public ContactListener(OnObjectsChangeListener listener) {
        super(listener);
    }

    @Override
    public void start() {
        super.start();
        // Registers this listener once per table. stop removes it from exactly the same tables.
        for (ElvavoTable table: contactTables) {
            ManagedObjectContext.addListener(table, this);
        }
    }

    @Override
    public void stop() {
        super.stop();
        for (ElvavoTable table: contactTables) {
            ManagedObjectContext.removeListener(table, this);
        }
    }

    @Override
    public long getBatchWindowMillis() {
        // Changes arriving within 2 seconds (2000 ms) are batched together.
        return TimeUnit.SECONDS.toMillis(2);
    }

    @Override
    public void onChanged(ManagedObject mo) {
        Log.debug(String.format(Locale.US, "On objects changed from Elvavo DB: %s", mo.toString()));
        if (mo instanceof DBElvavoUser) {
            // Only a contactId change or a deletion matters for a Elvavo user. Other column changes
            // produce no update.
            if (mo.hasChange("contactId") || mo.isDeleted()) {
                Log.debug("Started Contact Update with Elvavo User..");
                updateFromElvavoUser((DBElvavoUser) mo);
            }
        } else if (mo instanceof DBUserProfile) {
            // The check runs for every watched field and does not stop after the first match.
            for (String fieldName : watchedProfileFields) {
                if (mo.hasChange(fieldName)) {
                    Log.debug("Started Contact Update with User Profile..");
                    updateFromUserProfile((DBUserProfile) mo);
                }
            }
        } else if (mo instanceof DBNativeContact) {
            // Listen changes in @{NativeContact}
            if (mo.hasChange("displayName") || mo.hasChange("phoneSetVersion")) {
                Log.debug("Started Contact Update with Native Contact ..");
                updateFromNativeContact((DBNativeContact) mo);
            }
        }
    }


    /**
     * The same action goes to both the Elvavo-contact list and the entire-contact list, so both
     * stay in step.
     */
    private void updateFromElvavoUser(DBElvavoUser user) {
        boolean deleted = user.isDeleted();
        String jid = user.getJid();
        ContactElvavoUserAction action =
                new ContactElvavoUserAction(this, user, deleted, jid);
        emitChange(LoadObjectType.ELVAVO_CONTACT, action);
        emitChange(LoadObjectType.ENTIRE_CONTACT, action);
    }

    private void updateFromUserProfile(DBUserProfile profile) {
        String jid = profile.getJid();
        ContactUserProfileAction action = new ContactUserProfileAction(this, jid, profile);
        emitChange(LoadObjectType.ELVAVO_CONTACT, action);
        emitChange(LoadObjectType.ENTIRE_CONTACT, action);
    }

    /**
     * A native contact can emit two kinds of action. There is one per Elvavo phone, keyed by jid,
     * for both lists. There is also one keyed by contact id, for the entire-contact list only.
     */
    private void updateFromNativeContact(DBNativeContact contact) {
        Set<String> elvavoPhones = contact.getElvavoPhones();
        Set<String> nativePhones = contact.getNativePhones();
        boolean deleted = contact.isDeleted();

        // A null Elvavo phone set emits nothing here. The native-only branch below still runs.
        if (elvavoPhones != null) {
            // Emit change listener that related to this @{ElvavoUser}
            for (String phone : elvavoPhones) {
                // Each phone is turned into a jid key, so every Elvavo user linked to this contact
                // is refreshed separately.
                String jid = ElvavoCallLogHelper.withDomain(phone);
                ContactNativeNumberAction action =
                        new ContactNativeNumberAction(this, jid, deleted, contact, elvavoPhones, nativePhones);
                emitChange(LoadObjectType.ENTIRE_CONTACT, action);
                emitChange(LoadObjectType.ELVAVO_CONTACT, action);
            }
        }

        // This only runs when at least one native phone exists. A null or empty set emits no
        // native-id action.
        if (nativePhones != null && !nativePhones.isEmpty()) {
            // Load for native-only
            long contactId = contact.getContactId();
            ContactNativeIdAction action =
                    new ContactNativeIdAction(this, contactId, deleted, contact, nativePhones);
            emitChange(LoadObjectType.ENTIRE_CONTACT, action);
        }
    }

    /**
     * Builds a copy of the item with a new name, native id and phone lists, and keeps the other
     * fields. The selected flag is always reset to false.
     */
    final ContactItem copyWithNames(ContactItem item, String displayName, long nativeId, String[] elvavoPhones, String[] nativePhones) {
        return new ContactItem(item.jid, displayName,
                item.sortKey, elvavoPhones, nativePhones, item.email,
                item.image, item.coverImage, item.video, item.gender,
                nativeId /*nativeContactId*/,
                item.contactType, false);
    }
}

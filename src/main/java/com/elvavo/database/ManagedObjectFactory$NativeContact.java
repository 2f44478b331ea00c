package com.elvavo.database;

import java.util.List;

/**
 * Lookups of the phone's address book entries copied into the database.
 */
public class ManagedObjectFactory$NativeContact
{
    /** The contact with this address book id, or null. */
    public static DBNativeContact findByContactId(long contactId)
    {
        List<DBNativeContact> contacts = new ManagedObjectContext().query(ElvavoTable.NativeContact, "contactId=?",
                new String[]{String.valueOf(contactId)}, null, "1");
        return contacts.isEmpty() ? null : contacts.get(0);
    }

    /**
     * A contact listing the phone number among its native numbers, or null. The numbers are
     * stored as a JSON array of strings, so the quoted number is looked for in it.
     */
    public static DBNativeContact findByPhone(String phone)
    {
        if (phone == null)
        {
            return null;
        }
        List<DBNativeContact> contacts = new ManagedObjectContext().query(ElvavoTable.NativeContact,
                "nativePhoneCollection LIKE ?", new String[]{"%\"" + phone + "\"%"}, null, "1");
        return contacts.isEmpty() ? null : contacts.get(0);
    }
}

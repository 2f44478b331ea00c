/*
 * Holds one contact's id, name, alias and type plus sets of emails and phones, and derives a
 * numeric UID string from them. Email and phone changes and reads are synchronized on the
 * instance, and the getters return read-only views of the live sets, so later adds show through
 * them. getUid builds the UID on first use and caches it in the field.
 */
package com.elvavo.account.dto;

import android.text.TextUtils;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

public class ContactInfo
{
    public int type;
    private long id;
    private String name;
    private String alias = "";
    private String uid;
    private final Set<String> emails = new HashSet<String>();
    private final Set<String> phones = new HashSet<String>();

    public ContactInfo(long id, String name, String alias, int type)
    {
        this.name = name;
        this.alias = alias;
        this.type = type;
        this.id = id;
    }

    public String getAlias()
    {
        return alias;
    }

    public String getName()
    {
        return name;
    }

    public long getId()
    {
        return id;
    }

    public synchronized boolean addEmail(String email)
    {
        return emails.add(email);
    }

    public synchronized boolean removeEmail(String email)
    {
        return emails.remove(email);
    }

    public synchronized Set<String> getEmails()
    {
        return Collections.unmodifiableSet(emails);
    }

    public synchronized boolean addPhone(String phone)
    {
        return phones.add(phone);
    }

    public synchronized boolean removePhone(String phone)
    {
        return phones.remove(phone);
    }

    public synchronized Set<String> getPhones()
    {
        return Collections.unmodifiableSet(phones);
    }

    /**
     * The UID is generated only while the field is empty, so the first call fixes it, and emails
     * or phones added afterwards do not change it.
     */
    public String getUid()
    {
        if (TextUtils.isEmpty(uid))
        {
            generateUid();
        }

        return uid;
    }

    @Override
    public String toString()
    {
        // Reads the field directly rather than through getUid, so it prints null until getUid has
        // been called once.
        return "ContactInfo. Name: " + name + " Contact ID: " + id + " Contact UID: " + uid;
    }

    /**
     * It generates same UID for the same contact object all the time
     */
    private void generateUid()
    {
        // The base is the first email in set iteration order, else the first phone; HashSet order
        // is unspecified, so with several emails the chosen one follows the set's internal order.
        String uidBase = null;

        if (!emails.isEmpty())
        {
            uidBase = emails.iterator().next();
        }
        else if (!phones.isEmpty())
        {
            uidBase = phones.iterator().next();
        }

        UUID nameUUID;
        if (!TextUtils.isEmpty(uidBase))
        {
            // A name-based UUID is deterministic, so two contacts whose chosen email or phone has
            // the same bytes get the same UID; getBytes uses the platform default charset.
            nameUUID = UUID.nameUUIDFromBytes(uidBase.getBytes());
        }
        else
        {
            // With no email or phone the UID is random per object, though still cached after the
            // first call.
            nameUUID = UUID.randomUUID();
        }
        // Masking clears the sign bit: most significant bits of -1 become 9223372036854775807, and
        // 0x8000000000000005 becomes 5.
        uid = String.valueOf(nameUUID.getMostSignificantBits() & Long.MAX_VALUE); // Do not allow negative numbers
    }
}

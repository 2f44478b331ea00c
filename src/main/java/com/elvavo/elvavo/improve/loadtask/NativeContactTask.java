/*
 * Reads native contacts from the native contact table, grouped by contactUid, and maps them to
 * ContactItem lists in two shapes. The paging methods use contactQuery with offsets from LoadTask
 * and produce one item per contact through ObjectMapHelper.toNativeContactItem. loadAll uses
 * allContactsQuery and expands each contact into one UNKNOWN item per native phone, which
 * EntireContactTask uses for search. Both conversion methods log and skip rows that fail, and
 * close the cursor after walking it.
 */
package com.elvavo.elvavo.improve.loadtask;

import android.database.Cursor;

import com.google.common.collect.Lists;
import com.elvavo.Log;
import com.elvavo.database.DBNativeContact;
import com.elvavo.database.ElvavoCursorFactory;
import com.elvavo.database.ManagedObjectFactory;
import com.elvavo.elvavo.improve.dto.ContactItem;
import com.elvavo.elvavo.improve.helper.ObjectMapHelper;
import com.elvavo.elvavo.ui.contacts.UserContactType;

import java.util.List;
import java.util.Set;

/**
 * Loads native phone contacts as contact items.
 */
public class NativeContactTask extends LoadTask<ContactItem> {
    private static final String logTag = NativeContactTask.class.getSimpleName();

    /**
     * Keeps only contacts with a stored native phone collection. GROUP BY contactUid leaves one
     * row per contact, and the pinYinName order is the sequence that LIMIT and OFFSET page
     * through.
     */
    private static final String contactQuery = "SELECT contactId, displayName, nativePhoneCollection, elvavoPhoneCollection"
            + " FROM " + DBNativeContact.table
            + " WHERE nativePhoneCollection IS NOT NULL "
            + " GROUP BY contactUid"
            + " ORDER BY pinYinName"
            + " ASC";

    /**
     * Has no phone filter and no ORDER BY, so the row order is whatever SQLite returns, and
     * contacts without native phones reach toSearchItems too.
     */
    private static final String allContactsQuery = "SELECT contactId, displayName, nativePhoneCollection, elvavoPhoneCollection"
            + " FROM " + DBNativeContact.table
            + " GROUP BY contactUid";


    public NativeContactTask(List<ContactItem> items, int pageSize) {
        super(items, pageSize);
    }

    @Override
    public List<ContactItem> loadPrevious() {
        // LIMIT without OFFSET rereads from the first contact up to the offset; with 20 per page
        // and no held items, that is 20 rows.
        int start = this.computeOffset();
        final String query = contactQuery + " LIMIT " + start;
        return toNativeContactItems(ElvavoCursorFactory.rawQuery(query, null));
    }

    @Override
    public List<ContactItem> loadNext() {
        int size = this.getPageSize();
        int start = this.computeOffset();
        final String query = contactQuery + " LIMIT " + size + " OFFSET " + start;
        return toNativeContactItems(ElvavoCursorFactory.rawQuery(query, null));
    }

    @Override
    public List<ContactItem> loadAll() {
        return toSearchItems(ElvavoCursorFactory.rawQuery(allContactsQuery, null));
    }

    /**
     * The SQL filter only tests the column for NULL, while this method also drops rows whose
     * parsed native phone set is null or empty. So a page can return fewer items than the rows it
     * read.
     */
    private List<ContactItem> toNativeContactItems(Cursor cursor) {
        final List<ContactItem> items = Lists.newArrayList();
        if (cursor == null || cursor.isClosed()) {
            return items;
        }

        // Start loading
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            try {
                DBNativeContact contact = ManagedObjectFactory.newNativeContact();
                contact.loadFromCursor(cursor);
                Set<String> phones = contact.getNativePhones();
                if (phones != null && !phones.isEmpty()) {
                    items.add(ObjectMapHelper.toNativeContactItem(contact));
                }
            } catch (Exception e) {
                Log.error(logTag, "Error gathering NativeContactItem! ", e);
            }
            cursor.moveToNext();
        }
        cursor.close();
        Log.debug(logTag, "Finish loading, NativeContactItem: " + items.size());
        return items;
    }

    /**
     * Expands each contact into one item per native phone. A contact with three numbers gives
     * three items sharing the same Elvavo phones, contactId and display name. Items are typed
     * UNKNOWN.
     */
    private List<ContactItem> toSearchItems(Cursor cursor) {
        final List<ContactItem> items = Lists.newArrayList();
        if (cursor == null || cursor.isClosed()) {
            return items;
        }

        // Start loading
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            try {
                DBNativeContact contact = ManagedObjectFactory.newNativeContact();
                contact.loadFromCursor(cursor);
                Set<String> elvavoCollection = contact.getElvavoPhones();
                // elvavoPhones stays null when the contact has no Elvavo phone set, and all items
                // built from this contact share the same array.
                String[] elvavoPhones = elvavoCollection == null ? null :
                        elvavoCollection.toArray(new String[elvavoCollection.size()]);

                Set<String> nativePhones = contact.getNativePhones();
                // A null native phone set makes this loop throw NullPointerException. The catch
                // below logs it, and that contact is dropped.
                for (String np : nativePhones) {
                    items.add(new ContactItem(
                            "",
                            contact.getDisplayName(),
                            null,
                            elvavoPhones,
                            new String[]{np},
                            null,
                            null,
                            null,
                            null,
                            0,
                            contact.getContactId(),
                            UserContactType.UNKNOWN,
                            false
                    ));
                }
            } catch (Exception e) {
                Log.error("loadFromCursorSearch : Error gathering NativeContactItem! ", e);
            }
            cursor.moveToNext();
        }
        cursor.close();
        Log.debug(logTag, "loadFromCursorSearch: Finish loading, NativeContactItem: " + items.size());
        return items;
    }

}

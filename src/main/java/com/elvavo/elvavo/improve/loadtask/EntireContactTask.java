/*
 * Combines Elvavo contacts with native phone contacts into one list. It runs an ElvavoContactTask
 * and a NativeContactTask over the same held items and sorts the merged result with
 * ContactUtils.sortContacts. Paging calls add native contacts only when the Elvavo side returns a
 * short page. loadAll and search load both sources in full and differ only in passing the term to
 * sortContacts. The native items from loadAll come one per phone number.
 */
package com.elvavo.elvavo.improve.loadtask;

import com.google.common.collect.Lists;
import com.elvavo.elvavo.improve.dto.ContactItem;
import com.elvavo.elvavo.ui.contacts.UserContactType;
import com.elvavo.elvavo.utils.ContactUtils;

import java.util.List;

@Deprecated
public class EntireContactTask extends LoadTask<ContactItem> {
    public EntireContactTask(List<ContactItem> items, int pageSize) {
        super(items, pageSize);
    }

    @Override
    public List<ContactItem> loadPrevious() throws Exception {
        final List<ContactItem> items = Lists.newArrayList();
        final List<ContactItem> connector = this.getItems();
        final int pageSize = getPageSize();
        // Both sub tasks derive their offsets from the same combined list. Native contacts are
        // added only when the Elvavo query returns less than a full page.
        List<ContactItem> loadedList = new ElvavoContactTask(connector, pageSize).loadPrevious();
        items.addAll(loadedList);

        if (loadedList.size() < pageSize) {
            final List<ContactItem> nativeList = new NativeContactTask(connector, pageSize).loadPrevious();
            items.addAll(nativeList);
        }
        // Sorting places the merged items in one order, rather than leaving all native items after
        // the Elvavo ones.
        ContactUtils.sortContacts(items, null);

        return items;

    }

    @Override
    public List<ContactItem> loadNext() throws Exception {
        final List<ContactItem> items = Lists.newArrayList();
        final List<ContactItem> connector = getItems();
        final int pageSize = getPageSize();

        final List<ContactItem> loadedList = new ElvavoContactTask(connector, pageSize).loadNext();
        items.addAll(loadedList);

        // With a short Elvavo page, native paging resumes after the UNKNOWN-typed items already
        // loaded. When there are none, native contacts are read from the start up to the combined
        // offset.
        if (loadedList.size() < pageSize) {
            final List<ContactItem> nativeList;
            final List<ContactItem> unknownList = Lists.newArrayList();
            // Example: page size 20 and 30 held items, 5 of them UNKNOWN. The native task then
            // sees 5 items, computes offset 20 and reads native rows 20 to 39.
            for (ContactItem item : connector) {
                if (item.contactType == UserContactType.UNKNOWN) {
                    unknownList.add(item);
                }
            }

            if (unknownList.isEmpty()) {
                nativeList = new NativeContactTask(connector, pageSize).loadPrevious();
            } else {
                nativeList = new NativeContactTask(unknownList, pageSize).loadNext();
            }
            items.addAll(nativeList);
        }

        ContactUtils.sortContacts(items, null);
        return items;
    }

    @Override
    public List<ContactItem> loadAll() throws Exception {
        final List<ContactItem> connector = getItems();
        final int pageSize = getPageSize();
        final List<ContactItem> wispiContacts = Lists.newArrayList();

        wispiContacts.addAll(new ElvavoContactTask(connector, pageSize).loadAll());
        wispiContacts.addAll(new NativeContactTask(connector, pageSize).loadAll());
        ContactUtils.sortContacts(wispiContacts, null);
        return wispiContacts;
    }

    @Override
    public List<ContactItem> search(String term) throws Exception {
        final int pageSize = getPageSize();
        final List<ContactItem> connector = getItems();
        final List<ContactItem> wispiContacts = Lists.newArrayList();

        wispiContacts.addAll(new ElvavoContactTask(connector, pageSize).loadAll());
        wispiContacts.addAll(new NativeContactTask(connector, pageSize).loadAll());
        ContactUtils.sortContacts(wispiContacts, term);
        return wispiContacts;
    }
}

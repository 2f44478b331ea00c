/*
 * Contact task for forwarding. Its search loads every contact through the parent task, passes the
 * list and filter key to ContactUtils.filterContacts, then returns that list.
 */
package com.elvavo.elvavo.improve.loadtask;

import com.elvavo.elvavo.improve.dto.ContactItem;
import com.elvavo.elvavo.utils.ContactUtils;

import java.util.List;

public class ForwardElvavoContactTask extends ElvavoContactTask {

    public ForwardElvavoContactTask(List<ContactItem> list, int pageSize) {
        super(list, pageSize);
    }

    @Override
    public List<ContactItem> search(String filterKey) throws Exception {
        List<ContactItem> contacts = super.loadAll();
        ContactUtils.filterContacts(contacts, filterKey);
        return contacts;
    }
}

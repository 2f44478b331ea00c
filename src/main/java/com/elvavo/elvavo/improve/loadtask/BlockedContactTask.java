/*
 * Lists contacts flagged blocked = 1 in the Elvavo user view, sorted by pinYinName, and maps the
 * rows through the inherited toContactItems. Paging follows LoadTask.computeOffset: loadNext reads
 * one page after the offset, and loadPrevious reads from the first row up to that offset. So with
 * 20 per page and 45 items held, loadPrevious returns up to 60 rows.
 */
package com.elvavo.elvavo.improve.loadtask;

import com.elvavo.database.DBElvavoUserView;
import com.elvavo.database.ElvavoCursorFactory;
import com.elvavo.elvavo.improve.dto.ContactItem;

import java.util.List;

/**
 * Blocked contacts from the Elvavo user view, reusing the row mapping of ElvavoContactTask.
 */
public final class BlockedContactTask extends ElvavoContactTask {
    private static final String blockedQuery = "SELECT * FROM " + DBElvavoUserView.table
            + " WHERE blocked = 1 "
            + " ORDER BY pinYinName ASC";

    public BlockedContactTask(List<ContactItem> items, int pageSize) {
        super(items, pageSize);
    }

    @Override
    public List<ContactItem> loadPrevious() {
        final String query = blockedQuery + " LIMIT " + computeOffset();
        return toContactItems(ElvavoCursorFactory.rawQuery(query, null));
    }

    @Override
    public List<ContactItem> loadNext() {
        final String query = blockedQuery + " LIMIT " + getPageSize() + " OFFSET " + computeOffset();
        return toContactItems(ElvavoCursorFactory.rawQuery(query, null));
    }

    @Override
    public List<ContactItem> loadAll() {
        return toContactItems(ElvavoCursorFactory.rawQuery(blockedQuery, null));
    }
}

/*
 * Lists contacts from the Elvavo user view sorted by pinYinName and turns each row into a
 * ContactItem. BlockedContactTask reuses the same conversion with its own query. Page offsets come
 * from LoadTask.computeOffset.
 */
package com.elvavo.elvavo.improve.loadtask;

import android.database.Cursor;

import com.google.common.collect.Lists;
import com.elvavo.Log;
import com.elvavo.database.DBElvavoUserView;
import com.elvavo.database.ElvavoCursorFactory;
import com.elvavo.database.ManagedObjectFactory;
import com.elvavo.elvavo.improve.dto.ContactItem;
import com.elvavo.elvavo.improve.helper.ObjectMapHelper;

import java.util.List;

public class ElvavoContactTask extends LoadTask<ContactItem> {

    private static final String logTag = ElvavoContactTask.class.getSimpleName();
    /**
     * Matches unblocked users with a negative contactId and every user with a positive contactId,
     * whether blocked or not. Rows with a contactId of 0 never match.
     */
    private static final String contactQuery = "SELECT * FROM " + DBElvavoUserView.table +
            " WHERE ( blocked = 0 AND contactId < 0 ) "
            + " OR contactId > 0 "
            + " ORDER BY pinYinName ASC";

    public ElvavoContactTask(List<ContactItem> items, int pageSize) {
        super(items, pageSize);
    }

    @Override
    public List<ContactItem> loadPrevious() {
        int start = this.computeOffset();
        final String query = contactQuery + " LIMIT " + start;
        return toContactItems(ElvavoCursorFactory.rawQuery(query, null));
    }

    @Override
    public List<ContactItem> loadNext() {
        int size = this.getPageSize();
        int start = this.computeOffset();
        final String query = contactQuery + " LIMIT " + size + " OFFSET " + start;
        return toContactItems(ElvavoCursorFactory.rawQuery(query, null));
    }

    @Override
    public List<ContactItem> loadAll() {
        return toContactItems(ElvavoCursorFactory.rawQuery(contactQuery, null));
    }

    /**
     * Closes the cursor it is given. A row that throws is logged and skipped, and because
     * moveToNext sits outside the try, the walk still moves past that row.
     */
    protected List<ContactItem> toContactItems(Cursor cursor) {
        final List<ContactItem> items = Lists.newArrayList();
        if (cursor == null || cursor.isClosed()) {
            return items;
        }

        // Start loading
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            try {
                DBElvavoUserView view = ManagedObjectFactory.newElvavoUserView();
                view.loadFromCursor(cursor);
                items.add(ObjectMapHelper.toContactItem(view));
            } catch (Exception e) {
                Log.error(logTag, "Error gathering ContactItem! ", e);
            }
            cursor.moveToNext();
        }

        cursor.close();
        Log.debug(logTag, "Finish loading, WispiContactItem: " + items.size());

        return items;
    }
}

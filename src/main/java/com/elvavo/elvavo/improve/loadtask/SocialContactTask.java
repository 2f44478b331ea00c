/*
 * Reads social contact rows from the local database, grouped by socialId and ordered by
 * socialName, and turns each row into a ContactItem. When a linked Elvavo user is found, its
 * nickname and user id are attached. loadPrevious fetches the first computeOffset rows, loadNext
 * fetches one page after that offset, and loadAll fetches every row. All three pass their cursor
 * to toContactItems, which converts and closes it.
 */
package com.elvavo.elvavo.improve.loadtask;

import android.database.Cursor;
import com.elvavo.database.ManagedObjectFactory$ElvavoUser;

import com.google.common.collect.Lists;
import com.elvavo.Log;
import com.elvavo.database.DBElvavoUser;
import com.elvavo.database.DBSocialContact;
import com.elvavo.database.ElvavoCursorFactory;
import com.elvavo.database.ManagedObjectFactory;
import com.elvavo.elvavo.improve.dto.ContactItem;
import com.elvavo.elvavo.ui.contacts.UserContactType;

import java.util.List;

public class SocialContactTask extends LoadTask<ContactItem> {


    private final static String TAG = SocialContactTask.class.getSimpleName();
    private static final String QUERY = "SELECT * FROM " + DBSocialContact.TABLE_NAME + " GROUP BY socialId ORDER BY socialName ASC";

    public SocialContactTask(List<ContactItem> existItems, int loadCount) {
        super(existItems, loadCount);
    }

    @Override
    public List<ContactItem> loadPrevious() {
        // LIMIT without OFFSET reloads from the first row up to the offset. For example, an offset
        // of 40 returns the first 40 grouped rows.
        final String sql = QUERY + " LIMIT " + computeOffset();
        Cursor cursor = ElvavoCursorFactory.rawQuery(sql, null);
        return toContactItems(cursor);
    }

    @Override
    public List<ContactItem> loadNext() throws Exception {
        // For example, with page size 20 and offset 40 this returns grouped rows 41 to 60.
        final String sql = QUERY + " LIMIT " + getPageSize() + " OFFSET " + computeOffset();
        Cursor cursor = ElvavoCursorFactory.rawQuery(sql, null);
        return toContactItems(cursor);
    }

    @Override
    public List<ContactItem> loadAll() throws Exception {
        Cursor cursor = ElvavoCursorFactory.rawQuery(QUERY, null);
        return toContactItems(cursor);
    }

    private List<ContactItem> toContactItems(Cursor cursor) {
        final List<ContactItem> contactItems = Lists.newArrayList();
        // A null or already closed cursor yields an empty list and is not logged.
        if (cursor != null && !cursor.isClosed()) {
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                // A row that fails to convert is logged and skipped. moveToNext below still runs,
                // so the loop keeps advancing.
                try {
                    final DBSocialContact socialContact = ManagedObjectFactory.newSocialContact();
                    socialContact.readFromCursor(cursor);

                    final String socialId = socialContact.getSocialId();

                    // Social contacts with no linked Elvavo user get an empty nickname and no user
                    // ids.
                    String elvavoNick = "";
                    // These defaults stay when no Elvavo user has this social id.
                    String[] elvavoUserIds = new String[]{};

                    DBElvavoUser elvavoUser = ManagedObjectFactory$ElvavoUser.findBySocialId(socialId);
                    if (elvavoUser != null) {
                        elvavoNick = elvavoUser.getNickname();
                        elvavoUserIds = new String[]{elvavoUser.getUserId()};
                    }

                    final ContactItem contactItem = new ContactItem(socialId, socialContact.getSocialName(), elvavoNick, elvavoUserIds, 0L, UserContactType.ELVAVO_SOCIAL);
                    contactItems.add(contactItem);
                } catch (Exception e) {
                    Log.debug(TAG, "Error gathering ContactItem! ", e);
                }
                cursor.moveToNext();
            }
            // The cursor is closed only after every row has been read, inside the null and closed
            // check.
            cursor.close();
            Log.info(TAG, "Finish loading, ContactItem: " + contactItems.size());
        }
        return contactItems;
    }
}

/*
 * Loads a contacts cursor in the background for one ContactType, filtered by a keyword. The
 * constructor gathers the current user's id and the display names of the non-null members of the
 * given group chat holders. The ELVAVO query gets both lists and SOCIAL gets only the names.
 * loadInBackground delegates to queryCursor, which picks the query by type and registers a
 * ForceLoadContentObserver on the result, so a change to the data makes the loader load again.
 */
package com.elvavo.elvavo.ui.contacts;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.content.Loader;

import com.elvavo.chat.ElvavoChatMember;
import com.elvavo.database.DBElvavoUser;
import com.elvavo.database.ElvavoCursorFactory;
import com.elvavo.database.ElvavoDatabase;
import com.elvavo.database.ManagedObjectFactory$ElvavoUser;
import com.elvavo.elvavo.im.fragment.chatContacts.GroupChatMembersHolder;
import com.elvavo.elvavo.ui.ElvavoCursorWorker;

import java.util.ArrayList;
import java.util.List;
import com.elvavo.database.ElvavoDatabase$User;

public class ChatContactsCursorWorker extends ElvavoCursorWorker {

    private final Loader<Cursor>.ForceLoadContentObserver contentObserver;
    private ContactType contactType;
    private List<Long> userIds;
    private List<String> memberNames;
    private String keyword;
    private String source;
    private boolean filterFlag;

    public ChatContactsCursorWorker(Context context, ContactType contactType, List<GroupChatMembersHolder> groupChatMembersHolders, String keyword, String source, boolean filterFlag) {
        super(context);

        this.contactType = contactType;
        userIds = new ArrayList<>();
        memberNames = new ArrayList<>();
        this.keyword = keyword;
        this.source = source;
        this.filterFlag = filterFlag;
        contentObserver = new ForceLoadContentObserver();

        // The current user's id goes into userIds for the ELVAVO query. An id of zero or less is
        // not added.
        DBElvavoUser elvavoUser = ManagedObjectFactory$ElvavoUser.findByJid(ElvavoDatabase$User.currentUser.getString());
        if (elvavoUser != null) {
            long userId = elvavoUser.getId();
            if (userId > 0) {
                userIds.add(userId);
            }
        }

        // A null holder list leaves memberNames empty; null members are skipped, but each holder's
        // members list itself must be non-null.
        if (groupChatMembersHolders != null) {
            for (GroupChatMembersHolder groupChatMembersHolder: groupChatMembersHolders) {
                for (int index = 0;index < groupChatMembersHolder.members.size();index++) {
                    ElvavoChatMember chatMember = groupChatMembersHolder.members.get(index);
                    if (chatMember != null) {
                        memberNames.add(chatMember.getDisplayName());
                    }
                }
            }
        }
    }

    public Cursor queryCursor() {
        Cursor cursor = null;
        // Only NATIVE, ELVAVO and SOCIAL produce a cursor. Any other type returns null.
        if (contactType.equals(ContactType.NATIVE)) {
            // Native contacts are sorted by pinYinName ascending and filtered by keyword only; the
            // id and name lists are not passed.
            cursor = ElvavoCursorFactory.queryNativeContacts("pinYinName ASC ", null, null, keyword);
        }

        if (contactType.equals(ContactType.ELVAVO)) {
            cursor = ElvavoCursorFactory.queryElvavoContacts(null, null, userIds, memberNames, keyword, source, filterFlag);
        }

        if (contactType.equals(ContactType.SOCIAL)) {
            cursor = ElvavoCursorFactory.querySocialContacts(null, null, memberNames, keyword);
        }

        // getCount makes the query run and count its rows here on the loader's background thread.
        // The observer is registered only on an open cursor, so a null result from an unhandled
        // type is returned as is.
        if (cursor != null && !cursor.isClosed()) {
            cursor.getCount();
            cursor.registerContentObserver(contentObserver);
        }

        return cursor;
    }

    @Override
    public Cursor loadInBackground() {
        return queryCursor();
    }
}

/*
 * Base CursorAdapter for contact lists that builds an alphabetical header index over the cursor
 * and hands each row to a subclass bind method for the current ContactType. Cursors must arrive
 * through updateCursor, which records the type and scans every row to note each letter's first and
 * last contact id before swapping the cursor in. The plain swapCursor is blocked, so no cursor can
 * be shown without this scan.
 */
package com.elvavo.elvavo.ui.contacts;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.CursorAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.google.common.base.Strings;
import com.elvavo.Log;
import com.elvavo.database.DBElvavoUserView;
import com.elvavo.database.DBSocialContactView;
import com.elvavo.database.ManagedObjectFactory;

import java.util.Map;
import com.elvavo.elvavo.utils.StringUtil;

public abstract class ContactAdapterBase extends CursorAdapter {
    private static final String logTag = ContactAdapterBase.class.getSimpleName();

    /**
     * Keys are '*', 'a' to 'z' and '~'; true means the letter has not yet been seen in the current
     * scan. None of the three maps is created in this class, so a subclass must assign them before
     * calling updateCursor.
     */
    protected Map<Character, Boolean> headerPending;
    /**
     * Maps a header letter to the contact id, not the row position, of the first row under it.
     */
    protected Map<Character, Long> firstPositionByHeader;
    /**
     * Overwritten on every row, so each letter ends up mapped to the id of the last row seen under
     * it.
     */
    protected Map<Character, Long> positionByHeader;
    /**
     * Header letters in first-seen order, uppercased after the scan. For example, rows Anna, Bob,
     * alex give "AB".
     */
    protected String headers;
    protected ContactType contactType;

    public static abstract class ViewHolder {
        protected ViewHolder() {
        }

        public abstract void bind();
    }

    private void resetHeaders() {
        Log.debug(logTag, "generate header list");
        // Names that start with '*' or '~' also open a header. Any other first character, such as
        // a digit, has no key, so it gets no header but still updates positionByHeader.
        headerPending.put('*', true);
        for (char i = 'a'; i < 'a' + 26; i++) {
            headerPending.put(i, true);
        }
        headerPending.put('~', true);

        headers = "";
    }

    private synchronized void buildHeaderIndex(Cursor cursor) {
        resetHeaders();
        firstPositionByHeader.clear();
        // On an empty cursor the scan returns early, with headers empty and firstPositionByHeader
        // cleared.
        int oldPosition = cursor.getPosition();
        if (cursor.getCount() <= 0) {
            Log.error(logTag, "Cursor has no element.");
            return;
        }
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            switch (contactType) {
                case ELVAVO:
                case NATIVE:
                    DBElvavoUserView elvavoUserView = ManagedObjectFactory.newElvavoUserView();
                    elvavoUserView.loadFromCursor(cursor);

                    String value = elvavoUserView.getDisplayName();
                    if (!Strings.isNullOrEmpty(value)) {
                        // The first character is lowercased to match the seeded keys; an empty or
                        // null display name adds nothing.
                        char firstChar = Character.toLowerCase(value.charAt(0));
                        if (Boolean.TRUE.equals(headerPending.get(firstChar))) {
                            firstPositionByHeader.put(firstChar, elvavoUserView.getId());
                            headerPending.put(firstChar, false);
                            headers = headers + firstChar;
                        }
                        positionByHeader.put(firstChar, elvavoUserView.getId());
                    }
                    break;
                case SOCIAL:
                    DBSocialContactView socialContactView = ManagedObjectFactory.newSocialContactView();
                    socialContactView.loadFromCursor(cursor);

                    // Social rows take their key from StringUtil.firstLetterOrHash instead of the
                    // lowercased first character, and skip the empty-name check.
                    char firstChar = StringUtil.firstLetterOrHash(socialContactView.getName());
                    if (Boolean.TRUE.equals(headerPending.get(firstChar))) {
                        firstPositionByHeader.put(firstChar, socialContactView.getId());
                        headerPending.put(firstChar, false);
                        headers = headers + firstChar;
                    }
                    positionByHeader.put(firstChar, socialContactView.getId());
                    break;
            }
            cursor.moveToNext();
        }
        headers = headers.toUpperCase();

        // Puts the cursor back where the caller left it.
        cursor.moveToPosition(oldPosition);
    }

    protected abstract void bindElvavoViewHolder(ViewHolder viewHolder, Cursor cursor);

    protected abstract void bindSocialViewHolder(ViewHolder viewHolder, Cursor cursor);

    protected abstract void bindNativeViewHolder(ViewHolder viewHolder, Cursor cursor);

    protected ContactAdapterBase() {
        // Starts with no context, no cursor and auto-requery off.
        super(null, null, false);
    }

    @Override
    public View newDropDownView(Context context, Cursor cursor, ViewGroup viewGroup) {
        return newView(context, cursor, viewGroup);
    }

    public synchronized void updateCursor(ContactType type, Cursor cursor) {
        contactType = type;
        // A null or closed cursor skips the index but is still swapped in. The old cursor returned
        // by swapCursor is not closed here.
        if (cursor != null && !cursor.isClosed()) {
            buildHeaderIndex(cursor);
            cursor.moveToFirst();
        }
        super.swapCursor(cursor);
    }

    @Override
    public Cursor swapCursor(Cursor cursor) {
        // Blocks direct swaps so the header index is always rebuilt through updateCursor.
        throw new RuntimeException("Operation not supported");
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        Log.debug(logTag, "bind View");

        // Each row view must carry a ViewHolder as its tag; bind() runs before the type-specific
        // binding.
        ViewHolder viewHolder = (ViewHolder) view.getTag();
        viewHolder.bind();
        switch (contactType) {
            case ELVAVO:
                bindElvavoViewHolder(viewHolder, cursor);
                break;
            case NATIVE:
                bindNativeViewHolder(viewHolder, cursor);
                break;
            case SOCIAL:
                bindSocialViewHolder(viewHolder, cursor);
            default:
                break;
        }

        // Makes the reused row measure and draw again with its new content.
        view.requestLayout();
        view.invalidate();
    }
}

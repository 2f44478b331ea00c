package com.elvavo.store.utils;

import com.elvavo.channel.packet.store.dto.ServerCategory;

import java.util.Comparator;

public class ServerCategoryComparator implements Comparator {

    @Override
    public int compare(Object first, Object second) {
        // Raw Comparator, so passing anything that is not a ServerCategory throws
        // ClassCastException.
        return compareCategories((ServerCategory) first, (ServerCategory) second);
    }

    public int compareCategories(final ServerCategory lhs, final ServerCategory rhs) {
        // Null sorts before any category, and two nulls compare equal.
        if (lhs == null) {
            return (rhs == null) ? 0 : -1;
        }

        if (rhs == null) {
            return 1;
        }

        // A lower display value sorts first: display 1 against 3 gives -2. Ties fall back to
        // identifier order, and stay 0 when either side has no identifier.
        int result = lhs.getDisplay() - rhs.getDisplay();
        if (result == 0 && lhs.getIdentifier() != null && rhs.getIdentifier() != null) {
            result = lhs.getIdentifier().compareTo(rhs.getIdentifier());
        }
        return result;
    }
}

package com.elvavo.store.utils;

import com.elvavo.channel.packet.store.dto.ServerItem;

import java.util.Comparator;

public class ServerItemComparator implements Comparator {

    @Override
    public int compare(Object first, Object second) {
        // Raw Comparator, so passing anything that is not a ServerItem throws ClassCastException.
        return compareItems((ServerItem) first, (ServerItem) second);
    }

    public int compareItems(final ServerItem lhs, final ServerItem rhs) {
        // Null sorts before any item, and two nulls compare equal.
        if (lhs == null) {
            return (rhs == null) ? 0 : -1;
        }

        if (rhs == null) {
            return 1;
        }

        // A lower display value sorts first: display 2 against 5 gives -3. Ties fall back to
        // identifier order; a missing identifier sorts first, and two missing ones stay 0.
        int result = lhs.getDisplay() - rhs.getDisplay();
        if (result == 0 && lhs.getIdentifier() != null && rhs.getIdentifier() != null) {
            result = lhs.getIdentifier().compareTo(rhs.getIdentifier());
        } else if (result == 0 && (lhs.getIdentifier() != null || rhs.getIdentifier() != null)) {
            result = (lhs.getIdentifier() == null) ? -1 : 1;
        }
        return result;
    }
}

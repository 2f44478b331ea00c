package com.elvavo.chat.ccc;

import java.util.Comparator;

/**
 * Sorts local ids newest first by the creation date stored in messagesByLocalId.
 */
class CreationDateComparator implements Comparator {

        final ChannelSystemMessageLoader loader;

        CreationDateComparator(ChannelSystemMessageLoader loader) {

            this.loader = loader;
        }

        @Override
        public int compare(Object lhs, Object rhs) {

            // Both arguments must be String ids, or the cast throws.
            return compareByCreationDate((String) lhs, (String) rhs);
        }

        public int compareByCreationDate(String lhsLocalId, String rhsLocalId) {

            if (loader.messagesByLocalId != null) {

                ChannelSystemMessageData lhs = loader.messagesByLocalId.get(lhsLocalId);

                ChannelSystemMessageData rhs = loader.messagesByLocalId.get(rhsLocalId);

                // An id with no stored data compares equal to anything, and a TreeSet then treats
                // the two ids as one entry.
                if (lhs != null && rhs != null) {

                    long lhsDate = lhs.getCreationDate();
                    long rhsDate = rhs.getCreationDate();

                    // Example: dates 200 and 100 give -1, so 200 sorts first.
                    if (lhsDate > rhsDate) {

                        return -1;

                    } else if (lhsDate < rhsDate) {

                        return 1;

                    }

                    return lhsLocalId.compareTo(rhsLocalId);
                }
            }

            return 0;
        }
    }

package com.elvavo.elvavo.ui.chatlist;

import com.elvavo.elvavo.improve.dto.RoomItem;

import java.util.Arrays;
import java.util.List;

/**
 * Ranking of the rooms found by a search (the room list's global channel results).
 */
public final class RoomSearchUtils {

    private RoomSearchUtils() {
    }

    /** A query starting with '@' asks for a channel by its id. */
    public static boolean isChannelIdQuery(String query) {
        return query != null && ChatRoomSearchUtils.startsWithAt(query);
    }

    /**
     * Gives each room its match score against the query as sort order (lower is a better match),
     * from its title, then its preview; rooms matching neither sort last.
     */
    public static void markMatches(List<? extends RoomItem> items, String query) {
        if (query == null) {
            return;
        }
        String text = query.startsWith("@") ? query.substring(1) : query;
        for (RoomItem item : items) {
            List<String> fields = Arrays.asList(item.title, item.preview);
            boolean matches = false;
            for (String field : fields) {
                if (field != null && field.toLowerCase().contains(text.toLowerCase())) {
                    matches = true;
                    break;
                }
            }
            item.setSortOrder(matches ? ChatRoomSearchUtils.computeMatchScore(text, fields) : Integer.MAX_VALUE);
        }
    }
}

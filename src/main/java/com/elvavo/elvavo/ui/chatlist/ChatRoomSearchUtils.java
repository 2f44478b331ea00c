/*
 * Ranks rooms against a search query in stages. search first matches by room id, then, only when
 * the parameters carry a filter, by title and then by description. Each stage filters and scores
 * the remaining rooms through filterAndSortRooms, keeps at most five from the best score group
 * through takeTopMatches, and removes the kept rooms from the caller's list so a later stage
 * cannot return them again. The searching methods assert that they are not on the main thread.
 */
package com.elvavo.elvavo.ui.chatlist;

import android.text.TextUtils;

import com.elvavo.chat.ElvavoChannelSearch;
import com.elvavo.elvavo.improve.dto.ChannelRoomItem;
import com.elvavo.elvavo.improve.dto.RoomItem;
import com.elvavo.elvavo.utils.MainThreadHandler;
import com.elvavo.elvavo.utils.StringUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class ChatRoomSearchUtils {

    public static <T extends RoomItem> List<T> search(List<T> items, ElvavoChannelSearch.SearchParameters searchParams) {
        MainThreadHandler.assertNotMainThread();

        // removeAll changes the list passed in, so after the call it holds only the rooms that
        // were not returned.
        List<T> results = takeTopMatches(filterAndSortRooms(items, searchParams.getQuery(), Collections.singletonList(SearchCriteria.ROOM_URL)));
        items.removeAll(results);

        // Name and description matches are only added when a filter is set
        if (searchParams.getFilter() != null) {

            results.addAll(takeTopMatches(filterAndSortRooms(items, searchParams.getQuery(), Collections.singletonList(SearchCriteria.ROOM_NAME))));
            items.removeAll(results);

            results.addAll(takeTopMatches(filterAndSortRooms(items, searchParams.getQuery(),
                    Collections.singletonList(SearchCriteria.ROOM_DESCRIPTION))));
            items.removeAll(results);

        }

        return results;
    }

    public static boolean startsWithAt(String filterText) {
        // True only when "@" is the first character; an empty string gives -1 and so false.
        return filterText.indexOf("@") == 0;
    }

    /**
     * Maps a criterion to the room field it searches; ROOM_DESCRIPTION casts to ChannelRoomItem,
     * so it can only be used with channel items.
     */
    private enum SearchCriteria {
        ROOM_URL,
        ROOM_NAME,
        ROOM_DESCRIPTION,
        LAST_MESSAGE;
        
        public String extract(RoomItem item) {
            String query;
            switch (this){
                case ROOM_URL: {
                    query = item.roomId;
                    break;
                }
                case ROOM_NAME: {
                    query = item.title;
                    break;
                }
                case LAST_MESSAGE: {
                    query = item.preview;
                    break;
                }
                case ROOM_DESCRIPTION: {
                    query = ((ChannelRoomItem) item).description;
                    break;
                }
                default: {
                    throw new IllegalStateException("There is no correct criteria");
                }
            }
            return query;
        }
    }

    private static <T extends RoomItem> List<T> filterAndSortRooms(List<T> rooms,
                                                                   final String filterText,
                                                                   List<SearchCriteria> searchCriteria) {

        MainThreadHandler.assertNotMainThread();

        // With an empty filter the input list itself comes back, unfiltered, unsorted and with its
        // sort orders untouched.
        List<T> filteredRooms = rooms;

        if (!TextUtils.isEmpty(filterText)) {
            filteredRooms = new ArrayList<>(rooms.size());

            for (T room : rooms) {

                List<String> queries = new ArrayList<>();

                for (SearchCriteria criteria : searchCriteria) {
                    queries.add(criteria.extract(room));
                }

                if (matchesAny(filterText, queries)) {
                    // Each room's sort order is overwritten with its score, which is the only
                    // value the comparator and takeTopMatches read.
                    room.setSortOrder(computeMatchScore(filterText, queries));
                    filteredRooms.add(room);
                }

            }

            // Ascending order puts the best (lowest) score first, and because Collections.sort is
            // stable, rooms with equal scores keep their input order.
            Collections.sort(filteredRooms, new Comparator() {
                @Override
                public int compare(Object o1, Object o2) {
                    return compareByScore((RoomItem)o1, (RoomItem) o2);
                }

                public int compareByScore(RoomItem o1, RoomItem o2) {
                    return o1.getSortOrder() > o2.getSortOrder()
                            ? 1
                            : o1.getSortOrder() < o2.getSortOrder()
                            ? -1
                            : 0;
                }
            });
        }

        return filteredRooms;
    }

    // Keeps at most five items of the leading score group
    private static <T extends RoomItem> List<T> takeTopMatches(List<T> results) {

        List<T> matches = new ArrayList<>();

        int groupScoreFilter = -1;
        int count = 0;

        for (T item : results) {

            // Integer division by 100 gives the query index, for example 205 / 100 = 2. Each stage
            // in search passes a single criterion, so every scored room lands in group 0 and the
            // result is simply the first five.
            int groupScore = item.getSortOrder() / 100;

            if (groupScoreFilter == -1) {
                groupScoreFilter = groupScore;
            } else if (groupScoreFilter != groupScore) {
                break;
            }

            // count keeps rising after five, but nothing more is added; the loop ends only at a
            // group change or the end of the list.
            count++;

            if (count <= 5)
                matches.add(item);
        }

        return matches;
    }

    private static boolean matchesAny(String filterText, List<String> criteria) {

        for (String criterion : criteria) {
            // The first criterion that contains the filter text, ignoring case, ends the check.
            if (StringUtil.containsIgnoreCase(criterion, filterText))
                return true;
        }

        return false;
    }

    /**
     * Score of the first matching query, plus 100 per query index; lower is better:
     * 0 complete case-sensitive match
     * 1 complete case-insensitive match
     * 2 case-sensitive match at the beginning
     * 3 case-sensitive match in the string
     * 4 case-sensitive match at the end
     * 5 case-insensitive match at the beginning
     * 6 case-insensitive match in the string
     * 7 case-insensitive match at the end
     */
    static int computeMatchScore(String filterText, List<String> queries) {
        int score = 0;

        for (int i = 0; i < queries.size(); i++) {
            String query = queries.get(i);
            // Empty or null queries are skipped, but their index still adds to the offset of later
            // queries.
            if (TextUtils.isEmpty(query))
                continue;

            if (query.equals(filterText))
                return 0 + score + i * 100;
            if (query.equalsIgnoreCase(filterText))
                return 1 + score + i * 100;
            if (query.startsWith(filterText))
                return 2 + score + i * 100;
            // The end check comes before the contains check, so a case-sensitive match at the end
            // scores 4 even though contains would also succeed. Example: query "Daily News" with
            // filter "News" gives 4, while filter "news" fails every case-sensitive test and gives
            // 7 from the lower-cased end check.
            if (query.endsWith(filterText))
                return 4 + score + i * 100;
            if (query.contains(filterText))
                return 3 + score + i * 100;

            String lowerCaseQuery = query.toLowerCase();
            String lowerCaseFilterText = filterText.toLowerCase();

            if (lowerCaseQuery.startsWith(lowerCaseFilterText))
                return 5 + score + i * 100;
            if (lowerCaseQuery.endsWith(lowerCaseFilterText))
                return 7 + score + i * 100;
            if (lowerCaseQuery.contains(lowerCaseFilterText))
                return 6 + score + i * 100;
        }

        // Reached when no query matches; filterAndSortRooms only scores rooms that have already
        // passed matchesAny.
        return score;
    }
}

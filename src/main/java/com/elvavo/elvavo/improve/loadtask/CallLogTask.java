/*
 * Reads the call history content provider newest first and turns its rows into CallLogItem lists,
 * where consecutive rows of one call session are grouped under a head item. loadPrevious and
 * loadNext size their queries with estimatePages, which counts the raw rows behind the items
 * already held. They keep querying and merging through CallUtils.mergeCallLogs until a page is
 * filled or a short batch shows the history has run out. Cursors are closed inside toCallLogItems,
 * or by the calling loop when a query returned no rows. Per-user contact lookups are cached only
 * for the length of one cursor walk.
 */
package com.elvavo.elvavo.improve.loadtask;

import android.database.Cursor;
import com.elvavo.database.ManagedObjectFactory$UserProfile;
import android.text.TextUtils;

import com.google.common.collect.Lists;
import com.elvavo.Log;
import com.elvavo.database.DBElvavoUserView;
import com.elvavo.database.DBNativeContact;
import com.elvavo.database.DBUserProfile;
import com.elvavo.database.ManagedObjectFactory;
import com.elvavo.elvavo.call.CallUtils;
import com.elvavo.elvavo.call.ICallSession;
import com.elvavo.elvavo.calllog.CallMedia;
import com.elvavo.elvavo.calllog.CallResult;
import com.elvavo.elvavo.calllog.ElvavoCallLogHelper;
import com.elvavo.elvavo.calllog.ElvavoCallLogProvider;
import com.elvavo.elvavo.improve.dto.CallLogItem;
import com.elvavo.elvavo.improve.dto.DataItem;
import com.elvavo.elvavo.main.ApplicationClass;
import com.elvavo.elvavo.ui.contacts.UserContactType;
import com.elvavo.elvavo.utils.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CallLogTask extends LoadTask<CallLogItem> {
    private static final String logTag = CallLogTask.class.getSimpleName();

    public CallLogTask(List<CallLogItem> items, int pageSize) {
        super(items, pageSize);
    }

    @Override
    public List<CallLogItem> loadPrevious() throws Exception {
        final List<CallLogItem> callItems = Lists.newArrayList();
        final int requiredSize = getPageSize();
        // offset counts the raw rows read so far in this call and starts at 0, because
        // loadPrevious reloads from the newest call.
        int offset = 0;
        // callItems counts grouped items, not rows, so one batch can fill fewer entries than it
        // read rows, and the loop then queries again from the advanced offset.
        while (callItems.size() < requiredSize) {
            // The estimate depends only on getItems(), which this loop never changes, so range is
            // the same on every pass. Example: held items covering 14 raw rows with a page size of
            // 10 give 2 pages and a range of 20.
            final int maxPages = estimatePages(getItems(), requiredSize);
            final int range = maxPages * requiredSize;

            // LIMIT and OFFSET are appended to the sort order argument, so the provider query
            // carries the paging.
            Cursor cursor = ApplicationClass.getInstance().getContentResolver().query(
                    ElvavoCallLogProvider.ElvavoCallHistoryColumn.getContentUri(),
                    null,
                    null,
                    null,
                    "callDate DESC LIMIT " + range + " OFFSET " + offset);

            if (cursor == null) {
                break;
            }

            final int queryCount = cursor.getCount();
            Log.debug(logTag, "Queried " + queryCount + " calls with offset " + offset);
            if (queryCount > 0) {
                offset += queryCount;
                // toCallLogItems closes this cursor after reading it.
                CallUtils.mergeCallLogs(callItems, toCallLogItems(cursor));
            } else {
                // close the cursor which is not convert to CallLogItem.
                cursor.close();
            }

            // A batch with fewer rows than a page means no older calls remain, so the loop stops
            // even if callItems is still short.
            if (queryCount < requiredSize) {
                break;
            }
        }
        return callItems;
    }

    @Override
    public List<CallLogItem> loadNext() throws Exception {
        final List<CallLogItem> callItems = Lists.newArrayList();
        final int requiredSize = this.getPageSize();
        int offset = 0;

        // While there are not enough items to satisfy user's query, keep retrieving next batch
        // until there are no more items or when it can fill up the page.
        while (callItems.size() < requiredSize) {
            final int currentPageSize = requiredSize;
            final int maxPages = estimatePages(getItems(), currentPageSize);
            final int range = maxPages * currentPageSize;

            // Query the list,
            Cursor cursor = ApplicationClass.getInstance().getContentResolver().query(
                    ElvavoCallLogProvider.ElvavoCallHistoryColumn.getContentUri(),
                    null,
                    null,
                    null,
                    "callDate DESC LIMIT " + currentPageSize + " OFFSET " + (range + offset));

            if (cursor == null) {
                break;
            }

            final int queryCount = cursor.getCount();
            Log.debug(logTag, "Queried " + queryCount + " calls with offset " + (range + offset));
            if (queryCount > 0) {
                offset += queryCount;
                CallUtils.mergeCallLogs(callItems, toCallLogItems(cursor));
            } else {
                // close the cursor which is not convert to CallLogItem.
                cursor.close();
            }

            if (queryCount < requiredSize) {
                break;
            }
        }

        return callItems;
    }

    @Override
    public List<CallLogItem> loadAll() throws Exception {
        // Caps the result at the 1000 newest rows in a single query, and grouping can reduce that
        // to fewer items.
        Cursor cursor = ApplicationClass.getInstance().getContentResolver().query(
                ElvavoCallLogProvider.ElvavoCallHistoryColumn.getContentUri(),
                null,
                null,
                null,
                "callDate DESC LIMIT 1000");

        return toCallLogItems(cursor);
    }

    /**
     * Walks the cursor once and closes it. Rows with an empty jid or a mapping error are logged
     * and skipped. Consecutive rows of one session collect in subItem. When the session changes, a
     * group of several rows becomes a copy of its first row holding all of them, and a lone row is
     * added as is. The pending group is flushed after the walk, so a skipped last row cannot drop it.
     */
    private List<CallLogItem> toCallLogItems(final Cursor cursor) {
        // Caches the lookup result per userId, so the contact stores are queried once per distinct
        // user in one walk.
        final Map<String, UserInfoHolder> lookupMap = new HashMap<>();
        final List<CallLogItem> callLog = new ArrayList<>();
        Log.debug(logTag, "Start loading task...");
        if (cursor == null || cursor.isClosed()) {
            return callLog;
        }
        final List<CallLogItem> subItem = new ArrayList<>();
        // preItem is the last row that mapped without error, so a skipped row between two rows of
        // one session does not split their group.
        CallLogItem preItem = null;
        ICallSession.CallType callType;
        while (cursor.moveToNext()) {
            try {
                String jid = ElvavoCallLogHelper.getNumberFromCursor(cursor);

                if (TextUtils.isEmpty(jid)) {
                    Log.error(logTag, "Jid is empty! Skip this item...");
                    continue;
                }

                // A jid containing '@' is treated as an on-net call, and a plain number as
                // off-net.
                boolean isOnnet = jid.contains("@");

                String userId = ElvavoCallLogHelper.withDomain(jid);

                UserInfoHolder info;
                if (lookupMap.containsKey(userId)) {
                    info = lookupMap.get(userId);
                } else {
                    cursor.getString(cursor.getColumnIndex("contactSocialNetwork"));
                    info = buildUserInfo(userId);
                    lookupMap.put(userId, info);
                }


                final boolean isIncoming = readIsIncoming(cursor);
                callType = isOnnet ? ICallSession.CallType.Onnet : ICallSession.CallType.Offnet;

                CallLogItem item = new CallLogItem(isRegisteredUser(userId), isIncoming,
                        info.contactId,
                        readDuration(cursor),
                        readDate(cursor),
                        (float)readCost(cursor),
                        readId(cursor),
                        info.displayName,
                        userId,
                        null,
                        new String[]{StringUtil.stripEmailDomain(userId)},
                        readCallResult(cursor),
                        readCallMedia(cursor),
                        callType,
                        resolveContactType(info));

                // A group is emitted only when the session changes, and the current row then
                // starts the next group. When subItem holds a single row, that row is preItem
                // itself.
                if (preItem != null && !CallUtils.isSameCallSession(item, preItem)) {
                    if (subItem.size() > 1) {
                        CallLogItem callLogItem = copyItem(subItem.get(0));
                        callLogItem.addSubItems(subItem);
                        callLog.add(callLogItem);
                    } else {
                        callLog.add(preItem);
                    }

                    subItem.clear();
                    subItem.add(item);
                } else {
                    subItem.add(item);
                }

                preItem = item;
            } catch (Exception e) {
                Log.error(logTag, "Error gathering CallLogItem! ", e);
            }
        }

        if (!subItem.isEmpty()) {
            if (subItem.size() > 1) {
                CallLogItem callLogItem = copyItem(subItem.get(0));
                callLogItem.addSubItems(subItem);
                callLog.add(callLogItem);
            } else {
                callLog.add(subItem.get(0));
            }
        }

        cursor.close();
        Log.debug(logTag, "Finish loading, aggregated call items: " + callLog.size());
        return callLog;
    }

    /**
     * Counts the raw provider rows behind the held items: a grouped item adds its sub item count
     * and a lone item adds 1. The total is then rounded up to whole pages. Example: items with 4,
     * 3 and 0 sub items stand for 8 rows, which is 2 pages at a page size of 5. Null or empty
     * input gives 1.
     */
    private int estimatePages(List<CallLogItem> items, int pageSize) {
        int poolSize = 0;
        if (items != null && !items.isEmpty()) {
            for (DataItem item : items) {
                CallLogItem callLog = (CallLogItem) item;
                if (callLog.getSubItemCount() > 0) {
                    poolSize += callLog.getSubItemCount();
                } else {
                    poolSize++;
                }
            }
        } else {
            return 1;
        }
        return (int) Math.ceil((float) poolSize / pageSize);
    }

    private CallResult readCallResult(final Cursor cursor) {
        return CallResult.valueOf(cursor.getString(cursor.getColumnIndex("callResult")));
    }

    private CallMedia readCallMedia(final Cursor cursor) {
        return CallMedia.fromString(cursor.getString(cursor.getColumnIndex("callMedia")));
    }

    private long readDate(final Cursor cursor) {
        return cursor.getLong(cursor.getColumnIndex("callDate"));
    }

    private int readDuration(final Cursor cursor) {
        return cursor.getInt(cursor.getColumnIndex("callDuration"));
    }

    private double readCost(final Cursor cursor) {
        return cursor.getDouble(cursor.getColumnIndex("callCost"));
    }

    private boolean readIsIncoming(final Cursor cursor) {
        // Only a stored 1 means incoming; 0 or any other value counts as outgoing.
        return cursor.getInt(cursor.getColumnIndex("isIncoming")) == 1;
    }

    private boolean isRegisteredUser(String userId) {
        // Requires an '@' form id and an existing user profile for it, so plain numbers are never
        // registered.
        return userId != null && userId.contains("@") && ManagedObjectFactory$UserProfile.findByJid(userId) != null;
    }

    private String readId(final Cursor cursor) {
        return cursor.getString(cursor.getColumnIndex("_id"));
    }

    /**
     * Builds a separate head item from the first row of a group, so the head is not itself the
     * first entry of the sub item list it receives. The call type is derived again from isOnnet.
     */
    private CallLogItem copyItem(CallLogItem sourceItem) {
        return new CallLogItem(sourceItem.getAnswered(),
                sourceItem.getVideo(),
                sourceItem.getStartTime(),
                sourceItem.getEndTime(),
                sourceItem.getDuration(),
                sourceItem.getCost(),
                sourceItem.getNumber(),
                sourceItem.getName(),
                sourceItem.getLocation(),
                sourceItem.getRemark(),
                sourceItem.getTags(),
                sourceItem.getResult(),
                sourceItem.getMedia(),
                sourceItem.isOnnet() ? ICallSession.CallType.Onnet : ICallSession.CallType.Offnet,
                sourceItem.getContactType());
    }

    /**
     * Takes contactId and name from the Elvavo user view first, then from the native contact. The
     * user profile is fetched when there is no Elvavo user or no contactId. When the name is still
     * empty it falls back further.
     */
    private UserInfoHolder buildUserInfo(String userId) {
        final UserInfoHolder info = new UserInfoHolder();

        info.elvavoUser = ElvavoCallLogHelper.getElvavoUserView(userId);
        if (info.elvavoUser != null) {
            info.contactId = info.elvavoUser.getContactId();
            info.displayName = info.elvavoUser.getDisplayName();
        } else {
            DBNativeContact nativeContact = ElvavoCallLogHelper.getNativeContact(userId);
            if (nativeContact != null) {
                info.contactId = nativeContact.getContactId();
                info.displayName = nativeContact.getDisplayName();
            }
        }

        // A contactId of 0 means neither the user view nor the native contact supplied one.
        if (info.elvavoUser == null || info.contactId == 0L) {
            info.userProfile = ElvavoCallLogHelper.getUserProfile(userId);
        }

        if (TextUtils.isEmpty(info.displayName)) {
            info.displayName = resolveDisplayName(userId, info);
        }

        return info;
    }

    /**
     * Tries the profile name first, then the part of userId before the first '@', then userId
     * unchanged. Example: 'abc@xyz' with no profile gives 'abc'.
     */
    private String resolveDisplayName(String userId, UserInfoHolder info) {
        if (info.userProfile != null) {
            return info.userProfile.getName();
        } else if (userId.contains("@")) {
            return userId.split("@")[0];
        } else {
            return userId;
        }
    }

    /**
     * A positive contactId wins over everything else, so a Elvavo user linked to a native contact
     * is ELVAVO_NATIVE.
     */
    private UserContactType resolveContactType(UserInfoHolder info) {
        // A native contact with a positive contactId but no Elvavo user also ends up as
        // ELVAVO_NATIVE. UNKNOWN is left only when contactId is not positive and neither a user
        // view nor a profile was found.
        if (info.contactId > 0L) {
            return UserContactType.ELVAVO_NATIVE;
        } else if (info.elvavoUser != null) {
            return UserContactType.ELVAVO;
        } else if (info.userProfile != null) {
            return UserContactType.ELVAVO_UNKNOWN;
        }

        return UserContactType.UNKNOWN;
    }

    /**
     * Per-user lookup result kept in lookupMap. contactId stays 0 and the references stay null for
     * any source that returned nothing.
     */
    private static class UserInfoHolder {
        long contactId;
        String displayName;
        DBElvavoUserView elvavoUser;
        DBUserProfile userProfile;
    }
}

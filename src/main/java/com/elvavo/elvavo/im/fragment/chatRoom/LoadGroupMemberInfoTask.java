/*
 * Builds and updates the member list shown for a group chat room off the main thread, reading
 * participants and their profiles from the local database. Each room has its own LoadService in a
 * static map, which startService must create before any task for that room is scheduled and which
 * stopService tears down. A whole-room load sets a per-room latch. The other tasks run on the
 * room's single-thread executor and wait on that latch in run before touching the list. Those
 * tasks take the live list from an InformationProvider and change it in place: role changes,
 * removals, profile refreshes and single-member additions. Results go to a Callback together with
 * an Action.
 */
package com.elvavo.elvavo.im.fragment.chatRoom;

import android.database.Cursor;

import com.elvavo.Log;
import com.elvavo.chat.ElvavoChatMember;
import com.elvavo.database.DBAttribute;
import com.elvavo.database.DBBlockedUser;
import com.elvavo.database.DBChatParticipant;
import com.elvavo.database.DBChatParticipantView;
import com.elvavo.database.DBElvavoUser;
import com.elvavo.database.DBNativeContact;
import com.elvavo.database.DBSuggestedProfile;
import com.elvavo.database.DBUserProfile;
import com.elvavo.database.ElvavoCursorFactory;
import com.elvavo.elvavo.utils.image.MemberType;
import com.elvavo.utils.ElvavoRunnable;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.ExecutorService;

/**
 * A {@link ElvavoRunnable} for loading member list information.
 */
class LoadGroupMemberInfoTask extends ElvavoRunnable {

    private static final String logTag = "LoadGroupMemberInfoTask";

    /**
     * One LoadService per room id. It is static, so every task for the same room shares it, and an
     * entry exists only between startService and stopService.
     */
    private static final Map<String, LoadService> loadServices = new HashMap<String, LoadService>();

    /**
     * Held weakly so a pending task does not keep the callback or provider reachable. If the
     * provider has been collected, run ends early; if the callback has, the result is only logged.
     */
    private WeakReference<Callback> callbackRef;
    private WeakReference<InformationProvider> providerRef;

    private String roomId;
    /**
     * Used only for its jid, to flag the viewer's own entry, which the comparator keeps at the
     * top.
     */
    private ElvavoChatMember selfMember;
    /**
     * Set only when the task is handed to a room's LoadService. run uses it to find the latch, so
     * a task whose service stayed null neither waits on nor releases a latch.
     */
    private LoadService service;

    /**
     * True for the reload constructor, or set during run when an Unblock profile change falls
     * through to a full reload.
     */
    private boolean loadWholeRoom;

    // Load members specified only
    private ElvavoChatMember member;
    /**
     * When non-null, its entries are loaded and inserted after the first entry of the current
     * list, which therefore needs at least one entry.
     */
    private List<ElvavoChatMember> members;

    // For pending changes
    private Action action = Action.MemberChanged;

    // For role change
    private String roleTargetJid;
    /**
     * Written to both the MemberInfo and its ElvavoChatMember for the entry whose jid equals
     * roleTargetJid.
     */
    private ElvavoChatMember.Role newRole;

    // For removing member
    private String removeJid;

    // For profile change
    private String profileJid;
    /**
     * Chooses what run re-reads for the profileJid entry; Unblock instead switches the task to a
     * full reload.
     */
    private ProfileChange profileChange;

    /**
     * Calling it again for the same room keeps the existing executor and latch. It must come
     * before scheduleLoad, or submissions are only logged and dropped.
     */
    static void startService(String roomId) {
        if (!loadServices.containsKey(roomId)) {
            loadServices.put(roomId, new LoadService(Executors.newSingleThreadExecutor()));
        }
    }

    /**
     * shutdownNow interrupts the running task, so one blocked in latch.await returns from run, and
     * queued tasks never start. A later startService creates a fresh service with no latch.
     */
    static void stopService(String roomId) {
        LoadService service = loadServices.get(roomId);
        if (service != null) {
            service.executor.shutdownNow();
            loadServices.remove(roomId);
        }
    }

    /**
     * Add member.
     */
    LoadGroupMemberInfoTask(Callback callback,
                            ElvavoChatMember memberToLoad, InformationProvider infoProvider,
                            String roomId, ElvavoChatMember selfMember) {
        // Single-member addition: run skips the member if its jid is already listed, otherwise
        // loads it, appends it and re-sorts.
        this.callbackRef = new WeakReference<>(callback);
        this.member = memberToLoad;
        this.providerRef = new WeakReference<>(infoProvider);
        this.roomId = roomId;
        this.selfMember = selfMember;
        this.loadWholeRoom = false;
    }

    /**
     * Role changed, we don't create new {@link ChatRoomInfoFragment.MemberInfo},
     * instead we just modify the matching one in the current list.
     * When task complete we notify callback to submit the changed list.
     */
    LoadGroupMemberInfoTask(Callback callback,
                            String roleTargetJid, ElvavoChatMember.Role newRole,
                            String roomId, InformationProvider infoProvider) {
        // No database access on this path; only the role of an entry already in the provider's
        // list changes.
        this.callbackRef = new WeakReference<>(callback);
        this.roleTargetJid = roleTargetJid;
        this.newRole = newRole;
        this.roomId = roomId;
        this.providerRef = new WeakReference<>(infoProvider);
        this.loadWholeRoom = false;
    }

    /**
     * Reload all members of the room.
     */
    LoadGroupMemberInfoTask(Callback callback,
                            String roomId, ElvavoChatMember selfMember) {
        // No provider is set, because this path builds a fresh list from the database instead of
        // editing the current one.
        this.callbackRef = new WeakReference<>(callback);
        this.roomId = roomId;
        this.selfMember = selfMember;
        this.loadWholeRoom = true;
    }

    /**
     * Profile change, we don't create new {@link ChatRoomInfoFragment.MemberInfo},
     * instead we just modify the matching one in the current list.
     * When task complete we notify callback to submit the changed list.
     */
    LoadGroupMemberInfoTask(Callback callback,
                            String profileJid, ProfileChange profileChange, String roomId,
                            ElvavoChatMember selfMember, InformationProvider infoProvider) {

        // ProfileChanged selects the profile branch in run and is also what the provider and the
        // callback receive.
        this.callbackRef = new WeakReference<>(callback);
        this.profileJid = profileJid;
        this.profileChange = profileChange;
        this.roomId = roomId;
        this.selfMember = selfMember;
        this.providerRef = new WeakReference<>(infoProvider);
        this.loadWholeRoom = false;
        this.action = Action.ProfileChanged;
    }

    /**
     * Remove member.
     */
    LoadGroupMemberInfoTask(Callback callback,
                            String removeJid, String roomId,
                            InformationProvider infoProvider) {
        // Removal leaves action at MemberChanged, so the provider and the callback both see that
        // value.
        this.callbackRef = new WeakReference<>(callback);
        this.removeJid = removeJid;
        this.roomId = roomId;
        this.providerRef = new WeakReference<>(infoProvider);
        this.loadWholeRoom = false;
    }

    /**
     * The roomId argument picks the LoadService, while run's queries use the roomId given to the
     * constructor.
     */
    void scheduleLoad(String roomId) {
        // if load whole room, use latch to enforce the order
        if (loadWholeRoom) {
            executeWithLatch(roomId);
        } else {
            submitTask(roomId);
        }
    }

    /**
     * Queues onto the room's single-thread executor, so non-reload tasks for a room run one at a
     * time in submission order.
     */
    private void submitTask(String roomId) {
        LoadService loadService = loadServices.get(roomId);
        if (loadService != null) {
            this.service = loadService;
            loadService.executor.submit(this);
        } else {
            Log.debug(logTag, "You forgot to init the loader!");
        }
    }

    private void executeWithLatch(String roomId) {
        LoadService loadService = loadServices.get(roomId);
        if (loadService != null) {
            // Only one whole-room load can be pending per room. The latch stays non-null from here
            // until that load finishes in run, and reload requests made meanwhile are logged and
            // dropped.
            if (loadService.loadLatch == null) {
                loadService.loadLatch = new CountDownLatch(1);
                this.service = loadService;
                // If this ran on the room executor behind a task already waiting on the latch, it
                // would never start; it goes through the base class's submit instead.
                super.submit();
            } else {
                Log.debug(logTag, "Duplicate loading task!");
            }
        } else {
            Log.debug(logTag, "You forgot to init the loader!");
        }
    }

    @Override
    public void run() {

        List<ChatRoomInfoFragment.MemberInfo> currentMembers = null;
        // Captured before run can flip loadWholeRoom for Unblock, so only a task started as a
        // whole-room load counts the latch down.
        boolean holdsLatch = loadWholeRoom;

        // Edit tasks wait for any pending reload and then need the provider's current list. A
        // reload task skips this step and leaves currentMembers null.
        if (!loadWholeRoom && service != null) {

            // wait for latch
            CountDownLatch latch = service.loadLatch;
            // The latch is read when the task runs, not when it was queued, so a reload scheduled
            // after queuing still blocks it.
            if (latch != null) {

                try {
                    // This blocks the room's only executor thread, so every later task for the
                    // room also waits behind it.
                    latch.await();
                } catch (InterruptedException e) {
                    Log.debug(logTag, "Single thread task being interrupted!");
                    return;
                }
            }

            // get current loaded profiles
            InformationProvider provider = providerRef.get();
            if (provider != null) {
                // The returned list is the object edited in place below and later handed to the
                // callback.
                currentMembers = provider.getMembers(action);
            }

            if (currentMembers == null) {
                Log.debug(logTag, "Can't get current members' info!");
                // Without a list there is nothing to edit, so the task ends without notifying the
                // callback.
                return;
            }
        }

        // If no entry has the jid, the list is passed back unchanged, still tagged MemberChanged.
        if (roleTargetJid != null && currentMembers != null) {
            for (ChatRoomInfoFragment.MemberInfo info : currentMembers) {
                if (roleTargetJid.equals(info.jid)) {
                    info.role = newRole;
                    // Keeps the MemberInfo's role and its ElvavoChatMember's role equal.
                    info.member.setRole(newRole); // keep synced
                    break;
                }
            }
            notifyCallback(currentMembers, Action.MemberChanged);
            return;
        }

        if (removeJid != null && currentMembers != null) {
            // The cached size holds only because the loop stops right after its single removal.
            for (int i = 0, size = currentMembers.size(); i < size; i++) {
                ChatRoomInfoFragment.MemberInfo info = currentMembers.get(i);
                if (removeJid.equals(info.jid)) {
                    currentMembers.remove(info);
                    break;
                }
            }
            notifyCallback(currentMembers, Action.MemberChanged);
            return;
        }

        // Name and Image re-read the display name, Status re-reads the status, and Block changes
        // nothing. Unblock matches no case and drops through to a full reload below.
        if (action == Action.ProfileChanged) {
            ChatRoomInfoFragment.MemberInfo modifyingInfo = null;
            if (profileJid != null && currentMembers != null) {
                for (ChatRoomInfoFragment.MemberInfo curInfo : currentMembers) {
                    if (profileJid.equals(curInfo.jid)) {
                        // found the member whose profile has changed
                        modifyingInfo = curInfo;
                        break;
                    }
                }
            }

            if (modifyingInfo != null) {
                // load the changed info and modify current object
                String status;
                switch (profileChange) {

                    case Name:
                    case Image:
                        // The eight arguments fill buildMemberQuery's placeholders in order: jid,
                        // room id and status "1" for the participant subquery, then the same jid
                        // for the profile, suggested profile, nickname, user and block joins.
                        Cursor cursor = ElvavoCursorFactory.rawQuery(buildMemberQuery(), new String[]{
                                profileJid, roomId,
                                "1",
                                profileJid, profileJid, profileJid, profileJid, profileJid});

                        if (cursor != null && !cursor.isClosed()) {

                            // No row means the participant subquery found no match for this jid,
                            // room and status, and the old name is kept.
                            if (cursor.moveToFirst()) {
                                DBChatParticipantView participant = DBChatParticipantView.fromCursor(cursor);
                                // For an Image change too, only the name field is refreshed here.
                                modifyingInfo.name = participant.getDisplayName();
                                // Currently, if name is still null, using ElvavoChatMember.getCurrentUserJid()
                                modifyingInfo.name = modifyingInfo.name == null ? ElvavoChatMember.getCurrentUserJid() : modifyingInfo.name;
                            }

                            cursor.close();
                        }

                        break;

                    case Status:
                        cursor = ElvavoCursorFactory.rawQuery(buildStatusQuery(),
                                new String[]{profileJid});
                        if (cursor != null && !cursor.isClosed()) {

                            if (cursor.moveToFirst()) {
                                // Column 0 is the single status column of buildStatusQuery; a
                                // missing user row leaves the old status in place.
                                status = cursor.getString(0);
                                modifyingInfo.status = status;
                            }

                            cursor.close();
                        }
                        break;
                }
            }

            // Every change except Unblock ends here, and the callback fires only if the jid was
            // found in the list.
            if (profileChange != ProfileChange.Unblock) {
                if (modifyingInfo != null) {
                    notifyCallback(currentMembers, Action.ProfileChanged);
                }
                return;
            }

            // unblocked, reload the whole room
            loadWholeRoom = true;
        }

        // If still here, means we are going to load a full list or load a single member

        // prepare the members to load
        List<ElvavoChatMember> targets = null;

        // members takes priority over member. With neither set, targets stays null, which a full
        // reload ignores but which ends a partial load at the "Nothing to load" check.
        if (members != null) {
            targets = members;
        } else if (member != null) {
            String jid = member.getJid();
            // An already-listed jid ends the task without a callback, so scheduling the same
            // member twice adds it once.
            if (currentMembers != null && jid != null) {
                for (ChatRoomInfoFragment.MemberInfo curInfo : currentMembers) {
                    if (jid.equals(curInfo.jid)) {
                        // Already loaded
                        return;
                    }
                }
            }

            targets = new ArrayList<ElvavoChatMember>();
            targets.add(member);
        }

        String selfId = null;
        if (selfMember != null) {
            selfId = selfMember.getJid();
        }

        List<ChatRoomInfoFragment.MemberInfo> newInfoList = new ArrayList<ChatRoomInfoFragment.MemberInfo>();

        if (loadWholeRoom) {
            // Also reached by the Unblock path, where roomId comes from the profile-change
            // constructor.
            if (roomId == null) {
                Log.debug(logTag, "No room id!");
                return;
            }

            // load a whole list
            String query = "SELECT * FROM "
                    + DBChatParticipantView.table.name()
                    + " WHERE chatParticipantRoomId=?"
                    + " AND chatParticipantIsActive=?"
                    + " AND chatParticipantRole!=?";

            // Creator is compared by its enum ordinal as a string, so members with that role are
            // left out; this matches only if the role column stores ordinals.
            Cursor cursor = ElvavoCursorFactory.rawQuery(query, new String[]{
                    roomId,
                    "1",
                    String.valueOf(ElvavoChatMember.Role.Creator.ordinal())});

            if (cursor != null && !cursor.isClosed()) {

                if (cursor.moveToFirst()) {
                    do {
                        ChatRoomInfoFragment.MemberInfo info = new ChatRoomInfoFragment.MemberInfo();

                        DBChatParticipantView participantView = DBChatParticipantView.fromCursor(cursor);
                        info.jid = participantView.getChatParticipantId();
                        info.role = participantView.getRole();
                        info.member = ElvavoChatMember.fromView(participantView);
                        info.isSelf = selfId != null && selfId.equals(info.jid);
                        info.memberType = MemberType.NULL;
                        // memberType was set to NULL just above, so this check always passes and
                        // the status is always copied.
                        if (info.memberType == MemberType.NULL) {
                            info.status = participantView.getElvavoStatus();
                        }
                        info.name = participantView.getDisplayName();
                        // Currently, if name is still null, using ElvavoChatMember.getCurrentUserJid()
                        info.name = info.name == null ? ElvavoChatMember.getCurrentUserJid() : info.name;

                        newInfoList.add(info);
                    } while (cursor.moveToNext());
                }

                cursor.close();
            }
        } else {
            if (targets == null) {
                Log.debug(logTag, "Nothing to load!");
                return;
            }

            // load specify members (from list or single)
            for (ElvavoChatMember member : targets) {
                // Null entries in the target list are skipped instead of producing an entry.
                if (member == null) {
                    continue;
                }

                ChatRoomInfoFragment.MemberInfo info = new ChatRoomInfoFragment.MemberInfo();
                info.jid = member.getJid();
                info.role = member.getRole();
                info.member = member;
                info.isSelf = selfId != null && selfId.equals(info.jid);
                info.memberType = MemberType.NULL;

                // Same eight-argument layout as the profile refresh: jid, room, active status,
                // then the jid once for each joined table.
                Cursor cursor = ElvavoCursorFactory.rawQuery(buildMemberQuery(),
                        new String[]{
                                info.jid, roomId,
                                "1",
                                info.jid, info.jid, info.jid,
                                info.jid, info.jid});

                if (cursor != null && !cursor.isClosed()) {
                    if (cursor.moveToFirst()) {
                        DBChatParticipantView participant = DBChatParticipantView.fromCursor(cursor);
                        // The type from the ElvavoChatMember overrides the identity_type read from
                        // the participant row.
                        participant.setChatParticipantType(member.getType());
                        if (info.memberType == MemberType.NULL) {
                            info.status = participant.getElvavoStatus();
                        }
                        info.name = participant.getDisplayName();
                        // Currently, if name is still null, using ElvavoChatMember.getCurrentUserJid()
                        info.name = info.name == null ? ElvavoChatMember.getCurrentUserJid() : info.name;
                    } else {
                        // When no row comes back, the entry is still added, carrying only the
                        // fields taken from the member and the fallback name.
                        Log.error(logTag, "Failed to load user info, jid=" + info.jid);
                    }
                    cursor.close();
                }
                // Applies the fallback name also when the cursor was null or closed, so the entry
                // gets a name even without a query result.
                info.name = info.name == null ? ElvavoChatMember.getCurrentUserJid() : info.name;

                newInfoList.add(info);
            }
        }

        // add all to result list
        if (members != null && currentMembers != null) {
            // members list given, insert them after the first entry
            currentMembers.addAll(1, newInfoList);
        } else if (member != null && currentMembers != null) {
            // single member added, sort it again
            currentMembers.addAll(newInfoList);
            // Re-sorting places the new member by name, with the self entry kept first.
            Collections.sort(currentMembers, memberComparator);
        } else {
            // reload all, just sort
            currentMembers = newInfoList;
            // Reached by whole-room and Unblock reloads; the fresh list becomes the result instead
            // of being merged into the provider's list.
            Collections.sort(currentMembers, memberComparator);
        }

        // The action is MemberChanged for additions and reloads, and ProfileChanged when an
        // Unblock triggered the reload.
        notifyCallback(currentMembers, action);

        // count latch
        if (holdsLatch) {
            // Releases the tasks waiting in run() for this room. Clearing the latch lets the next
            // whole-room load be scheduled. This happens after the callback is notified.
            if (service != null && service.loadLatch != null) {
                service.loadLatch.countDown();
                service.loadLatch = null;
            }
        }
    }

    /**
     * The callback is looked up at delivery time; if it has been collected, the result is dropped
     * with only a log line.
     */
    private void notifyCallback(List<ChatRoomInfoFragment.MemberInfo> result, Action action) {
        if (callbackRef.get() != null) {
            callbackRef.get().onMembersLoaded(result, action);
        } else {
            Log.error(logTag, "mCallbackRef.get() == null!");
        }
    }

    /**
     * The derived table CP returns the participant's identity_type only when jid, room and status
     * all match, and every other table is LEFT JOINed onto it. The query therefore yields rows
     * only for such a participant, even when no profile exists. COALESCE prefers the user
     * profile's name and image over the suggested profile's. block is true when a blocked-user row
     * exists, and the native contact name is reached through the user row's contactId.
     */
    private String buildMemberQuery() {
        String userTable = DBElvavoUser.table.name();
        String blockTable = DBBlockedUser.table.name();
        String nativeTable = DBNativeContact.table.name();
        String profileTable = DBUserProfile.TABLE.name();
        String suggestedProfileTable = DBSuggestedProfile.table.name();
        String attrTable = DBAttribute.table.name();

        return "SELECT"
                + " CP.identity_type AS chatParticipantType,"
                + " " + userTable + ".status AS elvavoStatus,"
                + " " + profileTable + ".gender AS elvavoGender,"
                + " (" + blockTable + "._id IS NOT NULL" + ") AS block,"
                + " " + nativeTable + ".displayName AS nativeContactName,"
                + " COALESCE (" + profileTable + ".name," + suggestedProfileTable + ".name) AS elvavoName,"
                + " " + attrTable + ".value AS nickName,"
                + " COALESCE (" + profileTable + ".image," + suggestedProfileTable + ".image) AS elvavoProfileUrl"
                + " FROM"
                + " (SELECT identity_type FROM " + DBChatParticipant.table.name()
                + " WHERE jid=? AND roomId=? AND status=?) AS CP"
                + " LEFT JOIN " + profileTable + " ON " + profileTable + ".jid=?"
                + " LEFT JOIN " + suggestedProfileTable + " ON " + suggestedProfileTable + ".jid=?"
                + " LEFT JOIN " + attrTable + " ON " + attrTable + ".name=? AND " + attrTable + ".type='nickname'"
                + " LEFT JOIN " + userTable + " ON " + userTable + ".jid=?"
                + " LEFT JOIN " + nativeTable + " ON " + userTable + ".contactId = " + nativeTable + ".contactId"
                + " LEFT JOIN " + blockTable + " ON " + blockTable + ".jid=?";

    }

    /**
     * Reads only the stored status for one jid; used by the Status profile change.
     */
    private String buildStatusQuery() {
        String userTable = DBElvavoUser.table.name();
        return "SELECT " + userTable + ".status"
                + " FROM " + userTable
                + " WHERE " + userTable + ".jid=?";
    }

    /**
     * An entry flagged isSelf sorts before the other, and the rest compare by lowercased name, so
     * names must be non-null, which the fallbacks in run supply. Example: "bob" and "Alice"
     * compare as "bob" against "alice", so Alice comes first.
     */
    private static final Comparator<ChatRoomInfoFragment.MemberInfo> memberComparator = new Comparator<ChatRoomInfoFragment.MemberInfo>() {

        public int compare(ChatRoomInfoFragment.MemberInfo member1, ChatRoomInfoFragment.MemberInfo member2) {
            if (member1.isSelf) return -1;
            if (member2.isSelf) return 1;
            return member1.name.toLowerCase().compareTo(member2.name.toLowerCase());
        }
    };

    // for room changes sub actions
    public enum Action {
            /**
             * Reported for role changes, removals, single additions and whole-room reloads.
             */
            MemberChanged,
            /**
             * Reported when a profile edit touched an entry, or when an Unblock caused a reload.
             */
            ProfileChanged,
            PendingAddMember,
            PendingRemoveMember,
            PendingPromoteMember,
            PendingDemoteMember,
        }

    interface Callback {
            /**
             * Called from run on the thread executing the task.
             */
            void onMembersLoaded(List<ChatRoomInfoFragment.MemberInfo> result, Action action);
        }

    interface InformationProvider {
            /**
             * The provider will give us a mutable list of members
             */
            List<ChatRoomInfoFragment.MemberInfo> getMembers(Action pendingAction);
        }

    static class LoadService {
            /**
             * Single-threaded, so tasks queued for one room run strictly one after another.
             */
            final ExecutorService executor;
            /**
             * Volatile because the scheduling thread sets it while task threads read and clear it.
             * It is non-null from the scheduling of a whole-room load until that load completes.
             */
            volatile CountDownLatch loadLatch;

            LoadService(ExecutorService service) {
                this.executor = service;
            }
        }

    // for profile change sub action
        public enum ProfileChange {
            Name,
            Image,
            /**
             * Block has no handler in run, so a matching entry is reported unchanged.
             */
            Block,
            /**
             * Unblock reloads the whole room instead of editing one entry.
             */
            Unblock,
            Status
        }
}

/*
 * Applies a full group snapshot to the local group room: its subject, member list, owner and
 * properties, then records the snapshot's version. Room id, subject and version fall back to the
 * group's own values when the base patch has none set. applyPatch finds or creates the room and
 * then decides whether to apply. It marks members missing from the snapshot inactive, writes every
 * snapshot member as active in join order, and stores the version. setReadStatus must be called
 * before applyPatch for it to affect current-user member writes and property handling.
 */
package com.elvavo.chat.muc;

import android.text.TextUtils;

import com.elvavo.Log;
import com.elvavo.chat.ElvavoChatGroup;
import com.elvavo.chat.ElvavoChatMember;
import com.elvavo.chat.ElvavoChatRoom;
import com.elvavo.chat.ElvavoChatRoom$ControlMessageReadStatus;
import com.elvavo.chat.ElvavoMUC;
import com.elvavo.chat.MessageElementFactory.MessageProperty;
import com.elvavo.utils.ChatRoomUpdateManager;
import com.elvavo.utils.UserProfileManager;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * A patch used to synchronize group information.
 */
public class GroupInfoSyncPatch extends ChatRoomUpdateManager.UpdatePatch {
    private ElvavoChatGroup group;
    private String tag = GroupInfoSyncPatch.class.getSimpleName();
    /**
     * When true, and the existing room's group version is 0, the patch takes the special path and
     * is applied even if the version check would skip it.
     */
    private boolean forceSync = false;
    /**
     * Passed to setMemberRole only for members that are the current user, and passed to every
     * group property.
     */
    private ElvavoChatRoom$ControlMessageReadStatus readStatus = ElvavoChatRoom$ControlMessageReadStatus.Default;

    public GroupInfoSyncPatch(ElvavoChatGroup group){
        this.group = group;
    }

    public GroupInfoSyncPatch(ElvavoChatGroup group, boolean forceSync){
        this.group = group;
        this.forceSync = forceSync;
    }

    @Override
    public String getPatchName() {
        return tag;
    }

    @Override
    public String getRoomId() {
        // The base patch's room id wins, and the group id is used only when that id is empty and a
        // group is present.
        String roomId = super.getRoomId();
        if (group != null && TextUtils.isEmpty(roomId)){
            roomId = group.getId();
        }
        return roomId;
    }

    @Override
    public String getPatchInfo() {
        String patchInfo = super.getPatchInfo();
        if (group != null && TextUtils.isEmpty(patchInfo)){
            patchInfo = this.group.getSubject();
        }
        return patchInfo;
    }

    @Override
    public long getPatchVersion() {
        long pathVersion = super.getPatchVersion();
        // -1 means the base patch has no version of its own, so the group's version is used
        // instead.
        if (group != null && pathVersion == -1L){
            pathVersion = group.getVersion();
        }
        return pathVersion;
    }

    public void setReadStatus(ElvavoChatRoom$ControlMessageReadStatus readStatus) {
        this.readStatus = readStatus;
    }

    @Override
    public boolean applyPatch() {
        boolean bRet = false;
        if (group != null){
            ElvavoChatRoom chatRoom = ElvavoChatRoom.getRoomById(getRoomId());
            ElvavoMUC room;
            boolean bSpecialProcess = false;
            if (chatRoom != null){
                room = (ElvavoMUC) chatRoom;
                // This reduces to forceSync && version == 0. For example, forceSync true with
                // version 0 gives true, forceSync true with version 5 gives false, and forceSync
                // false always gives false.
                bSpecialProcess = !(!forceSync || room.getGroupVersion() != 0);
            }
            else{
                // A room that does not exist yet is created under the group's subject and always
                // takes the special path, since it has no prior state.
                room = (ElvavoMUC) ElvavoMUC.createRoom(getRoomId(), group.getSubject());
                bSpecialProcess = true;
            }

            long currentVersion = room.getGroupVersion();
            // Applies when the patch is pending, when the special path is taken, or when the
            // stored version is older. A room at version 7 ignores a patch at version 7 unless it
            // is pending or special.
            if (isPending() || bSpecialProcess || currentVersion < getPatchVersion()) {
                Log.debug(tag, "Do Update for roomId " + getRoomId() + ", Force Update:" + isPending());
                //Subject
                String subject = getPatchInfo();
                // The room is renamed only when the subject is non-empty and differs from the
                // current display name.
                if (!TextUtils.isEmpty(subject) && !subject.equals(room.getDisplayName())){
                    room.setRoomName(subject);
                }
                //Members
                List<ElvavoChatMember> newMemberList = sortMembers(this.group.getMembers());
                Hashtable<String, ElvavoChatMember> newMembers = new Hashtable<>();
                for (ElvavoChatMember newMember : newMemberList) {
                    newMembers.put(newMember.getJid(), newMember);
                }

                List<ElvavoChatMember> currentMemberList = room.getMembers();
                Hashtable<String, ElvavoChatMember> currentMembers = new Hashtable<>();
                for (ElvavoChatMember currentMember : currentMemberList) {
                    currentMembers.put(currentMember.getJid(), currentMember);
                }

                //Remove no exist member
                Iterator<ElvavoChatMember> it = currentMemberList.iterator();
                // Current members whose jid is absent from the snapshot are not deleted. They are
                // marked inactive and saved with the patch's version and time.
                while (it.hasNext()) {
                    ElvavoChatMember currentMember = it.next();
                    String memberId = currentMember.getJid();
                    if (!newMembers.containsKey(memberId)) {
                        currentMember.setActive(false);
                        Log.debug(tag, "Remove member " + memberId + " from room " + getRoomId());
                        // Read status goes only with the current user's own record, and other
                        // members get null.
                        room.setMemberRole(currentMember, getPatchVersion(), this.getPatchTime(), currentMember.isCurrentUser() ? readStatus : null);
                    }
                }

                //Update new member information
                for (ElvavoChatMember newMember : newMemberList) {
                    newMember.setActive(true);
                    String memberId = newMember.getJid();
                    if (!currentMembers.containsKey(memberId)) {
                        Log.debug(tag, "Insert member " + memberId + " in room " + getRoomId());
                    } else {
                        Log.debug(tag, "Update member " + memberId + " in room " + getRoomId());
                    }
                    // Every snapshot member is written and marked active, whether it is new or
                    // already in the room; the two cases differ only in the log text.
                    room.setMemberRole(newMember, this.getPatchVersion(), this.getPatchTime(),newMember.isCurrentUser() ? readStatus : null);
                }

                //Owner
                ElvavoChatMember owner = this.group.getOwner();
                if (owner != null) {
                    room.setOwner(owner, this.getPatchVersion());
                }

                //Group Properties
                Collection<MessageProperty> properties = this.group.getProperties();
                for (MessageProperty property : properties) {
                    // Passes -1 as the sequence, whereas GroupPropertiesPatch passes
                    // getPatchSequence().
                    room.handleGroupPropertyWithStatus(property, -1, this.getPatchVersion(), this.getPatchTime(), readStatus);
                }
                // The special path stores the version through updateGroupVersionInDb, and the
                // normal path through setGroupVersion.
                if(bSpecialProcess){
                    room.updateGroupVersionInDb(this.getPatchVersion());
                }
                else{
                    room.setGroupVersion(this.getPatchVersion());
                }

                if (bSpecialProcess) {
                    // Missing user profiles are queried at NORMAL priority, and only for rooms
                    // that were just created or force-synced at version 0.
                    room.queryMissingUserProfiles(true, UserProfileManager.Priority.NORMAL, null);
                }
                bRet = true;
            } else {
                Log.debug(tag, "currentVersion:" + currentVersion + " patchVersion:" + this.getPatchVersion() + ", ignore.");
            }
        }
        return bRet;
    }

    /**
     * Copies the set into a list and sorts it with Collections.sort, which is stable. The
     * comparator returns 0 when either member's getJoinedOn is null, and otherwise compares
     * getJoinedDate values.
     */
    private List<ElvavoChatMember> sortMembers(Set<ElvavoChatMember> oriMembers){
        List<ElvavoChatMember> chatMemberList = new ArrayList<ElvavoChatMember>();
        chatMemberList.addAll(oriMembers);

        Collections.sort(chatMemberList, new Comparator<ElvavoChatMember>() {
            @Override
            public int compare(ElvavoChatMember chatMember, ElvavoChatMember chatMember2) {
                //sort by joinedOn
                if(chatMember.getJoinedOn() == null || chatMember2.getJoinedOn() == null){
                    return 0;
                }
                else{
                    return chatMember.getJoinedDate().compareTo(chatMember2.getJoinedDate());
                }
            }
        });
        return chatMemberList;
    }
}

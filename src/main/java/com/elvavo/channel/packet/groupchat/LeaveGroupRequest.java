package com.elvavo.channel.packet.groupchat;

/**
 * The user leaves a group: &lt;leave id="GROUP" xmlns="urn:elvavo:group"&gt;&lt;/leave&gt;.
 */
public class LeaveGroupRequest extends GroupMembersRequest {

    public LeaveGroupRequest(String groupId) {
        super("leave", groupId);
    }
}

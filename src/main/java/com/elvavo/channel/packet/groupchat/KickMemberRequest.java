package com.elvavo.channel.packet.groupchat;

/**
 * Removes members from a group: &lt;kick id="GROUP" xmlns="urn:elvavo:group"&gt;&lt;member jid=".."/&gt;...
 */
public class KickMemberRequest extends GroupMembersRequest {

    public KickMemberRequest(String groupId) {
        super("kick", groupId);
    }
}

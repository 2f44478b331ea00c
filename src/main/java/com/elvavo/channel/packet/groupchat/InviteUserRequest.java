package com.elvavo.channel.packet.groupchat;

/**
 * Invites members into a group: &lt;invite id="GROUP" xmlns="urn:elvavo:group"&gt;&lt;member jid=".."/&gt;...
 */
public class InviteUserRequest extends GroupMembersRequest {

    public InviteUserRequest() {
        super("invite", null);
    }
}

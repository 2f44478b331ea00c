package com.elvavo.channel.packet.groupchat;

import com.elvavo.channel.packet.ElvavoIQ;

import org.jivesoftware.smack.packet.IQ;

/**
 * Asks for the full information of one group: &lt;query xmlns="urn:elvavo:group" id="GROUP"/&gt;. The
 * answer is a GroupInfoResponse.
 */
public class GroupInfoRequest extends ElvavoIQ {

    private String groupId;

    public GroupInfoRequest() {
        super();
        setType(IQ.Type.GET);
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    @Override
    public CharSequence getChildElementXML() {
        return "<query xmlns=\"urn:elvavo:group\" id=\"" + groupId + "\"/>";
    }
}

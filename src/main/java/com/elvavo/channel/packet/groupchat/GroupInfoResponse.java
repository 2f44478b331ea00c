/*
 * Holds the group read from a reply. getChildElementXML writes it back inside a urn:elvavo:group
 * query element, or writes an empty query element when no group is set.
 */
package com.elvavo.channel.packet.groupchat;

import com.elvavo.channel.packet.ElvavoIQ;
import com.elvavo.chat.ElvavoChatGroup;

/**
 * Answer to a GroupInfoRequest: the group read from &lt;query xmlns="urn:elvavo:group"&gt;&lt;group ...&gt;.
 */
public class GroupInfoResponse extends ElvavoIQ {

    private ElvavoChatGroup group;

    public ElvavoChatGroup getGroup() {
        return group;
    }

    public void setGroup(ElvavoChatGroup group) {
        this.group = group;
    }

    @Override
    public CharSequence getChildElementXML() {
        return group == null ? "<query xmlns=\"urn:elvavo:group\"/>"
                : "<query xmlns=\"urn:elvavo:group\">" + group.toXml() + "</query>";
    }
}

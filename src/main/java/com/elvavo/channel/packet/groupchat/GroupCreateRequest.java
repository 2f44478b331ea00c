package com.elvavo.channel.packet.groupchat;

import com.elvavo.channel.packet.ElvavoIQ;
import com.elvavo.chat.ElvavoChatMember;
import com.elvavo.chat.ElvavoIdentity;
import com.elvavo.utils.ElvavoStringUtils;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.jivesoftware.smack.packet.IQ;

/**
 * Creates a group: &lt;create xmlns="urn:elvavo:group"&gt; with a &lt;member&gt; per member (a member
 * known only by an identity carries that identity) and the group name as &lt;subject&gt;. The server
 * answers with the new group (GroupVersionResponse).
 */
public class GroupCreateRequest extends ElvavoIQ {

    private final Set<ElvavoChatMember> members = new LinkedHashSet<ElvavoChatMember>();
    private final List<ElvavoIdentity> identities = new ArrayList<ElvavoIdentity>();
    private String groupName;

    public GroupCreateRequest() {
        super();
        setType(IQ.Type.SET);
    }

    public void addMember(ElvavoChatMember member) {
        members.add(member);
    }

    /**
     * Adds a member by identity: identityId is the id the server knows the user by, type the
     * name of its ElvavoChatType.
     */
    public void addMemberByIdentity(String identityId, String type) {
        ElvavoIdentity identity = new ElvavoIdentity();
        identity.setIdentityId(identityId);
        if (type != null) {
            identity.setChatTypeByName(type);
        }
        identities.add(identity);
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public String getGroupName() {
        return groupName;
    }

    @Override
    public CharSequence getChildElementXML() {
        StringBuilder xml = new StringBuilder();
        xml.append("<create xmlns=\"urn:elvavo:group\">");
        for (ElvavoChatMember member : members) {
            xml.append(member.toXml());
        }
        for (ElvavoIdentity identity : identities) {
            xml.append("<member>").append(identity.buildXml()).append("</member>");
        }
        if (groupName != null) {
            xml.append("<subject>").append(ElvavoStringUtils.escapeForXML(groupName)).append("</subject>");
        }
        xml.append("</create>");
        return xml.toString();
    }
}

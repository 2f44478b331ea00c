/*
 * Base for SET requests that name one group and list members. A subclass fixes the element name,
 * the group id can be changed later, and members gather through addMembers or the set that
 * getMembers returns. getChildElementXML writes each member's own XML, in insertion order, inside
 * the element.
 */
package com.elvavo.channel.packet.groupchat;

import com.elvavo.channel.packet.ElvavoIQ;
import com.elvavo.chat.ElvavoChatMember;

import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.Set;

import org.jivesoftware.smack.packet.IQ;

/**
 * A set request on one group that lists members: &lt;ELEMENT id="GROUP" xmlns="urn:elvavo:group"&gt;
 * with a &lt;member&gt; per member (invite, kick).
 */
abstract class GroupMembersRequest extends ElvavoIQ {

    static final String NAMESPACE = "urn:elvavo:group";

    private final String element;
    private String groupId;
    /**
     * LinkedHashSet keeps the order of addition and drops members equal to ones already present.
     */
    private final Set<ElvavoChatMember> members = new LinkedHashSet<ElvavoChatMember>();

    GroupMembersRequest(String element, String groupId) {
        super();
        this.element = element;
        this.groupId = groupId;
        setType(IQ.Type.SET);
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public void addMembers(Collection<ElvavoChatMember> newMembers) {
        // A null collection is ignored rather than throwing.
        if (newMembers != null) {
            members.addAll(newMembers);
        }
    }

    /**
     * Returns the live set, so changes made through it alter what is sent.
     */
    public Set<ElvavoChatMember> getMembers() {
        return members;
    }

    @Override
    public CharSequence getChildElementXML() {
        StringBuilder xml = new StringBuilder();
        xml.append("<").append(element);
        // The id attribute is left out when groupId is null; otherwise element invite with id g1
        // opens as <invite id="g1" xmlns="urn:elvavo:group">.
        if (groupId != null) {
            xml.append(" id=\"").append(groupId).append("\"");
        }
        xml.append(" xmlns=\"").append(NAMESPACE).append("\">");
        for (ElvavoChatMember member : members) {
            xml.append(member.toXml());
        }
        xml.append("</").append(element).append(">");
        return xml.toString();
    }
}

/*
 * Mirror of the admin promotion request with the opposite effect. It is a SET IQ whose changeroles
 * element for one group lists every added member with the plain Member role. The XML is
 * regenerated from the member set on each getChildElementXML call.
 */
package com.elvavo.channel.packet.groupchat;

import com.google.common.collect.Sets;
import com.elvavo.channel.packet.ElvavoIQ;
import com.elvavo.chat.ElvavoChatMember;
import com.elvavo.chat.ElvavoIdentity;

import java.util.Collection;
import java.util.Set;

import org.jivesoftware.smack.packet.IQ;

public class RemoveAdminRequest extends ElvavoIQ {

    private String groupId;
    private Set<ElvavoChatMember> members = Sets.newHashSet();
    private ElvavoIdentity identity = null;

    @Override
    public CharSequence getChildElementXML() {
        return toXml();
    }

    public RemoveAdminRequest(String groupId) {
        super();
        setType(IQ.Type.SET);
        this.groupId = groupId;
    }

    public void addMembers(Collection<ElvavoChatMember> newMembers) {
        members.addAll(newMembers);
    }

    public String toXml() {
        StringBuilder xmlBuilder = new StringBuilder();
        xmlBuilder.append("<changeroles id=\"");
        xmlBuilder.append(groupId);
        xmlBuilder.append("\" xmlns=\"urn:elvavo:group\">");
        if (identity != null) {
            xmlBuilder.append(identity.buildXml());
        }
        for (ElvavoChatMember member : members) {
            // Resets the role on the caller's own member objects, so after serialization they
            // report Member whatever their previous role was.
            member.setRole(ElvavoChatMember.Role.Member);
            xmlBuilder.append(member.toXml());
        }
        xmlBuilder.append("</changeroles>");
        return xmlBuilder.toString();
    }
}

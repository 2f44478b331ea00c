/*
 * Holds the groups of a membership answer and writes them back as XML. Groups are added one by one
 * and kept once each, in the order they were added, inside a single membership element.
 */
package com.elvavo.channel.packet.groupchat;

import com.elvavo.channel.packet.ElvavoIQ;
import com.elvavo.chat.ElvavoChatGroup;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * The groups the user belongs to: &lt;membership xmlns="urn:elvavo:group"&gt;&lt;group .../&gt;...
 * A paged answer also carries a result set (getResultSet()).
 */
public class MembershipResponse extends ElvavoIQ {

    private final Set<ElvavoChatGroup> groups = new LinkedHashSet<ElvavoChatGroup>();

    public void addGroup(ElvavoChatGroup group) {
        groups.add(group);
    }

    public Set<ElvavoChatGroup> getGroups() {
        return groups;
    }

    @Override
    public CharSequence getChildElementXML() {
        StringBuilder xml = new StringBuilder("<membership xmlns=\"urn:elvavo:group\">");
        for (ElvavoChatGroup group : groups) {
            xml.append(group.toXml());
        }
        // The result set goes after the groups, and only when one is set, so an answer without
        // paging has groups alone.
        if (getResultSet() != null) {
            xml.append(getResultSet().toXML());
        }
        return xml.append("</membership>").toString();
    }
}

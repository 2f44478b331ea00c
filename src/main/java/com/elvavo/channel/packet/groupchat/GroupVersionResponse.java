package com.elvavo.channel.packet.groupchat;

import com.elvavo.channel.packet.ElvavoIQ;
import com.elvavo.type.ElvavoError;

import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;

/**
 * &lt;group xmlns="jabber:client" id="GROUP" version="N"&gt;: the version a group is at after a change.
 * A new group (version 0) lists its members; a member the server could not add carries the
 * ElvavoError code in its error attribute (FORBIDDEN for a user whose privacy refuses groups).
 */
public class GroupVersionResponse extends ElvavoIQ {

    /** A member of a new group as the server reports it. */
    public static class Member {
        private final String jid;
        private final ElvavoError error;

        public Member(String jid, ElvavoError error) {
            this.jid = jid;
            this.error = error;
        }

        public String getJid() {
            return jid;
        }

        /** The reason the member was not added, null when it was. */
        public ElvavoError getError() {
            return error;
        }
    }

    private long version = -1;
    private String groupId;
    private final List<Member> members = new ArrayList<Member>();

    public long getVersion() {
        return version;
    }

    public void setVersion(long version) {
        this.version = version;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public List<Member> getMembers() {
        return members;
    }

    /**
     * Reads the member and owner elements of the group element the parser is on, up to its end
     * tag.
     */
    public void parseMembers(XmlPullParser parser) throws Exception {
        int depth = parser.getDepth();
        while (!(parser.next() == XmlPullParser.END_TAG && parser.getDepth() == depth)) {
            if (parser.getEventType() == XmlPullParser.START_TAG
                    && ("member".equals(parser.getName()) || "owner".equals(parser.getName()))) {
                String code = parser.getAttributeValue(null, "error");
                ElvavoError error = code == null ? null : ElvavoError.fromCode(Integer.parseInt(code.trim()));
                members.add(new Member(parser.getAttributeValue(null, "jid"), error));
            }
        }
    }

    @Override
    public CharSequence getChildElementXML() {
        StringBuilder xml = new StringBuilder("<group xmlns=\"jabber:client\"");
        if (groupId != null) {
            xml.append(" id=\"").append(groupId).append("\"");
        }
        xml.append(" version=\"").append(version).append("\">");
        for (Member member : members) {
            xml.append("<member jid=\"").append(member.getJid()).append("\"");
            if (member.getError() != null) {
                xml.append(" error=\"").append(member.getError().getCode()).append("\"");
            }
            xml.append("/>");
        }
        return xml.append("</group>").toString();
    }
}

package com.elvavo.channel.packet.groupchat;

import com.elvavo.channel.packet.ElvavoIQ;
import com.elvavo.database.ElvavoDatabase$AppConfig;

import org.jivesoftware.smack.packet.IQ;

/**
 * Asks for every group the user belongs to: &lt;membership xmlns="urn:elvavo:group" schema="v1"/&gt;.
 * The schema is the configured membership schema version (ElvavoDatabase$AppConfig), v1 when
 * none is stored. The answer is a MembershipResponse.
 */
public class MembershipRequest extends ElvavoIQ {

    public enum SchemaVersion {
        v1, v2
    }

    public MembershipRequest() {
        super();
        setType(IQ.Type.GET);
    }

    public SchemaVersion getSchemaVersion() {
        try {
            return SchemaVersion.valueOf(ElvavoDatabase$AppConfig.membershipSchemaVersion.getString());
        } catch (Exception e) {
            return SchemaVersion.v1;
        }
    }

    /** Child elements of the membership element; none for a plain request. */
    protected CharSequence getMembershipContent() {
        return null;
    }

    @Override
    public CharSequence getChildElementXML() {
        StringBuilder xml = new StringBuilder("<membership xmlns=\"urn:elvavo:group\" schema=\"");
        xml.append(getSchemaVersion().name()).append("\"");
        CharSequence content = getMembershipContent();
        if (content == null) {
            return xml.append("/>").toString();
        }
        return xml.append(">").append(content).append("</membership>").toString();
    }
}

/*
 * Carries a UserProfile in XMPP packets as a profile element without a namespace. parseProfile
 * reads each attribute child into a new UserProfile by name and text. buildXml, which toXML
 * delegates to, writes each of the profile's attributes back as an XML-escaped attribute element.
 */
package com.elvavo.channel.packet.extension;

import com.elvavo.management.messages.dto.MUMSAttribute;
import com.elvavo.type.UserProfile;

import org.jivesoftware.smack.packet.PacketExtension;
import org.jivesoftware.smack.util.StringUtils;
import org.xmlpull.v1.XmlPullParser;

/**
 * A user profile as it travels in roster items and group members:
 * &lt;profile&gt;&lt;attribute name="com.elvavo.user.profile.name"&gt;Alice&lt;/attribute&gt;...&lt;/profile&gt;.
 */
public class UserProfileExtension implements PacketExtension {

    public static final String ELEMENT = "profile";

    private final UserProfile profile;

    public UserProfileExtension(UserProfile profile) {
        // A null profile is replaced by an empty one, so the getters and buildXml never see null.
        this.profile = profile != null ? profile : new UserProfile();
    }

    public UserProfile getProfile() {
        return profile;
    }

    /**
     * Returns the same instance as getProfile, not a copy.
     */
    public UserProfile toUserProfile() {
        return profile;
    }

    /**
     * Reads the profile element the parser is on, up to its end tag.
     */
    public static UserProfileExtension parseProfile(XmlPullParser parser) throws Exception {
        UserProfile profile = new UserProfile();
        int depth = parser.getDepth();
        // The loop ends at the end tag at the profile element's own depth, or at the end of the
        // document.
        while (!(parser.next() == XmlPullParser.END_TAG && parser.getDepth() == depth)) {
            if (parser.getEventType() == XmlPullParser.END_DOCUMENT) {
                break;
            }
            if (parser.getEventType() == XmlPullParser.START_TAG && "attribute".equals(parser.getName())) {
                // The name may be null when the attribute is absent; it is passed through
                // unchanged. nextText leaves the parser on the attribute's end tag, so the loop
                // resumes at the next sibling.
                String name = parser.getAttributeValue(null, "name");
                profile.setProfileValue(name, parser.nextText());
            }
        }
        return new UserProfileExtension(profile);
    }

    public String buildXml() {
        StringBuilder xml = new StringBuilder("<").append(ELEMENT).append(">");
        for (MUMSAttribute attribute : profile.getAttributes()) {
            xml.append("<attribute name=\"").append(StringUtils.escapeForXML(attribute.getName())).append("\"");
            // A null value gives a self-closing element, while name n with value A&B gives
            // <attribute name="n">A&amp;B</attribute>.
            if (attribute.getValue() == null) {
                xml.append("/>");
            } else {
                xml.append(">").append(StringUtils.escapeForXML(attribute.getValue())).append("</attribute>");
            }
        }
        return xml.append("</").append(ELEMENT).append(">").toString();
    }

    @Override
    public String getElementName() {
        return ELEMENT;
    }

    @Override
    public String getNamespace() {
        // No namespace, so the profile element is written without an xmlns attribute.
        return null;
    }

    @Override
    public CharSequence toXML() {
        return buildXml();
    }
}

/*
 * Holds a chat group, made of an owner, a member set, properties keyed by name, a subject, an id,
 * a creation time and a version, and converts it to and from a <group> XML element. toXml builds
 * the element by string concatenation, delegating members and properties to their own toXml
 * methods. parse walks a pull parser from the <group> start tag to its matching end tag,
 * dispatching each child start tag to a handler that fills a new instance. The version is read by
 * parse, while toXml writes only id and createdOn as attributes.
 */
package com.elvavo.chat;

import com.google.common.collect.Maps;
import com.google.common.collect.Sets;
import com.google.common.xml.XmlEscapers;
import com.elvavo.Log;
import com.elvavo.utils.ElvavoStringUtils;

import java.util.Collection;
import java.util.Map;
import java.util.Set;

import org.xmlpull.v1.XmlPullParser;

public class ElvavoChatGroup {

    private static final String TAG = ElvavoChatGroup.class.getSimpleName();

    /**
     * A hash set, so a member equal to one already present is not added twice, and the order in
     * which toXml writes members is not defined.
     */
    private Set<ElvavoChatMember> members = Sets.newHashSet();
    private ElvavoChatMember owner = null;
    /**
     * Keyed by property name, so putProperty with an existing name replaces the earlier property.
     */
    private Map<String, MessageElementFactory.MessageProperty> properties = Maps.newHashMap();
    private String id;
    private String subject;
    private String createdOn;
    private long version = 0;

    /**
     * Writes the owner first, then members, then the subject, then properties. Only the id
     * attribute is XML-escaped. The subject is passed through removeSpecialChars before being
     * placed as element text.
     */
    public String toXml() {
        StringBuilder xml = new StringBuilder();
        xml.append("<group");
        if (id != null) {
            xml.append(" id=\"")
                    .append(XmlEscapers.xmlAttributeEscaper().escape(id))
                    .append("\"");
        }
        if (createdOn != null) {
            xml.append("createdOn=\"")
                    .append(createdOn)
                    .append("\"");
        }
        xml.append(">");
        if (owner != null) {
            xml.append(owner.toXml());
        }
        for (ElvavoChatMember member : members) {
            xml.append(member.toXml());
        }
        if (subject != null) {
            xml.append("<subject>")
                    .append(ElvavoStringUtils.removeSpecialChars(subject))
                    .append("</subject>");
        }
        for (MessageElementFactory.MessageProperty property : properties.values()) {
            xml.append(property.toXML());
        }
        xml.append("</group>");
        return xml.toString();
    }

    public Set<ElvavoChatMember> getMembers() {
        return members;
    }

    public void addMember(ElvavoChatMember member) {
        this.members.add(member);
    }

    public ElvavoChatMember getOwner() {
        return owner;
    }

    public void setOwner(ElvavoChatMember owner) {
        this.owner = owner;
    }

    public Collection<MessageElementFactory.MessageProperty> getProperties() {
        return properties.values();
    }

    public void putProperty(String name, String value, String setOn) {
        properties.put(name, new MessageElementFactory.MessageProperty(name, value, setOn));
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    /**
     * Expects the parser to sit on the <group> start tag and returns null when the current tag has
     * another name. Returns once the matching </group> end tag or the end of the document is
     * reached, leaving the parser on that event.
     */
    public static ElvavoChatGroup parse(XmlPullParser xmlParser) throws Exception {
        if (!xmlParser.getName().equals("group")) {
            return null;
        }

        ElvavoChatGroup group = new ElvavoChatGroup();

        while (true) {
            String tagName;
            // Captured before any handler runs. Handlers such as nextText move the parser on, so
            // the end check below reads the event type again instead of using this value.
            int next = xmlParser.getEventType();

            // 2 is XmlPullParser.START_TAG; only start tags are dispatched, and text and end tags
            // of children are skipped.
            if (2 == next) {
                tagName = xmlParser.getName();
                int ACTION_PROPERTY = 3;
                int ACTION_MEMBER = 2;
                int ACTION_OWNER = 1;
                int ACTION_GROUP = 0;
                int ACTION_SUBJECT = 4;
                int ACTION_ERROR = -1;
                int action = ACTION_ERROR;

                switch (tagName) {
                    case "group":
                        action = ACTION_GROUP;
                        break;
                    case "owner":
                        action = ACTION_OWNER;
                        break;
                    case "member":
                        action = ACTION_MEMBER;
                        break;
                    case "property":
                        action = ACTION_PROPERTY;
                        break;
                    case "subject":
                        action = ACTION_SUBJECT;
                        break;
                }

                // The cases match the ACTION values above: 0 group, 1 owner, 2 member, 3 property
                // and 4 subject.
                switch (action) {
                    case 0: {
                        String id = xmlParser.getAttributeValue(null, "id");
                        if (id != null) {
                            group.setId(id);
                        }
                        // An unparsable version is logged and skipped, so the version stays at its
                        // previous value, 0 on a new group.
                        String version = xmlParser.getAttributeValue(null, "version");
                        if (version != null) {
                            try {
                                group.setVersion(Long.parseLong(version));
                            } catch (NumberFormatException e) {
                                Log.error("Failed to parse group version : " + version);
                            }
                        }
                    }
                    break;
                    case 1:
                    // Owner and member tags share one parser and differ only in where the result
                    // is stored. A null result from ElvavoChatMember.parse is dropped.
                    case 2: {
                        ElvavoChatMember chatMember = ElvavoChatMember.parse(xmlParser);
                        if (chatMember != null) {
                            if (tagName.equals("owner")) {
                                group.setOwner(chatMember);
                            } else {
                                group.addMember(chatMember);
                            }
                        }
                    }
                    break;
                    case 3: {
                        String propertyName = xmlParser.getAttributeValue(null, "name");
                        String propertyValue = xmlParser.getAttributeValue(null, "value");
                        String setOn = xmlParser.getAttributeValue("", "setOn");
                        // nextText leaves the parser on the property's end tag. Non-empty element
                        // text overrides the value attribute, so <property name="a"
                        // value="x">y</property> stores "y".
                        String nextText = xmlParser.nextText();
                        if (nextText != null && !nextText.isEmpty()) {
                            propertyValue = nextText;
                        }
                        group.putProperty(propertyName, propertyValue, setOn);
                    }
                    break;
                    case 4: {
                        String subject = xmlParser.nextText();
                        group.setSubject(subject);
                    }
                    break;
                    default:
                        Log.error(TAG, "<group> NOT SUPPORTED XML TAG:" + tagName);
                        break;
                }
            }

            // On an end tag, only a group end tag stops the loop; a child's end tag does not. On
            // any other event the loop stops only when the captured event was 1,
            // XmlPullParser.END_DOCUMENT, so truncated input cannot loop forever.
            boolean done = (XmlPullParser.END_TAG == xmlParser.getEventType())
                    ? xmlParser.getName().equalsIgnoreCase("group") : (1 == next);

            if (done) {
                break;
            }
            xmlParser.next();
        }

        return group;
    }

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public long getVersion() {
        return version;
    }

    public void setVersion(long version) {
        this.version = version;
    }
}

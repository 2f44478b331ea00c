/*
 * Builds the XMPP child elements of messages and presences as XML strings, and reads a few of them
 * back from a pull parser. Each nested class holds its values in fields and writes them through
 * Smack's XmlStringBuilder, mostly through the shared open helper, and leaves out optional
 * attributes that are null. The parsers in SMSReceipt, XDataForm and ChannelSubscription start on
 * an element's start tag and finish on its matching end tag, found by depth, so the caller's own
 * loop can step on from there. Number, date and JSON errors are logged and become null rather than
 * exceptions.
 */
package com.elvavo.chat;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.m800.sdk.IM800Message;
import com.elvavo.Log;
import com.elvavo.json.ElvavoJson;

import java.io.IOException;
import java.io.Serializable;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jivesoftware.smack.packet.PacketExtension;
import org.jivesoftware.smack.util.XmlStringBuilder;
import org.jivesoftware.smack.util.XmppDateTime;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * The message child elements the app sends and receives. Each element writes itself as XML
 * (toXML) in the shape ElvavoMessageProvider reads back; the elements kept in the database (data,
 * file, remote resources, venue) also convert to and from JSON.
 */
public class MessageElementFactory {

    /**
     * Log tag used by the helpers and nested parsers of this class when they log bad input.
     */
    private static final String TAG = "MessageElementFactory";

    /**
     * The private constructor stops instances being made outside this class, which only holds
     * nested element types and static helpers.
     */
    private MessageElementFactory() {
    }

    /**
     * Leaves the start tag half open after the name and xmlns. Callers can then add attributes and
     * either close it as an empty element or call rightAngelBracket and add children.
     */
    private static XmlStringBuilder open(MessageElementType type) {
        XmlStringBuilder xml = new XmlStringBuilder();
        xml.halfOpenElement(type.getName()).xmlnsAttribute(type.getNamespace());
        return xml;
    }

    /**
     * Null or empty JSON gives null without calling the mapper. Any exception while reading, such
     * as a wrong type for a field or broken text, is logged together with the JSON text and also
     * gives null. Callers of the fromJson methods therefore cannot tell missing data from
     * unreadable data.
     */
    private static <T> T readJson(String json, Class<T> type) {
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        try {
            return ElvavoJson.objectMapperWithNonNull().readValue(json, type);
        } catch (Exception e) {
            Log.error(TAG, "Cannot read " + type.getSimpleName() + " from JSON: " + json, e);
            return null;
        }
    }

    /**
     * Uses the same mapper as readJson, so the text it writes can be read back by the fromJson
     * methods. A JsonProcessingException is logged and gives null, so each toJsonString may return
     * null; runtime exceptions are not caught here.
     */
    private static String writeJson(Object value) {
        try {
            return ElvavoJson.objectMapperWithNonNull().writeValueAsString(value);
        } catch (JsonProcessingException e) {
            Log.error(TAG, e.getMessage(), e);
            return null;
        }
    }

    /**
     * Moves the parser to the end tag of the element it currently sits on (a start tag).
     */
    private static void skipToEndOf(XmlPullParser parser) throws XmlPullParserException, IOException {
        // When the parser is not on a start tag it is left where it is, so callers may call this
        // without checking first.
        if (parser.getEventType() != XmlPullParser.START_TAG) {
            return;
        }
        // A start tag and its matching end tag report the same depth, which is how nested children
        // are passed over. From a start tag at depth 3, end tags of children at depth 4 do not
        // stop the loop.
        int depth = parser.getDepth();
        // END_DOCUMENT also ends the loop, so truncated input cannot keep calling next past the
        // end.
        while (!(parser.getEventType() == XmlPullParser.END_TAG && parser.getDepth() == depth)
                && parser.getEventType() != XmlPullParser.END_DOCUMENT) {
            parser.next();
        }
    }

    /**
     * Trims before converting, so " 13" gives 13. Null or empty input gives null; text such as
     * "1.5", "13a" or a number outside the int range is logged and gives null.
     */
    private static Integer parseInteger(String value) {
        if (TextUtils.isEmpty(value)) {
            return null;
        }
        try {
            return Integer.valueOf(value.trim());
        } catch (NumberFormatException e) {
            Log.error(TAG, "Not a number: " + value);
            return null;
        }
    }

    /**
     * A chat state (XEP-0085). The element name is the state.
     */
    public static class ChatState implements ElvavoMessage.MessageElement, PacketExtension {
        /**
         * Also the element name, so a state of composing is written as an empty composing element
         * in the given namespace.
         */
        private final String state;
        private final String namespace;

        /**
         * Takes the namespace of the CHATSTATES_ACTIVE element type and uses it for whichever
         * state is passed.
         */
        public ChatState(String state) {
            this(state, MessageElementType.CHATSTATES_ACTIVE.getNamespace());
        }

        public ChatState(String state, String namespace) {
            this.state = state;
            this.namespace = namespace;
        }

        public String getState() {
            return state;
        }

        @Override
        public String getElementName() {
            return state;
        }

        @Override
        public String getNamespace() {
            return namespace;
        }

        @Override
        public CharSequence toXML() {
            // Written as an empty element, since a chat state carries no attributes or text.
            return new XmlStringBuilder().halfOpenElement(state).xmlnsAttribute(namespace).closeEmptyElement();
        }
    }

    /**
     * A delivery receipt or receipt request. Client, server and displayed receipts share this
     * class and differ by name and namespace; requests carry no id.
     */
    public static class MessageReceipt implements ElvavoMessage.MessageElement, PacketExtension {
        private final String elementName;
        private final String namespace;
        /**
         * Optional: toXML writes the id attribute only when it is not null.
         */
        private final String id;

        public MessageReceipt(String elementName, String namespace, String id) {
            this.elementName = elementName;
            this.namespace = namespace;
            this.id = id;
        }

        /**
         * Builds the request form, with name and namespace from the type and no id.
         */
        public MessageReceipt(MessageElementType type) {
            this(type.getName(), type.getNamespace(), null);
        }

        public String getId() {
            return id;
        }

        @Override
        public String getElementName() {
            return elementName;
        }

        @Override
        public String getNamespace() {
            return namespace;
        }

        @Override
        public CharSequence toXML() {
            // optAttribute skips a null id, so a receipt request is written as an empty element
            // with only its namespace.
            return new XmlStringBuilder().halfOpenElement(elementName).xmlnsAttribute(namespace)
                    .optAttribute("id", id).closeEmptyElement();
        }
    }

    /**
     * Tags of a message, kept as one string; several tags are joined with commas.
     */
    public static class MessageTags implements ElvavoMessage.MessageElement, PacketExtension {
        private final String elementName;
        private final String namespace;
        /**
         * Null until set. addTag grows it into a comma list, and toXML writes it as escaped text.
         */
        private String tag;

        public MessageTags(String elementName, String namespace) {
            this.elementName = elementName;
            this.namespace = namespace;
        }

        /**
         * A null or empty tag passed here makes toXML write an empty TAGS element.
         */
        public MessageTags(String tag) {
            this(MessageElementType.TAGS.getName(), MessageElementType.TAGS.getNamespace());
            this.tag = tag;
        }

        public String getTag() {
            return tag;
        }

        public void setTag(String tag) {
            this.tag = tag;
        }

        /**
         * Appends a tag after a comma; a tag already present is not added twice.
         */
        public void addTag(String newTag) {
            // A null or empty new tag is ignored, so no empty parts are created.
            if (TextUtils.isEmpty(newTag)) {
                return;
            }
            if (TextUtils.isEmpty(tag)) {
                tag = newTag;
            } else if (!java.util.Arrays.asList(tag.split(",")).contains(newTag)) {
                // The duplicate check compares whole parts, so adding "b" to "a,bc" gives
                // "a,bc,b", while adding "a" changes nothing. Parts are not trimmed, so "a, b"
                // does not count as containing "b".
                tag = tag + "," + newTag;
            }
        }

        /**
         * True when any tag contains "notification".
         */
        public boolean isSystemNotification() {
            // A substring test on the whole string, so any tag that merely includes the word, such
            // as "notification_x", also counts.
            return tag != null && tag.contains("notification");
        }

        @Override
        public String getElementName() {
            return elementName;
        }

        @Override
        public String getNamespace() {
            return namespace;
        }

        @Override
        public CharSequence toXML() {
            XmlStringBuilder xml = new XmlStringBuilder().halfOpenElement(elementName).xmlnsAttribute(namespace);
            // An empty or null tag gives an empty element with no text.
            if (TextUtils.isEmpty(tag)) {
                return xml.closeEmptyElement();
            }
            // The tag is escaped, so characters such as < or & are written as entities.
            return xml.rightAngelBracket().escape(tag).closeElement(elementName);
        }
    }

    /**
     * SMS delivery receipt: status ("success" when delivered), segment counts, error code and
     * cost, all as attributes.
     */
    public static class SMSReceipt implements ElvavoMessage.MessageElement, PacketExtension {
        private String status;
        /**
         * The numbers are boxed so that a missing attribute stays null and toXML leaves it out.
         */
        private Integer segmentCount;
        private Integer failedSegmentCount;
        private Integer code;
        private Double cost;

        /**
         * The parser must be on the receipt start tag; it is left on the matching end tag.
         */
        public static SMSReceipt parseXML(XmlPullParser parser) throws XmlPullParserException, IOException {
            SMSReceipt receipt = new SMSReceipt();
            // status stays null when the attribute is missing; there is no default.
            receipt.status = parser.getAttributeValue(null, "status");
            // count, failed and code go through parseInteger, so a missing or non-numeric value
            // becomes null instead of failing the whole receipt.
            receipt.segmentCount = parseInteger(parser.getAttributeValue(null, "count"));
            receipt.failedSegmentCount = parseInteger(parser.getAttributeValue(null, "failed"));
            receipt.code = parseInteger(parser.getAttributeValue(null, "code"));
            String cost = parser.getAttributeValue(null, "cost");
            // The cost is trimmed and read as a double, so "0.05" gives 0.05. Text such as "free"
            // is logged and leaves cost null.
            if (!TextUtils.isEmpty(cost)) {
                try {
                    receipt.cost = Double.valueOf(cost.trim());
                } catch (NumberFormatException e) {
                    Log.error(TAG, "Invalid SMS cost: " + cost);
                }
            }
            // Moving to the matching end tag passes over any children, so the caller's next call
            // to next continues after the receipt.
            skipToEndOf(parser);
            return receipt;
        }

        public String getStatus() {
            return status;
        }

        public void setStatus(String status) {
            this.status = status;
        }

        public Integer getSegmentCount() {
            return segmentCount;
        }

        public void setSegmentCount(Integer segmentCount) {
            this.segmentCount = segmentCount;
        }

        public Integer getFailedSegmentCount() {
            return failedSegmentCount;
        }

        public Integer getCode() {
            return code;
        }

        public void setCode(Integer code) {
            this.code = code;
        }

        public Double getCost() {
            return cost;
        }

        public void setCost(Double cost) {
            this.cost = cost;
        }

        @Override
        public String getElementName() {
            return MessageElementType.SMS_RECEIPT.getName();
        }

        @Override
        public String getNamespace() {
            return MessageElementType.SMS_RECEIPT.getNamespace();
        }

        @Override
        public CharSequence toXML() {
            XmlStringBuilder xml = open(MessageElementType.SMS_RECEIPT);
            // Attributes come in a fixed order and only when set. status uses optAttribute; the
            // others use an explicit null check.
            xml.optAttribute("status", status);
            if (segmentCount != null) xml.attribute("count", String.valueOf(segmentCount));
            if (failedSegmentCount != null) xml.attribute("failed", String.valueOf(failedSegmentCount));
            if (code != null) xml.attribute("code", String.valueOf(code));
            // Double's text form is written, such as "0.05", or "1.0E-4" for 0.0001.
            // Double.valueOf in parseXML reads either back to the same value.
            if (cost != null) xml.attribute("cost", String.valueOf(cost));
            return xml.closeEmptyElement();
        }
    }

    /**
     * Delayed delivery (XEP-0203): the stamp is the original send time.
     */
    public static class MessageDelay implements ElvavoMessage.MessageElement, PacketExtension {
        /**
         * Kept as the raw attribute text; getAsDate parses it on each call.
         */
        private String stamp;

        public String getStamp() {
            return stamp;
        }

        public void setStamp(String stamp) {
            this.stamp = stamp;
        }

        /**
         * Null when the stamp is missing or not a date.
         */
        public Date getAsDate() {
            if (TextUtils.isEmpty(stamp)) {
                return null;
            }
            try {
                // XmppDateTime.parseDate accepts the XMPP date-time profiles. A ParseException or
                // any runtime exception from it is logged and gives null.
                return XmppDateTime.parseDate(stamp);
            } catch (ParseException | RuntimeException e) {
                Log.error(TAG, "Invalid delay stamp: " + stamp);
                return null;
            }
        }

        @Override
        public String getElementName() {
            return MessageElementType.XMPP_DELAY.getName();
        }

        @Override
        public String getNamespace() {
            return MessageElementType.XMPP_DELAY.getNamespace();
        }

        @Override
        public CharSequence toXML() {
            // A null stamp gives an empty delay element with no stamp attribute.
            return open(MessageElementType.XMPP_DELAY).optAttribute("stamp", stamp).closeEmptyElement();
        }
    }

    /**
     * Extended addressing (XEP-0033), used to send one group message to every member.
     */
    public static class MessageAddresses implements ElvavoMessage.MessageElement, PacketExtension {

        /**
         * The constants are lower-case so that name() is the attribute value toXML writes.
         */
        public enum Type {
            to, cc, bcc, replyto, replyroom, noreply, ofrom;

            /**
             * Case-insensitive; null or an unknown value gives null.
             */
            public static Type fromString(String value) {
                // The loop compares against each constant name ignoring case, so "CC" and "cc"
                // both give cc. A null value skips the loop.
                if (value != null) {
                    for (Type type : values()) {
                        if (type.name().equalsIgnoreCase(value)) {
                            return type;
                        }
                    }
                }
                return null;
            }
        }

        /**
         * A list, not a map, so the same jid may be added more than once, and toXML writes
         * addresses in the order added.
         */
        private final List<Map.Entry<Type, String>> addresses = new ArrayList<>();

        public void addAddress(Type type, String jid) {
            // Each address is held as an immutable type and jid pair. Null for either is accepted
            // here and dealt with when writing.
            addresses.add(new java.util.AbstractMap.SimpleImmutableEntry<>(type, jid));
        }

        @Override
        public String getElementName() {
            return MessageElementType.ELVAVO_ADDRESSES.getName();
        }

        @Override
        public String getNamespace() {
            return MessageElementType.ELVAVO_ADDRESSES.getNamespace();
        }

        @Override
        public CharSequence toXML() {
            XmlStringBuilder xml = open(MessageElementType.ELVAVO_ADDRESSES).rightAngelBracket();
            for (Map.Entry<Type, String> address : addresses) {
                xml.halfOpenElement("address");
                // A null type leaves out the type attribute and a null jid leaves out the jid
                // attribute. Each address is an empty child element.
                if (address.getKey() != null) xml.attribute("type", address.getKey().name());
                xml.optAttribute("jid", address.getValue()).closeEmptyElement();
            }
            // The element was opened with rightAngelBracket, so with no addresses it is still
            // written as a start and end tag with nothing between.
            return xml.closeElement(getElementName());
        }
    }

    /**
     * A shared location (XEP-0080). Accuracy is -1 when unknown; the venue travels as JSON in the
     * text child.
     */
    public static class GeoLocation implements ElvavoMessage.MessageElement, PacketExtension {
        private final double latitude;
        private final double longitude;
        /**
         * -1 stands for unknown; toXML writes the accuracy only when it is zero or more.
         */
        private final int accuracy;
        private final String description;
        private final String area;
        private final Venue venue;

        /**
         * Short form for a bare position: accuracy -1 and no description, area or venue.
         */
        public GeoLocation(double latitude, double longitude) {
            this(latitude, longitude, -1, null, null, null);
        }

        public GeoLocation(double latitude, double longitude, int accuracy, String description, String area, Venue venue) {
            this.latitude = latitude;
            this.longitude = longitude;
            this.accuracy = accuracy;
            this.description = description;
            this.area = area;
            this.venue = venue;
        }

        public double getLatitude() {
            return latitude;
        }

        public double getLongitude() {
            return longitude;
        }

        public int getAccuracy() {
            return accuracy;
        }

        public String getDescription() {
            return description;
        }

        public String getArea() {
            return area;
        }

        public Venue getVenue() {
            return venue;
        }

        @Override
        public String getElementName() {
            return MessageElementType.XMPP_GEOLOC.getName();
        }

        @Override
        public String getNamespace() {
            return MessageElementType.XMPP_GEOLOC.getNamespace();
        }

        @Override
        public CharSequence toXML() {
            XmlStringBuilder xml = open(MessageElementType.XMPP_GEOLOC).rightAngelBracket();
            // Latitude and longitude are written in every case, in Double's text form, so 22.3
            // becomes "22.3".
            xml.element("lat", String.valueOf(latitude));
            xml.element("lon", String.valueOf(longitude));
            if (accuracy >= 0) xml.element("accuracy", String.valueOf(accuracy));
            // optElement leaves out the description and area children when they are null.
            xml.optElement("description", description);
            xml.optElement("area", area);
            // The venue goes in as its JSON text. If writeJson fails it returns null, and
            // optElement then leaves out the text child.
            if (venue != null) xml.optElement("text", venue.toJsonString());
            return xml.closeElement(getElementName());
        }

        /**
         * A place picked for a location message.
         */
        @JsonIgnoreProperties(ignoreUnknown = true)
        public static class Venue implements Serializable {
            /**
             * Public fields with a no-arg constructor let Jackson fill the venue. ignoreUnknown
             * makes extra keys in stored JSON be ignored instead of failing the read.
             */
            public String id;
            public String name;
            public String address;
            /**
             * Not set by either constructor; only setMapType or JSON fills it.
             */
            public String mapType;

            /**
             * Needed by Jackson, which creates the venue empty and then sets its fields.
             */
            public Venue() {
            }

            public Venue(String id, String name, String address) {
                this.id = id;
                this.name = name;
                this.address = address;
            }

            /**
             * Null for empty or unreadable JSON, as readJson decides.
             */
            public static Venue fromJson(String json) {
                return readJson(json, Venue.class);
            }

            /**
             * May return null when serialization fails.
             */
            public String toJsonString() {
                return writeJson(this);
            }

            public String getId() {
                return id;
            }

            public String getName() {
                return name;
            }

            public String getAddress() {
                return address;
            }

            public String getMapType() {
                return mapType;
            }

            public void setMapType(String mapType) {
                this.mapType = mapType;
            }
        }
    }

    /**
     * The sender's display name (XEP-0172).
     */
    public static class Nick implements ElvavoMessage.MessageElement, PacketExtension {
        /**
         * Null makes toXML write an empty nick element. Any other value is written as escaped
         * text, so an empty string gives a start and end tag with no text.
         */
        private String nickname;

        public String getNickname() {
            return nickname;
        }

        public void setNickname(String nickname) {
            this.nickname = nickname;
        }

        @Override
        public String getElementName() {
            return MessageElementType.XMPP_NICK.getName();
        }

        @Override
        public String getNamespace() {
            return MessageElementType.XMPP_NICK.getNamespace();
        }

        @Override
        public CharSequence toXML() {
            XmlStringBuilder xml = open(MessageElementType.XMPP_NICK);
            if (nickname == null) {
                return xml.closeEmptyElement();
            }
            return xml.rightAngelBracket().escape(nickname).closeElement(getElementName());
        }
    }

    /**
     * Server record id of a message and the id of the record before it.
     */
    public static class MessageRecord implements ElvavoMessage.MessageElement, PacketExtension {
        private String recordId;
        private String previousRecordId;

        public String getRecordId() {
            return recordId;
        }

        public void setRecordId(String recordId) {
            this.recordId = recordId;
        }

        public String getPreviousRecordId() {
            return previousRecordId;
        }

        public void setPreviousRecordId(String previousRecordId) {
            this.previousRecordId = previousRecordId;
        }

        @Override
        public String getElementName() {
            return MessageElementType.MESSAGE_RECORD.getName();
        }

        @Override
        public String getNamespace() {
            return MessageElementType.MESSAGE_RECORD.getNamespace();
        }

        @Override
        public CharSequence toXML() {
            // Both ids are optional attributes; with neither set the element is empty, with only
            // its namespace.
            return open(MessageElementType.MESSAGE_RECORD).optAttribute("id", recordId)
                    .optAttribute("prevId", previousRecordId).closeEmptyElement();
        }
    }

    /**
     * The theme chosen for a group room.
     */
    public static class MessageTheme implements ElvavoMessage.MessageElement, PacketExtension {
        /**
         * Null gives an empty theme element. Any other value, including an empty string, is
         * written as escaped text.
         */
        private String themeId;

        public String getThemeId() {
            return themeId;
        }

        public void setThemeId(String themeId) {
            this.themeId = themeId;
        }

        @Override
        public String getElementName() {
            return MessageElementType.MESSAGE_THEME.getName();
        }

        @Override
        public String getNamespace() {
            return MessageElementType.MESSAGE_THEME.getNamespace();
        }

        @Override
        public CharSequence toXML() {
            XmlStringBuilder xml = open(MessageElementType.MESSAGE_THEME);
            if (themeId == null) {
                return xml.closeEmptyElement();
            }
            return xml.rightAngelBracket().escape(themeId).closeElement(getElementName());
        }
    }

    /**
     * Version of the group a group message belongs to.
     */
    public static class Group implements ElvavoMessage.MessageElement, PacketExtension {
        /**
         * A primitive, so an unset version is 0, and toXML writes a version attribute in every
         * case, 0 included.
         */
        private long version;

        public long getVersion() {
            return version;
        }

        public void setVersion(long version) {
            this.version = version;
        }

        @Override
        public String getElementName() {
            return MessageElementType.GROUP.getName();
        }

        @Override
        public String getNamespace() {
            return MessageElementType.GROUP.getNamespace();
        }

        @Override
        public CharSequence toXML() {
            return open(MessageElementType.GROUP).attribute("version", String.valueOf(version)).closeEmptyElement();
        }
    }

    /**
     * One group property; a non-empty value is written as the element text.
     */
    public static class MessageProperty implements ElvavoMessage.MessageElement {
        /**
         * All three may be null. name and setOn are optional attributes, and value is the element
         * text.
         */
        private final String name;
        private final String value;
        private final String setOn;

        public MessageProperty(String name, String value, String setOn) {
            this.name = name;
            this.value = value;
            this.setOn = setOn;
        }

        public String getName() {
            return name;
        }

        public String getValue() {
            return value;
        }

        /**
         * Returns a String and writes no xmlns, so the property takes the namespace of the element
         * it is placed in, which is how GroupProperties uses it.
         */
        public String toXML() {
            XmlStringBuilder xml = new XmlStringBuilder().halfOpenElement("property")
                    .optAttribute("name", name).optAttribute("setOn", setOn);
            // An empty value is written the same as a null one, as an empty property element, so
            // the two cannot be told apart in the XML.
            if (TextUtils.isEmpty(value)) {
                return xml.closeEmptyElement().toString();
            }
            return xml.rightAngelBracket().escape(value).closeElement("property").toString();
        }
    }

    /**
     * Base of the group events that carry members.
     */
    public abstract static class GroupMembers implements ElvavoMessage.MessageElement, PacketExtension {
        /**
         * A LinkedHashSet keeps the order of adding and drops a member equal to one already held,
         * by ElvavoChatMember's equals and hashCode.
         */
        private final Set<ElvavoChatMember> members = new LinkedHashSet<>();
        private final MessageElementType type;

        GroupMembers(MessageElementType type) {
            this.type = type;
        }

        public void addMember(ElvavoChatMember member) {
            members.add(member);
        }

        public Set<ElvavoChatMember> getMembers() {
            // Returns the set itself, so changes made through it change what toXML writes.
            return members;
        }

        @Override
        public String getElementName() {
            return type.getName();
        }

        @Override
        public String getNamespace() {
            return type.getNamespace();
        }

        /**
         * Writes each member's XML in set order. Subclasses override this to add more children
         * after the members.
         */
        protected void appendContent(XmlStringBuilder xml) {
            for (ElvavoChatMember member : members) {
                xml.append(member.toXml());
            }
        }

        @Override
        public CharSequence toXML() {
            // Written with start and end tags even when there are no members.
            XmlStringBuilder xml = open(type).rightAngelBracket();
            appendContent(xml);
            return xml.closeElement(getElementName());
        }
    }

    /**
     * Members or a whole group joined. The group id is the id of the first group added.
     */
    public static class GroupJoined extends GroupMembers {
        /**
         * Public and mutable; addGroup sets it only while it is still empty.
         */
        public String groupId;
        private final Set<ElvavoChatGroup> groups = new LinkedHashSet<>();

        public GroupJoined() {
            super(MessageElementType.GROUP_JOINED);
        }

        public void addGroup(ElvavoChatGroup group) {
            // The group is added before the id check, so even a group already in the set can fill
            // an empty groupId.
            groups.add(group);
            // A first group whose id is null or empty leaves groupId empty, and the next group
            // added then supplies it.
            if (TextUtils.isEmpty(groupId)) {
                groupId = group.getId();
            }
        }

        public Set<ElvavoChatGroup> getGroups() {
            return groups;
        }

        @Override
        protected void appendContent(XmlStringBuilder xml) {
            // Members are written first and groups after them, so the XML order depends on kind,
            // not on the order of the add calls.
            super.appendContent(xml);
            for (ElvavoChatGroup group : groups) {
                xml.append(group.toXml());
            }
        }
    }

    /**
     * Same layout as GroupMembers; only the element type differs.
     */
    public static class GroupLeft extends GroupMembers {
        public GroupLeft() {
            super(MessageElementType.GROUP_LEFT);
        }
    }

    /**
     * Like GroupLeft, differing only in the element type.
     */
    public static class GroupRoles extends GroupMembers {
        public GroupRoles() {
            super(MessageElementType.GROUP_ROLES);
        }
    }

    /**
     * Changed group properties, keyed by name: a later value for a name replaces the earlier one.
     */
    public static class GroupProperties implements ElvavoMessage.MessageElement, PacketExtension {
        /**
         * Keyed by name in insertion order. Putting an existing name replaces its value but keeps
         * its first position, so adding a, b, then a again writes the new a before b.
         */
        private final Map<String, MessageProperty> properties = new LinkedHashMap<>();

        public void addProperty(String name, String value, String setOn) {
            // setOn is carried with the value and written as an attribute of the property.
            properties.put(name, new MessageProperty(name, value, setOn));
        }

        public Collection<MessageProperty> getAllProperties() {
            // A live view of the map's values, in insertion order.
            return properties.values();
        }

        @Override
        public String getElementName() {
            return MessageElementType.GROUP_PROPERTIES.getName();
        }

        @Override
        public String getNamespace() {
            return MessageElementType.GROUP_PROPERTIES.getNamespace();
        }

        @Override
        public CharSequence toXML() {
            // Each property writes its own element without xmlns, inside the GROUP_PROPERTIES
            // element opened here.
            XmlStringBuilder xml = open(MessageElementType.GROUP_PROPERTIES).rightAngelBracket();
            for (MessageProperty property : properties.values()) {
                xml.append(property.toXML());
            }
            return xml.closeElement(getElementName());
        }
    }

    /**
     * Inline binary data (XEP-0231): Base64 text, such as a thumbnail, or the key of an ephemeral
     * message.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class EmbeddedData implements ElvavoMessage.MessageElement, PacketExtension, Serializable {
        /**
         * Public while the other fields are private. For Jackson it is still one property, data,
         * whether reached by the field or by the accessors.
         */
        public String data;
        private String cid;
        private String maxAge;
        private String type;
        /**
         * Kept only in JSON, since toXML does not write it. A primitive, so it is 0 when never
         * set.
         */
        private long fileSize;

        /**
         * No-arg constructor for Jackson, which fills the fields afterwards.
         */
        public EmbeddedData() {
        }

        public EmbeddedData(String data) {
            this.data = data;
        }

        public static EmbeddedData fromJson(String json) {
            return readJson(json, EmbeddedData.class);
        }

        public String toJsonString() {
            return writeJson(this);
        }

        public String getData() {
            return data;
        }

        public void setData(String data) {
            this.data = data;
        }

        public String getCid() {
            return cid;
        }

        public void setCid(String cid) {
            this.cid = cid;
        }

        public String getMaxAge() {
            return maxAge;
        }

        public void setMaxAge(String maxAge) {
            this.maxAge = maxAge;
        }

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }

        public long getFileSize() {
            return fileSize;
        }

        public void setFileSize(long fileSize) {
            this.fileSize = fileSize;
        }

        /**
         * JsonIgnore keeps the fixed element name out of the stored JSON; the same holds for the
         * namespace below.
         */
        @Override
        @JsonIgnore
        public String getElementName() {
            return MessageElementType.EMBEDDED_DATA.getName();
        }

        @Override
        @JsonIgnore
        public String getNamespace() {
            return MessageElementType.EMBEDDED_DATA.getNamespace();
        }

        @Override
        public CharSequence toXML() {
            // cid, max-age and type are optional attributes, left out when null.
            XmlStringBuilder xml = open(MessageElementType.EMBEDDED_DATA).optAttribute("cid", cid)
                    .optAttribute("max-age", maxAge).optAttribute("type", type);
            // Without data the element is empty and keeps only whichever attributes are set.
            if (data == null) {
                return xml.closeEmptyElement();
            }
            // The text is escaped; Base64 text contains no characters that escaping changes.
            return xml.rightAngelBracket().escape(data).closeElement(getElementName());
        }
    }

    /**
     * A shared file: its metadata as attributes and the download URL as a child.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class EmbeddedFile implements ElvavoMessage.MessageElement, PacketExtension, Serializable,
            IM800Message.MediaInfo, IM800Message.MediaAttachment {
        public String name;
        public String mimeType;
        /**
         * The field name is also the JSON key, since getThumbnailCid is marked JsonIgnore. toXML
         * writes it under the same name.
         */
        public String thumbnail_cid;
        /**
         * A primitive, so 0 when not set; toXML writes it in every case.
         */
        public long size;
        /**
         * Written to XML only when above 0.
         */
        public float duration;
        /**
         * Stored in JSON under date, since getFileCreationDate is marked JsonIgnore, and written
         * to XML as the date attribute.
         */
        public String date;
        /**
         * Written to XML under the attribute name expires, not expiration.
         */
        public String expiration;
        public String title;
        public String subTitle;
        public String album;
        public String url;

        public static EmbeddedFile fromJson(String json) {
            return readJson(json, EmbeddedFile.class);
        }

        /**
         * Null for a null item.
         */
        public static EmbeddedFile fromMediaItem(IM800Message.MediaInfo item) {
            // EmbeddedFile implements both interfaces, so an argument typed as EmbeddedFile
            // matches both overloads and must be cast to one of them to compile.
            if (item == null) {
                return null;
            }
            EmbeddedFile file = new EmbeddedFile();
            file.name = item.getName();
            file.mimeType = item.getMimeType();
            file.thumbnail_cid = item.getThumbnailCid();
            file.size = item.getSize();
            file.duration = item.getDuration();
            file.date = item.getFileCreationDate();
            file.expiration = item.getExpiration();
            file.url = item.getUrl();
            file.title = item.getTitle();
            file.subTitle = item.getSubTitle();
            file.album = item.getAlbum();
            return file;
        }

        /**
         * Null for a null item.
         */
        public static EmbeddedFile fromMediaItem(IM800Message.MediaAttachment item) {
            // Same field-for-field copy as the MediaInfo overload, for the other interface.
            if (item == null) {
                return null;
            }
            EmbeddedFile file = new EmbeddedFile();
            file.name = item.getName();
            file.mimeType = item.getMimeType();
            file.thumbnail_cid = item.getThumbnailCid();
            file.size = item.getSize();
            file.duration = item.getDuration();
            file.date = item.getFileCreationDate();
            file.expiration = item.getExpiration();
            file.url = item.getUrl();
            file.title = item.getTitle();
            file.subTitle = item.getSubTitle();
            file.album = item.getAlbum();
            return file;
        }

        public String toJsonString() {
            // May return null when serialization fails.
            return writeJson(this);
        }

        @Override
        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        @Override
        public String getMimeType() {
            return mimeType;
        }

        public void setMimeType(String mimeType) {
            this.mimeType = mimeType;
        }

        /**
         * JsonIgnore here keeps the property to the field's own name, thumbnail_cid, so it is not
         * stored a second time under thumbnailCid.
         */
        @Override
        @JsonIgnore
        public String getThumbnailCid() {
            return thumbnail_cid;
        }

        @Override
        public long getSize() {
            return size;
        }

        public void setSize(long size) {
            this.size = size;
        }

        @Override
        public float getDuration() {
            return duration;
        }

        public void setDuration(float duration) {
            this.duration = duration;
        }

        /**
         * Likewise keeps the JSON key to the field name date.
         */
        @Override
        @JsonIgnore
        public String getFileCreationDate() {
            return date;
        }

        @Override
        public String getExpiration() {
            return expiration;
        }

        public void setExpiration(String expiration) {
            this.expiration = expiration;
        }

        @Override
        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        @Override
        public String getTitle() {
            return title;
        }

        @Override
        public String getSubTitle() {
            return subTitle;
        }

        @Override
        public String getAlbum() {
            return album;
        }

        @Override
        @JsonIgnore
        public String getElementName() {
            return MessageElementType.EMBEDDED_FILE.getName();
        }

        @Override
        @JsonIgnore
        public String getNamespace() {
            return MessageElementType.EMBEDDED_FILE.getNamespace();
        }

        @Override
        public CharSequence toXML() {
            // size is written in every case, so a size that was never set appears as 0.
            XmlStringBuilder xml = open(MessageElementType.EMBEDDED_FILE)
                    .optAttribute("name", name)
                    .optAttribute("mime-type", mimeType)
                    .optAttribute("thumbnail_cid", thumbnail_cid)
                    .attribute("size", String.valueOf(size));
            // A duration of 0 or less is left out; 12.5 is written as "12.5".
            if (duration > 0) xml.attribute("duration", String.valueOf(duration));
            xml.optAttribute("date", date)
                    .optAttribute("expires", expiration)
                    .optAttribute("title", title)
                    .optAttribute("subTitle", subTitle)
                    .optAttribute("album", album);
            // Without a URL the file element is empty and carries only its attributes.
            if (url == null) {
                return xml.closeEmptyElement();
            }
            // The URL goes in a url child element rather than an attribute.
            return xml.rightAngelBracket().element("url", url).closeElement(getElementName());
        }
    }

    /**
     * Base of the remote resources whose metadata attributes are held in named fields: the
     * attribute map is built from the fields, and setting a map fills the fields.
     */
    public abstract static class RemoteResource extends EmbeddedResource {
        /**
         * Marks the resource remote and sets the network to the name its subclass passes; type and
         * network are fields of EmbeddedResource.
         */
        RemoteResource(String network) {
            this.type = ResourceType.remote;
            this.network = network;
        }

        /**
         * The attribute keys this resource holds, in the order getWorkingAttributes writes them.
         */
        protected abstract String[] keys();

        /**
         * Must answer for every key keys returns; the subclasses map each key to a field.
         */
        protected abstract String get(String key);

        /**
         * Must accept every key keys returns; a null value clears the field.
         */
        protected abstract void set(String key, String value);

        @Override
        public Map<String, String> getWorkingAttributes() {
            // A new LinkedHashMap each call, in keys order. Null fields are left out, so an unset
            // resource gives an empty map.
            Map<String, String> attributes = new LinkedHashMap<>();
            for (String key : keys()) {
                String value = get(key);
                if (value != null) {
                    attributes.put(key, value);
                }
            }
            return attributes;
        }

        /**
         * Keys the map lacks leave their field as it is.
         */
        @Override
        public void setWorkingAttributes(Map<String, String> attributes) {
            // The map goes to EmbeddedResource first, and the named keys are then copied into
            // fields.
            super.setWorkingAttributes(attributes);
            // A null map stops after the base call and leaves every field as it was.
            if (attributes == null) {
                return;
            }
            for (String key : keys()) {
                // containsKey rather than a null check: a key mapped to null clears its field,
                // while an absent key leaves the field alone.
                if (attributes.containsKey(key)) {
                    set(key, attributes.get(key));
                }
            }
        }
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class EmbeddedYouTubeResource extends RemoteResource {
        /**
         * The order of KEYS is the order of the attribute map; get and set handle exactly these
         * names.
         */
        private static final String[] KEYS = {"videoId", "videoName", "duration", "thumbnail", "viewCount", "tWidth", "tHeight"};

        public String videoId;
        public String videoName;
        public String duration;
        public String thumbnail;
        public String viewCount;
        public String tWidth;
        public String tHeight;

        public EmbeddedYouTubeResource() {
            // The network is the enum constant's name, here youtube.
            super(IM800Message.MessageContentType.youtube.name());
        }

        public EmbeddedYouTubeResource(Map<String, String> attributes) {
            // Starts from empty fields, then copies the keys present in the map.
            this();
            setWorkingAttributes(attributes);
        }

        public static EmbeddedYouTubeResource fromJson(String json) {
            return readJson(json, EmbeddedYouTubeResource.class);
        }

        @Override
        protected String[] keys() {
            return KEYS;
        }

        @Override
        protected String get(String key) {
            // Only called with KEYS entries; the default branch stands for the last of them,
            // tHeight.
            switch (key) {
                case "videoId": return videoId;
                case "videoName": return videoName;
                case "duration": return duration;
                case "thumbnail": return thumbnail;
                case "viewCount": return viewCount;
                case "tWidth": return tWidth;
                default: return tHeight;
            }
        }

        @Override
        protected void set(String key, String value) {
            // Same key order as get; the default branch stores tHeight.
            switch (key) {
                case "videoId": videoId = value; break;
                case "videoName": videoName = value; break;
                case "duration": duration = value; break;
                case "thumbnail": thumbnail = value; break;
                case "viewCount": viewCount = value; break;
                case "tWidth": tWidth = value; break;
                default: tHeight = value; break;
            }
        }

        public void setVideoId(String videoId) {
            this.videoId = videoId;
        }

        public void setVideoName(String videoName) {
            this.videoName = videoName;
        }

        public void setDuration(String duration) {
            this.duration = duration;
        }

        public void setThumbnail(String thumbnail) {
            this.thumbnail = thumbnail;
        }

        public void setViewCount(String viewCount) {
            this.viewCount = viewCount;
        }
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class EmbeddedYouKuResource extends RemoteResource {
        /**
         * Five keys; the default branches in get and set stand for viewCount.
         */
        private static final String[] KEYS = {"videoId", "videoName", "duration", "thumbnail", "viewCount"};

        public String videoId;
        public String videoName;
        public String duration;
        public String thumbnail;
        public String viewCount;

        public EmbeddedYouKuResource() {
            // The network is the constant's name, youku.
            super(IM800Message.MessageContentType.youku.name());
        }

        public EmbeddedYouKuResource(Map<String, String> attributes) {
            this();
            setWorkingAttributes(attributes);
        }

        public static EmbeddedYouKuResource fromJson(String json) {
            return readJson(json, EmbeddedYouKuResource.class);
        }

        @Override
        protected String[] keys() {
            return KEYS;
        }

        @Override
        protected String get(String key) {
            switch (key) {
                case "videoId": return videoId;
                case "videoName": return videoName;
                case "duration": return duration;
                case "thumbnail": return thumbnail;
                default: return viewCount;
            }
        }

        @Override
        protected void set(String key, String value) {
            switch (key) {
                case "videoId": videoId = value; break;
                case "videoName": videoName = value; break;
                case "duration": duration = value; break;
                case "thumbnail": thumbnail = value; break;
                default: viewCount = value; break;
            }
        }
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class EmbeddedITunesResource extends RemoteResource {
        /**
         * Five keys; the default branches in get and set stand for previewUrl.
         */
        private static final String[] KEYS = {"trackId", "trackName", "artistName", "artworkUrl", "previewUrl"};

        public String trackId;
        public String trackName;
        public String artistName;
        public String artworkUrl;
        public String previewUrl;

        public EmbeddedITunesResource() {
            // The network is the constant's name, itunes.
            super(IM800Message.MessageContentType.itunes.name());
        }

        public EmbeddedITunesResource(Map<String, String> attributes) {
            this();
            setWorkingAttributes(attributes);
        }

        public static EmbeddedITunesResource fromJson(String json) {
            return readJson(json, EmbeddedITunesResource.class);
        }

        @Override
        protected String[] keys() {
            return KEYS;
        }

        @Override
        protected String get(String key) {
            switch (key) {
                case "trackId": return trackId;
                case "trackName": return trackName;
                case "artistName": return artistName;
                case "artworkUrl": return artworkUrl;
                default: return previewUrl;
            }
        }

        @Override
        protected void set(String key, String value) {
            switch (key) {
                case "trackId": trackId = value; break;
                case "trackName": trackName = value; break;
                case "artistName": artistName = value; break;
                case "artworkUrl": artworkUrl = value; break;
                default: previewUrl = value; break;
            }
        }

        public void setTrackId(String trackId) {
            this.trackId = trackId;
        }

        public void setTrackName(String trackName) {
            this.trackName = trackName;
        }

        public void setArtistName(String artistName) {
            this.artistName = artistName;
        }

        public void setArtworkUrl(String artworkUrl) {
            this.artworkUrl = artworkUrl;
        }

        public void setPreviewUrl(String previewUrl) {
            this.previewUrl = previewUrl;
        }
    }

    /**
     * Marks a message as ephemeral; ttl is its lifetime in seconds (-1 when unknown).
     */
    public static class Ephemeral implements ElvavoMessage.MessageElement, PacketExtension {
        /**
         * Public and primitive, so the no-arg constructor leaves it 0. toXML writes it in every
         * case, so 30 becomes a ttl attribute of "30".
         */
        public int ttl;

        public Ephemeral() {
        }

        public Ephemeral(int ttl) {
            this.ttl = ttl;
        }

        @Override
        public String getElementName() {
            return MessageElementType.EPHEMERAL.getName();
        }

        @Override
        public String getNamespace() {
            return MessageElementType.EPHEMERAL.getNamespace();
        }

        @Override
        public CharSequence toXML() {
            return open(MessageElementType.EPHEMERAL).attribute("ttl", String.valueOf(ttl)).closeEmptyElement();
        }
    }

    /**
     * The features a message uses, as ChatFeatureType codes in the req attribute ("4,13"). A
     * presence may also nest other extensions in it.
     */
    public static class Feature implements ElvavoMessage.MessageElement, PacketExtension {
        /**
         * Never null, since a null array passed in becomes an empty one.
         */
        private final int[] featureCodes;
        /**
         * Written inside the feature element, after its req attribute, in the order added.
         */
        private final List<PacketExtension> extensions = new ArrayList<>();

        public Feature() {
            this(new int[0]);
        }

        public Feature(int[] featureCodes) {
            this.featureCodes = featureCodes != null ? featureCodes : new int[0];
        }

        /**
         * Codes separated by commas; parts that are not numbers are skipped.
         */
        public Feature(String req) {
            // Splits on commas and drops what parseInteger rejects. "4, 13,x" gives {4, 13}: " 13"
            // is trimmed and "x" is skipped. Null and "" both give an empty array.
            List<Integer> codes = new ArrayList<>();
            if (req != null) {
                for (String part : req.split(",")) {
                    Integer code = parseInteger(part);
                    if (code != null) {
                        codes.add(code);
                    }
                }
            }
            // Copies the boxed list into the final int array.
            featureCodes = new int[codes.size()];
            for (int i = 0; i < featureCodes.length; i++) {
                featureCodes[i] = codes.get(i);
            }
        }

        /**
         * Returns the array itself, so writes to it change what toXML writes.
         */
        public int[] getFeatureCodes() {
            return featureCodes;
        }

        public void addExtension(PacketExtension extension) {
            extensions.add(extension);
        }

        @Override
        public String getElementName() {
            return MessageElementType.FEATURE.getName();
        }

        @Override
        public String getNamespace() {
            return MessageElementType.FEATURE.getNamespace();
        }

        @Override
        public CharSequence toXML() {
            XmlStringBuilder xml = open(MessageElementType.FEATURE);
            // Codes are joined with commas and no spaces, so {4, 13} becomes "4,13", which the
            // String constructor reads back. With no codes the req attribute is left out.
            if (featureCodes.length > 0) {
                StringBuilder req = new StringBuilder();
                for (int code : featureCodes) {
                    if (req.length() > 0) req.append(',');
                    req.append(code);
                }
                xml.attribute("req", req.toString());
            }
            // Without nested extensions the element is empty.
            if (extensions.isEmpty()) {
                return xml.closeEmptyElement();
            }
            xml.rightAngelBracket();
            for (PacketExtension extension : extensions) {
                xml.append(extension.toXML());
            }
            return xml.closeElement(getElementName());
        }
    }

    /**
     * Sent by the server in place of content this client version cannot show.
     */
    public static class Unsupported implements ElvavoMessage.MessageElement, PacketExtension {
        @Override
        public String getElementName() {
            return MessageElementType.UNSUPPORTED.getName();
        }

        @Override
        public String getNamespace() {
            return MessageElementType.UNSUPPORTED.getNamespace();
        }

        @Override
        public CharSequence toXML() {
            // An empty element with only its namespace.
            return open(MessageElementType.UNSUPPORTED).closeEmptyElement();
        }
    }

    /**
     * A pubsub event carried by a message; items are the parsed payloads of one node.
     */
    public static class Event<T> implements ElvavoMessage.MessageElement, PacketExtension {

        public enum EventType {
            UserProfile("urn:elvavo:user:profile");

            /**
             * The pubsub node name written on the items element.
             */
            private final String node;

            EventType(String node) {
                this.node = node;
            }

            public String getNode() {
                return node;
            }
        }

        /**
         * May be null, in which case the items element has no node attribute.
         */
        public final EventType type;
        private final String elementName;
        private final String namespace;
        private final List<T> items = new ArrayList<>();

        public Event(String elementName, String namespace, EventType type) {
            this.elementName = elementName;
            this.namespace = namespace;
            this.type = type;
        }

        public void addItem(T item) {
            items.add(item);
        }

        public List<T> getItems() {
            return items;
        }

        @Override
        public String getElementName() {
            return elementName;
        }

        @Override
        public String getNamespace() {
            return namespace;
        }

        /**
         * Items that are not packet extensions are written as empty items.
         */
        @Override
        public CharSequence toXML() {
            XmlStringBuilder xml = new XmlStringBuilder().halfOpenElement(elementName).xmlnsAttribute(namespace)
                    .rightAngelBracket();
            // All items go in one items element for the event's node.
            xml.halfOpenElement("items").optAttribute("node", type != null ? type.getNode() : null).rightAngelBracket();
            for (T item : items) {
                xml.openElement("item");
                // An item that is not a PacketExtension still gets an empty item element, so the
                // count of items is kept.
                if (item instanceof PacketExtension) {
                    xml.append(((PacketExtension) item).toXML());
                }
                xml.closeElement("item");
            }
            return xml.closeElement("items").closeElement(elementName);
        }
    }

    /**
     * Base of the elements that point at an earlier message by id.
     */
    public abstract static class MessageReference implements ElvavoMessage.MessageElement, PacketExtension {
        /**
         * Subclasses only pick the element type; the id is written the same way for each.
         */
        private final MessageElementType type;
        private final String id;

        MessageReference(MessageElementType type, String id) {
            this.type = type;
            this.id = id;
        }

        public String getId() {
            return id;
        }

        @Override
        public String getElementName() {
            return type.getName();
        }

        @Override
        public String getNamespace() {
            return type.getNamespace();
        }

        @Override
        public CharSequence toXML() {
            // A null id leaves out the id attribute.
            return open(type).optAttribute("id", id).closeEmptyElement();
        }
    }

    /**
     * Edit of the message with the given id (XEP-0308).
     */
    public static class ReplaceMessage extends MessageReference {
        public ReplaceMessage(String id) {
            super(MessageElementType.REPLACE_MESSAGE, id);
        }
    }

    /**
     * Deletion of the message with the given id.
     */
    public static class RetractMessage extends MessageReference {
        public RetractMessage(String id) {
            super(MessageElementType.RETRACT_MESSAGE, id);
        }
    }

    /**
     * The device's network kind, sent with the presence.
     */
    public static class Network implements ElvavoMessage.MessageElement, PacketExtension {
        /**
         * Fixed name and namespace, not taken from MessageElementType like most elements here.
         */
        public static final String ELEMENT = "network";
        public static final String NAMESPACE = "urn:elvavo:network";

        public enum Category {
            NetworkNone("none"),
            NetworkWifi("wifi"),
            Network2G("2g"),
            Network3G("3g"),
            Network4G("4g"),
            NetworkUnknown("unknown");

            private final String value;

            Category(String value) {
                this.value = value;
            }

            public String getValue() {
                return value;
            }
        }

        private final Category category;

        public Network(Category category) {
            this.category = category;
        }

        /**
         * Reads the active network: none, Wi-Fi, or a mobile generation from its subtype.
         */
        public static Network createByCurrentNetworkState(Context context) {
            // Without a context the type is unknown rather than an error.
            if (context == null) {
                return new Network(Category.NetworkUnknown);
            }
            ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            // A missing connectivity service counts as no active network.
            NetworkInfo info = manager != null ? manager.getActiveNetworkInfo() : null;
            // Any state other than connected, such as connecting, counts as none.
            if (info == null || !info.isConnected()) {
                return new Network(Category.NetworkNone);
            }
            switch (info.getType()) {
                case ConnectivityManager.TYPE_WIFI:
                // WiMAX is reported as wifi.
                case ConnectivityManager.TYPE_WIMAX:
                    return new Network(Category.NetworkWifi);
                case ConnectivityManager.TYPE_MOBILE:
                    // For mobile networks the subtype decides the generation; see mobileCategory.
                    return new Network(mobileCategory(info.getSubtype()));
                default:
                    return new Network(Category.NetworkUnknown);
            }
        }

        private static Category mobileCategory(int subtype) {
            // Each listed subtype maps to one generation, such as HSPAP to 3g and LTE to 4g. Any
            // subtype not listed here, including NETWORK_TYPE_UNKNOWN, gives unknown.
            switch (subtype) {
                case TelephonyManager.NETWORK_TYPE_GPRS:
                case TelephonyManager.NETWORK_TYPE_EDGE:
                case TelephonyManager.NETWORK_TYPE_CDMA:
                case TelephonyManager.NETWORK_TYPE_1xRTT:
                case TelephonyManager.NETWORK_TYPE_IDEN:
                    return Category.Network2G;
                case TelephonyManager.NETWORK_TYPE_UMTS:
                case TelephonyManager.NETWORK_TYPE_EVDO_0:
                case TelephonyManager.NETWORK_TYPE_EVDO_A:
                case TelephonyManager.NETWORK_TYPE_EVDO_B:
                case TelephonyManager.NETWORK_TYPE_HSDPA:
                case TelephonyManager.NETWORK_TYPE_HSUPA:
                case TelephonyManager.NETWORK_TYPE_HSPA:
                case TelephonyManager.NETWORK_TYPE_HSPAP:
                case TelephonyManager.NETWORK_TYPE_EHRPD:
                    return Category.Network3G;
                case TelephonyManager.NETWORK_TYPE_LTE:
                    return Category.Network4G;
                default:
                    return Category.NetworkUnknown;
            }
        }

        public Category getCategory() {
            return category;
        }

        @Override
        public String getElementName() {
            return ELEMENT;
        }

        @Override
        public String getNamespace() {
            return NAMESPACE;
        }

        @Override
        public CharSequence toXML() {
            // The type attribute is the category's value, such as wifi for NetworkWifi.
            return new XmlStringBuilder().halfOpenElement(ELEMENT).xmlnsAttribute(NAMESPACE)
                    .attribute("type", category.getValue()).closeEmptyElement();
        }
    }

    /**
     * A data form (XEP-0004): a type and fields, each with a var, an optional type and values.
     */
    public static class XDataForm implements ElvavoMessage.MessageElement, PacketExtension {
        public static final String ELEMENT = "x";
        public static final String NAMESPACE = "jabber:x:data";

        private static class Field {
            /**
             * Null until a value call passes a non-null type.
             */
            String type;
            /**
             * Values in the order added; duplicates are kept.
             */
            final List<String> values = new ArrayList<>();
        }

        private final String type;
        /**
         * Keyed by var in the order fields were first set. Removing a var and setting it again
         * moves it to the end.
         */
        private final Map<String, Field> fields = new LinkedHashMap<>();

        public XDataForm(String type) {
            this.type = type;
        }

        public String getType() {
            return type;
        }

        /**
         * Replaces the field's values with the one value; a null type keeps the field's type.
         */
        public void setValue(String var, String fieldType, String value) {
            // Creates the field on first use.
            Field field = fields.get(var);
            if (field == null) {
                field = new Field();
                fields.put(var, field);
            }
            // A null type keeps the type the field already has.
            if (fieldType != null) {
                field.type = fieldType;
            }
            // A null value leaves the field present but with no values, so getValue gives null
            // while getValues gives an empty array.
            field.values.clear();
            if (value != null) {
                field.values.add(value);
            }
        }

        /**
         * Adds a value to the field, keeping the ones it has.
         */
        public void addValue(String var, String fieldType, String value) {
            // Same creation and type rule as setValue.
            Field field = fields.get(var);
            if (field == null) {
                field = new Field();
                fields.put(var, field);
            }
            if (fieldType != null) {
                field.type = fieldType;
            }
            // Any value is appended, null included, and earlier values stay.
            field.values.add(value);
        }

        /**
         * The first value, or null when the field is missing or empty.
         */
        public String getValue(String var) {
            Field field = fields.get(var);
            // Only the first value is returned; later values need getValues.
            return field == null || field.values.isEmpty() ? null : field.values.get(0);
        }

        /**
         * All values, or null when the field is missing.
         */
        public String[] getValues(String var) {
            Field field = fields.get(var);
            // A new array each call, so changing it does not change the form.
            return field == null ? null : field.values.toArray(new String[field.values.size()]);
        }

        public void removeValue(String var) {
            // Removes the field with all its values and its type.
            fields.remove(var);
        }

        @Override
        public String getElementName() {
            return ELEMENT;
        }

        @Override
        public String getNamespace() {
            return NAMESPACE;
        }

        @Override
        public String toXML() {
            // The form type is an optional attribute, and the x element gets start and end tags in
            // every case.
            XmlStringBuilder xml = new XmlStringBuilder().halfOpenElement(ELEMENT).xmlnsAttribute(NAMESPACE)
                    .optAttribute("type", type).rightAngelBracket();
            for (Map.Entry<String, Field> entry : fields.entrySet()) {
                // Fields are written in map order, each with its var and optional type, then one
                // value child per value in order.
                xml.halfOpenElement("field").attribute("var", entry.getKey())
                        .optAttribute("type", entry.getValue().type).rightAngelBracket();
                for (String value : entry.getValue().values) {
                    xml.element("value", value);
                }
                xml.closeElement("field");
            }
            return xml.closeElement(ELEMENT).toString();
        }

        /**
         * Reads the element the parser is on (moving to the first start tag when the document has
         * just begun) with its field children, and leaves the parser on its end tag. The form type
         * is the type attribute, or the element name when there is none. Null on a parse error.
         */
        public static XDataForm parseXML(XmlPullParser parser) {
            try {
                // Skips START_DOCUMENT and any text before the first start tag; reaching
                // END_DOCUMENT first gives null.
                while (parser.getEventType() != XmlPullParser.START_TAG) {
                    if (parser.getEventType() == XmlPullParser.END_DOCUMENT) {
                        return null;
                    }
                    parser.next();
                }
                // The start tag's own name is the fallback form type.
                return parseForm(parser, parser.getName());
            } catch (XmlPullParserException | IOException e) {
                Log.error(TAG, "Cannot parse data form", e);
                return null;
            }
        }

        /**
         * Reads an x element of a search result: each reported or item child becomes a form of that
         * type; an x without such children gives a list with itself. The parser is left on the end
         * tag of the x element. Null when the parser is not on a start tag or on a parse error.
         */
        public static List<XDataForm> parseListXML(XmlPullParser parser) {
            try {
                // Unlike parseXML, this does not search forward for a start tag.
                if (parser.getEventType() != XmlPullParser.START_TAG) {
                    return null;
                }
                String outerName = parser.getName();
                int depth = parser.getDepth();
                // The outer form collects field children that sit directly in the x element.
                XDataForm outer = new XDataForm(typeOf(parser, outerName));
                List<XDataForm> forms = new ArrayList<>();
                // Steps past the x start tag, so the loop's end test matches only x's own end tag
                // at the saved depth.
                parser.next();
                while (!(parser.getEventType() == XmlPullParser.END_TAG && parser.getDepth() == depth)) {
                    if (parser.getEventType() == XmlPullParser.END_DOCUMENT) {
                        break;
                    }
                    if (parser.getEventType() == XmlPullParser.START_TAG) {
                        String name = parser.getName();
                        // Each reported or item child becomes its own form, typed by its type
                        // attribute or else by its name. An item without type gives a form of type
                        // item.
                        if ("reported".equals(name) || "item".equals(name)) {
                            forms.add(parseForm(parser, name));
                        } else if ("field".equals(name)) {
                            parseField(parser, outer);
                        } else {
                            // Any other child is passed over whole, with everything nested in it.
                            skipToEndOf(parser);
                        }
                    }
                    // Each branch leaves the parser on the end tag of the child it read, so next
                    // moves to what follows that child.
                    parser.next();
                }
                // When there are reported or item forms, the outer form and its direct fields are
                // dropped; otherwise the list holds only the outer form.
                if (forms.isEmpty()) {
                    forms.add(outer);
                }
                return forms;
            } catch (XmlPullParserException | IOException e) {
                Log.error(TAG, "Cannot parse data form list", e);
                return null;
            }
        }

        /**
         * An empty type attribute counts as missing.
         */
        private static String typeOf(XmlPullParser parser, String elementName) {
            String type = parser.getAttributeValue(null, "type");
            return TextUtils.isEmpty(type) ? elementName : type;
        }

        private static XDataForm parseForm(XmlPullParser parser, String elementName)
                throws XmlPullParserException, IOException {
            // The type is read before the parser moves, while it still sits on the start tag.
            XDataForm form = new XDataForm(typeOf(parser, elementName));
            int depth = parser.getDepth();
            // Same pattern as parseListXML: step past the start tag and stop at the end tag of the
            // same depth.
            parser.next();
            while (!(parser.getEventType() == XmlPullParser.END_TAG && parser.getDepth() == depth)) {
                if (parser.getEventType() == XmlPullParser.END_DOCUMENT) {
                    break;
                }
                if (parser.getEventType() == XmlPullParser.START_TAG) {
                    // Field children are read into the form; anything else, nested items included,
                    // is passed over whole.
                    if ("field".equals(parser.getName())) {
                        parseField(parser, form);
                    } else {
                        skipToEndOf(parser);
                    }
                }
                parser.next();
            }
            return form;
        }

        private static void parseField(XmlPullParser parser, XDataForm form) throws XmlPullParserException, IOException {
            // Read while the parser is still on the field start tag.
            String var = parser.getAttributeValue(null, "var");
            String fieldType = parser.getAttributeValue(null, "type");
            int depth = parser.getDepth();
            List<String> values = new ArrayList<>();
            parser.next();
            while (!(parser.getEventType() == XmlPullParser.END_TAG && parser.getDepth() == depth)) {
                if (parser.getEventType() == XmlPullParser.END_DOCUMENT) {
                    break;
                }
                if (parser.getEventType() == XmlPullParser.START_TAG) {
                    if ("value".equals(parser.getName())) {
                        // nextText reads the value's text and leaves the parser on the value end
                        // tag; an empty value element gives an empty string.
                        values.add(parser.nextText());
                    } else {
                        skipToEndOf(parser);
                    }
                }
                parser.next();
            }
            // A field without var is still read to its end tag, so the parser ends in the right
            // place, and is then dropped.
            if (var == null) {
                return;
            }
            // Clearing with setValue first means a repeated var replaces the earlier field's
            // values, so the last field with that var wins. addValue with a null type then keeps
            // the type set here. A field with no value children ends up with no values.
            form.setValue(var, fieldType, null);
            for (String value : values) {
                form.addValue(var, null, value);
            }
        }
    }

    /**
     * One subscription of a channel: who, to which node, in what state, and the channel's data
     * when the server sends it.
     */
    public static class ChannelSubscriptionInfo {
        private final String jid;
        private final String nodeId;
        private final String subscription;
        /**
         * Set only when a data form follows the subscription in the reply.
         */
        private ElvavoChatChannel channelData;

        public ChannelSubscriptionInfo(String jid, String nodeId, String subscription) {
            this.jid = jid;
            this.nodeId = nodeId;
            this.subscription = subscription;
        }

        public String getJid() {
            return jid;
        }

        public String getNodeId() {
            return nodeId;
        }

        public String getSubscription() {
            return subscription;
        }

        public ElvavoChatChannel getChannelData() {
            return channelData;
        }

        public void setChannelData(ElvavoChatChannel channelData) {
            this.channelData = channelData;
        }
    }

    /**
     * The subscriptions element of pubsub (XEP-0060): sent by an owner to change subscribers, and
     * read from a reply listing subscriptions.
     */
    public static class ChannelSubscription implements ElvavoMessage.MessageElement, PacketExtension {
        /**
         * Written with no namespace of its own, so it takes the namespace of the pubsub element it
         * is placed in.
         */
        public static final String ELEMENT = "subscriptions";

        private String nodeId;
        /**
         * Keyed by jid in order of first setting. Setting a jid again replaces its role but keeps
         * its position.
         */
        private final Map<String, ElvavoChatChannel.SubscribeRole> statuses = new LinkedHashMap<>();
        /**
         * Filled only by parseXML; setSubscriptionStatus does not add to it.
         */
        private final List<ChannelSubscriptionInfo> infos = new ArrayList<>();

        public String getNodeId() {
            return nodeId;
        }

        public void setNodeId(String nodeId) {
            this.nodeId = nodeId;
        }

        /**
         * A null role writes the subscription without a subscription attribute.
         */
        public void setSubscriptionStatus(String jid, ElvavoChatChannel.SubscribeRole role) {
            statuses.put(jid, role);
        }

        public List<ChannelSubscriptionInfo> getSubscriptionInfos() {
            // Returns the list itself.
            return infos;
        }

        /**
         * Reads a subscriptions element; each subscription may nest a data form with the channel's
         * fields. The parser is left on the subscriptions end tag.
         */
        public static ChannelSubscription parseXML(XmlPullParser parser) {
            // An object is returned in every case. When the parser is not on a start tag, or on a
            // parse error, it holds what was read so far, possibly nothing.
            ChannelSubscription result = new ChannelSubscription();
            try {
                if (parser.getEventType() != XmlPullParser.START_TAG) {
                    return result;
                }
                // The node of the subscriptions element is the default for subscriptions without
                // their own.
                result.nodeId = parser.getAttributeValue(null, "node");
                int depth = parser.getDepth();
                // The latest subscription read; a data form that follows is attached to it.
                ChannelSubscriptionInfo current = null;
                parser.next();
                while (!(parser.getEventType() == XmlPullParser.END_TAG && parser.getDepth() == depth)) {
                    if (parser.getEventType() == XmlPullParser.END_DOCUMENT) {
                        break;
                    }
                    if (parser.getEventType() == XmlPullParser.START_TAG) {
                        String name = parser.getName();
                        if ("subscription".equals(name)) {
                            String node = parser.getAttributeValue(null, "node");
                            // A subscription with no node attribute, or an empty one, takes the
                            // outer node, so a bare subscription under node n1 gets nodeId n1.
                            current = new ChannelSubscriptionInfo(parser.getAttributeValue(null, "jid"),
                                    TextUtils.isEmpty(node) ? result.nodeId : node,
                                    parser.getAttributeValue(null, "subscription"));
                            result.infos.add(current);
                        } else if (XDataForm.ELEMENT.equals(name) && current != null) {
                            // parseXML leaves the parser on the x end tag, so the following next
                            // continues after the form. It may return null on a parse error.
                            XDataForm form = XDataForm.parseXML(parser);
                            ElvavoChatChannel channel = new ElvavoChatChannel();
                            channel.setDataForm(form);
                            // The channel node comes from the form; when the form gives none, the
                            // subscription's node fills it.
                            if (TextUtils.isEmpty(channel.getChannelNode()) && !TextUtils.isEmpty(current.getNodeId())) {
                                channel.setChannelNode(current.getNodeId());
                            }
                            current.setChannelData(channel);
                        }
                    }
                    parser.next();
                }
            } catch (XmlPullParserException | IOException e) {
                // Errors are logged and the partial result is returned.
                Log.error(TAG, "Cannot parse subscriptions", e);
            }
            return result;
        }

        @Override
        public String getElementName() {
            return ELEMENT;
        }

        @Override
        public String getNamespace() {
            // Null, so toXML writes no xmlns.
            return null;
        }

        @Override
        public CharSequence toXML() {
            // The node attribute is optional; subscriptions follow in the order their jids were
            // first set.
            XmlStringBuilder xml = new XmlStringBuilder().halfOpenElement(ELEMENT).optAttribute("node", nodeId)
                    .rightAngelBracket();
            for (Map.Entry<String, ElvavoChatChannel.SubscribeRole> entry : statuses.entrySet()) {
                xml.halfOpenElement("subscription").optAttribute("jid", entry.getKey());
                // A null role writes only the jid, with no subscription attribute.
                if (entry.getValue() != null) {
                    xml.attribute("subscription", entry.getValue().getRoleName());
                }
                xml.closeEmptyElement();
            }
            return xml.closeElement(ELEMENT);
        }
    }

    /**
     * The affiliations element of pubsub owner requests: sets one affiliation for several jids.
     */
    public static class ChannelAffiliation implements ElvavoMessage.MessageElement, PacketExtension {
        public static final String ELEMENT = "affiliations";

        private String nodeId;
        /**
         * One affiliation for every jid in the list; null leaves the affiliation attribute out.
         */
        private String role;
        /**
         * Duplicates are kept, and each is written as its own affiliation element.
         */
        private final List<String> jids = new ArrayList<>();

        public void setNodeId(String nodeId) {
            this.nodeId = nodeId;
        }

        public void setRole(String role) {
            this.role = role;
        }

        public void addJid(String jid) {
            jids.add(jid);
        }

        @Override
        public String getElementName() {
            return ELEMENT;
        }

        @Override
        public String getNamespace() {
            return null;
        }

        @Override
        public CharSequence toXML() {
            XmlStringBuilder xml = new XmlStringBuilder().halfOpenElement(ELEMENT).optAttribute("node", nodeId)
                    .rightAngelBracket();
            for (String jid : jids) {
                // Each entry gets its jid attribute through attribute rather than optAttribute,
                // followed by the shared role.
                xml.halfOpenElement("affiliation").attribute("jid", jid).optAttribute("affiliation", role)
                        .closeEmptyElement();
            }
            return xml.closeElement(ELEMENT);
        }
    }
}

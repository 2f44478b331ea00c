/*
 * Parses the child elements of Elvavo chat messages for Smack. registerProviders binds every
 * MessageElementType's name and namespace to one shared provider. parseExtension looks up the
 * incoming element by that same pair and switches on the type it finds. Many branches step the
 * pull parser forward from the element's start tag, gathering attributes and child text into a
 * MessageElementFactory object, and stop at the element's closing tag. Other branches read only
 * the start tag's attributes or text, or hand the parser to the parse methods of ElvavoChatMember,
 * ElvavoChatGroup or SMSReceipt. The returned extension can be null, for example from the default
 * branch or from an event with no user-profile items.
 */
package com.elvavo.channel.provider;

import android.text.TextUtils;

import com.google.common.base.Strings;
import com.google.common.collect.Maps;
import com.m800.sdk.IM800Message;
import com.elvavo.Log;
import com.elvavo.chat.EmbeddedResource;
import com.elvavo.chat.ElvavoChatGroup;
import com.elvavo.chat.ElvavoChatMember;
import com.elvavo.chat.ElvavoIdentity;
import com.elvavo.chat.MessageElementFactory;
import com.elvavo.chat.MessageElementType;
import com.elvavo.type.UserProfile;
import com.elvavo.utils.ElvavoStringUtils;

import java.util.Map;

import org.jivesoftware.smack.packet.PacketExtension;
import org.jivesoftware.smack.provider.PacketExtensionProvider;
import org.jivesoftware.smack.provider.ProviderManager;
import org.xmlpull.v1.XmlPullParser;

/**
 * Smack extension provider that turns each Elvavo message child element into its PacketExtension
 * type, chosen by the element's name and namespace.
 */
public class ElvavoMessageProvider implements PacketExtensionProvider {

    private static final String TAG = "ElvavoMessageProvider";
    /**
     * Single provider shared by every registration; created on first use by getInstance.
     */
    private static ElvavoMessageProvider instance;

    /**
     * Register all message element providers into Smack's {@link ProviderManager}
     */
    public static void registerProviders() {
        // Covers every MessageElementType value, so a new enum constant is registered here with no
        // other change. Because each name/namespace pair maps to the same instance, parseExtension
        // has to tell the elements apart by itself.
        for (MessageElementType elementType : MessageElementType.values()) {
            ProviderManager.addExtensionProvider(elementType.getName(), elementType.getNamespace(), getInstance());
        }
    }

    /**
     * Creates the provider on the first call and returns that same object on every later call.
     */
    public static ElvavoMessageProvider getInstance() {
        if (instance == null)
            instance = new ElvavoMessageProvider();
        return instance;
    }

    /**
     * Called with the parser on the start tag of a registered element. Each branch builds the
     * matching extension object. Exceptions from the parser, and number-format errors that a
     * branch does not catch, propagate to the caller because the method declares throws Exception.
     */
    @Override
    public PacketExtension parseExtension(XmlPullParser parser) throws Exception {
        String name = parser.getName();
        String namespace = parser.getNamespace();
        // Both name and namespace take part in the lookup, so elements that share a name in
        // different namespaces resolve to different types.
        MessageElementType type = MessageElementType.findByNameAndNamespace(name, namespace);
        PacketExtension packetExtension = null;
        switch (type) {
            case EMBEDDED_DATA: {
                // Stays null unless the embedded-data start tag itself is seen, in which case the
                // returned extension is null.
                MessageElementFactory.EmbeddedData embeddedData = null;
                while (true) {
                    if (XmlPullParser.START_TAG == parser.getEventType()) {
                        String elementName = parser.getName();
                        // Start tags with other names are passed over, so only the element's own
                        // start tag supplies data.
                        if (MessageElementType.EMBEDDED_DATA.getName().equals(elementName)) {
                            // The attributes are read before nextText, because XmlPullParser
                            // exposes attributes only while it is on a START_TAG and nextText
                            // moves it to the END_TAG.
                            String cid = parser.getAttributeValue(null, "cid");
                            String maxAge = parser.getAttributeValue(null, "max-age");
                            String dataType = parser.getAttributeValue(null, "type");
                            String text = parser.nextText();
                            embeddedData = new MessageElementFactory.EmbeddedData(text);
                            embeddedData.setCid(cid);
                            embeddedData.setMaxAge(maxAge);
                            embeddedData.setType(dataType);
                        }
                    }

                    // nextText() may have moved the parser, so the event type is read again
                    int eventType = parser.getEventType();
                    if (XmlPullParser.END_TAG == eventType) {
                        String endTag = parser.getName();
                        // The closing name is compared ignoring case, unlike the exact match on
                        // the start tag.
                        if (MessageElementType.EMBEDDED_DATA.getName().equalsIgnoreCase(endTag)) {
                            break;
                        }
                    } else if (XmlPullParser.END_DOCUMENT == eventType) {
                        break;
                    }
                    parser.next();
                }
                packetExtension = embeddedData;
            }
            break;

            case RESOURCE: {
                // Gathers every attribute child as name to value. A repeated name keeps the last
                // value, and a missing name attribute becomes a null key, which HashMap accepts.
                Map<String, String> metadata = Maps.newHashMap();
                // A plain resource is the default. It is returned as is unless a remote network
                // below matches, and also when the resource start tag never appears.
                EmbeddedResource embeddedResource = new EmbeddedResource();
                EmbeddedResource parsedResource;
                while (true) {
                    int eventType = parser.getEventType();

                    if (XmlPullParser.START_TAG == eventType) {
                        String elementName = parser.getName();
                        if (elementName.equalsIgnoreCase(MessageElementType.RESOURCE.getName())) {
                            String type_ = parser.getAttributeValue(null, "type");
                            String resourceId = parser.getAttributeValue(null, "id");
                            String packageId = parser.getAttributeValue(null, "packageId");
                            String network = parser.getAttributeValue(null, "network");

                            // The subclass is chosen only when type is remote and network matches,
                            // both ignoring case. For example, type="Remote" network="YouTube"
                            // gives an EmbeddedYouTubeResource, while a remote resource with any
                            // other network keeps the plain object.
                            if (EmbeddedResource.ResourceType.remote.name().equalsIgnoreCase(type_)) {
                                if (IM800Message.MessageContentType.youtube.name().equalsIgnoreCase(network)) {
                                    embeddedResource = new MessageElementFactory.EmbeddedYouTubeResource();
                                } else if (IM800Message.MessageContentType.youku.name().equalsIgnoreCase(network)) {
                                    embeddedResource = new MessageElementFactory.EmbeddedYouKuResource();
                                } else if (IM800Message.MessageContentType.itunes.name().equalsIgnoreCase(network)) {
                                    embeddedResource = new MessageElementFactory.EmbeddedITunesResource();
                                }
                            }

                            // The ids and network are set on whichever object was chosen above.
                            embeddedResource.setResourceId(resourceId);
                            embeddedResource.setPackageId(packageId);
                            embeddedResource.setNetwork(network);
                            // Lower-casing lets "Remote" resolve to the remote constant. A missing
                            // type throws on toLowerCase and an unknown name throws from valueOf.
                            // Both are only logged, so setType is skipped and parsing continues.
                            try {
                                embeddedResource.setType(EmbeddedResource.ResourceType.valueOf(type_.toLowerCase()));
                            } catch (Exception ex) {
                                Log.error(ex.getMessage(), ex);
                            }
                        } else if (elementName.equalsIgnoreCase("attribute")) {
                            String name_ = parser.getAttributeValue(null, "name");
                            String value;
                            // nextText leaves the parser on the closing attribute tag while
                            // eventType still holds START_TAG. The end-tag test below is therefore
                            // skipped for this round, and parser.next() steps past that tag.
                            try {
                                value = ElvavoStringUtils.escapeSpecialChars(parser.nextText());
                            } catch (Exception ex) {
                                // If reading the text fails, whatever text sits at the parser's
                                // current position is stored instead, unescaped.
                                value = parser.getText();
                            }
                            metadata.put(name_, value);
                        }
                    }

                    if (XmlPullParser.END_TAG == eventType) {
                        String endTag = parser.getName();
                        // The resource's own closing tag ends the loop with the object built so
                        // far.
                        if (endTag.equalsIgnoreCase(MessageElementType.RESOURCE.getName())) {
                            parsedResource = embeddedResource;
                            break;
                        } else if (endTag.equalsIgnoreCase("metadata")) {
                            if (!metadata.isEmpty())
                                embeddedResource.setWorkingAttributes(metadata);
                        }
                    } else if (XmlPullParser.END_DOCUMENT == eventType) {
                        // If the document ends early, the partly filled resource is still
                        // returned.
                        parsedResource = embeddedResource;
                        break;
                    }

                    parser.next();
                }
                packetExtension = parsedResource;
            }
            break;

            case EMBEDDED_FILE: {
                // Any field whose attribute is absent keeps the object's default value.
                MessageElementFactory.EmbeddedFile embeddedFile = new MessageElementFactory.EmbeddedFile();
                while (true) {
                    int eventType = parser.getEventType();
                    if (XmlPullParser.START_TAG == eventType) {
                        String elementName = parser.getName();
                        if (elementName.equals(MessageElementType.EMBEDDED_FILE.getName())) {
                            // Only the file name passes through escapeSpecialChars. The mime type,
                            // thumbnail cid and the other string attributes are stored as they
                            // arrive.
                            embeddedFile.name = ElvavoStringUtils.escapeSpecialChars(parser.getAttributeValue(null, "name"));
                            embeddedFile.mimeType = parser.getAttributeValue(null, "mime-type");
                            embeddedFile.thumbnail_cid = parser.getAttributeValue(null, "thumbnail_cid");

                            final String sizeString = parser.getAttributeValue(null, "size");

                            // An absent or empty size is skipped. size="2048" becomes 2048L, while
                            // size="2 KB" is only logged and leaves size at its default.
                            if (!TextUtils.isEmpty(sizeString)) {
                                try {
                                    embeddedFile.size = Long.parseLong(sizeString);
                                } catch (NumberFormatException e) {
                                    Log.error("Invalid file size: " + sizeString);
                                }
                            }

                            final String durationString = parser.getAttributeValue(null, "duration");

                            // The same rule applies to duration, which is parsed as a float. For
                            // example, "12.5" becomes 12.5f.
                            if (!TextUtils.isEmpty(durationString)) {
                                try {
                                    embeddedFile.duration = Float.parseFloat(durationString);
                                } catch (NumberFormatException e) {
                                    Log.error("Invalid file duration: " + durationString);
                                }
                            }
                            // The date and expires values are kept as raw strings, with no date
                            // parsing.
                            embeddedFile.date = parser.getAttributeValue(null, "date");
                            embeddedFile.expiration = parser.getAttributeValue(null, "expires");

                            embeddedFile.title = parser.getAttributeValue(null, "title");
                            embeddedFile.subTitle = parser.getAttributeValue(null, "subTitle");
                            embeddedFile.album = parser.getAttributeValue(null, "album");
                        } else if (elementName.equals("url")) {
                            String text = parser.nextText();
                            embeddedFile.url = text;
                        }
                    }

                    if (XmlPullParser.END_TAG == eventType) {
                        String endTag = parser.getName();
                        // The file element's closing tag ends the loop, with the name compared
                        // ignoring case.
                        if (MessageElementType.EMBEDDED_FILE.getName().equalsIgnoreCase(endTag)) {
                            break;
                        }
                    } else if (XmlPullParser.END_DOCUMENT == eventType) {
                        break;
                    }
                    parser.next();
                }
                packetExtension = embeddedFile;
            }
            break;

            case XMPP_GEOLOC: {
                // -1 and null are the values passed on for children that are absent or have empty
                // text.
                double lat = -1, lon = -1;
                int accuracy = -1;
                String description = null, area = null;
                MessageElementFactory.GeoLocation.Venue venue = null;

                while (true) {
                    int eventType = parser.getEventType();

                    if (XmlPullParser.START_TAG == eventType) {
                        String elementName = parser.getName();
                        // The String switch matches exactly and is case-sensitive. The geoloc
                        // start tag itself and any unknown child fall through without effect.
                        switch (elementName) {
                            case "lat": {
                                String data = parser.nextText();
                                // Empty text is skipped, but a malformed number throws
                                // NumberFormatException out of parseExtension, since these parses
                                // are not caught.
                                if (data != null && !data.isEmpty()) {
                                    lat = Double.parseDouble(data);
                                }
                            }
                            break;
                            case "lon": {
                                String data = parser.nextText();
                                if (data != null && !data.isEmpty()) {
                                    lon = Double.parseDouble(data);
                                }
                            }
                            break;
                            case "accuracy": {
                                String data = parser.nextText();
                                if (data != null && !data.isEmpty()) {
                                    accuracy = Integer.valueOf(data);
                                }
                            }
                            break;
                            case "description": {
                                String data = parser.nextText();
                                if (data != null && !data.isEmpty()) {
                                    description = data;
                                }
                            }
                            break;
                            case "area": {
                                String data = parser.nextText();
                                if (data != null && !data.isEmpty()) {
                                    area = data;
                                }
                            }
                            break;
                            // The text child carries the venue as JSON and is handed to
                            // Venue.fromJson.
                            case "text": {
                                String data = parser.nextText();
                                if (data != null && !data.isEmpty()) {
                                    venue = MessageElementFactory.GeoLocation.Venue.fromJson(data);
                                }
                            }
                            break;
                        }
                    }

                    // Each child read by nextText leaves the parser on that child's closing tag,
                    // while eventType still says START_TAG. next() moves past it, so only the
                    // geoloc closing tag reaches this check.
                    if (XmlPullParser.END_TAG == eventType) {
                        String elementName = parser.getName();
                        if (MessageElementType.XMPP_GEOLOC.getName().equalsIgnoreCase(elementName)) {
                            // The location is built once, from whatever was collected, either at
                            // the closing tag or at the end of the document.
                            packetExtension = new MessageElementFactory.GeoLocation(lat, lon, accuracy, description, area, venue);
                            break;
                        }
                    } else if (XmlPullParser.END_DOCUMENT == eventType) {
                        packetExtension = new MessageElementFactory.GeoLocation(lat, lon, accuracy, description, area, venue);
                        break;
                    }

                    parser.next();
                }
            }
            break;

            case XMPP_NICK: {
                // If no nick start tag is seen, the nickname stays unset and the empty Nick is
                // returned.
                MessageElementFactory.Nick nick = new MessageElementFactory.Nick();
                while (true) {
                    if (XmlPullParser.START_TAG == parser.getEventType()) {
                        String elementName = parser.getName();
                        if (MessageElementType.XMPP_NICK.getName().equalsIgnoreCase(elementName)) {
                            nick.setNickname(parser.nextText());
                        }
                    }

                    // nextText() may have moved the parser, so the event type is read again
                    int eventType = parser.getEventType();
                    if (XmlPullParser.END_TAG == eventType) {
                        String endTag = parser.getName();
                        if (MessageElementType.XMPP_NICK.getName().equalsIgnoreCase(endTag))
                            break;
                    } else if (XmlPullParser.END_DOCUMENT == eventType)
                        break;

                    parser.next();
                }
                packetExtension = nick;
            }
            break;

            case EPHEMERAL: {
                MessageElementFactory.Ephemeral ephemeral = new MessageElementFactory.Ephemeral();
                while (true) {
                    int eventType = parser.getEventType();
                    // ttl is read at every start tag inside the element, and the last one
                    // processed wins. A nested tag without ttl resets it to -1. For example,
                    // ttl="30" gives 30, while an absent, empty or "thirty" value gives -1.
                    if (XmlPullParser.START_TAG == eventType) {
                        String ttl = parser.getAttributeValue(null, "ttl");
                        if (Strings.isNullOrEmpty(ttl))
                            ephemeral.ttl = -1;
                        else
                            try {
                                ephemeral.ttl = Integer.valueOf(ttl);
                            } catch (Exception ex) {
                                ex.printStackTrace();
                                ephemeral.ttl = -1;
                            }
                    }

                    if (XmlPullParser.END_TAG == eventType) {
                        String endTag = parser.getName();
                        if (MessageElementType.EPHEMERAL.getName().equalsIgnoreCase(endTag))
                            break;
                    } else if (XmlPullParser.END_DOCUMENT == eventType)
                        break;

                    parser.next();
                }
                packetExtension = ephemeral;
            }
            break;

            case XMPP_DELAY: {
                MessageElementFactory.MessageDelay messageDelay = new MessageElementFactory.MessageDelay();
                // Only the stamp attribute is read, kept as a raw string, and the parser is not
                // advanced past the start tag.
                messageDelay.setStamp(parser.getAttributeValue(null, "stamp"));
                packetExtension = messageDelay;
            }
            break;

            case ELVAVO_ADDRESSES: {
                MessageElementFactory.MessageAddresses addresses = new MessageElementFactory.MessageAddresses();
                int eventType;
                while (true) {
                    eventType = parser.getEventType();
                    if (XmlPullParser.START_TAG == eventType) {
                        String elementName = parser.getName();
                        // Each address child adds one entry. Its type string goes through
                        // Type.fromString, and jid is null when the attribute is missing.
                        if (elementName.equals("address")) {
                            String type_ = parser.getAttributeValue(null, "type");
                            String jid = parser.getAttributeValue(null, "jid");
                            addresses.addAddress(MessageElementFactory.MessageAddresses.Type.fromString(type_), jid);
                        }
                    } else if (XmlPullParser.END_TAG == eventType) {
                        String endTag = parser.getName();
                        // The loop stops at a closing tag named addresses in any case. This
                        // literal name is used instead of the MessageElementType name.
                        if (endTag.equalsIgnoreCase("addresses")) {
                            break;
                        }
                    }
                    parser.next();
                }
                packetExtension = addresses;
            }
            break;

            case ELVAVO_IDENTITY: {
                ElvavoIdentity identity = new ElvavoIdentity();

                // The id and type attributes are read before nextText, which moves the parser off
                // the start tag. The element's text becomes the identity content.
                identity.setIdentityId(parser.getAttributeValue(null, "id"));
                identity.setChatTypeByName(parser.getAttributeValue(null, "type"));
                identity.setContent(parser.nextText());
                packetExtension = identity;
            }
            break;

            case MESSAGE_RECORD: {
                MessageElementFactory.MessageRecord record = new MessageElementFactory.MessageRecord();
                // Either id may be null when its attribute is absent. Both are stored without
                // validation.
                String recordId = parser.getAttributeValue(null, "id");
                String prevRecordId = parser.getAttributeValue(null, "prevId");

                record.setRecordId(recordId);
                record.setPreviousRecordId(prevRecordId);
                packetExtension = record;
            }
            break;

            case MESSAGE_THEME: {
                MessageElementFactory.MessageTheme messageTheme = new MessageElementFactory.MessageTheme();
                // The element's whole text becomes the theme id. nextText leaves the parser on the
                // closing tag.
                messageTheme.setThemeId(parser.nextText());
                packetExtension = messageTheme;
            }
            break;

            case CHATSTATES_ACTIVE:
            case CHATSTATES_COMPOSING:
            case CHATSTATES_PAUSED:
            case CHATSTATES_INACTIVE:
            case CHATSTATES_GONE: {
                // One ChatState class serves all five states, which are told apart only by the
                // name and namespace passed in.
                packetExtension = new MessageElementFactory.ChatState(name, namespace);
            }
            break;

            case GROUP: {
                MessageElementFactory.Group group = new MessageElementFactory.Group();
                String versionString = parser.getAttributeValue(null, "version");
                // An absent version leaves it unset. version="42" gives 42L, while "v2" is logged
                // and also leaves it unset.
                if (versionString != null) {
                    try {
                        group.setVersion(Long.parseLong(versionString));
                    } catch (NumberFormatException ex) {
                        Log.error("Failed to parse group extension's version attribute!");
                    }
                }
                packetExtension = group;
            }
            break;

            case GROUP_LEFT: {
                MessageElementFactory.GroupLeft groupLeft = new MessageElementFactory.GroupLeft();
                while (true) {
                    // next() runs before the first check, so the outer left start tag is never
                    // examined, and the loop begins at its first child.
                    parser.next();
                    int eventType = parser.getEventType();
                    if (XmlPullParser.START_TAG == eventType) {
                        String elementName = parser.getName();
                        if (elementName.equals("member")) {
                            // The member parser receives the parser on the member start tag and
                            // works from there. A null result is dropped.
                            ElvavoChatMember chatMember = ElvavoChatMember.parse(parser);
                            if (chatMember != null) {
                                groupLeft.addMember(chatMember);
                            }
                        } else {
                            // Any other start tag is logged and skipped, and the loop goes on with
                            // whatever follows it.
                            Log.error(TAG, "<left> NOT SUPPORTED XML TAG: " + elementName);
                        }
                    } else if (XmlPullParser.END_TAG == eventType) {
                        String endTag = parser.getName();
                        // The loop ends on a closing tag named left in any case, or at the end of
                        // the document.
                        if (endTag.equalsIgnoreCase("left")) {
                            break;
                        }
                    } else if (XmlPullParser.END_DOCUMENT == eventType) {
                        break;
                    }
                }
                packetExtension = groupLeft;
            }
            break;

            case GROUP_JOINED: {
                MessageElementFactory.GroupJoined groupJoined = new MessageElementFactory.GroupJoined();
                while (true) {
                    // As in the left branch, stepping first skips the outer joined start tag.
                    parser.next();
                    int eventType = parser.getEventType();
                    if (XmlPullParser.START_TAG == eventType) {
                        String elementName = parser.getName();
                        // The names are matched exactly. Member and group children are parsed by
                        // their own classes and added only when non-null, and other tags are
                        // logged.
                        switch (elementName) {
                            case "member":
                                ElvavoChatMember chatMember = ElvavoChatMember.parse(parser);
                                if (chatMember != null) {
                                    groupJoined.addMember(chatMember);
                                }
                                break;
                            case "group":
                                ElvavoChatGroup chatGroup = ElvavoChatGroup.parse(parser);
                                if (chatGroup != null) {
                                    groupJoined.addGroup(chatGroup);
                                }
                                break;
                            default:
                                Log.error(TAG, "<joined> NOT SUPPORTED XML TAG:" + elementName);
                                break;
                        }
                    } else if (XmlPullParser.END_TAG == eventType) {
                        String endTag = parser.getName();
                        if (endTag.equalsIgnoreCase("joined")) {
                            break;
                        }
                    } else if (XmlPullParser.END_DOCUMENT == eventType) {
                        break;
                    }
                }
                packetExtension = groupJoined;
            }
            break;

            case GROUP_PROPERTIES: {
                MessageElementFactory.GroupProperties groupProperties = new MessageElementFactory.GroupProperties();
                while (true) {
                    int eventType = parser.getEventType();
                    if (XmlPullParser.START_TAG == eventType) {
                        String elementName = parser.getName();
                        if (elementName.equals("property")) {
                            // The name, value and setOn attributes are read before nextText moves
                            // the parser to the closing property tag.
                            String name_ = parser.getAttributeValue(null, "name");
                            String value = parser.getAttributeValue(null, "value");
                            String setOn = parser.getAttributeValue("", "setOn");

                            // Non-empty element text takes precedence over the value attribute
                            String valueText = parser.nextText();
                            // For example, value="a" with element text "b" stores b, while empty
                            // element text keeps a.
                            if (valueText != null && !valueText.isEmpty()) {
                                value = valueText;
                            }

                            // Each property child adds its own entry through addProperty.
                            groupProperties.addProperty(name_, value, setOn);
                        } else {
                            Log.error(TAG, "<properties> NOT SUPPORTED XML TAG:" + elementName);
                        }
                    }

                    // The event type is read again here, so the closing property tag reached by
                    // nextText is seen, but it does not match properties and the loop continues.
                    // The END_DOCUMENT test below uses the value read at the top of the loop.
                    if (XmlPullParser.END_TAG == parser.getEventType()) {
                        String endTag = parser.getName();
                        if (endTag.equalsIgnoreCase("properties")) {
                            break;
                        }
                    } else if (XmlPullParser.END_DOCUMENT == eventType) {
                        break;
                    }

                    parser.next();
                }
                packetExtension = groupProperties;
            }
            break;

            case GROUP_ROLES: {
                MessageElementFactory.GroupRoles groupRoles = new MessageElementFactory.GroupRoles();
                while (true) {
                    // Stepping first skips the outer roles start tag, as in the left and joined
                    // branches.
                    parser.next();
                    int eventType = parser.getEventType();
                    if (XmlPullParser.START_TAG == eventType) {
                        String elementName = parser.getName();
                        if (elementName.equals("member")) {
                            // Each member child is parsed by ElvavoChatMember, and a null result
                            // is not added.
                            ElvavoChatMember chatMember = ElvavoChatMember.parse(parser);
                            if (chatMember != null) {
                                groupRoles.addMember(chatMember);
                            }
                        } else {
                            Log.error(TAG, "<roles> NOT SUPPORTED XML TAG: " + elementName);
                        }
                    } else if (XmlPullParser.END_TAG == eventType) {
                        String endTag = parser.getName();
                        // The loop ends on a closing tag named roles in any case, or at the end of
                        // the document.
                        if (endTag.equalsIgnoreCase("roles")) {
                            break;
                        }
                    } else if (XmlPullParser.END_DOCUMENT == eventType) {
                        break;
                    }
                }
                packetExtension = groupRoles;
            }
            break;

            case FEATURE: {
                // A default Feature is returned when no start tag with its element name is found.
                MessageElementFactory.Feature feature = new MessageElementFactory.Feature();
                packetExtension = feature;
                while (true) {
                    int eventType = parser.getEventType();
                    if (XmlPullParser.START_TAG == eventType) {
                        String elementName = parser.getName();
                        if (elementName.equalsIgnoreCase(feature.getElementName())) {
                            String reqString = parser.getAttributeValue(null, "req");
                            // The default is replaced by one built from the req attribute, which
                            // may be null. The end-tag check below then uses the new object's
                            // element name.
                            feature = new MessageElementFactory.Feature(reqString);
                            packetExtension = feature;
                        }
                    }
                    if (XmlPullParser.END_TAG == eventType) {
                        String endTag = parser.getName();
                        if (endTag.equalsIgnoreCase(feature.getElementName())) {
                            break;
                        }
                    } else if (XmlPullParser.END_DOCUMENT == eventType) {
                        break;
                    }
                    parser.next();
                }
            }
            break;

            case TAGS: {
                // The element's text is stored as the tag. nextText leaves the parser on the
                // closing tag.
                packetExtension = new MessageElementFactory.MessageTags(name, namespace);
                String tag = parser.nextText();
                ((MessageElementFactory.MessageTags) packetExtension).setTag(tag);
            }
            break;

            case CLIENT_RECEIPT:
            case DISPLAYED_RECEIPT:
            case SERVER_RECEIPT: {
                // All three receipt kinds carry the id of the message they answer. Name and
                // namespace record which kind this is.
                String reqId = parser.getAttributeValue(null, "id");
                packetExtension = new MessageElementFactory.MessageReceipt(name, namespace, reqId);
                break;
            }

            case SMS_RECEIPT: {
                // Parsing is fully delegated, so where the parser ends up is left to
                // SMSReceipt.parseXML.
                packetExtension = MessageElementFactory.SMSReceipt.parseXML(parser);
                break;
            }

            case SERVER_REQUEST:
            case CLIENT_REQUEST: {
                // Requests carry no id, so null is passed in its place.
                packetExtension = new MessageElementFactory.MessageReceipt(name, namespace, null);
                break;
            }

            case UNSUPPORTED: {
                // An UNSUPPORTED type still yields a non-null placeholder object.
                packetExtension = new MessageElementFactory.Unsupported();
                break;
            }

            case EVENT: {
                // originElementName marks that a profile element has started. It is not reset when
                // a profile closes, so later attribute children still go to the last profile
                // created.
                String originElementName = null;
                UserProfile userProfile = null;
                MessageElementFactory.Event appEvents = null;
                while (true) {
                    int eventType = parser.getEventType();

                    if (XmlPullParser.START_TAG == eventType) {
                        String elementName = parser.getName();

                        if ("items".equalsIgnoreCase(elementName)) {
                            // Only an items node equal to urn:elvavo:user:profile, ignoring case,
                            // creates the event. It is created with EventType.UserProfile, and any
                            // other node leaves appEvents as it was.
                            if (parser.getAttributeValue(null, "node").equalsIgnoreCase("urn:elvavo:user:profile")) {
                                appEvents = new MessageElementFactory.Event<>(MessageElementType.EVENT.getName(), MessageElementType.EVENT.getNamespace(), MessageElementFactory.Event.EventType.UserProfile);
                            }
                        } else if ("profile".equalsIgnoreCase(elementName)) {
                            // Each profile start tag begins a fresh UserProfile, which its
                            // attribute children fill until the closing tag.
                            userProfile = new UserProfile();
                            originElementName = elementName;
                        } else if ("attribute".equalsIgnoreCase(elementName) && originElementName != null &&
                                originElementName.equalsIgnoreCase("profile")) {

                            String attrName = parser.getAttributeValue(null, "name");
                            // The attribute text is escaped with escapeSpecialChars and stored
                            // under the name attribute, which may be null.
                            String attrValue = ElvavoStringUtils.escapeSpecialChars(parser.nextText());
                            userProfile.setProfileValue(attrName, attrValue);

                        }
                    }

                    if (XmlPullParser.END_TAG == eventType) {
                        String elementName = parser.getName();
                        if (MessageElementType.EVENT.getName().equalsIgnoreCase(elementName)) {
                            // The event's own closing tag returns appEvents. It is null when no
                            // user-profile items element was seen.
                            packetExtension = appEvents;
                            break;
                        } else if ("profile".equalsIgnoreCase(elementName)) {
                            // A profile is added only on its closing tag, and only if a
                            // user-profile items element came first. Otherwise it is logged
                            // through wtf and dropped.
                            if (appEvents != null)
                                appEvents.addItem(userProfile);
                            else Log.wtf("What is this event?");
                        }
                    } else if (XmlPullParser.END_DOCUMENT == eventType) {
                        packetExtension = appEvents;
                        break;
                    }

                    parser.next();
                }
            }
            break;
            case REPLACE_MESSAGE: {
                String reqId = parser.getAttributeValue(null, "id");
                // The id names the message being replaced and is read from the start tag alone.
                packetExtension = new MessageElementFactory.ReplaceMessage(reqId);
                break;
            }
            case RETRACT_MESSAGE: {
                String reqId = parser.getAttributeValue(null, "id");
                // The id names the message being retracted, read in the same way as for replace.
                packetExtension = new MessageElementFactory.RetractMessage(reqId);
                break;
            }
            default:
                // Types with no branch are logged with their name and namespace, and
                // packetExtension stays null.
                Log.error("Serious Error! Cannot parse this tag:" + type.getName() + " namespace:" + type.getNamespace());
                break;
        }
        // May be null, as the branches above show.
        return packetExtension;
    }
}

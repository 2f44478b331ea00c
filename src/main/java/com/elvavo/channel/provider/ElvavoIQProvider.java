/*
 * Parses the IQ child elements of the group, file sharing, search, disco, pubsub, last-activity,
 * RPC and blocking protocols into typed response packets. registerAll registers one shared
 * instance for every ElvavoIQProviderSupported pair, and parseIQ maps the current element back to
 * that enum to pick a branch. Most branches build their response and then step the parser with
 * next() until the element's closing tag or the document end, leaving the parser on that end
 * event; the others hand the parser to the response class's own parse method. RPC answers carry
 * JSON whose "@type" field picks the class it is read into, through the shared responseClasses
 * cache.
 */
package com.elvavo.channel.provider;

import android.text.TextUtils;

import com.elvavo.Log;
import com.elvavo.channel.packet.ElvavoBlockIQ;
import com.elvavo.channel.packet.ElvavoChannelSearchResponse;
import com.elvavo.channel.packet.ElvavoIQ;
import com.elvavo.channel.packet.ElvavoJsonResponseIQ;
import com.elvavo.channel.packet.ElvavoPubSubResponse;
import com.elvavo.channel.packet.channelchat.ChannelUnreadCountResponse;
import com.elvavo.channel.packet.channelchat.DiscoInfoResponse;
import com.elvavo.channel.packet.filetransfer.FileSharingResponse;
import com.elvavo.channel.packet.groupchat.GroupInfoResponse;
import com.elvavo.channel.packet.groupchat.GroupVersionResponse;
import com.elvavo.channel.packet.groupchat.MembershipResponse;
import com.elvavo.chat.ElvavoChatGroup;
import com.elvavo.lastactivity.LastActivityResponse;
import com.elvavo.json.ElvavoJson;
import com.elvavo.management.messages.MCESEarnCreditResponse;
import com.elvavo.management.messages.MCESInviteMappingResponse;
import com.elvavo.management.messages.MUSSFindSingleUserResponse;
import com.elvavo.management.messages.MUSSFindUsersByLocationResponse;
import com.elvavo.management.messages.MUSSGetRecommendationsResponse;
import com.elvavo.management.messages.MUSSRemoveRecommendationResponse;
import com.elvavo.management.messages.MUSSReportUserResponse;
import com.elvavo.management.messages.rate.MUMSGetRatesResponse;
import com.elvavo.type.ElvavoError;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.ResultSetPacket;
import org.jivesoftware.smack.packet.XMPPError;
import org.jivesoftware.smack.provider.IQProvider;
import org.jivesoftware.smack.provider.ProviderManager;
import org.xmlpull.v1.XmlPullParser;

/**
 * Parses every element listed in ElvavoIQProviderSupported. The branch is chosen by the name and
 * namespace of the parser's current start tag.
 */
public class ElvavoIQProvider implements IQProvider {

    private static ElvavoIQProvider instance = null;
    private static final HashMap<String, Class<? extends Serializable>> responseClasses = new HashMap<>();
    private static final String[] packagePrefixes = new String[] {
            "com.elvavo.channel.packet.store.",
            "com.elvavo.channel.packet.store.dto."
    };

    static {
        // Keys are the "@type" strings, which differ from the class names, e.g.
        // FindSingleUserResponse maps to MUSSFindSingleUserResponse.
        responseClasses.put("EarnCreditResponse", MCESEarnCreditResponse.class);
        responseClasses.put("MCESInviteMappingResponse", MCESInviteMappingResponse.class);
        responseClasses.put("FindSingleUserResponse", MUSSFindSingleUserResponse.class);
        responseClasses.put("FindUsersByLocationResponse", MUSSFindUsersByLocationResponse.class);
        responseClasses.put("GetRecommendationsResponse", MUSSGetRecommendationsResponse.class);
        responseClasses.put("RemoveRecommendationResponse", MUSSRemoveRecommendationResponse.class);
        responseClasses.put("ReportUserResponse", MUSSReportUserResponse.class);
        responseClasses.put("GetRatesResponse", MUMSGetRatesResponse.class);
    }

    public ElvavoIQProvider() {
        super();
    }

    /**
     * Hands the same shared instance to ProviderManager.addIQProvider for each supported name and namespace
     * pair, NONE included.
     */
    public static void registerAll() {
        for (ElvavoIQProviderSupported elementName : ElvavoIQProviderSupported.values()) {
            ProviderManager.addIQProvider(elementName.getName(), elementName.getNamespace(), ElvavoIQProvider.getInstance());
        }
    }

    /**
     * Built lazily on the first call; registerAll and any direct caller get the same object.
     */
    public static ElvavoIQProvider getInstance() {
        if (instance == null) {
            instance = new ElvavoIQProvider();
        }
        return instance;
    }

    @Override
    public IQ parseIQ(XmlPullParser parser) throws Exception {
        // Never null: an unknown pair comes back as NONE, so the switch below always has a value.
        ElvavoIQProviderSupported providerSupported = ElvavoIQProviderSupported.findByNameAndNamespace(parser.getName(), parser.getNamespace());
        switch (providerSupported) {
            // NONE is also registered by registerAll, so a "none" element in urn:elvavo:nothing
            // lands here and yields no packet.
            case NONE:
                return null;

            // Reads the storage endpoint: the type attribute of allocate plus the text of url,
            // token and the three aws-* children.
            case FILETRANSFER_ALLOCATE: {
                FileSharingResponse response = new FileSharingResponse();
                boolean done = false;
                while (!done) {
                    switch (parser.getEventType()) {
                        case XmlPullParser.START_TAG: {
                            // Children with other names are skipped without reading their text;
                            // the loop then steps through them event by event.
                            switch (parser.getName()) {
                                case "allocate":
                                    response.setServerTypeByName(parser.getAttributeValue("", "type"));
                                    break;
                                case "url":
                                    // nextText leaves the parser on the child's end tag, which the
                                    // END_TAG case below passes over because its name is not
                                    // allocate.
                                    response.setUrl(parser.nextText());
                                    break;
                                case "token":
                                    response.setToken(parser.nextText());
                                    break;
                                case "aws-access-key-id":
                                    response.setAwsAccessKeyId(parser.nextText());
                                    break;
                                case "aws-secret-access-key":
                                    response.setAwsSecretAccessKey(parser.nextText());
                                    break;
                                case "aws-bucket-name":
                                    response.setAwsBucketName(parser.nextText());
                                    break;
                            }
                            break;
                        }
                        case XmlPullParser.END_TAG:
                            if (!ElvavoIQProviderSupported.FILETRANSFER_ALLOCATE.getName().equalsIgnoreCase(parser.getName())) {
                                // Not expected end tag. Continue parsing.
                                break;
                            }
                        // A closing allocate tag falls through from END_TAG to here, so both cases
                        // end the loop.
                        case XmlPullParser.END_DOCUMENT:
                            done = true;
                            break;
                    }
                    // Advancing only while not done leaves the parser on the closing allocate tag
                    // for the caller.
                    if (!done) parser.next();
                }
                return response;
            }

            case MEMBERSHIP: {
                MembershipResponse response = new MembershipResponse();
                boolean done = false;
                while (!done) {
                    switch (parser.getEventType()) {
                        case XmlPullParser.START_TAG:

                            // Each group element can add one entry, a set element gives the page's
                            // result set. The loop stops at the closing membership tag or at the
                            // end of the document.
                            if ("group".equals(parser.getName())) {
                                ElvavoChatGroup group = ElvavoChatGroup.parse(parser);
                                if (group != null) {
                                    response.addGroup(group);
                                }
                            } else if (ResultSetPacket.ELEMENT.equals(parser.getName())
                                    && ResultSetPacket.NAMESPACE.equals(parser.getNamespace())) {
                                // A paged answer says where the next page starts.
                                response.setResultSet(ResultSetPacket.parse(parser));
                            }

                            break;

                        case XmlPullParser.END_TAG:

                            // The match is case-insensitive, so </Membership> also ends the loop,
                            // while end tags of the nested group and set elements do not.
                            if ("membership".equalsIgnoreCase(parser.getName())) {
                                done = true;
                            }

                            break;

                        case XmlPullParser.END_DOCUMENT:

                            done = true;
                            break;
                    }

                    if (!done) parser.next();
                }

                return response;
            }

            case GROUP_QUERY: {
                GroupInfoResponse response = new GroupInfoResponse();
                // Holds the id attribute of the query element, which is used after the loop to
                // fill in a group id.
                String id = null;
                boolean done = false;
                while (!done) {
                    switch (parser.getEventType()) {
                        case XmlPullParser.START_TAG:

                            String tag = parser.getName();

                            if ("query".equals(tag)) {
                                // getAttributeValue with a null namespace matches the id attribute
                                // whatever its namespace.
                                id = parser.getAttributeValue(null, "id");
                            } else if ("group".equals(tag)) {
                                ElvavoChatGroup group = ElvavoChatGroup.parse(parser);
                                if (group != null) {
                                    // Only the last group element that parses to non-null is kept,
                                    // since each one replaces the previous.
                                    response.setGroup(group);
                                }
                            }

                            break;

                        case XmlPullParser.END_TAG:

                            if ("query".equalsIgnoreCase(parser.getName())) {
                                done = true;
                            }

                            break;

                        case XmlPullParser.END_DOCUMENT:

                            done = true;
                            break;
                    }

                    if (!done) parser.next();
                }

                // The query id is copied into the group only if the group has none of its own;
                // e.g. query id="g1" with a group lacking an id yields group id g1, while a group
                // carrying id "g2" keeps g2.
                if (!TextUtils.isEmpty(id)) {
                    ElvavoChatGroup group = response.getGroup();
                    if (group != null && TextUtils.isEmpty(group.getId())) {
                        group.setId(id);
                    }
                }

                return response;
            }

            // The search, disco info, pubsub and unread-count branches hand all parser movement to
            // the response's own parse method.
            case JABBER_SEARCH_QUERY: {
                ElvavoChannelSearchResponse response = new ElvavoChannelSearchResponse();
                response.parse(parser);

                return response;
            }

            // Reads the version and id attributes from the group element itself before the parser
            // is moved at all.
            case GROUP_VERSION: {
                GroupVersionResponse response = new GroupVersionResponse();

                try {
                    // A missing or non-numeric version attribute makes parseLong throw
                    // NumberFormatException, which is printed and leaves setVersion uncalled.
                    String queryVersion = parser.getAttributeValue(null, "version");
                    long queryVersionInLong = Long.parseLong(queryVersion);
                    response.setVersion(queryVersionInLong);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
                try {
                    // The group id is stored even when the version could not be read.
                    String groupId = parser.getAttributeValue(null, "id");
                    response.setGroupId(groupId);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Members are read only when the version read is 0, for example version="0";
                // otherwise the response carries only version and group id and the parser stays
                // where it was.
                if (response.getVersion() == 0) {
                    boolean done = false;
                    while (!done) {
                        switch (parser.getEventType()) {
                            case XmlPullParser.START_TAG:

                                if ("group".equals(parser.getName())) {
                                    // The parser arrives on the group start tag, so the first pass
                                    // lands here and returns right after parseMembers; the end-tag
                                    // checks below matter only if no group start tag is met.
                                    response.parseMembers(parser);
                                    return response;
                                }

                                break;

                            case XmlPullParser.END_TAG:

                                if ("group".equalsIgnoreCase(parser.getName()))
                                    done = true;
                                break;

                            case XmlPullParser.END_DOCUMENT:

                                done = true;
                                break;
                        }

                        if (!done) parser.next();
                    }
                }

                return response;
            }

            case QUERY_DISCO_INFO: {
                DiscoInfoResponse response = new DiscoInfoResponse();
                response.parseXml(parser);

                return response;
            }

            case PUBSUB: {
                ElvavoPubSubResponse packet = new ElvavoPubSubResponse();
                packet.parseXML(parser);
                return packet;
            }

            case ELVAVO_SEARCH_QUERY: {
                ChannelUnreadCountResponse packet = new ChannelUnreadCountResponse();
                packet.parseXml(parser);
                return packet;
            }

            case XMPP_LAST: {
                LastActivityResponse packet = new LastActivityResponse();

                boolean done = false;
                while (!done) {
                    switch (parser.getEventType()) {
                        case XmlPullParser.START_TAG: {
                            // The query element is the only start tag read; any children are
                            // passed over.
                            String tag = parser.getName();

                            if ("query".equals(tag)) {
                                // A missing seconds attribute leaves the packet's default; a
                                // non-numeric one throws NumberFormatException out of parseIQ.
                                String attributeVal = parser.getAttributeValue("", "seconds");
                                if (attributeVal != null) {
                                    packet.setSeconds(Long.parseLong(attributeVal));
                                }
                            }

                            break;
                        }
                        case XmlPullParser.END_TAG:

                            // Ends at the first closing tag named query, ignoring case and
                            // namespace.
                            if (ElvavoIQProviderSupported.XMPP_LAST.getName().equalsIgnoreCase(parser.getName())) {
                                done = true;
                            }

                            break;

                        case XmlPullParser.END_DOCUMENT:

                            done = true;
                            break;
                    }

                    if (!done) parser.next();
                }

                return packet;
            }
            case RPC_QUERY: {
                // Set from the JSON payload, or to an INVALID_PACKET error IQ when no class fits
                // the type or the payload does not read into it.
                IQ response = null;
                boolean done = false;
                while (!done) {
                    switch (parser.getEventType()) {
                        case XmlPullParser.START_TAG: {
                            String tag = parser.getName();

                            if ("query".equals(tag)) {
                                // nextText returns the query's text content and moves the parser
                                // onto the query's end tag; it throws if the query holds a child
                                // element instead of plain text.
                                String jsonStr = parser.nextText();
                                if (jsonStr != null) {
                                    // The JSON is read twice: first as a plain Map only to get
                                    // "@type", then below into the class that type names.
                                    Map<?, ?> rawResponse =
                                            ElvavoJson.objectMapperWithNonNull().readValue(jsonStr, Map.class);
                                    String type = (String) rawResponse.get("@type");
                                    // For example "@type": "GetRatesResponse" resolves to
                                    // MUMSGetRatesResponse from the static table without any class
                                    // loading.
                                    Class<? extends Serializable> payloadClass = responseClasses.get(type);
                                    // Unknown types are tried under each package prefix in turn,
                                    // e.g. FooResponse is tried first as
                                    // com.elvavo.channel.packet.store.FooResponse. The class found
                                    // is cached in responseClasses.
                                    if (payloadClass == null) {
                                        // find it by package name
                                        for (String packagePrefix : packagePrefixes) {
                                            try {
                                                // Class.forName throws for an unknown name, so a
                                                // failure just moves on to the next prefix; if both
                                                // prefixes fail, payloadClass stays null.
                                                payloadClass = (Class) Class.forName(packagePrefix + type);
                                                // Each resolved type name pays the class lookup
                                                // once, since the map is static; failed lookups are
                                                // not stored and are tried again on every answer.
                                                responseClasses.put(type, payloadClass);
                                                break;
                                            } catch (Exception e) {
                                                // ignore
                                            }
                                        }
                                    }
                                    if (payloadClass != null) {
                                        try {
                                            // A failure to read the payload into the class is
                                            // logged and leaves response null, so the error packet
                                            // below is built.
                                            response = new ElvavoJsonResponseIQ<Serializable>(
                                                    ElvavoJson.objectMapperWithNonNull().readValue(jsonStr, payloadClass));
                                        } catch (Exception e) {
                                            Log.error("Invalid package!", e);
                                        }
                                    }
                                    if (response == null) {
                                        // Covers both an unknown type and a failed read, so the
                                        // caller gets an error IQ rather than null.
                                        IQ errorResponse = ElvavoIQ.newIQError(ElvavoError.INVALID_PACKET);
                                        errorResponse.setError(new XMPPError(XMPPError.Condition.bad_request, "Invalid package!"));
                                        response = errorResponse;
                                    }
                                }
                            }

                            // nextText leaves the parser on the closing tag of the query
                            if (parser.getEventType() == XmlPullParser.END_TAG
                                    && ElvavoIQProviderSupported.XMPP_LAST.getName().equalsIgnoreCase(parser.getName())) {
                                done = true;
                            }
                            break;
                        }
                        case XmlPullParser.END_TAG:

                            // XMPP_LAST's name is "query", the same element name RPC_QUERY uses,
                            // so this ends at the closing query tag.
                            if (ElvavoIQProviderSupported.XMPP_LAST.getName().equalsIgnoreCase(parser.getName())) {
                                done = true;
                            }

                            break;

                        case XmlPullParser.END_DOCUMENT:

                            done = true;
                            break;
                    }

                    if (!done) parser.next();
                }

                return response;
            }
            case BLOCKLIST:
            case BLOCK_USER:
            case UNBLOCK_USER: {
                // Each of the three elements gets its own packet: blocklist becomes a RESULT,
                // while block and unblock become SET requests.
                ElvavoBlockIQ response = null;

                if (providerSupported == ElvavoIQProviderSupported.BLOCKLIST) {
                    response = ElvavoBlockIQ.createBlockList();
                    response.setType(IQ.Type.RESULT);
                }

                if (response == null && providerSupported == ElvavoIQProviderSupported.BLOCK_USER) {
                    response = ElvavoBlockIQ.createBlock();
                    response.setType(IQ.Type.SET);
                }

                // By this point only UNBLOCK_USER is still without a packet.
                if (response == null) {
                    response = ElvavoBlockIQ.createUnblock();
                    response.setType(IQ.Type.SET);
                }

                boolean done = false;
                while (!done) {
                    switch (parser.getEventType()) {
                        case XmlPullParser.START_TAG: {
                            String tag = parser.getName();
                            // Each item adds its jid attribute in document order; for an item
                            // without jid, getAttributeValue returns null under the XmlPullParser
                            // contract, and that null is what gets added.
                            if ("item".equals(tag)) {
                                response.addJid(parser.getAttributeValue("", "jid"));
                            }
                            break;
                        }
                        case XmlPullParser.END_TAG:

                            // Ends at the closing tag named after the packet's BlockType, the same
                            // names ElvavoIQProviderSupported uses for these elements.
                            if (response.getBlockType().name().equalsIgnoreCase(parser.getName())) {
                                done = true;
                            }

                            break;

                        case XmlPullParser.END_DOCUMENT:

                            done = true;
                            break;
                    }

                    if (!done) parser.next();
                }

                return response;
            }
        }

        // Reached by GROUP_CREATE, PUBSUB_OWNER, QUERY_DISCO_ITEMS and POST_METADATA, which are
        // registered but have no branch, so they also yield no packet.
        return null;
    }
}

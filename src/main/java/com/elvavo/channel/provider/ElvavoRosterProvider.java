/*
 * Turns a received roster IQ into an ElvavoRosterPacket. parseIQ reads the ver and source
 * attributes of the query element, then walks its children and hands each item element to
 * parseItem, which reads the item's attributes and then its child elements. Both loops stop at the
 * end tag at the depth where they began, or at the end of the document.
 */
package com.elvavo.channel.provider;

import com.elvavo.Log;
import com.elvavo.channel.packet.extension.UserProfileExtension;
import com.elvavo.management.messages.enums.SocialUserType;
import com.elvavo.roster.ElvavoRosterItem;
import com.elvavo.roster.ElvavoRosterPacket;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.jivesoftware.smack.provider.ProviderManager;
import org.jivesoftware.smack.tcp.ElvavoXMPPTCPConnection;
import org.xmlpull.v1.XmlPullParser;

/**
 * Parses the roster (&lt;query xmlns="jabber:iq:roster" ver=".." source=".."&gt;) into an
 * ElvavoRosterPacket: each &lt;item jid=".." subscription=".." verified=".." type=".." name=".."&gt; with
 * its isAdditional flag, contacts (nativeContact, socialContact, elvavoContact), profile and
 * groups.
 */
public class ElvavoRosterProvider implements IQProvider {

    public static final String ELEMENT = "query";
    public static final String NAMESPACE = "jabber:iq:roster";

    /**
     * Registered under the namespace the connection gives received roster queries
     * (ElvavoXMPPTCPConnection.ROSTER_NAMESPACE_ALIAS), since Smack parses jabber:iq:roster itself.
     */
    public static void register() {
        ElvavoRosterProvider provider = new ElvavoRosterProvider();
        // One instance serves both the standard namespace and the alias; the provider has no
        // fields, so nothing carries over between parses.
        ProviderManager.addIQProvider(ELEMENT, NAMESPACE, provider);
        ProviderManager.addIQProvider(ELEMENT, ElvavoXMPPTCPConnection.ROSTER_NAMESPACE_ALIAS, provider);
    }

    @Override
    public IQ parseIQ(XmlPullParser parser) throws Exception {
        ElvavoRosterPacket packet = new ElvavoRosterPacket();
        // A missing ver sets the version to null, while source is set only when present and
        // otherwise leaves the packet's default.
        packet.setVersion(parser.getAttributeValue("", "ver"));
        String source = parser.getAttributeValue("", "source");
        if (source != null) {
            packet.setSource(source);
        }
        int depth = parser.getDepth();
        // depth is the query element's own depth, so end tags of nested elements do not end the
        // loop; only the query's closing tag does.
        while (!(parser.next() == XmlPullParser.END_TAG && parser.getDepth() == depth)) {
            if (parser.getEventType() == XmlPullParser.END_DOCUMENT) {
                break;
            }
            if (parser.getEventType() == XmlPullParser.START_TAG && "item".equals(parser.getName())) {
                packet.addItem(parseItem(parser));
            }
        }
        return packet;
    }

    /** Reads the item element the parser is on, up to its end tag. */
    static ElvavoRosterItem parseItem(XmlPullParser parser) throws Exception {
        ElvavoRosterItem item = new ElvavoRosterItem();
        item.jid = parser.getAttributeValue("", "jid");
        item.name = parser.getAttributeValue("", "name");
        // parseBoolean gives false for a missing or unrecognised value, so only a verified value
        // of true, in any case, marks the item verified.
        item.verified = Boolean.parseBoolean(parser.getAttributeValue("", "verified"));
        String subscription = parser.getAttributeValue("", "subscription");
        if (subscription != null) {
            try {
                // An unknown subscription or type is logged and left unset rather than failing the
                // whole roster.
                item.subscription = ElvavoRosterItem.Subscription.valueOf(subscription);
            } catch (IllegalArgumentException e) {
                Log.error("Unknown roster subscription: " + subscription);
            }
        }
        String type = parser.getAttributeValue("", "type");
        if (type != null) {
            try {
                item.socialUserType = SocialUserType.valueOf(type);
            } catch (IllegalArgumentException e) {
                Log.error("Unknown roster item type: " + type);
            }
        }
        int depth = parser.getDepth();
        while (!(parser.next() == XmlPullParser.END_TAG && parser.getDepth() == depth)) {
            if (parser.getEventType() == XmlPullParser.END_DOCUMENT) {
                break;
            }
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            String name = parser.getName();
            if ("isAdditional".equals(name)) {
                // nextText leaves the parser on the element's end tag, so the loop moves on to the
                // next sibling. For example, an isAdditional text of " true " becomes true after
                // trimming.
                item.setAdditional(Boolean.parseBoolean(parser.nextText().trim()));
            } else if ("group".equals(name)) {
                item.addGroup(parser.nextText());
            } else if ("profile".equals(name)) {
                item.userProfile = UserProfileExtension.parseProfile(parser);
            } else if (ElvavoRosterItem.RosterContact.ContactType.fromXmlElementName(name) != null) {
                ElvavoRosterItem.RosterContact contact = ElvavoRosterItem.RosterContact.parseContact(parser);
                if (contact != null) {
                    item.contacts.add(contact);
                }
            }
        }
        return item;
    }
}

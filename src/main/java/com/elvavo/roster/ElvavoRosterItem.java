/*
 * Models one roster entry exchanged with the server, along with the contact elements nested inside
 * it, and converts both to and from XML text. An entry is written as an <item> element carrying
 * its jid, social type, verified flag and subscription, followed by an isAdditional child, one
 * element per contact and an optional profile. Contacts keep their children in the name/value map
 * inherited from Smack's DefaultPacketExtension. parseContact picks the matching subclass from the
 * element name and fills that map, and toContactXml writes it back out. ElvavoRosterItem reports a
 * null element name and namespace, so only its toXML text carries its content.
 */
package com.elvavo.roster;

import com.elvavo.Log;
import com.elvavo.channel.packet.extension.UserProfileExtension;
import com.elvavo.management.messages.enums.SocialNetworkType;
import com.elvavo.management.messages.enums.SocialUserType;

import java.io.IOException;
import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

import org.jivesoftware.smack.packet.DefaultPacketExtension;
import org.jivesoftware.smack.packet.PacketExtension;
import org.jivesoftware.smack.util.StringUtils;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class ElvavoRosterItem implements PacketExtension {
	
    /**
     * Base class for the three contact kinds. The element name comes from ContactType, and child
     * values live in the inherited name/value map that both parseContact and toContactXml use.
     */
    public static abstract class RosterContact extends DefaultPacketExtension {
        /**
         * Stays "-1" until parseContact overwrites it. That sets null for elvavoContact, and null
         * for the other kinds when the uid or socialId attribute is absent.
         */
        public String contactId = "-1";
        private final ContactType contactType;
        
        /**
         * Each constant carries the XML element name used to write a contact and, through
         * fromXmlElementName, to choose the subclass while parsing.
         */
        public enum ContactType {
        	NativeContactType ("nativeContact"),
        	SocialContactType ("socialContact"),
        	ElvavoContactType ("elvavoContact")
        	;
        	
        	private final String xmlElementName;
        	ContactType(String xmlElement) {
        		this.xmlElementName = xmlElement;
        	}
        	public String getXmlElementName() {
        		return xmlElementName;
        	}
        	
        	/**
        	 * Matching is exact and case-sensitive, so "NativeContact" returns null. Null input
        	 * and unknown names also return null, which parseContact treats as an unparseable tag.
        	 */
        	public static ContactType fromXmlElementName(String xmlElementName) {
        		if (xmlElementName == null) {
        			return null;
        		}
        		if (xmlElementName.equals(ContactType.NativeContactType.getXmlElementName())) {
        			return ContactType.NativeContactType;
        		}
        		if (xmlElementName.equals(ContactType.SocialContactType.getXmlElementName())) {
        			return ContactType.SocialContactType;
        		}
        		if (xmlElementName.equals(ContactType.ElvavoContactType.getXmlElementName())) {
        			return ContactType.ElvavoContactType;
        		}
        		return null;
        	}
        }
        
        public RosterContact(ContactType contactType) {
			// No namespace is passed, and toContactXml never writes one.
			super(contactType.getXmlElementName(), null);
			this.contactType = contactType;
		}
        
        public ContactType getContactType() {
			return contactType;
		}

        public String toContactXml() {
            StringBuilder builder = new StringBuilder();
            builder.append("<").append(this.getElementName());
            // The id attribute is uid for native contacts and socialId for social contacts, for
            // example <nativeContact uid="42">. Child values are escaped for XML, and a null
            // contactId becomes "null".
            String idAttribute = getContactType() == ContactType.NativeContactType ? "uid"
                    : getContactType() == ContactType.SocialContactType ? "socialId" : getContactType().toString();
            // For Elvavo contacts the fallback is the enum constant name, so a parsed one is
            // written as <elvavoContact ElvavoContactType="null">.
            builder.append(String.format(" %s=\"", idAttribute));
            builder.append(contactId);
            builder.append("\">");
            
            // Writes one child element per stored name, in the order getNames returns them, each
            // wrapping its escaped value.
            for (String elementName : getNames()) {
				String elementValue = getValue(elementName);
				builder.append("<").append(elementName).append(">").append(StringUtils.escapeForXML(elementValue)).append("</").append(elementName).append(">");
			}
            
            return builder.append("</").append(this.getElementName()).append(">").toString();
        }

        @Override
        public CharSequence toXML() {
            return toContactXml();
        }
        
        /**
         * Precondition: the parser sits on the contact's start tag. On return the parser is on
         * that element's end tag, or at end of document, so a caller can go on reading siblings.
         * An unknown tag name is logged and yields null without advancing the parser.
         */
        public static RosterContact parseContact(XmlPullParser parser) throws XmlPullParserException, IOException {
            // <nativeContact uid=\"" + contactId + "\">
            // <socialContact socialId=\"" + contactId + "\">
            // <elvavoContact>

        	String rootTagName = parser.getName();
        	ContactType contactType = ContactType.fromXmlElementName(rootTagName);
        	RosterContact rosterContact = null;
        	if (contactType == null) {
        		Log.error("Cannot parse xml tag:" + rootTagName);
        		return null;
        	}
        	
        	switch (contactType) {
        	case NativeContactType:
        		rosterContact = new RosterNativeContact();
        		rosterContact.contactId = parser.getAttributeValue("", "uid");
        		break;
        		
        	case SocialContactType:
        		rosterContact = new RosterSocialContact();
        		rosterContact.contactId = parser.getAttributeValue("", "socialId");
        		break;
        		
        	case ElvavoContactType:
        		rosterContact = new RosterElvavoContact();
        		rosterContact.contactId = null;
        		break;
        	default:
        		return null;
        	}
        	
        	// Each pass advances one event. On a child start tag, nextText reads the text and
        	// leaves the parser on the child's end tag, which the check below then sees. A child
        	// containing nested elements makes nextText throw. A child whose name equals the root
        	// name ignoring case ends the loop early.
        	int eventType = 0;
        	while (true) {
        		parser.next();
        		if (parser.getEventType() == XmlPullParser.START_TAG) {
        			String eleName = parser.getName();
        			String eleValue = parser.nextText();
        			// An empty child such as <phoneNumber/> yields "" and is still stored. A
        			// repeated child name overwrites the earlier value.
        			if (eleName != null && eleValue != null) {
        				rosterContact.setValue(eleName, eleValue);
        			}
        		}
        		eventType = parser.getEventType();
        		if (eventType == XmlPullParser.END_TAG) {
        			if (rootTagName.equalsIgnoreCase(parser.getName())) {
        				break;
        			}
        		} else if (eventType == XmlPullParser.END_DOCUMENT) {
        			break;
        		}
        	}
        	
			return rosterContact;
        }
    }
    
    /**
     * The uid attribute is kept as contactId. The phone getters read the stored children and
     * return null when a child was absent.
     */
    public static class RosterNativeContact extends RosterContact {

		public RosterNativeContact() {
			super(ContactType.NativeContactType);
		}
		
		public String getContactId() {
			return contactId;
		}
		
		public String getPhoneNumber() {
			return getValue("phoneNumber");
		}
		
		public String getNormalizedPhoneNumber() {
			return getValue("normalizedPhoneNumber");
		}
    }
    
    /**
     * Exposes only the socialId held in contactId; any other children stay in the value map.
     */
    public static class RosterSocialContact extends RosterContact {

		public RosterSocialContact() {
			super(ContactType.SocialContactType);
		}
		
		public String getContactId() {
			return contactId;
		}
    }
    
    /**
     * parseContact sets contactId to null for this kind; only the phone children have getters.
     */
    public static class RosterElvavoContact extends RosterContact {

		public RosterElvavoContact() {
			super(ContactType.ElvavoContactType);
		}
		
		public String getPhoneNumber() {
			return getValue("phoneNumber");
		}
		
		public String getNormalizedPhoneNumber() {
			return getValue("normalizedPhoneNumber");
		}
    }
    
    /**
     * Result-set element in the RSM namespace. setCount stores the number as a count child, so
     * setCount(20) writes <count>20</count>.
     */
    public static class RosterSet extends DefaultPacketExtension {
    	
		public RosterSet() {
			super("set", "http://jabber.org/protocol/rsm");
		}
    	
    	public void setCount(int count) {
    		setValue("count", String.valueOf(count));
    	}
    }

	public String alias;
    public String nickname;
    public String jid;
    public Subscription subscription;
    /**
     * Read only by toItemXml, which writes it as the isAdditional child; it is set through
     * setAdditional.
     */
    private boolean additional;
	public String name;
	public String photoUrl;
	/**
	 * toItemXml writes these in the set's iteration order. Both it and the storage code accept a
	 * null collection.
	 */
	public Collection<RosterContact> contacts = new HashSet<RosterContact>();
	public Set<String> groups = new HashSet<String>();
	public ElvavoRosterSource source;
	public SocialNetworkType socialNetworkType;
	public SocialUserType socialUserType;
	public String profileId = null;
	public UserProfileExtension userProfile;
	public boolean verified = false;
	
    public ElvavoRosterItem() {

    }

    /**
     * The constant name is written verbatim as the subscription attribute, e.g.
     * subscription="both".
     */
    public enum Subscription {
        none,
        to,
        from,
        both,
        remove
    }

    /**
     * jid is escaped; type appears only when socialUserType is set, and a null subscription is
     * written as "null". alias, nickname, name, photoUrl, groups, source, socialNetworkType and
     * profileId are not written. Example: <item jid="a@b" verified="false"
     * subscription="to"><isAdditional>false</isAdditional></item>.
     */
    public String toItemXml() {
        StringBuilder builder = new StringBuilder();
        builder.append("<item ");

        builder.append("jid=\"");
        builder.append(StringUtils.escapeForXML(jid));
        builder.append("\"");
        if (socialUserType != null) {
        	builder.append(" type=\"" + socialUserType.name() + "\"");
        }
        
        builder.append(" verified=\"" + verified + "\"");
        
        builder.append(" subscription=\"");
        builder.append(subscription);
        builder.append("\"");

        builder.append(">");
        
        builder.append("<isAdditional>");
        builder.append(String.valueOf(additional));
        builder.append("</isAdditional>");
        
        if (contacts != null) {
            for (RosterContact contact : contacts) {
            	builder.append(contact.toContactXml());
            }
        }
        
        if (userProfile != null) {
        	builder.append(userProfile.buildXml());
        }

        return builder.append("</item>").toString();
    }

    @Override
    public String getElementName() {
        return null;
    }

    @Override
    public String getNamespace() {
        return null;
    }

    @Override
    public CharSequence toXML() {
        return toItemXml();
    }

    public void setAdditional(boolean additional) {
        this.additional = additional;
    }
    
    /**
     * Adding the same group twice keeps one entry, since groups is a set.
     */
    public void addGroup(String group) {
    	this.groups.add(group);
    }
}

/*
 * Builds a roster IQ, GET by default, whose child is a jabber:iq:roster query carrying filter
 * attributes and any items added with addItem. getChildElementXML delegates to toQueryXml, which
 * writes each item through ElvavoRosterItem.toItemXml.
 */
package com.elvavo.roster;

import com.elvavo.channel.packet.ElvavoIQ;
import com.elvavo.connect.object.IElvavoPacket;
import com.elvavo.management.messages.enums.SocialNetworkType;

import java.util.Collection;
import java.util.HashSet;

import org.jivesoftware.smack.packet.IQ.Type;

public class ElvavoRosterPacket extends ElvavoIQ implements IElvavoPacket {

    public Collection<ElvavoRosterItem> items = new HashSet<ElvavoRosterItem>();
    public String version;
    public String source = "native";
    public SocialNetworkType socialNetworkType;
	public String socialId;
	public boolean extendedDetails = true;
	public int startIndex = 0;
	public int maxCount = 0;
	public int totalCount = 0;
	
    /**
     * version starts as "" rather than null, so a fresh packet writes ver="". Set it to null to
     * leave the attribute out.
     */
    public ElvavoRosterPacket() {
        setType(Type.GET);
        setVersion("");
    }
    
    public void setExtendedDetails(boolean extendedDetails) {
		this.extendedDetails = extendedDetails;
	}
    
	public String getSource() {
		return source;
	}
    
	public void setSource(String source) {
		this.source = source;
	}

    @Override
    public CharSequence getChildElementXML() {
        return toQueryXml();
    }

    /**
     * Attributes are appended with trailing spaces. With the defaults the opening tag reads <query
     * xmlns="jabber:iq:roster"  ver="" source="native" extendedDetails="true" >. startIndex,
     * maxCount and totalCount are not written here.
     */
    public String toQueryXml() {
        StringBuilder builder = new StringBuilder();
        builder.append("<query xmlns=\"jabber:iq:roster\" ");

        if (getVersion() != null) {
            builder.append(" ver=\"");
            builder.append(getVersion());
            builder.append("\" ");
        }
        
        if (source != null) {
        	builder.append("source=\"");
        	builder.append(source);
        	builder.append("\" ");
        }
        
        builder.append("extendedDetails=\"");
        builder.append(String.valueOf(extendedDetails));
        builder.append("\" ");
        
        if (socialNetworkType != null) {
        	builder.append("socialType=\"");
        	builder.append(socialNetworkType.name());
        	builder.append("\" ");
        }
        
        if (socialId != null) {
        	builder.append("socialId=\"");
        	builder.append(socialId);
        	builder.append("\" ");
        }

        builder.append(">");
        if (getItems() != null) {
        	// The loop holds the collection's monitor, so writers that lock the same collection
        	// cannot change it mid-iteration.
        	synchronized (getItems()) {
        		for (ElvavoRosterItem item : getItems()) {
                    builder.append(item.toItemXml());
                }
			}
        }
        return builder.append("</query>").toString();
    }

    /**
     * @return the version
     */
    public String getVersion() {
        return version;
    }

    /**
     * @param version the version to set
     */
    public void setVersion(String version) {
        this.version = version;
    }
    
    public Collection<ElvavoRosterItem> getItems() {
		return items;
	}
    
    public void addItem(ElvavoRosterItem item) {
    	items.add(item);
    }
}

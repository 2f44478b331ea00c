/*
 * Packet extension that carries allocation data as a JSON string inside an allocations element in
 * the jabber:iq:elvavo:management namespace. It both renders that XML and parses the JSON into
 * MUMSInstanceAllocation objects.
 */
package com.elvavo.channel.packet;

import com.elvavo.Log;
import com.elvavo.json.ElvavoJson;
import com.elvavo.management.messages.dto.MUMSApplicationProvisionalInformation;
import com.elvavo.management.messages.dto.MUMSInstanceAllocation;

import java.util.Collection;

import org.jivesoftware.smack.packet.PacketExtension;

public class ElvavoAllocateResourcesExtension implements PacketExtension {

	private String json;
	
	@Override
	public String getElementName() {
		return "allocations";
	}

	@Override
	public String getNamespace() {
		return "jabber:iq:elvavo:management";
	}

	@Override
	public CharSequence toXML() {
		return buildXml();
	}
	
	public void setJson(String json) {
		this.json = json;
	}
	
	/**
	 * Returns null both when no JSON was set and when parsing fails, with the failure logged as a
	 * warning, so a null result does not tell the two apart. Otherwise it returns the allocations
	 * of the parsed MUMSApplicationProvisionalInformation.
	 */
	public Collection<MUMSInstanceAllocation> parseAllocations() {
		if (json == null) {
			return null;
		}
		
		try {
			MUMSApplicationProvisionalInformation info = ElvavoJson.objectMapperWithNonNull().readValue(json, MUMSApplicationProvisionalInformation.class);
			return info.getAllocations();
		} catch (Exception e) {
			Log.warn("ElvavoConnect", e.getMessage(), e);
			return null;
		}
	}
	
	/**
	 * The JSON is written raw as the element text. With no JSON the element self-closes:
	 * <allocations xmlns="jabber:iq:elvavo:management" />.
	 */
	public String buildXml() {
		StringBuilder sb = new StringBuilder();
		
		sb.append("<allocations xmlns=\"jabber:iq:elvavo:management\"");
		if (json == null) {
			sb.append(" />");
		} else {			
			sb.append(">");
			sb.append(json);
			sb.append("</allocations>");
		}
		
		return sb.toString();
	}
}

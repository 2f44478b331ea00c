/*
 * A PacketExtension that holds a numeric code and an optional name and writes them as attributes
 * of an empty management-error element.
 */
package com.elvavo.channel.packet.extension;

import org.jivesoftware.smack.packet.PacketExtension;
import org.jivesoftware.smack.util.XmlStringBuilder;

/**
 * Error code of the management server carried inside an XMPP error:
 * &lt;management-error xmlns="jabber:iq:elvavo:management" code="..." name="..."/&gt;.
 */
public class ElvavoManagementError implements PacketExtension {

	public static final String ELEMENT = "management-error";
	public static final String NAMESPACE = "jabber:iq:elvavo:management";

	/**
	 * Stays 0 if never set and is written in every case.
	 */
	private int code;
	private String name;

	public int getCode() {
		return code;
	}

	public void setCode(int code) {
		this.code = code;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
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
		XmlStringBuilder xml = new XmlStringBuilder(this);
		// code is always written, while optAttribute leaves out name when it is null, giving for
		// example <management-error xmlns="jabber:iq:elvavo:management" code="7"/>.
		xml.attribute("code", String.valueOf(code));
		xml.optAttribute("name", name);
		xml.closeEmptyElement();
		return xml;
	}
}

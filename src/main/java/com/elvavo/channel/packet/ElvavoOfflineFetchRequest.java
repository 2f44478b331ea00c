package com.elvavo.channel.packet;

import com.elvavo.Log;

import org.jivesoftware.smack.packet.IQ;

public class ElvavoOfflineFetchRequest extends ElvavoIQ {

	@Override
	public CharSequence getChildElementXML() {
		return buildChildXml();
	}

	public ElvavoOfflineFetchRequest() {
		setType(IQ.Type.GET);
	}
	
	/**
	 * Builds the offline fetch element. It has no attributes or variable parts, so every call
	 * produces the same text.
	 */
	public String buildChildXml  () {
		StringBuilder sb = new StringBuilder();
		sb.append("<offline xmlns='").append("http://jabber.org/protocol/offline").append("'>");
		sb.append("<fetch/>");
		sb.append("</offline>");
		Log.debug("ElvavoOfflineFetchRequest", String.format("iq to send:%s", sb.toString()));
		return sb.toString();
	}
	
}

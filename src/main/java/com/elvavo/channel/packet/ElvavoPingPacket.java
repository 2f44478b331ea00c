package com.elvavo.channel.packet;

/**
 * XMPP ping (urn:xmpp:ping). ElvavoPingProvider turns each received ping into one of these; the
 * channel answers it with a new ElvavoPingPacket carrying the same id, which is the empty result
 * the ping asks for.
 */
public class ElvavoPingPacket extends ElvavoIQ {

	public ElvavoPingPacket() {
		super();
		setType(Type.RESULT);
	}

	@Override
	public CharSequence getChildElementXML() {
		return null;
	}
}

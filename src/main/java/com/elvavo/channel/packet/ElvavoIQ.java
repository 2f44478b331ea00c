package com.elvavo.channel.packet;

import com.elvavo.connect.object.IElvavoPacket;
import com.elvavo.type.ElvavoError;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.ResultSetPacket;
import org.jivesoftware.smack.packet.XMPPError;

/**
 * Elvavo custom implementation of IQ. Also work as a wrapper for original xmpp
 * IQ packet.
 * 
 */
@SuppressWarnings("unused")
public class ElvavoIQ extends IQ implements ElvavoPacket {
	/**
	 * -1 means no custom timeout was set.
	 */
	private long mCustomTimeout = -1;
	private CharSequence mChildElementXML;
	private ResultSetPacket mResultSet;
	
	public ElvavoIQ() {
		super();
	}
	
	/**
	 * Copies id, addresses, type, error and the child XML as a string. The copy then writes the
	 * same child element, whatever the original's subclass was.
	 */
	public ElvavoIQ(IQ iq) {
		super();
		setPacketID(iq.getPacketID());
		setTo(iq.getTo());
		setFrom(iq.getFrom());
		setType(iq.getType());

		setError(iq.getError());
		
		CharSequence cs = iq.getChildElementXML(); 
		if (cs != null) {
			setChildElementXML(cs.toString());
		}
	}
	
	@Override
	public CharSequence getChildElementXML() {
		return mChildElementXML;
	}
	
	@Override
	public ElvavoPacketError getPacketError() {
		// Errors already of Elvavo type are returned as is. Plain XMPP errors are wrapped in a new
		// object on each call.
		XMPPError error = getError();
		if (error != null) {
			if (error instanceof ElvavoPacketError) {
				return (ElvavoPacketError) error;
			}
			
			return new ElvavoPacketError(error);
		}
		
		return null;
	}
	
	public ElvavoPacketType getPacketType() {
		return ElvavoPacketType.fromIQType(super.getType());
	}
	
	public static ElvavoIQ newIQError(ElvavoError error) {
		ElvavoIQ iq = new ElvavoIQ();
		iq.setType(Type.ERROR);
		iq.setError(new ElvavoPacketError(error));
		
		return iq;
	}
	
	public void setCustomTimeout(long timeout) {
		this.mCustomTimeout = timeout;
	}
	
	public long getCustomTimeout() {
		return mCustomTimeout;
	}

	public void setChildElementXML(CharSequence elementXml) {
		this.mChildElementXML = elementXml;
	}

	/**
	 * The result set (XEP-0059) that came with a paged reply, or null.
	 */
	public ResultSetPacket getResultSet() {
		return mResultSet;
	}

	public void setResultSet(ResultSetPacket resultSet) {
		this.mResultSet = resultSet;
	}
}

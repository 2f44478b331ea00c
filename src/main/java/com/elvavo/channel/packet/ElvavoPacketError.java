/*
 * Adapts XMPP stanza errors to the app's ElvavoError codes. One constructor starts from a local
 * ElvavoError and attaches a management-error extension with its code and name. The other copies a
 * received XMPPError and, when that error carries the management-error extension, maps the code
 * back to an ElvavoError. The message and code getters all resolve through getError and
 * getMessage.
 */
package com.elvavo.channel.packet;

import com.elvavo.Log;
import com.elvavo.channel.packet.extension.ElvavoManagementError;
import com.elvavo.type.ElvavoError;

import org.jivesoftware.smack.packet.PacketExtension;
import org.jivesoftware.smack.packet.XMPPError;

public class ElvavoPacketError extends XMPPError {
	
	/**
	 * Connect for locally built errors, XMPP for ones copied from a received stanza.
	 */
	private String source = "Connect";
	
	/**
	 * Stays UNKNOWN when a received error has no management-error extension.
	 */
	private ElvavoError error = ElvavoError.UNKNOWN;

	/**
	 * Wraps a local ElvavoError. A management-error extension carrying its code and name is
	 * attached, so the code travels with the packet and not just the description text.
	 */
	public ElvavoPacketError(ElvavoError error) {
		super(XMPPError.Type.CANCEL, null, error.getDescription(), null);
		this.error = error;
		
		ElvavoManagementError mme = new ElvavoManagementError();
		mme.setCode(error.getCode());
		mme.setName(error.name());
		addExtension(mme);
		
		source = "Connect";
	}
	
	public ElvavoPacketError(XMPPError xmppPacketError) {
		super(xmppPacketError.getType(), xmppPacketError.getCondition(), xmppPacketError.getMessage(), xmppPacketError.getExtensions());
		
		source = "XMPP";
		
		ElvavoManagementError mme = getManagementError();
		if (mme != null) {
			this.error = ElvavoError.fromCode(mme.getCode());
			
			Log.debug("ElvavoManagementError: " + mme.getName() + " - " + mme.getCode());
		}
	}
	
	public int getErrorCode() {
		return getError().getCode();
	}
	
	public ElvavoError getError() {
		return error;
	}
	
	@Override
	public String getMessage() {
		ElvavoError error = getError();
		
		// A known ElvavoError's description wins; with UNKNOWN, the text of the wrapped XMPP error
		// is used.
		if (ElvavoError.UNKNOWN != error)
			return error.getDescription();
		else
			return super.getMessage();
	}

	public String getErrorMessage() {
		return getMessage();
	}

	public String getText() {
		return getMessage();
	}

	public ElvavoError getElvavoError() {
		return getError();
	}

	public int getCode() {
		return getErrorCode();
	}

	public String getDescription() {
		return getError().getDescription();
	}
	
	private ElvavoManagementError getManagementError() {
		PacketExtension pe = getExtension("management-error", "jabber:iq:elvavo:management");
		
		// The instanceof check also turns a missing extension, or one parsed into another class,
		// into null.
		if (pe instanceof ElvavoManagementError) {
			ElvavoManagementError ext = (ElvavoManagementError) pe;
			return ext;
		}
		
		return null;
	}
}

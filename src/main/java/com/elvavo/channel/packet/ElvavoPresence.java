/*
 * Wraps a Smack Presence behind app-level Type and Mode enums, which are converted to and from
 * Smack's enums by constant name. A new instance starts as available with mode available. Before
 * the stanza is handed out through getXml or getPresence, a blank available presence gets a
 * feature extension announcing resource allocation and a network-state extension, unless an
 * allocations extension is already on it.
 */
package com.elvavo.channel.packet;

import android.text.TextUtils;

import com.elvavo.chat.MessageElementFactory;
import com.elvavo.connect.object.IElvavoPacket;
import com.elvavo.database.ElvavoDB;

import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.packet.XMPPError;

public class ElvavoPresence implements IElvavoPacket {
	private Presence presence = null;

	public ElvavoPresence() {
		presence = new Presence(Presence.Type.available);
		presence.setMode(Presence.Mode.available);
	}

	public ElvavoPresence(Presence presence) {
		this.presence = presence;
	}
	
	public ElvavoPresence(Type type) {
		this();

		setType(type);
	}

	public void setType(Type type) {
		// A name with no Smack counterpart makes valueOf throw IllegalArgumentException.
		Presence.Type nType = Presence.Type.valueOf(type.name());

		presence.setType(nType);
	}

	public Type getType() {
		return Type.valueOf(presence.getType().name());
	}

	public void setMode(Mode type) {
		Presence.Mode nMode = Presence.Mode.valueOf(type.name());

		presence.setMode(nMode);
	}

	public void setTo(String to) {
		presence.setTo(to);
	}
	
	public boolean isBlank() {
		// Blank means no recipient, sender, language or status, while a type is set; only such
		// presences receive the extensions.
		return TextUtils.isEmpty(presence.getTo()) &&
				TextUtils.isEmpty(presence.getFrom()) &&
				presence.getLanguage() == null &&
				presence.getStatus() == null &&
				presence.getType() != null;
	}

	@Override
	public ElvavoPacketError getPacketError() {
		XMPPError error = presence.getError();
		
		// Each call builds a new ElvavoPacketError, which maps any management code in the error;
		// returns null when the stanza has no error.
		if (error != null)
			return new ElvavoPacketError(error);
		else
			return null;
	}

	public String getFrom() {
		return presence.getFrom();
	}

	public void setFrom(String from) {
		presence.setFrom(from);
	}

	public String getPacketId() {
		return presence.getPacketID();
	}

	public void setStatus(String status) {
		presence.setStatus(status);
	}

	public String getStatus() {
		return presence.getStatus();
	}

	public String getXml() {
		// Both getXml and getPresence add the extensions first, so callers get the stanza with
		// them already attached.
		addFeatureExtensions();
		return presence.toXML().toString();
	}
	
	public Presence getPresence() {
		addFeatureExtensions();
		return presence;
	}
	
	private void addFeatureExtensions() {
		//Add extensions
		if (isBlank()
				&& getType() == Type.available
				&& presence.getExtension("allocations", "jabber:iq:elvavo:management") == null) {
			MessageElementFactory.Feature feature = new MessageElementFactory.Feature();
			feature.addExtension(new ElvavoAllocateResourcesExtension());
			presence.addExtension(feature);
			
			//Add Network Info
			MessageElementFactory.Network network = MessageElementFactory.Network.createByCurrentNetworkState(ElvavoDB.getContext());
			presence.addExtension(network);
		}
	}

	/**
	 * Constant names must match Presence.Mode names, because setMode converts them with valueOf.
	 */
	public enum Mode {
			chat, available, away, xa, dnd
		}

	/**
	 * Constant names must match Presence.Type names, because setType and getType convert by name in
	 * both directions.
	 */
	public enum Type {
			available, unavailable, subscribe, subscribed, unsubscribe, unsubscribed, error
		}
}

/*
 * Builds blocking-command IQs in the urn:xmpp:blocking namespace. createBlock and createUnblock
 * make SET requests and createBlockList makes a GET, while addJid collects the addresses rendered
 * as item children.
 */
package com.elvavo.channel.packet;

import com.elvavo.database.ElvavoDatabase;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import com.elvavo.database.ElvavoDatabase$User;

public class ElvavoBlockIQ extends ElvavoIQ {

	private final HashSet<String> jids = new HashSet<String>(2);
	private BlockType blockType;

	@Override
	public CharSequence getChildElementXML() {
		return buildChildXml();
	}

	/**
	 * Private, so instances come only from the factories. To and from start null, and only
	 * createBlock then sets the current user as sender.
	 */
	private ElvavoBlockIQ() {
		super();
		setTo(null);
		setFrom(null);
	}

	public static ElvavoBlockIQ createBlock() {
		ElvavoBlockIQ iq = new ElvavoBlockIQ();
		iq.blockType = BlockType.block;
		iq.setType(Type.SET);
		iq.setFrom(ElvavoDatabase$User.currentUser.getString());
		return iq;
	}

	public static ElvavoBlockIQ createUnblock() {
		ElvavoBlockIQ iq = new ElvavoBlockIQ();
		iq.blockType = BlockType.unblock;
		iq.setType(Type.SET);
		return iq;
	}

	public static ElvavoBlockIQ createBlockList() {
		ElvavoBlockIQ iq = new ElvavoBlockIQ();
		iq.blockType = BlockType.blocklist;
		iq.setType(Type.GET);
		return iq;
	}

	public void addJid(String jid) {
		jids.add(jid);
	}

	public Collection<String> getJids() {
		return Collections.unmodifiableCollection(jids);
	}

	public BlockType getBlockType() {
		return blockType;
	}

	/**
	 * The element name is the enum constant's name. Example: createBlock with addJid("a@h") gives
	 * <block xmlns='urn:xmpp:blocking'><item jid='a@h'/></block>. Items follow HashSet order, and
	 * a repeated JID appears once.
	 */
	public String buildChildXml() {
		StringBuilder sb = new StringBuilder();
		sb.append("<" + blockType.name() + " xmlns='urn:xmpp:blocking'>");
		for (String jid : jids) {
			sb.append("<item jid='" + jid + "'/>");
		}
		sb.append("</" + blockType.name() + ">");
		return sb.toString();
	}

	public enum BlockType {
		block, unblock, blocklist
	}

}

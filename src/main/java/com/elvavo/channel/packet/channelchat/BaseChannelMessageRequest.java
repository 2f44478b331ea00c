/*
 * Shared base for requests that write one pubsub post: it stores the item that subclasses
 * serialize and sets the IQ type to SET when constructed.
 */
package com.elvavo.channel.packet.channelchat;

import com.elvavo.channel.packet.ElvavoIQ;
import com.elvavo.channel.packet.ElvavoPubSubItem;

import org.jivesoftware.smack.packet.IQ;

public abstract class BaseChannelMessageRequest extends ElvavoIQ {

	protected final ElvavoPubSubItem item;

	public BaseChannelMessageRequest(ElvavoPubSubItem item) {
		this.item = item;
		this.setType(IQ.Type.SET);
	}
}

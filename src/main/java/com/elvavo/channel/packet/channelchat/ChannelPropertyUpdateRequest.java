/*
 * Builds a pubsub-owner configure request, sent as IQ SET, that submits a data form of node
 * settings. The form starts as a submit-type XDataForm created in the constructor. Callers fill it
 * through getForm and name the node with setNodeId, then buildConfigureXml places the form inside
 * a configure element.
 */
package com.elvavo.channel.packet.channelchat;

import android.text.TextUtils;

import com.elvavo.channel.packet.ElvavoIQ;
import com.elvavo.channel.provider.ElvavoIQProviderSupported;
import com.elvavo.chat.MessageElementFactory;

import org.jivesoftware.smack.packet.IQ;

public class ChannelPropertyUpdateRequest extends ElvavoIQ {
	
	private MessageElementFactory.XDataForm form;
	
	private String nodeId;

    public ChannelPropertyUpdateRequest() {
    	super();
        this.setType(IQ.Type.SET);
        this.form = new MessageElementFactory.XDataForm("submit");
    }

    @Override
    public CharSequence getChildElementXML() {
        return buildConfigureXml();
    }


    /**
     * The constructor leaves the node id null, so call this before the stanza is built.
     */
    public void setNodeId(String nodeId) {
		this.nodeId = nodeId;
	}


	public String buildConfigureXml() {
    	
    	StringBuilder stringBuilder = new StringBuilder();
		
		stringBuilder.append("<" + ElvavoIQProviderSupported.PUBSUB_OWNER.getName() + " ");
		stringBuilder.append("xmlns='" + ElvavoIQProviderSupported.PUBSUB_OWNER.getNamespace() + "' ");
		stringBuilder.append(">");
		
		stringBuilder.append("<configure ");
		// With a null or empty node id, the configure element has no node attribute.
		if(!TextUtils.isEmpty(nodeId)) {
			stringBuilder.append("node='");
			stringBuilder.append(nodeId);
			stringBuilder.append("' ");
		}
		stringBuilder.append(">");
		
		stringBuilder.append(form.toXML());
		
		stringBuilder.append("</configure>");
		
		stringBuilder.append("</" + ElvavoIQProviderSupported.PUBSUB_OWNER.getName() + ">");
		
		return stringBuilder.toString();
		
    }

	/**
	 * The returned form is the one serialized, so fields added to it show up in the next build.
	 */
	public MessageElementFactory.XDataForm getForm() {
		return form;
	}
}

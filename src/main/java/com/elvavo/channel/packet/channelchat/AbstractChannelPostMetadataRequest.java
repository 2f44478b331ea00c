/*
 * Builds a pubsub request for metadata about specific posts on one node. Each subclass chooses the
 * IQ type and supplies three form values. buildItemsXml writes those values into a submit data
 * form, followed by one item element per requested id, all inside an items element for the node.
 */
package com.elvavo.channel.packet.channelchat;

import android.text.TextUtils;

import com.elvavo.channel.packet.ElvavoIQ;
import com.elvavo.channel.provider.ElvavoIQProviderSupported;
import com.elvavo.chat.MessageElementFactory;

import java.util.List;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.util.XmlStringBuilder;

public abstract class AbstractChannelPostMetadataRequest<T extends ElvavoIQ> extends ChannelRequest {
	
	/**
	 * Ids of the posts to query. A null list leaves out the whole items block, while an empty list
	 * still emits items containing only the form.
	 */
	protected List<String> itemIds;

    /**
     * Each subclass passes its own IQ type; the views request, for example, passes GET.
     */
    public AbstractChannelPostMetadataRequest(List<String> itemIds, String nodeId, IQ.Type iqType) {
    	setType(iqType);
        this.itemIds = itemIds;
        setNodeId(nodeId);
	}


    @Override
    public CharSequence getChildElementXML() {
        return buildItemsXml();
    }
    
    public String buildItemsXml() {
        XmlStringBuilder xml = new XmlStringBuilder();
        String pubsubChildeElement = ElvavoIQProviderSupported.PUBSUB.getName();
		xml.halfOpenElement(pubsubChildeElement).attribute("xmlns", ElvavoIQProviderSupported.PUBSUB.getNamespace());
        xml.rightAngelBracket();
        // The node id must be neither null nor empty, and the id list must be non-null; otherwise
        // only the empty pubsub wrapper is sent.
        if (!TextUtils.isEmpty(getNodeId()) && itemIds != null) {
            xml.halfOpenElement("items").attribute("node", getNodeId()).rightAngelBracket();
            MessageElementFactory.XDataForm xDataForm = new MessageElementFactory.XDataForm("submit");
            // The three abstract hooks fill the form in this order; for the views request that
            // gives pubsub#postmetadata, list-multi and views.
            xDataForm.setValue(getFormType(), 
                               getOperation(),
                               getMetadataType());
            xml.append((CharSequence) xDataForm.toXML());

            for (String id : itemIds) {
                xml.halfOpenElement("item")
                .attribute("id", id)
                .closeEmptyElement();
            }

            xml.closeElement("items");
        }
        xml.closeElement(pubsubChildeElement);
        return xml.toString();
    }
    
    public abstract String getFormType();

    public abstract String getOperation();

    public abstract String getMetadataType();

}

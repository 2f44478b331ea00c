/*
 * Builds a pubsub publish request, sent as IQ SET, that republishes a post under its existing item
 * id with new body text. buildEditXml nests publish, item and post elements. Inside post it writes
 * the item's embedded file and data when present, the filtered body, and the current user's
 * nickname.
 */
package com.elvavo.channel.packet.channelchat;

import com.elvavo.channel.packet.ElvavoPubSubItem;
import com.elvavo.channel.provider.ElvavoIQProviderSupported;
import com.elvavo.chat.MessageElementFactory;
import com.elvavo.chat.MessageElementFactory;
import com.elvavo.chat.MessageElementFactory;
import com.elvavo.database.ElvavoDatabase$User;
import com.elvavo.utils.ElvavoStringUtils;

import org.jivesoftware.smack.util.XmlStringBuilder;

public class ChannelEditPostRequest extends BaseChannelMessageRequest {
	
	/**
	 * Replacement text for the post; it is stored as given and filtered only when the XML is
	 * built.
	 */
	private final String body;

    public ChannelEditPostRequest(ElvavoPubSubItem item, String body) {
		super(item);
		this.body = body;
	}


	@Override
    public CharSequence getChildElementXML() {
        return buildEditXml();
    }


    public String buildEditXml() {
    	
		XmlStringBuilder stringBuilder = new XmlStringBuilder();
		
		String nodePubSub = ElvavoIQProviderSupported.PUBSUB.getName();
		stringBuilder.halfOpenElement(nodePubSub).attribute("xmlns", ElvavoIQProviderSupported.PUBSUB.getNamespace());
		stringBuilder.rightAngelBracket();		
		// With a null item, only the empty pubsub wrapper is produced.
		if (item != null) {
			stringBuilder.halfOpenElement("publish").attribute("node", item.getNode()).rightAngelBracket();
			
			stringBuilder.halfOpenElement("item").attribute("id", item.getItemId()).rightAngelBracket();
			
			stringBuilder.halfOpenElement("post").rightAngelBracket();
            MessageElementFactory.EmbeddedFile file = item.getEmbeddedFile();
			// The embedded file and embedded data are both optional; when present they come before
			// the body, file first.
			if (file != null)
				stringBuilder.append(file.toXML());
			
			MessageElementFactory.EmbeddedData embeddedData = item.getEmbeddedData();
            if (embeddedData != null)
                stringBuilder.append(embeddedData.toXML());

            // The body goes through removeSpecialChars before it is placed in the body element.
            stringBuilder.halfOpenElement("body").rightAngelBracket().append((CharSequence) ElvavoStringUtils.removeSpecialChars(body)).closeElement("body");
			
			MessageElementFactory.Nick nick = new MessageElementFactory.Nick();
			// The nickname is read from the stored profile name each time the XML is built, not
			// captured when the request is made.
			nick.setNickname(ElvavoDatabase$User.profileName.getString());
			stringBuilder.append(nick.toXML());
			
			stringBuilder.closeElement("post");
			
			stringBuilder.closeElement("item");
			
			stringBuilder.closeElement("publish");
		}
		stringBuilder.closeElement(nodePubSub);
		
		return stringBuilder.toString();
		
    }
}

package com.elvavo.channel.packet.channelchat;

import com.elvavo.channel.packet.ElvavoPubSubItem;
import com.elvavo.channel.provider.ElvavoIQProviderSupported;
import com.elvavo.chat.MessageElementFactory;
import com.elvavo.chat.MessageElementFactory;
import com.elvavo.chat.MessageElementFactory;
import com.elvavo.database.ElvavoDatabase$User;
import com.elvavo.utils.ElvavoStringUtils;

import org.jivesoftware.smack.util.XmlStringBuilder;

/**
 * Republishes an existing item under its own node and item id with a new body.
 */
public class ChannelEditPostRequest extends BaseChannelMessageRequest {
	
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
		stringBuilder.a(nodePubSub).c("xmlns", ElvavoIQProviderSupported.PUBSUB.getNamespace());
		stringBuilder.b();		
		// With no item, the pubsub element is sent empty.
		if (item != null) {
			stringBuilder.a("publish").c("node", item.getNode()).b();
			
			stringBuilder.a("item").c("id", item.getItemId()).b();
			
			stringBuilder.a("post").b();
            MessageElementFactory.EmbeddedFile file = item.getEmbeddedFile();
			// The file and data elements are optional, and both come before the body.
			if (file != null)
				stringBuilder.b((CharSequence) file.toXML());
			
			MessageElementFactory.EmbeddedData embeddedData = item.getEmbeddedData();
            if (embeddedData != null)
                stringBuilder.b((CharSequence) embeddedData.toXML());

            // The body passes through removeSpecialChars before it is written.
            stringBuilder.a("body").b().b((CharSequence) ElvavoStringUtils.removeSpecialChars(body)).c("body");
			
			// The nickname is read from the stored profile name at build time, not from the item.
			MessageElementFactory.Nick nick = new MessageElementFactory.Nick();
			nick.setNickname(ElvavoDatabase$User.profileName.getToken());
			stringBuilder.b((CharSequence) nick.toXML());
			
			stringBuilder.c("post");
			
			stringBuilder.c("item");
			
			stringBuilder.c("publish");
		}
		stringBuilder.c(nodePubSub);
		
		return stringBuilder.toString();
		
    }
}

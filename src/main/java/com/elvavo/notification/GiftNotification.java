/*
 * Shared base for sent and received gift pushes, social or not. It reads the name, item and icon
 * attributes from the bundle and renders them, with the message, into an embedded-JSON content
 * string. Subclasses fix only the social flag and the direction.
 */
package com.elvavo.notification;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.google.common.base.Strings;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.elvavo.Log;
import com.elvavo.json.EmbeddedJsonElement;
import com.elvavo.json.ElvavoJson;

import java.util.List;
import java.util.Map;

public abstract class GiftNotification extends ElvavoPushNotification
{
	//cache the json
	private String json = null;

	public enum Direction {SENT,RECEIVED}

	/**
	 * Builds one paragraph of three elements (message text, store link, item icon) and caches the
	 * serialized result, so later bundle changes are not reflected. If serialization fails the
	 * cache stays null and the next call rebuilds.
	 */
	public String getContentJson() {
		if (json == null) {
			List<List<EmbeddedJsonElement>> contents = Lists.newArrayList();

			List<EmbeddedJsonElement> pp = Lists.newArrayList();
			contents.add(pp);

			EmbeddedJsonElement text = new EmbeddedJsonElement();
			text.setType(EmbeddedJsonElement.Type.text);
			text.setContent(getMessage());
			pp.add(text);

			EmbeddedJsonElement link = new EmbeddedJsonElement();
			link.setType(EmbeddedJsonElement.Type.link);
			Map<String,String> content = Maps.newHashMap();
			String storeLink = "inapp://store/";
			String item = getItemId();
			if (!Strings.isNullOrEmpty(item)) {
				storeLink = storeLink + "store_detail/?itemid=" + item;
			}
			content.put("href", storeLink);
			link.setContent(content);
			pp.add(link);

			EmbeddedJsonElement image = new EmbeddedJsonElement();
			image.setType(EmbeddedJsonElement.Type.image);
			Map<String,String> iconContent = Maps.newHashMap();
			iconContent.put("href", getIcon());
			image.setContent(iconContent);
			pp.add(image);

			try {
				json = ElvavoJson.objectMapperWithNonNull().writeValueAsString(contents);
			} catch (JsonProcessingException e) {
				Log.error("Error on creating GiftSentNotification ElvavoJson", e);
			}
		}
		return json;
	}

	public String getName()
	{
		return getString("name");
	}

	public String getItemId()
	{
		return getString("item");
	}

	public String getIcon()
	{
		return getString("icon");
	}

	/**
	 * True for exactly the four gift types, social or not; every other type returns false.
	 */
	public static boolean isGiftType(ElvavoPushNotificationType type) {
		switch (type) {
			case GiftReceived:
			case GiftSent:
			case SocialGiftReceived:
			case SocialGiftSent:
				return true;
				default:
					return false;
		}
	}

	public abstract boolean isSocial();

	public abstract Direction getDirection();
}

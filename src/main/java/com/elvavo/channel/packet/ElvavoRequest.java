package com.elvavo.channel.packet;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.elvavo.Log;
import com.elvavo.json.ElvavoJson;

import org.jivesoftware.smack.packet.IQ;

/**
 * A management request whose payload object is sent as JSON inside a CDATA section of a
 * elvavo-request element.
 */
public class ElvavoRequest extends ElvavoIQ {

	private static final String TAG = "ElvavoRequest";
	private Object data;

	protected final String namespace = "jabber:iq:elvavo:management";
	protected final String elementName = "elvavo-request";
	public final String packetType = "ELVAVO_PACKET";

	@Override
	public CharSequence getChildElementXML() {
		return buildChildXml();
	}

	public ElvavoRequest() {
		//we always create a new Request with target to the management server.
		this.setTo("admin.service.example");
		setType(IQ.Type.SET);
	}

	public ElvavoRequest(Object data) {
		this();
		setData(data);
	}

	public String buildChildXml() {
		StringBuilder xmlStingBuilder = new StringBuilder();
		xmlStingBuilder.append("<").append(elementName)
				.append(" xmlns=\"").append(namespace).append("\">");

		// If serialization fails, the error is logged and the element is sent with no content.
		String json = serializeData();
		if (json != null) {
			xmlStingBuilder.append("<![CDATA["); //CDATA == unparsed block of data
			// For example "a]]>b" becomes "a]]]]><![CDATA[>b", which an XML parser reads back as
			// "a]]>b".
			xmlStingBuilder.append(json.replace("]]>", "]]]]><![CDATA[>"));//a CDATA section cannot contain "]]>", so split the data into multiple sections
			xmlStingBuilder.append("]]>");
		}
		xmlStingBuilder.append("</").append(elementName).append(">");

		return xmlStingBuilder.toString();
	}

	private String serializeData() {
		ObjectMapper mapper = ElvavoJson.objectMapperWithNonNull();
		String jsonResult = null;
		try {
			jsonResult = mapper.writeValueAsString(data);
		} catch (JsonProcessingException e) {
			Log.error(TAG, e);
		}
		return jsonResult;
	}

	public void setData(Object data) {
		this.data = data;
	}
}

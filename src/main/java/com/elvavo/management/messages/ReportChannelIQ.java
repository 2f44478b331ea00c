/*
 * Wraps a ReportChannelRequest in a Smack IQ of type SET. The request travels as JSON inside a
 * CDATA section of an elvavo-request element in the jabber:iq:elvavo:channel namespace.
 */
package com.elvavo.management.messages;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.elvavo.Log;
import com.elvavo.channel.packet.ElvavoIQ;
import com.elvavo.json.ElvavoJson;

import org.jivesoftware.smack.packet.IQ;

public class ReportChannelIQ extends ElvavoIQ {
	
	private ReportChannelRequest mRequest;
	
	public ReportChannelIQ(ReportChannelRequest request) {
		setType(IQ.Type.SET);
		mRequest = request;
	}
	
	@Override
	public String getChildElementXML() {
		return "<elvavo-request xmlns=\"jabber:iq:elvavo:channel\" >"
			+ "<![CDATA[" + getChildElementJSON() + "]]>"
			+ "</elvavo-request>";
	}
	
	private String getChildElementJSON() {
		ObjectMapper objectMapper = ElvavoJson.objectMapperWithNonNull();
		String result = null;
		// On a JsonProcessingException the error is logged and null is returned, which
		// getChildElementXML concatenates as the text null inside the CDATA section.
		try {
			result = objectMapper.writeValueAsString(mRequest);
		} catch (JsonProcessingException e) {
			Log.error("ReportChannelRequest.getChildElementJSON", e);
		}
		return result;
	}
}

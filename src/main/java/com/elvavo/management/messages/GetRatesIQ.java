/*
 * Builds the payload of an IQ that asks for rates. The wrapped MUMSGetRatesRequest is turned into
 * JSON by Jackson and placed as CDATA inside a query element. The IQ waits up to 30 seconds for a
 * reply.
 */
package com.elvavo.management.messages;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.elvavo.Log;
import com.elvavo.channel.packet.ElvavoIQ;
import com.elvavo.json.ElvavoJson;
import com.elvavo.management.messages.rate.MUMSGetRatesRequest;

/**
 * Sends a MUMSGetRatesRequest as JSON wrapped in CDATA inside a query element in the urn:elvavo:rpc
 * namespace with node "rate".
 */
public class GetRatesIQ extends ElvavoIQ {
	
	/**
	 * Set once in the constructor and read on each call to getChildElementXML, so later changes to
	 * the request object show up in the next XML built.
	 */
	private MUMSGetRatesRequest mRequest;
	
	public GetRatesIQ(MUMSGetRatesRequest request) {
		mRequest = request;
		// The l suffix makes 30000 a long literal; it is in milliseconds.
		setCustomTimeout(30000l); // Wait for 30s
	}
	
	@Override
    public String getChildElementXML() {
		StringBuilder builder = new StringBuilder();
		builder.append("<query xmlns=\"urn:elvavo:rpc\" node=\"rate\">");
		builder.append("<![CDATA[").append(getChildElementJSON()).append("]]>");
		builder.append("</query>");
		
		return builder.toString();
	}
	
	private String getChildElementJSON() {
		ObjectMapper mapper = ElvavoJson.objectMapperWithNonNull();
		// If Jackson throws, the error is logged and json stays null; StringBuilder.append then
		// writes the text null inside the CDATA instead of failing.
		String json = null;
		
		try {
			json = mapper.writeValueAsString(mRequest);
		} catch (JsonProcessingException e) {
			Log.error("GetRatesRequest.getChildElementJSON", e);
		}
		
		return json;
	}
}

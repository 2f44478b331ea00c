/*
 * Wraps any serializable store payload in an RPC query IQ. The payload is turned into JSON with
 * Jackson and embedded as CDATA in a query element for the store node. StoreRequest payloads are
 * marked SET and stamped with id, key and language; any other payload is sent as RESULT.
 */
package com.elvavo.channel.packet.store;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.elvavo.Log;
import com.elvavo.channel.packet.ElvavoRpcQueryIQ;
import com.elvavo.connect.impl.ElvavoConnectConfiguration;
import com.elvavo.json.ElvavoJson;

import java.io.Serializable;

public class StoreFrontIQ<T extends Serializable> extends ElvavoRpcQueryIQ {

	private T payload;

	public StoreFrontIQ(T payload, ElvavoConnectConfiguration configuration) {
		this.payload = payload;

		if (this.payload instanceof StoreRequest) {
			StoreRequest request = (StoreRequest)this.payload;
			// Copied from this IQ's packet id once, at construction, so a later change to the
			// packet id does not reach the payload.
			request.setRequestId(getPacketID());
			request.setApplicationKey(configuration.getApplicationKey());
			request.setLanguage(configuration.getLanguage2());

			setType(Type.SET);
		} else {
			setType(Type.RESULT);
		}
	}

	@Override
	public String getChildElementXML() {
		StringBuilder builder = new StringBuilder();
		builder.append("<query xmlns=\"urn:elvavo:rpc\" node=\"store\"><![CDATA[")
		.append(toJson())
		.append("]]></query>");

		return builder.toString();
	}

	private String toJson() {
		ObjectMapper mapper = ElvavoJson.objectMapperWithNonNull();
		String json = null;
		try {
			// On a serialization error the exception is logged and null is returned; the query
			// element then holds the text null inside its CDATA.
			json = mapper.writeValueAsString(payload);
		} catch (JsonProcessingException e) {
			Log.error("StoreFrontIQ.getChildElementJSON", e);
		}
		return json;
	}
}

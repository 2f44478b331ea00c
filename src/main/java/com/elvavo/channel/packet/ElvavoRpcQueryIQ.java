package com.elvavo.channel.packet;

import com.elvavo.Log;
import com.elvavo.json.ElvavoJson;

/**
 * Base of the RPC queries: &lt;query xmlns="urn:elvavo:rpc" node="SERVICE"&gt; whose text is the JSON
 * request in CDATA. The reply is parsed by ElvavoIQProvider (RPC_QUERY) from its "@type".
 */
public class ElvavoRpcQueryIQ extends ElvavoIQ {

	public static final String NAMESPACE = "urn:elvavo:rpc";

	public ElvavoRpcQueryIQ() {
		super();
	}

	/**
	 * The query element for node with payload as JSON (nulls left out). A "]]>" in the JSON is
	 * split across two CDATA sections; a payload that cannot be written is logged and sent as
	 * "null".
	 */
	protected String buildQuery(String node, Object payload) {
		String json = null;
		try {
			json = ElvavoJson.objectMapperWithNonNull().writeValueAsString(payload);
		} catch (Exception e) {
			Log.error("ElvavoRpcQueryIQ.buildQuery", e);
		}
		return "<query xmlns=\"" + NAMESPACE + "\" node=\"" + node + "\"><![CDATA["
				+ String.valueOf(json).replace("]]>", "]]]]><![CDATA[>") + "]]></query>";
	}
}

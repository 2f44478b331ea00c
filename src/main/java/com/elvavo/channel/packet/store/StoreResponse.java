package com.elvavo.channel.packet.store;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.fasterxml.jackson.annotation.JsonTypeInfo.As;
import com.fasterxml.jackson.annotation.JsonTypeInfo.Id;

import java.io.Serializable;

/**
 * Answer of the store to a StoreRequest, read by ElvavoIQProvider from the "@type" of the RPC
 * reply. requestId is the id of the request it answers.
 */
@JsonTypeInfo(use = Id.NAME, include = As.PROPERTY, property = "@type")
@JsonIgnoreProperties(ignoreUnknown = true)
public abstract class StoreResponse implements Serializable {

	private static final long serialVersionUID = 6178335079312604187L;

	protected String requestId;

	public String getRequestId() {
		return requestId;
	}

	public void setRequestId(String requestId) {
		this.requestId = requestId;
	}
}

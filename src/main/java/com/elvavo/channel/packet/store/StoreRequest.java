package com.elvavo.channel.packet.store;

import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.fasterxml.jackson.annotation.JsonTypeInfo.As;
import com.fasterxml.jackson.annotation.JsonTypeInfo.Id;

import java.io.Serializable;

/**
 * Payload of a store RPC query (StoreFrontIQ, node "store"). The JSON names its concrete type in
 * "@type" (the @JsonTypeName of the subclass); the fields here go with every request.
 */
@JsonTypeInfo(use = Id.NAME, include = As.PROPERTY, property = "@type")
public abstract class StoreRequest implements Serializable {

	private static final long serialVersionUID = -2785463958204539163L;

	protected String requestId;
	protected String applicationKey;
	protected String language;
	protected String username;
	protected String carrierName;

	public String getRequestId() {
		return requestId;
	}

	public void setRequestId(String requestId) {
		this.requestId = requestId;
	}

	public String getApplicationKey() {
		return applicationKey;
	}

	public void setApplicationKey(String applicationKey) {
		this.applicationKey = applicationKey;
	}

	public String getLanguage() {
		return language;
	}

	public void setLanguage(String language) {
		this.language = language;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getCarrierName() {
		return carrierName;
	}

	public void setCarrierName(String carrierName) {
		this.carrierName = carrierName;
	}
}

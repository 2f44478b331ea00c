/*
 * Abstract base for MCES requests that carries request id, username and carrier name. Its Jackson
 * annotations write the concrete type name into an @type property and map EarnCreditRequest and
 * InviteMappingRequest back to their classes when reading. Two transient fields hold
 * generic-origin data for local use.
 */
package com.elvavo.management.messages;

import com.fasterxml.jackson.annotation.JsonSubTypes;
import com.fasterxml.jackson.annotation.JsonTypeInfo;

import java.io.Serializable;

@JsonSubTypes({
	@JsonSubTypes.Type(name="EarnCreditRequest" ,			value=MCESEarnCreditRequest.class),
	@JsonSubTypes.Type(name="InviteMappingRequest",			value=MCESInviteMappingRequest.class),
})
@JsonTypeInfo(
        use = JsonTypeInfo.Id.NAME, 
        include = JsonTypeInfo.As.PROPERTY, 
        property = "@type")
public abstract class MCESRequest implements Serializable {

	private static final long serialVersionUID = 7611570293787067410L;
	
	protected String requestId;
    protected String username;
    protected String carrierName;
    
    // transient keeps both generic fields out of Java serialization, so they come back as false
    // and null after a serialize/restore round trip.
    protected transient boolean genericOrigins;
    protected transient String genericRequestId;
    
    public String getRequestId() {
		return requestId;
	}
	
    public void setRequestId(String requestId) {
		this.requestId = requestId;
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

	// genericOrigins has a setter but no getter in this class; subclasses read the protected field
	// directly.
	public void setGenericOrigins(boolean genericOrigins) {
		this.genericOrigins = genericOrigins;
	}
	
	public String getGenericRequestId() {
		return genericRequestId;
	}
	
	public void setGenericRequestId(String genericRequestId) {
		this.genericRequestId = genericRequestId;
	}
}

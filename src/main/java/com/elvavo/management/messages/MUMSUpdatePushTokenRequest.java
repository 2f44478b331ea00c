/*
 * Request carrying a new push token, tagged UpdatePushTokenRequest. It also holds a respondTo
 * value that is never part of the JSON.
 */
package com.elvavo.management.messages;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonTypeName;
import com.google.common.base.MoreObjects;

@JsonTypeName("UpdatePushTokenRequest")
public class MUMSUpdatePushTokenRequest extends MUMSRequest {

	private static final long serialVersionUID = 7552157460001935649L;
	private String pushToken;
	
	@JsonIgnore
	private String respondTo;

	public String getRespondTo() {
        return respondTo;
    }

    public void setRespondTo(String respondTo) {
        this.respondTo = respondTo;
    }

    public String getPushToken() {
		return pushToken;
	}
	
	public void setPushToken(String pushToken) {
		this.pushToken = pushToken;
	}
	
	@Override
	public String toString() {
		// respondTo is not printed; the token string is printed in full.
		return MoreObjects.toStringHelper(this)
						  .add("pushToken", this.pushToken)
						  .add("deviceId", this.deviceId)
						  .add("applicationKey", this.applicationKey)
						  .add("requestId", this.requestId)
						  .add("username", this.username)
						  .add("carrierName", this.carrierName)
						  .toString();
	}
}

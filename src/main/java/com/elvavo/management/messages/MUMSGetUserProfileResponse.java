/*
 * Reply to the profile lookup, tagged GetUserProfileResponse, holding a collection of
 * MUMSProfileQueryResponse. @KeepPublicClassMembers tells ProGuard to keep the public accessors,
 * whose names Jackson maps to the queryResponses property.
 */
package com.elvavo.management.messages;

import com.fasterxml.jackson.annotation.JsonTypeName;
import com.google.common.base.MoreObjects;
import com.elvavo.management.messages.dto.MUMSProfileQueryResponse;

import java.util.Collection;

import proguard.annotation.KeepPublicClassMembers;

@JsonTypeName("GetUserProfileResponse")
@KeepPublicClassMembers
public class MUMSGetUserProfileResponse extends MUMSResponse {

	private static final long serialVersionUID = -3499106019893908236L;
	/**
	 * Null unless set; the collection passed to the setter is kept as is.
	 */
	private Collection<MUMSProfileQueryResponse> queryResponses;

	public Collection<MUMSProfileQueryResponse> getQueryResponses() {
		return queryResponses;
	}

	public void setQueryResponses(
			Collection<MUMSProfileQueryResponse> queryResponses) {
		this.queryResponses = queryResponses;
	}
	
	@Override
	public String toString() {
		return MoreObjects.toStringHelper(this)
						  .add("queryResponses", this.queryResponses)
						  .toString();
	}
}

/*
 * Profile lookup request, tagged GetUserProfileRequest, holding the targetProfileQuery collection
 * of MUMSProfileQuery entries next to the inherited MUMSRequest fields.
 */
package com.elvavo.management.messages;

import com.fasterxml.jackson.annotation.JsonTypeName;
import com.google.common.base.MoreObjects;
import com.elvavo.management.messages.dto.MUMSProfileQuery;

import java.util.Collection;

@JsonTypeName("GetUserProfileRequest")
public class MUMSGetUserProfileRequest extends MUMSRequest {

	/**
	 * Null unless set; kept by reference.
	 */
	private Collection<MUMSProfileQuery> targetProfileQuery;
	private static final long serialVersionUID = 2116750659066979439L;
	
	public Collection<MUMSProfileQuery> getTargetProfileQuery() {
		return targetProfileQuery;
	}
	
	public void setTargetProfileQuery(Collection<MUMSProfileQuery> targetProfileQuery) {
		this.targetProfileQuery = targetProfileQuery;
	}
	
	@Override
	public String toString() {
		// Prints only the query collection, none of the inherited user or device fields.
		return MoreObjects.toStringHelper(this)
						  .add("targetProfileQuery", this.targetProfileQuery)
						  .toString();
	}
}

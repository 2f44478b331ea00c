/*
 * Carries the users found near a location, as the JSON message FindUsersByLocationResponse, in a
 * list of UserDetailsWithLocation.
 */
package com.elvavo.management.messages;

import com.fasterxml.jackson.annotation.JsonTypeName;
import com.google.common.base.MoreObjects;
import com.google.common.collect.Lists;
import com.elvavo.management.messages.dto.UserDetailsWithLocation;

import java.util.List;

@JsonTypeName("FindUsersByLocationResponse")
public class MUSSFindUsersByLocationResponse extends MUSSResponse {
	private static final long serialVersionUID = -2617900677703830880L;

	/**
	 * Starts as an empty ArrayList, so a response built without calling the setter still returns a
	 * non-null list; passing null to the setter removes that guarantee.
	 */
	private List<UserDetailsWithLocation> recommendations = Lists.newArrayList();
	
	public List<UserDetailsWithLocation> getRecommendations() {
		return recommendations;
	}

	public void setRecommendations(List<UserDetailsWithLocation> recommendations) {
		this.recommendations = recommendations;
	}
	
	@Override
	public String toString() {
		return MoreObjects.toStringHelper(this)
    			.add("recommendations", recommendations)
    			.toString();
	}
}

/*
 * Carries a list of UserRecommendation entries as the JSON message GetRecommendationsResponse;
 * toString prints only that list.
 */
package com.elvavo.management.messages;

import com.fasterxml.jackson.annotation.JsonTypeName;
import com.google.common.base.MoreObjects;
import com.elvavo.management.messages.dto.UserRecommendation;

import java.util.List;

@JsonTypeName("GetRecommendationsResponse")
public class MUSSGetRecommendationsResponse extends MUSSResponse {
	
	private static final long serialVersionUID = 2153493462359152702L;
	
	/**
	 * Unlike the location response, no initial list is created here, so getRecommendations returns
	 * null until the setter runs.
	 */
	private List<UserRecommendation> recommendations;

	public List<UserRecommendation> getRecommendations() {
		return recommendations;
	}

	public void setRecommendations(List<UserRecommendation> recommendations) {
		this.recommendations = recommendations;
	}
	
	@Override
	public String toString() {
		return MoreObjects.toStringHelper(this)
    			.add("recommendations", recommendations)
    			.toString();
	}
}

/*
 * Store request for the items of one category in a window given by first and max. Both are ints
 * that default to 0 when never set, and no range check is made on them here. toString prints them
 * with the category and the inherited context fields.
 */
package com.elvavo.channel.packet.store;

import com.fasterxml.jackson.annotation.JsonTypeName;
import com.google.common.base.MoreObjects;

@JsonTypeName(value = "GetItemsRequest")
public class GetItemsRequest extends StoreRequest {

	private static final long serialVersionUID = -3615339289932151765L;

	protected String category;
	protected int first;
	protected int max;

	public String getCategory() {
		return category;
	}

	public void setCategory(String category) {
		this.category = category;
	}

	public int getFirst() {
		return first;
	}

	public void setFirst(int first) {
		this.first = first;
	}

	public int getMax() {
		return max;
	}

	public void setMax(int max) {
		this.max = max;
	}

	@Override
	public String toString() {
		return MoreObjects.toStringHelper(this)
				.add("requestId", requestId)
				.add("applicationKey", applicationKey)
				.add("language", language)
				.add("username", username)
				.add("carrierName", carrierName)
				.add("category", category)
				.add("first", first)
				.add("max", max)
				.toString();
	}
}

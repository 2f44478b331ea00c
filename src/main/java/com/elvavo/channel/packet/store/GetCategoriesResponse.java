/*
 * Store response holding the category list as ServerCategory entries. The list starts empty rather
 * than null.
 */
package com.elvavo.channel.packet.store;

import com.fasterxml.jackson.annotation.JsonTypeName;
import com.google.common.base.MoreObjects;
import com.google.common.base.Preconditions;
import com.google.common.collect.Lists;
import com.elvavo.channel.packet.store.dto.ServerCategory;

import java.util.List;

@JsonTypeName(value = "GetCategoriesResponse")
public class GetCategoriesResponse extends StoreResponse {

	private static final long serialVersionUID = -8258732848523512366L;

	protected List<ServerCategory> categories = Lists.newArrayList();

	public List<ServerCategory> getCategories() {
		return categories;
	}

	/**
	 * Rejects null with a NullPointerException from checkNotNull, so a list set through here never
	 * needs a null check. An empty list is accepted.
	 */
	public void setCategories(List<ServerCategory> categories) {
		Preconditions.checkNotNull(categories, "categories is null.");
		this.categories = categories;
	}

	@Override
	public String toString() {
		return MoreObjects.toStringHelper(this)
				.add("requestId", requestId)
				.add("categories", categories)
				.toString();
	}
}

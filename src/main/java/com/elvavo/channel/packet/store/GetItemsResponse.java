/*
 * Store response for a page of items. It holds the int paging values first, max and total, each 0
 * unless set. The items list holds the ServerItem entries and starts empty.
 */
package com.elvavo.channel.packet.store;

import com.fasterxml.jackson.annotation.JsonTypeName;
import com.google.common.base.MoreObjects;
import com.google.common.base.Preconditions;
import com.google.common.collect.Lists;
import com.elvavo.channel.packet.store.dto.ServerItem;

import java.util.List;

@JsonTypeName(value = "GetItemsResponse")
public class GetItemsResponse extends StoreResponse {

	private static final long serialVersionUID = 4862623854158672401L;

	protected int first;
	protected int max;
	protected int total;
	protected List<ServerItem> items = Lists.newArrayList();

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

	public int getTotal() {
		return total;
	}

	public void setTotal(int total) {
		this.total = total;
	}

	public List<ServerItem> getItems() {
		return items;
	}

	/**
	 * Null is refused through checkNotNull, so a list set through here is never null. An empty
	 * page is still a valid value.
	 */
	public void setItems(List<ServerItem> items) {
		Preconditions.checkNotNull(items, "items is null.");
		this.items = items;
	}

	@Override
	public String toString() {
		return MoreObjects.toStringHelper(this)
				.add("requestId", requestId)
				.add("first", first)
				.add("max", max)
				.add("total", total)
				.add("items", items)
				.toString();
	}
}

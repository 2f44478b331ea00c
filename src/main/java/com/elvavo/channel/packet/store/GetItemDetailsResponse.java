/*
 * Store response carrying one ServerItem, the same type the paged item listing returns. toString
 * shows it next to requestId.
 */
package com.elvavo.channel.packet.store;

import com.fasterxml.jackson.annotation.JsonTypeName;
import com.google.common.base.MoreObjects;
import com.elvavo.channel.packet.store.dto.ServerItem;

@JsonTypeName(value = "GetItemDetailsResponse")
public class GetItemDetailsResponse extends StoreResponse {

	private static final long serialVersionUID = -3029384272480487126L;

	protected ServerItem item;

	public ServerItem getItem() {
		return item;
	}

	public void setItem(ServerItem item) {
		this.item = item;
	}

	@Override
	public String toString() {
		return MoreObjects.toStringHelper(this)
				.add("requestId", requestId)
				.add("item", item)
				.toString();
	}
}

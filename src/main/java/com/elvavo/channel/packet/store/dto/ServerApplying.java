/*
 * Carries one store applying as a plain Jackson-mapped bean. Each JSON property fills the field of
 * the same name through its setter, and properties the class does not know are skipped rather than
 * failing the read. The fields are protected, so subclasses in the package can read them directly.
 */
package com.elvavo.channel.packet.store.dto;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.google.common.base.MoreObjects;

import java.io.Serializable;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/**
 * A purchase (or gift) of an item to apply on this device: the transaction, the item id, what it
 * is, when it was bought, and attributes such as "download" and "downloadToken" for fetching the
 * item's package.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ServerApplying implements Serializable {

	private static final long serialVersionUID = -8310964311536406315L;

	protected String transactionId;
	protected String item;
	protected boolean consumable;
	protected ServerItem.Product product;
	protected Map<String, String> name;
	protected String icon;
	/**
	 * Starts as an empty set, so an applying read from JSON that has no categories still returns a
	 * non-null set. setCategories can still replace it with whatever it is given.
	 */
	protected Set<String> categories = new LinkedHashSet<String>();
	protected String purchaseTimestamp;
	/**
	 * Has no default, unlike categories, so getAttributes returns null when the JSON carried no
	 * attributes; check for null before looking up keys such as download.
	 */
	protected Map<String, String> attributes;

	public String getTransactionId() {
		return transactionId;
	}

	public void setTransactionId(String transactionId) {
		this.transactionId = transactionId;
	}

	public String getItem() {
		return item;
	}

	public void setItem(String item) {
		this.item = item;
	}

	public boolean isConsumable() {
		return consumable;
	}

	public void setConsumable(boolean consumable) {
		this.consumable = consumable;
	}

	public ServerItem.Product getProduct() {
		return product;
	}

	public void setProduct(ServerItem.Product product) {
		this.product = product;
	}

	/** Names of the item by language. */
	public Map<String, String> getName() {
		return name;
	}

	public void setName(Map<String, String> name) {
		this.name = name;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public Set<String> getCategories() {
		return categories;
	}

	public void setCategories(Set<String> categories) {
		this.categories = categories;
	}

	public String getPurchaseTimestamp() {
		return purchaseTimestamp;
	}

	public void setPurchaseTimestamp(String purchaseTimestamp) {
		this.purchaseTimestamp = purchaseTimestamp;
	}

	public Map<String, String> getAttributes() {
		return attributes;
	}

	public void setAttributes(Map<String, String> attributes) {
		this.attributes = attributes;
	}

	@Override
	public String toString() {
		// Leaves out name, icon and attributes, so logging an applying prints neither the
		// localized names nor the download attributes.
		return MoreObjects.toStringHelper(this)
				.add("transactionId", transactionId)
				.add("item", item)
				.add("consumable", consumable)
				.add("product", product)
				.add("categories", categories)
				.add("purchaseTimestamp", purchaseTimestamp)
				.toString();
	}
}

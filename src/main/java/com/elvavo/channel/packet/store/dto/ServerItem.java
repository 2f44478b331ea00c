package com.elvavo.channel.packet.store.dto;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.elvavo.json.ElvavoJson;
import com.google.common.base.MoreObjects;

import java.io.Serializable;
import java.util.LinkedHashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * An item of the store as the store lists it: identifier, names by language, icon and preview
 * package URLs, display price, whether it is free or consumable, its categories and product.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ServerItem implements Serializable {

	private static final long serialVersionUID = 2690851212407163329L;

	protected String identifier;
	@JsonProperty("name")
	protected Map<String, String> names;
	protected String icon;
	protected String preview;
	protected String price;
	protected boolean freeItem;
	protected boolean consumable;
	protected Set<String> categories = new LinkedHashSet<String>();
	protected Product product;
	/** Sort position in the store; lower comes first (see ServerCategoryComparator / ServerItemComparator). */
	protected int display;

	public int getDisplay() {
		return display;
	}

	public void setDisplay(int display) {
		this.display = display;
	}

	public String getIdentifier() {
		return identifier;
	}

	public void setIdentifier(String identifier) {
		this.identifier = identifier;
	}

	public Map<String, String> getNames() {
		return names;
	}

	public void setNames(Map<String, String> names) {
		this.names = names;
	}

	/**
	 * The name in the device language, else in English, else any name the item has.
	 */
	@JsonIgnore
	public String getName() {
		return localizedName(names);
	}

	static String localizedName(Map<String, String> names) {
		if (names == null || names.isEmpty()) {
			return null;
		}
		String name = names.get(Locale.getDefault().getLanguage());
		if (name == null) {
			name = names.get("en");
		}
		return name != null ? name : names.values().iterator().next();
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public String getPreview() {
		return preview;
	}

	public void setPreview(String preview) {
		this.preview = preview;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public boolean isFreeItem() {
		return freeItem;
	}

	public void setFreeItem(boolean freeItem) {
		this.freeItem = freeItem;
	}

	public boolean isConsumable() {
		return consumable;
	}

	public void setConsumable(boolean consumable) {
		this.consumable = consumable;
	}

	public Set<String> getCategories() {
		return categories;
	}

	public void setCategories(Set<String> categories) {
		this.categories = categories;
	}

	public Product getProduct() {
		return product;
	}

	public void setProduct(Product product) {
		this.product = product;
	}

	/** The item as JSON, for keeping it with a purchase still in progress; null if it cannot be written. */
	public String toData() {
		try {
			return ElvavoJson.objectMapperWithNonNull().writeValueAsString(this);
		} catch (Exception e) {
			return null;
		}
	}

	/** Fills this item from JSON written by toData; false when data is empty or unreadable. */
	public boolean loadData(String data) {
		if (data == null || data.isEmpty()) {
			return false;
		}
		try {
			ElvavoJson.objectMapperWithNonNull().readerForUpdating(this).readValue(data);
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	@Override
	public String toString() {
		return MoreObjects.toStringHelper(this)
				.add("identifier", identifier)
				.add("names", names)
				.add("price", price)
				.add("freeItem", freeItem)
				.add("consumable", consumable)
				.add("categories", categories)
				.add("product", product)
				.toString();
	}

	/**
	 * What a store item delivers; the names are the store's category identifiers.
	 */
	public enum Product {
		sticker, animation, voice_sticker, credit
	}
}

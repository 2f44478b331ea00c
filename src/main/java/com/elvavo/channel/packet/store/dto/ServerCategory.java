/*
 * Maps one store category from JSON. The localized names arrive under the property name and land
 * in the names field, and unknown JSON properties are ignored. getName picks one of those names
 * for display.
 */
package com.elvavo.channel.packet.store.dto;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.common.base.MoreObjects;

import java.io.Serializable;
import java.util.Map;

/**
 * A category of the store: its identifier (such as "sticker" or "featured"), names by language
 * and icon.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ServerCategory implements Serializable {

	private static final long serialVersionUID = -4187042263153727853L;

	protected String identifier;
	@JsonProperty("name")
	protected Map<String, String> names;
	protected String icon;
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

	@JsonIgnore
	public String getName() {
		// Uses the same lookup as store items: device language first, then en, then whichever name
		// the map yields first. It returns null when names is null or empty.
		return ServerItem.localizedName(names);
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	@Override
	public String toString() {
		return MoreObjects.toStringHelper(this)
				.add("identifier", identifier)
				.add("names", names)
				.toString();
	}
}

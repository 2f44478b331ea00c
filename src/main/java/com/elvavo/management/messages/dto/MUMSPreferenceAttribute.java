/*
 * An attribute that pairs the name and value inherited from MUMSAttribute with an AttributeAction.
 */
package com.elvavo.management.messages.dto;

import com.google.common.base.MoreObjects;
import com.elvavo.management.messages.enums.AttributeAction;

import proguard.annotation.KeepPublicClassMembers;

@KeepPublicClassMembers
public class MUMSPreferenceAttribute extends MUMSAttribute {

	private static final long serialVersionUID = 8658188963406197848L;

	private AttributeAction action;
	
	/**
	 * The no-argument constructor leaves all three fields null, for frameworks such as Jackson
	 * that create the object first and then call setters.
	 */
	public MUMSPreferenceAttribute() {
	}

	public MUMSPreferenceAttribute(String name, String value, AttributeAction action) {
		this.name = name;
		this.value = value;
		this.action = action;
	}
	
	public AttributeAction getAction() {
		return action;
	}

	public void setAction(AttributeAction action) {
		this.action = action;
	}
	
	@Override
	public String toString() {
		return MoreObjects.toStringHelper(this)
				.add("name", name)
				.add("value", value)
				.add("action", action)
				.toString();
	}
}

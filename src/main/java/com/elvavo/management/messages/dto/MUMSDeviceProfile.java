/*
 * Wraps a map of device attribute names to values.
 */
package com.elvavo.management.messages.dto;

import com.google.common.base.MoreObjects;

import java.io.Serializable;
import java.util.Map;

import proguard.annotation.KeepPublicClassMembers;

@KeepPublicClassMembers
public class MUMSDeviceProfile implements Serializable {

	private static final long serialVersionUID = 8083183870379890988L;	

	/**
	 * Protected, so subclasses can read it directly; it is null until set.
	 */
	protected Map<String, String> deviceAttributes;

	/**
	 * Returns the stored map itself, so edits through it change this profile.
	 */
	public Map<String, String> getDeviceAttributes() {
		return deviceAttributes;
	}

	public void setDeviceAttributes(Map<String, String> deviceAttributes) {
		this.deviceAttributes = deviceAttributes;
	}

	@Override
	public String toString() {
		return MoreObjects.toStringHelper(this)
				.add("deviceAttributes", deviceAttributes)
				.toString();
	}
}

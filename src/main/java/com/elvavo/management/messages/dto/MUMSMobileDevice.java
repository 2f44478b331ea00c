/*
 * Describes a mobile device: hardware, OS, platform and unique identifiers, current and home MCC
 * and MNC pairs, msisdn, a MUMSApplication, extra attributes, language, resolution, CPU clock, RAM
 * size and timezone. Each value is stored as given, with no checks, and toString lists them all
 * for logging.
 */
package com.elvavo.management.messages.dto;

import com.google.common.base.MoreObjects;

import java.io.Serializable;
import java.util.Collection;

import proguard.annotation.KeepPublicClassMembers;

@KeepPublicClassMembers
public class MUMSMobileDevice implements Serializable {

	private static final long serialVersionUID = 7252882292528561321L;

	/**
	 * All identifiers are optional strings; none is checked, so any may be null or empty.
	 */
	private String hardwareIdentifier;
	private String osIdentifier;
	private String uniqueIdentifier;
	private String platformIdentifier;
	/**
	 * Current and home codes are kept as two separate pairs of strings; nothing here compares them
	 * or checks their format.
	 */
	private String currentMCC;
	private String currentMNC;
	private String homeMCC;
	private String homeMNC;
	private String msisdn;
	private MUMSApplication application;
	/**
	 * A plain collection with no name-to-value map beside it, unlike
	 * MUMSApplicationProvisionalInformation, so lookups must scan it.
	 */
	private Collection<MUMSAttribute> attributes;
	private String language;
	private String resolution;
	/**
	 * Float primitives: an unset CPU clock or RAM size reads as 0.0, not null, and toString prints
	 * 0.0.
	 */
	private float cpuClock;
	private float ramSize;
	private String timezone;
	
	public String getHardwareIdentifier() {
		return hardwareIdentifier;
	}
	
	public void setHardwareIdentifier(String hardwareIdentifier) {
		this.hardwareIdentifier = hardwareIdentifier;
	}
	
	public String getOsIdentifier() {
		return osIdentifier;
	}
	
	public void setOsIdentifier(String osIdentifier) {
		this.osIdentifier = osIdentifier;
	}
	
	public String getUniqueIdentifier() {
		return uniqueIdentifier;
	}
	
	public void setUniqueIdentifier(String uniqueIdentifier) {
		this.uniqueIdentifier = uniqueIdentifier;
	}
	
	public String getPlatformIdentifier() {
		return platformIdentifier;
	}
	
	public void setPlatformIdentifier(String platformIdentifier) {
		this.platformIdentifier = platformIdentifier;
	}
	
	public String getCurrentMCC() {
		return currentMCC;
	}
	
	public void setCurrentMCC(String currentMCC) {
		this.currentMCC = currentMCC;
	}
	
	public String getCurrentMNC() {
		return currentMNC;
	}
	
	public void setCurrentMNC(String currentMNC) {
		this.currentMNC = currentMNC;
	}

	public String getHomeMCC() {
		return homeMCC;
	}
	
	public void setHomeMCC(String homeMCC) {
		this.homeMCC = homeMCC;
	}
	
	public String getHomeMNC() {
		return homeMNC;
	}
	
	public void setHomeMNC(String homeMNC) {
		this.homeMNC = homeMNC;
	}
	
	public String getMsisdn() {
		return msisdn;
	}

	public void setMsisdn(String msisdn) {
		this.msisdn = msisdn;
	}

	public MUMSApplication getApplication() {
		return application;
	}

	public void setApplication(MUMSApplication application) {
		this.application = application;
	}

	public Collection<MUMSAttribute> getAttributes() {
		return attributes;
	}

	/**
	 * Stores the reference as given; the collection is not copied, so later changes by the caller
	 * show through.
	 */
	public void setAttributes(Collection<MUMSAttribute> attributes) {
		this.attributes = attributes;
	}

	public String getLanguage() {
		return language;
	}

	public void setLanguage(String language) {
		this.language = language;
	}

	public String getResolution() {
		return resolution;
	}

	public void setResolution(String resolution) {
		this.resolution = resolution;
	}

	public float getCpuClock() {
		return cpuClock;
	}

	public void setCpuClock(float cpuClock) {
		this.cpuClock = cpuClock;
	}

	public float getRamSize() {
		return ramSize;
	}

	public void setRamSize(float ramSize) {
		this.ramSize = ramSize;
	}

	public String getTimezone() {
		return timezone;
	}

	public void setTimezone(String timezone) {
		this.timezone = timezone;
	}

	/**
	 * Prints all sixteen fields, but language comes after ramSize rather than in declaration
	 * order.
	 */
	@Override
	public String toString() {
		return MoreObjects.toStringHelper(this)
				.add("hardwareIdentifier", hardwareIdentifier)
				.add("osIdentifier", osIdentifier)
				.add("uniqueIdentifier", uniqueIdentifier)
				.add("platformIdentifier", platformIdentifier)
				.add("currentMCC", currentMCC)
				.add("currentMNC", currentMNC)
				.add("homeMCC", homeMCC)
				.add("homeMNC", homeMNC)
				.add("msisdn", msisdn)
				.add("application", application)
				.add("attributes", attributes)
				.add("resolution", resolution)
				.add("cpuClock", cpuClock)
				.add("ramSize", ramSize)
				.add("language", language)
				.add("timezone", timezone)
				.toString();
	}
}

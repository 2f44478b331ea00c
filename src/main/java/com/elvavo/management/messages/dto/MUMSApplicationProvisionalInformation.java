/*
 * Holds provisioning data for an application: resource allocations, attributes, agreements, a
 * version upgrade, social networks and a device profile. Attributes are kept twice, as the
 * collection given to setAttributes and as a name-to-value map rebuilt from it. The two lookup
 * helpers scan the allocations and attributes collections directly, and they log and return null
 * when the scan throws.
 */
package com.elvavo.management.messages.dto;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.google.common.base.MoreObjects;
import com.google.common.base.Preconditions;
import com.google.common.collect.Maps;
import com.elvavo.Log;

import java.util.Collection;
import java.util.Map;

import proguard.annotation.KeepName;
import proguard.annotation.KeepPublicClassMembers;

@KeepName
@KeepPublicClassMembers
public class MUMSApplicationProvisionalInformation {

	private Collection<MUMSInstanceAllocation> allocations;
	private Collection<MUMSAttribute> attributes;
	private Collection<MUMSUserAgreement> agreements;
	private MUMSVersionUpgrade versionUpgrade;
	private Collection<MUMSSocialNetwork> socialNetworks;
	private MUMSDeviceProfile deviceProfile; 

	/**
	 * This map is derived from attributes and left out of JSON. Only setAttributes fills it, so
	 * later changes to the collection it was built from are not seen here.
	 */
	@JsonIgnore
	private final Map<String, String> mAttributeMap = Maps.newHashMap();

	public Collection<MUMSInstanceAllocation> getAllocations() {
		return allocations;
	}

	public void setAllocations(Collection<MUMSInstanceAllocation> allocations) {
		this.allocations = allocations;
	}

	public Collection<MUMSAttribute> getAttributes() {
		return attributes;
	}

	public void setAttributes(Collection<MUMSAttribute> attributes) {
		this.attributes = attributes;
		// The map is cleared first so names from a previous collection don't linger. With
		// duplicate names the last put wins; for example, values a then b under the same name
		// leave b.
		this.mAttributeMap.clear();

		if (this.attributes != null) {
			for (MUMSAttribute attribute : attributes) {
				this.mAttributeMap.put(attribute.getName(), attribute.getValue());
			}
		}
	}

	public Collection<MUMSUserAgreement> getAgreements() {
		return agreements;
	}

	public void setAgreements(Collection<MUMSUserAgreement> agreements) {
		this.agreements = agreements;
	}

	public MUMSVersionUpgrade getVersionUpgrade() {
		return versionUpgrade;
	}

	public void setVersionUpgrade(MUMSVersionUpgrade versionUpgrade) {
		this.versionUpgrade = versionUpgrade;
	}

	public Collection<MUMSSocialNetwork> getSocialNetworks() {
		return socialNetworks;
	}

	public void setSocialNetworks(Collection<MUMSSocialNetwork> socialNetworks) {
		this.socialNetworks = socialNetworks;
	}

	public MUMSDeviceProfile getDeviceProfile() {
		return deviceProfile;
	}

	public void setDeviceProfile(MUMSDeviceProfile deviceProfile) {
		this.deviceProfile = deviceProfile;
	}

	@JsonIgnore
	public Map<String, String> getAttributeMap() {
		return mAttributeMap;
	}

	@Override
	public String toString() {
		return MoreObjects.toStringHelper(this)
				.add("allocations", allocations)
				.add("attributes", attributes)
				.add("agreements", agreements)
				.add("versionUpgrade", versionUpgrade)
				.add("socialNetworks", socialNetworks)
				.add("deviceProfile", deviceProfile)
				.toString();
	}

	/**
	 * Get value of an attribute.
	 */
	public String getValueOfAttribute(String attributeName){
		// Unlike getAttributeMap, this scans the attributes collection and returns the first
		// match, so with duplicate names the two can differ. A null collection, or a null name
		// with a non-empty collection, throws inside the try, which logs at debug and returns
		// null.
		String value = null;

		try{
			for(MUMSAttribute a : attributes){
				if(attributeName.equals(a.name)){
					value = a.value;
					break;
				}
			}
		}catch(Exception e){
			Log.debug("ElvavoConnect", e.getMessage(), e);
		}
		return value;
	}

	/**
	 * Get allocated resource of the given type and priority.
	 */
	public MUMSInstanceAllocation getAllocatedResource(MUMSInstanceAllocation.Type resourceType, MUMSInstanceAllocation.Priority priority){
		// This check runs outside the try, so a null type throws NullPointerException to the
		// caller instead of returning null.
		Preconditions.checkNotNull(resourceType);

		MUMSInstanceAllocation result = null;

		// The first allocation whose type and "com.elvavo.resource.priority" attribute both match
		// wins. An allocation with null attributes is skipped, and the search goes on to later
		// allocations.
		try{
			for(MUMSInstanceAllocation a : allocations){
				if(resourceType.getName().equals(a.getType())){
					//Type matched. Check priority now.
					if(a.getAttributes() == null){
						continue;
					}
					boolean priorityMatched = false;
					for(MUMSAttribute attr : a.getAttributes()){
						if("com.elvavo.resource.priority".equals(attr.name)){
							// Compares the enum constant's name with the attribute value as an
							// exact, case-sensitive string. A null priority throws here, and the
							// method returns null because result is not yet set.
							if(priority.name().equals(attr.value)){
								priorityMatched = true;
								break;
							}
						}
					}

					if(priorityMatched){
						result = a;
						break;
					}
				}
			}
		}catch(Exception e){
			Log.debug("ElvavoConnect", e.getMessage(), e);
		}

		return result;
	}
}

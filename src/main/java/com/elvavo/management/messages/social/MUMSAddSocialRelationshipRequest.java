/*
 * Social request, typed AddSocialRelationshipRequest for Jackson, describing a relationship to
 * add: the target contact, the relationship type, free text and a creation timestamp. It inherits
 * network type, social id and network-specific attributes from MUMSSocialRequest, and device,
 * user, carrier and request id fields from MUMSRequest above that.
 */
package com.elvavo.management.messages.social;

import com.fasterxml.jackson.annotation.JsonTypeName;
import com.google.common.base.MoreObjects;
import com.elvavo.management.messages.dto.MUMSSocialUserContact;
import com.elvavo.management.messages.enums.SocialUserRelationShipType;

@JsonTypeName("AddSocialRelationshipRequest")
public class MUMSAddSocialRelationshipRequest extends MUMSSocialRequest {

	/**
	 * Fixes the Java serialization version, so serialized instances stay readable after compatible
	 * class changes.
	 */
	private static final long serialVersionUID = 2031723101018638844L;
  private String requestText;
  /**
   * A primitive long, so it reads 0 when never set; this class does not fix its unit.
   */
  private long creationTimestamp;
  private MUMSSocialUserContact targetContact;
  private SocialUserRelationShipType requestType;

  /**
   * @return the requestType
   */
  public SocialUserRelationShipType getRequestType() {
    return requestType;
  }

  /**
   * @param requestType the requestType to set
   */
  public void setRequestType(SocialUserRelationShipType requestType) {
    this.requestType = requestType;
  }

  /**
   * @return the targetContact
   */
  public MUMSSocialUserContact getTargetContact() {
    return targetContact;
  }

  /**
   * @param targetContact the targetContact to set
   */
  public void setTargetContact(MUMSSocialUserContact targetContact) {
    this.targetContact = targetContact;
  }

  /**
   * @return the requestText
   */
  public String getRequestText() {
    return requestText;
  }

  /**
   * @param requestText the requestText to set
   */
  public void setRequestText(String requestText) {
    this.requestText = requestText;
  }

  /**
   * @return the creationTimestamp
   */
  public long getCreationTimestamp() {
    return creationTimestamp;
  }

  /**
   * @param creationTimestamp the creationTimestamp to set
   */
  public void setCreationTimestamp(long creationTimestamp) {
    this.creationTimestamp = creationTimestamp;
  }

  @Override
  public String toString() {
    // Builds the debug string with Guava's toStringHelper, mixing inherited fields in with its
    // own, starting with deviceId. Null fields print as null, and collections and contacts print
    // through their own toString.
    return MoreObjects.toStringHelper(this)
        .add("deviceId", deviceId)
        .add("requestText", requestText)
        .add("creationTimestamp", creationTimestamp)
        .add("targetContact", targetContact)
        .add("requestType", requestType)
        .add("username", username)
        .add("carrierName", carrierName)
        .add("requestId", requestId)
        .add("networkType", networkType)
        .add("socialId", socialId)
        .add("networkSpecificAttributes", networkSpecificAttributes)
        .toString();
  }
}

/*
 * Abstract base of the social request messages, typed SocialRequest for Jackson, adding the target
 * network, a social id and network-specific attributes to the fields of MUMSRequest. Subclasses
 * read these protected fields directly, for example in their toString methods, instead of through
 * the getters.
 */
package com.elvavo.management.messages.social;

import com.fasterxml.jackson.annotation.JsonTypeName;
import com.google.common.base.MoreObjects;
import com.elvavo.management.messages.MUMSRequest;
import com.elvavo.management.messages.dto.MUMSAttribute;
import com.elvavo.management.messages.enums.SocialNetworkType;

import java.util.Collection;

@JsonTypeName("SocialRequest")
public abstract class MUMSSocialRequest extends MUMSRequest {

	private static final long serialVersionUID = -8651373859976340091L;
  /**
   * Protected so subclasses can use it without the getter; null until set.
   */
  protected SocialNetworkType networkType;
  protected String socialId;
  /**
   * Attributes for the chosen network, stored by reference and null until set.
   */
  protected Collection<MUMSAttribute> networkSpecificAttributes;

  /**
   * @return the networkType
   */
  public SocialNetworkType getNetworkType() {
    return networkType;
  }

  /**
   * @param networkType the networkType to set
   */
  public void setNetworkType(SocialNetworkType networkType) {
    this.networkType = networkType;
  }

  /**
   * @return the socialId
   */
  public String getSocialId() {
    return socialId;
  }

  /**
   * @param socialId the socialId to set
   */
  public void setSocialId(String socialId) {
    this.socialId = socialId;
  }

  /**
   * @return the networkSpecificAttributes
   */
  public Collection<MUMSAttribute> getNetworkSpecificAttributes() {
    return networkSpecificAttributes;
  }

  /**
   * @param networkSpecificAttributes the networkSpecificAttributes to set
   */
  public void setNetworkSpecificAttributes(Collection<MUMSAttribute> networkSpecificAttributes) {
    this.networkSpecificAttributes = networkSpecificAttributes;
  }

  @Override
  public String toString() {
    // Prints the MUMSRequest fields deviceId, username, carrierName and requestId before the
    // social fields; the contacts and add-relationship requests repeat this list and extend it.
    return MoreObjects.toStringHelper(this)
        .add("deviceId", deviceId)
        .add("username", username)
        .add("carrierName", carrierName)
        .add("requestId", requestId)
        .add("networkType", networkType)
        .add("socialId", socialId)
        .add("networkSpecificAttributes", networkSpecificAttributes)
        .toString();
  }

}

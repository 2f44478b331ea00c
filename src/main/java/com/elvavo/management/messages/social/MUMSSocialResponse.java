/*
 * Abstract base of the social response messages, typed SocialResponse for Jackson, holding the
 * same network type, social id and attribute fields as MUMSSocialRequest plus a context map. The
 * context is marked transient, so Java serialization skips it.
 */
package com.elvavo.management.messages.social;

import com.fasterxml.jackson.annotation.JsonTypeName;
import com.google.common.base.MoreObjects;
import com.elvavo.management.messages.MUMSResponse;
import com.elvavo.management.messages.dto.MUMSAttribute;
import com.elvavo.management.messages.enums.SocialNetworkType;

import java.util.Collection;
import java.util.Map;

@JsonTypeName("SocialResponse")
public abstract class MUMSSocialResponse extends MUMSResponse {

  private static final long serialVersionUID = 1514382067718969805L;
  protected SocialNetworkType networkType;
  protected String socialId;
  protected Collection<MUMSAttribute> networkSpecificAttributes;
  /**
   * Transient, so it is null after Java deserialization; maps string keys to arbitrary objects and
   * is held by reference.
   */
  protected transient Map<String, Object> context;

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

  /**
   * @return the context
   */
  public Map<String, Object> getContext() {
    return context;
  }

  /**
   * @param context the context to set
   */
  public void setContext(Map<String, Object> context) {
    this.context = context;
  }

  @Override
  public String toString() {
    // Prints requestId from MUMSResponse, the social fields and the whole context map, with each
    // value printed through its own toString.
    return MoreObjects.toStringHelper(this)
        .add("requestId", requestId)
        .add("networkType", networkType)
        .add("socialId", socialId)
        .add("networkSpecificAttributes", networkSpecificAttributes)
        .add("context", context)
        .toString();
  }

}

/*
 * Social request, typed GetSocialContactsRequest for Jackson, asking for one page of social
 * contacts of a given user category. The page is chosen by a page number and a page size, both
 * plain ints with no range checks, and the category by SocialUserType. The matching response
 * reports the current and total page numbers.
 */
package com.elvavo.management.messages.social;

import com.fasterxml.jackson.annotation.JsonTypeName;
import com.google.common.base.MoreObjects;
import com.elvavo.management.messages.enums.SocialUserType;

@JsonTypeName("GetSocialContactsRequest")
public class MUMSGetSocialContactsRequest extends MUMSSocialRequest {

	private static final long serialVersionUID = 3712086774980953727L;
  /**
   * 0 when unset; this class does not say whether pages count from 0 or 1.
   */
  private int requestedPageNumber;
  /**
   * Also 0 when unset, and zero or negative sizes are stored as given.
   */
  private int requestedPageSize;
  /**
   * Null when unset, since no default is given.
   */
  private SocialUserType socialUserType;

  /**
   * @return the requestedPageNumber
   */
  public int getRequestedPageNumber() {
    return requestedPageNumber;
  }

  /**
   * @param requestedPageNumber the requestedPageNumber to set
   */
  public void setRequestedPageNumber(int requestedPageNumber) {
    this.requestedPageNumber = requestedPageNumber;
  }

  /**
   * @return the requestedPageSize
   */
  public int getRequestedPageSize() {
    return requestedPageSize;
  }

  /**
   * @param requestedPageSize the requestedPageSize to set
   */
  public void setRequestedPageSize(int requestedPageSize) {
    this.requestedPageSize = requestedPageSize;
  }

  /**
   * @return the socialUserType
   */
  public SocialUserType getSocialUserType() {
    return socialUserType;
  }

  /**
   * @param socialUserType the socialUserType to set
   */
  public void setSocialUserType(SocialUserType socialUserType) {
    this.socialUserType = socialUserType;
  }

  @Override
  public String toString() {
    // Lists every inherited request field in the same order as MUMSSocialRequest, then appends the
    // paging fields and the user type.
    return MoreObjects.toStringHelper(this)
        .add("deviceId", deviceId)
        .add("username", username)
        .add("carrierName", carrierName)
        .add("requestId", requestId)
        .add("networkType", networkType)
        .add("socialId", socialId)
        .add("networkSpecificAttributes", networkSpecificAttributes)
        .add("requestedPageNumber", requestedPageNumber)
        .add("requestedPageSize", requestedPageSize)
        .add("socialUserType",socialUserType)
        .toString();
  }
}

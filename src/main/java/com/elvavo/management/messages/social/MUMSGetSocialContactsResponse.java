/*
 * Social response, typed GetSocialContactsResponse for Jackson, returning one page of contacts
 * plus a separate allFriends collection. totalPagesNumber and currentPageNumber go with the page
 * number asked for in MUMSGetSocialContactsRequest. Both collections are stored and returned by
 * reference, not copied.
 */
package com.elvavo.management.messages.social;

import com.fasterxml.jackson.annotation.JsonTypeName;
import com.google.common.base.MoreObjects;
import com.elvavo.management.messages.dto.MUMSSocialContact;

import java.util.Collection;

@JsonTypeName("GetSocialContactsResponse")
public class MUMSGetSocialContactsResponse extends MUMSSocialResponse {

  private static final long serialVersionUID = -8287053901655973140L;
  /**
   * Both page counters are ints defaulting to 0, so an unset response reads as page 0 of 0.
   */
  private int totalPagesNumber;
  private int currentPageNumber;
  private Collection<MUMSSocialContact> socialContacts;
  /**
   * Kept apart from the paged socialContacts, and toString leaves it out.
   */
  private Collection<MUMSSocialContact> allFriends;

  /**
   * @return the totalPagesNumber
   */
  public int getTotalPagesNumber() {
    return totalPagesNumber;
  }

  /**
   * @param totalPagesNumber the totalPagesNumber to set
   */
  public void setTotalPagesNumber(int totalPagesNumber) {
    this.totalPagesNumber = totalPagesNumber;
  }

  /**
   * @return the currentPageNumber
   */
  public int getCurrentPageNumber() {
    return currentPageNumber;
  }

  /**
   * @param currentPageNumber the currentPageNumber to set
   */
  public void setCurrentPageNumber(int currentPageNumber) {
    this.currentPageNumber = currentPageNumber;
  }

  /**
   * @return the socialContacts
   */
  public Collection<MUMSSocialContact> getSocialContacts() {
    return socialContacts;
  }

  /**
   * @param socialContacts the socialContacts to set
   */
  public void setSocialContacts(Collection<MUMSSocialContact> socialContacts) {
    this.socialContacts = socialContacts;
  }

  /**
   * @return the allFriends
   */
  public Collection<MUMSSocialContact> getAllFriends() {
    return allFriends;
  }

  /**
   * @param allFriends the allFriends to set
   */
  public void setAllFriends(Collection<MUMSSocialContact> allFriends) {
    this.allFriends = allFriends;
  }

  @Override
  public String toString() {
    // Prints the two page counters and the paged contacts, each contact through its own toString;
    // allFriends and all inherited social fields are omitted.
    return MoreObjects.toStringHelper(this)
        .add("totalPagesNumber", totalPagesNumber)
        .add("currentPageNumber", currentPageNumber)
        .add("socialContacts", socialContacts)
        .toString();
  }
}

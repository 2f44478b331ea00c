/*
 * Social response, typed UpdateSocialPrivacyPolicyResponse for Jackson, that reports friend
 * contacts affected by a privacy policy update as an iterable whose elements are themselves
 * collections of contacts.
 */
package com.elvavo.management.messages.social;

import com.fasterxml.jackson.annotation.JsonTypeName;
import com.elvavo.management.messages.dto.MUMSSocialContact;

import java.util.Collection;

@JsonTypeName("UpdateSocialPrivacyPolicyResponse")
public class MUMSUpdateSocialPrivacyPolicyResponse extends MUMSSocialResponse {

	private static final long serialVersionUID = -7063198887968023215L;
  /**
   * Nested shape: each element is a whole collection, so reaching single contacts takes two loops;
   * stored by reference and null until set.
   */
  private Iterable<Collection<MUMSSocialContact>> influencedFriendContact;

  /**
   * @return the influencedFriendContact
   */
  public Iterable<Collection<MUMSSocialContact>> getInfluencedFriendContact() {
    return influencedFriendContact;
  }

  /**
   * @param influencedFriendContact the influencedFriendContact to set
   */
  public void setInfluencedFriendContact(Iterable<Collection<MUMSSocialContact>> influencedFriendContact) {
    this.influencedFriendContact = influencedFriendContact;
  }
}

/*
 * Social response, typed GetSocialIdentityResponse for Jackson, carrying a collection of social
 * identities on top of the common fields of MUMSSocialResponse; it has no toString of its own, so
 * the parent's version is used.
 */
package com.elvavo.management.messages.social;

import com.fasterxml.jackson.annotation.JsonTypeName;
import com.elvavo.management.messages.dto.MUMSSocialIdentity;

import java.util.Collection;

@JsonTypeName("GetSocialIdentityResponse")
public class MUMSGetSocialIdentityResponse extends MUMSSocialResponse {

	private static final long serialVersionUID = 7948231039548905039L;
  /**
   * Stored by reference and null until set.
   */
  private Collection<MUMSSocialIdentity> identities;

  /**
   * @return the identities
   */
  public Collection<MUMSSocialIdentity> getIdentities() {
    return identities;
  }

  /**
   * @param identities the identities to set
   */
  public void setIdentities(Collection<MUMSSocialIdentity> identities) {
    this.identities = identities;
  }

}

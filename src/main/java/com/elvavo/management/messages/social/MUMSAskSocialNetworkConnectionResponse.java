/*
 * Social response, typed AskSocialNetworkConnectionResponse for Jackson, returning an
 * authentication URL, an access token and a social name along with the network type, social id and
 * attributes from MUMSSocialResponse.
 */
package com.elvavo.management.messages.social;

import com.fasterxml.jackson.annotation.JsonTypeName;
import com.google.common.base.MoreObjects;

@JsonTypeName("AskSocialNetworkConnectionResponse")
public class MUMSAskSocialNetworkConnectionResponse extends MUMSSocialResponse {

	private static final long serialVersionUID = 2047099116112582131L;
  private String authenticationUrl;
  /**
   * accessToken and socialname are not listed in toString, so the printed form of this response
   * leaves them out.
   */
  private String accessToken;
  private String socialname;
  
  public String getSocialname() {
    return socialname;
  }

  public void setSocialname(String socialname) {
    this.socialname = socialname;
  }

  public String getAccessToken() {
    return accessToken;
  }

  public void setAccessToken(String accessToken) {
    this.accessToken = accessToken;
  }

  /**
   * @return the authenticationUrl
   */
  public String getAuthenticationUrl() {
    return authenticationUrl;
  }

  /**
   * @param authenticationUrl the authenticationUrl to set
   */
  public void setAuthenticationUrl(String authenticationUrl) {
    this.authenticationUrl = authenticationUrl;
  }
  
  @Override
  public String toString() {
    // Lists the inherited social fields and authenticationUrl only; it replaces the parent's
    // toString, so requestId and context are not printed.
    return MoreObjects.toStringHelper(this)
        .add("networkType", networkType)
        .add("socialId", socialId)
        .add("networkSpecificAttributes", networkSpecificAttributes)
        .add("authenticationUrl", authenticationUrl)
        .toString();
  }
}

package com.elvavo.management.messages.social;

import com.fasterxml.jackson.annotation.JsonTypeName;

@JsonTypeName("SocialDeactivationRequest")
public class MUMSSocialDeactivationRequest extends MUMSSocialRequest {

	private static final long serialVersionUID = 6077789611919412370L;
  private String oauthToken;
  /**
   * Starts true. Jackson constructs the object through the no-arg constructor, so a payload
   * without this property keeps true as well.
   */
  private boolean fromSocialProvider = true; // default: from social provider

  /**
   * @return the oauthToken
   */
  public String getOauthToken() {
    return oauthToken;
  }

  /**
   * @param oauthToken the oauthToken to set
   */
  public void setOauthToken(String oauthToken) {
    this.oauthToken = oauthToken;
  }

  /**
   * @param fromSocialProvider the fromSocialProvider to set
   */
  public void setFromSocialProvider(boolean fromSocialProvider) {
    this.fromSocialProvider = fromSocialProvider;
  }

  /**
   * @return the fromSocialProvider
   */
  public boolean isFromSocialProvider() {
    return fromSocialProvider;
  }
}

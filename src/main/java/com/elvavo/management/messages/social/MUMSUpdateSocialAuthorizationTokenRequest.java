/*
 * Social request, typed UpdateSocialAuthorizationTokenRequest for Jackson, carrying a new
 * authorization token, its expiration timestamp and an exchange flag. Its toString is written by
 * hand and shows only these three fields.
 */
package com.elvavo.management.messages.social;

import com.fasterxml.jackson.annotation.JsonTypeName;

@JsonTypeName("UpdateSocialAuthorizationTokenRequest")
public class MUMSUpdateSocialAuthorizationTokenRequest extends MUMSSocialRequest {

	private static final long serialVersionUID = 7692445515429679714L;
  private String socialAuthorizationToken;
  /**
   * Starts at -1 rather than 0, so an unset expiration differs from a zero timestamp.
   */
  private long expirationTimestamp = -1;
  /**
   * False unless set; the explicit initializer matches the Java default.
   */
  private boolean exchange = false;

  /**
   * @return the expirationTimestamp
   */
  public long getExpirationTimestamp() {
    return expirationTimestamp;
  }

  /**
   * @param expirationTimestamp the expirationTimestamp to set
   */
  public void setExpirationTimestamp(long expirationTimestamp) {
    this.expirationTimestamp = expirationTimestamp;
  }

  /**
   * @param exchange the exchange to set
   */
  public void setExchange(boolean exchange) {
    this.exchange = exchange;
  }

  /**
   * @return the exchange
   */
  public boolean isExchange() {
    return exchange;
  }

  /**
   * @return the socialAuthorizationToken
   */
  public String getSocialAuthorizationToken() {
    return socialAuthorizationToken;
  }

  /**
   * @param socialAuthorizationToken the socialAuthorizationToken to set
   */
  public void setSocialAuthorizationToken(String socialAuthorizationToken) {
    this.socialAuthorizationToken = socialAuthorizationToken;
  }

  @Override
  public String toString() {
    // Plain concatenation, so a null token prints as the text null; the flag is labelled
    // isExchange although the field is named exchange.
    return "MUMSUpdateSocialAuthorizationTokenRequest [socialAuthorizationToken=" + socialAuthorizationToken + ", expirationTimestamp=" + expirationTimestamp + ", isExchange=" + exchange + "]";
  }
}

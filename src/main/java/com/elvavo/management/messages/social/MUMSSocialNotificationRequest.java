/*
 * Social request, typed SocialNotificationRequest for Jackson, naming destination social ids, a
 * notification identifier, a social name, an authorization token and a list of mutual friends. The
 * collections hold plain string ids and are stored by reference. Its toString replaces the
 * parent's and prints four of its own fields and none of the inherited ones.
 */
package com.elvavo.management.messages.social;

import com.fasterxml.jackson.annotation.JsonTypeName;
import com.google.common.base.MoreObjects;

import java.util.Collection;

@JsonTypeName("SocialNotificationRequest")
public class MUMSSocialNotificationRequest extends MUMSSocialRequest {

	private static final long serialVersionUID = -8936020609633246934L;
  private String socialName;
  private String authorizationToken;
  /**
   * Ids are strings here, while MUMSSocialEventShareRequest holds its single destination as a
   * long.
   */
  private Collection<String> destSocialIds;
  private String notificationIdentifier;
  /**
   * Not printed by toString, unlike the other four fields of this class.
   */
  private Collection<String> mutualFriends;

  public Collection<String> getMutualFriends() {
    return mutualFriends;
  }

  public void setMutualFriends(Collection<String> mutualFriends) {
    this.mutualFriends = mutualFriends;
  }

  /**
   * @return the socialName
   */
  public String getSocialName() {
    return socialName;
  }

  /**
   * @param socialName the socialName to set
   */
  public void setSocialName(String socialName) {
    this.socialName = socialName;
  }

  /**
   * @return the authorizationToken
   */
  public String getAuthorizationToken() {
    return authorizationToken;
  }

  /**
   * @param authorizationToken the authorizationToken to set
   */
  public void setAuthorizationToken(String authorizationToken) {
    this.authorizationToken = authorizationToken;
  }

  /**
   * @return the destSocialIds
   */
  public Collection<String> getDestSocialIds() {
    return destSocialIds;
  }

  /**
   * @param destSocialIds the destSocialIds to set
   */
  public void setDestSocialIds(Collection<String> destSocialIds) {
    this.destSocialIds = destSocialIds;
  }

  /**
   * @return the notificationIdentifier
   */
  public String getNotificationIdentifier() {
    return notificationIdentifier;
  }

  /**
   * @param notificationIdentifier the notificationIdentifier to set
   */
  public void setNotificationIdentifier(String notificationIdentifier) {
    this.notificationIdentifier = notificationIdentifier;
  }

  @Override
  public String toString() {
    // Prints socialName, authorizationToken, destSocialIds and notificationIdentifier;
    // mutualFriends and inherited fields such as socialId and requestId are left out.
    return MoreObjects.toStringHelper(this)
        .add("socialName", socialName)
        .add("authorizationToken", authorizationToken)
        .add("destSocialIds", destSocialIds)
        .add("notificationIdentifier", notificationIdentifier)
        .toString();
  }

}

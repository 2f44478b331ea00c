package com.elvavo.management.messages.social;

import com.fasterxml.jackson.annotation.JsonTypeName;
import com.elvavo.management.messages.enums.SocialEventType;

@JsonTypeName("SocialEventShareRequest")
public class MUMSSocialEventShareRequest extends MUMSSocialRequest {

	private static final long serialVersionUID = -1784606605018763820L;
  private SocialEventType socialEventType;
  private String messageText;
  /**
   * A long here, while socialId in MUMSSocialRequest and destSocialIds in
   * MUMSSocialNotificationRequest are Strings. Defaults to 0.
   */
  private long destSocialId;

  /**
   * @return the socialEventType
   */
  public SocialEventType getSocialEventType() {
    return socialEventType;
  }

  /**
   * @param socialEventType the socialEventType to set
   */
  public void setSocialEventType(SocialEventType socialEventType) {
    this.socialEventType = socialEventType;
  }

  /**
   * @return the messageText
   */
  public String getMessageText() {
    return messageText;
  }

  /**
   * @param messageText the messageText to set
   */
  public void setMessageText(String messageText) {
    this.messageText = messageText;
  }

  /**
   * @return the destSocialId
   */
  public long getDestSocialId() {
    return destSocialId;
  }

  /**
   * @param destSocialId the destSocialId to set
   */
  public void setDestSocialId(long destSocialId) {
    this.destSocialId = destSocialId;
  }
}

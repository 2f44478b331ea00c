package com.elvavo.management.messages.social;

import com.fasterxml.jackson.annotation.JsonTypeName;
import com.google.common.base.MoreObjects;
import com.elvavo.management.messages.enums.DeviceType;

@JsonTypeName("AskSocialNetworkConnectionRequest")
public class MUMSAskSocialNetworkConnectionRequest extends MUMSSocialRequest {

	private static final long serialVersionUID = -7399349629881887383L;
  private String doneUrl;
  private DeviceType deviceType;
  private String code;
  /**
   * Defaults to 0 when the setter is never called.
   */
  private long expireTimeStamp;
  /**
   * Starts false, so only an explicit setOption(true) changes it.
   */
  private boolean option = false;

  /**
   * @return the expireTimeStamp
   */
  public long getExpireTimeStamp() {
    return expireTimeStamp;
  }

  /**
   * @param expireTimeStamp the expireTimeStamp to set
   */
  public void setExpireTimeStamp(long expireTimeStamp) {
    this.expireTimeStamp = expireTimeStamp;
  }

  /**
   * @param option the option to set
   */
  public void setOption(boolean option) {
    this.option = option;
  }

  /**
   * @return the option
   */
  public boolean isOption() {
    return option;
  }
 
  public String getCode() {
    return code;
  }

  public void setCode(String code) {
    this.code = code;
  }

  /**
   * @return the doneUrl
   */
  public String getDoneUrl() {
    return doneUrl;
  }

  /**
   * @param doneUrl the doneUrl to set
   */
  public void setDoneUrl(String doneUrl) {
    this.doneUrl = doneUrl;
  }

  /**
   * @return the deviceType
   */
  public DeviceType getDeviceType() {
    return deviceType;
  }

  /**
   * @param deviceType the deviceType to set
   */
  public void setDeviceType(DeviceType deviceType) {
    this.deviceType = deviceType;
  }

  /**
   * Prints only the three social fields plus doneUrl and deviceType. code, expireTimeStamp, option
   * and the inherited request fields do not appear.
   */
  @Override
  public String toString() {
    return MoreObjects.toStringHelper(this)
        .add("networkType", networkType)
        .add("socialId", socialId)
        .add("networkSpecificAttributes", networkSpecificAttributes)
        .add("doneUrl", doneUrl)
        .add("deviceType", deviceType)
        .toString();
  }
}

/*
 * Notification settings and their string values: ON is "on" and SILENT is "off".
 */
package com.elvavo.chat;

public enum ElvavoChatRoom$NotificationConfigValue
{
  ON("on"),
  SILENT("off");
  
  String value;
  
  private ElvavoChatRoom$NotificationConfigValue(String value)
  {
    this.value = value;
  }
  
  public String getValue()
  {
    return this.value;
  }
}

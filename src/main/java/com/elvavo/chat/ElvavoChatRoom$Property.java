/*
 * Chat room properties with their stored names; fromPropertyName maps a name back to its constant.
 */
package com.elvavo.chat;

import android.text.TextUtils;

public enum ElvavoChatRoom$Property
{
  groupImage("groupImage"),
  groupImageToken("groupImageToken"),
  theme("theme"),
  muteNotification("muteNotification"),
  notification("notification"),
  smartNotification("smart-notification");
  
  String propertyName;
  
  private ElvavoChatRoom$Property(String propertyName)
  {
    this.propertyName = propertyName;
  }
  
  public String getPropertyName()
  {
    return this.propertyName;
  }
  
  public static ElvavoChatRoom$Property fromPropertyName(String name)
  {
    // Null or empty names return null without searching; matching is exact, so
    // "smart-notification" finds smartNotification but "smartNotification" finds nothing.
    if (!TextUtils.isEmpty(name)) {
      for (ElvavoChatRoom$Property property : values()) {
        if (property.getPropertyName().equals(name)) {
          return property;
        }
      }
    }
    return null;
  }
}

/*
 * Chat types, several of them deprecated, with lookup by ordinal position and a check for the
 * system team type.
 */
package com.elvavo.chat;

public enum ElvavoChatType
{
  NATIVE,
  SYSTEM_TEAM,
  @Deprecated SYSTEM_ASSISTANT,
  @Deprecated FACEBOOK,
  @Deprecated WEIBO,
  @Deprecated TWITTER,
  @Deprecated LINKEDIN,
  @Deprecated GOOGLE,
  @Deprecated FOURSQUARE,
  SMS,
  GROUP,
  INVALID,
  BROADCAST_INVISIBLE,
  CHANNEL;
  
  public static ElvavoChatType fromOrdinal(int ordinal)
  {
    // With fourteen constants, ordinals such as -1 or 14 return null instead of throwing.
    if ((ordinal >= values().length) || (ordinal < 0)) {
      return null;
    }
    if (ordinal != values()[ordinal].ordinal()) {
      throw new IllegalArgumentException("ordinal code is invalid:" + ordinal);
    }
    return values()[ordinal];
  }
  
  public boolean isSystemTeam()
  {
    // Only SYSTEM_TEAM returns true; every other type falls through to false.
    switch (this)
    {
    case SYSTEM_TEAM: 
      return true;
    }
    return false;
  }
}

/*
 * Enum of channel properties, each paired with the string name used for it. inviteRole's name is
 * role, while every other name matches its constant.
 */
package com.elvavo.chat;

import android.text.TextUtils;

public enum ElvavoCCC$Property
{
    channelImageUrl("channelImageUrl"), 
    theme("theme"), 
    inviteRole("role"), 
    invitedBy("invitedBy"), 
    inviteTimeStamp("inviteTimeStamp");
    
    String propertyName;
    
    private ElvavoCCC$Property(final String propertyName) {
        this.propertyName = propertyName;
    }
    
    public String getPropertyName() {
        return this.propertyName;
    }
    
    /**
     * Does a linear scan over values(). A null, empty or unknown name yields null, so callers must
     * handle a missing property.
     */
    public static ElvavoCCC$Property fromPropertyName(final String propertyName) {
        if (!TextUtils.isEmpty(propertyName)) {
            for (final ElvavoCCC$Property prop : values()) {
                if (prop.getPropertyName().equals(propertyName)) {
                    return prop;
                }
            }
        }
        return null;
    }
}

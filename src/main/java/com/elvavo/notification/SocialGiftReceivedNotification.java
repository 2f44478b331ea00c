/*
 * Adds social fields to a received-gift notification and converts it into an ElvavoIdentity.
 * getSocialType parses the "socialType" string into a SocialType constant, logging and returning
 * null when the text matches none. toElvavoIdentity needs that type and returns null without it.
 * Otherwise it fills content from getName, the id from getSocialId and the chat type from the
 * enum's name.
 */
package com.elvavo.notification;

import com.elvavo.Log;
import com.elvavo.channel.packet.store.enums.SocialType;
import com.elvavo.chat.ElvavoIdentity;
import com.elvavo.chat.ToElvavoIdentityInterface;

public class SocialGiftReceivedNotification extends GiftReceivedNotification implements ToElvavoIdentityInterface {

    public SocialType getSocialType() {
        String value = getString("socialType");
        if (value != null) {
            try {
                // valueOf is case-sensitive and needs the exact constant name, so "facebook" would
                // fail where "FACEBOOK" matches.
                return SocialType.valueOf(value);
            } catch (Exception e) {
                Log.error("Convert socialType with error!", e);
            }
        }
        return null;
    }

    public String getSocialId() {
        return getString("socialId");
    }

    @Override
    public ElvavoIdentity toElvavoIdentity() {
        SocialType type = getSocialType();
        if (type == null) {
            return null;
        }

        ElvavoIdentity identity = new ElvavoIdentity();
        identity.setContent(getName());
        identity.setIdentityId(getSocialId());
        identity.setChatTypeByName(type.name());
        return identity;
    }

    @Override
    public boolean isSocial() {
        return true;
    }
}

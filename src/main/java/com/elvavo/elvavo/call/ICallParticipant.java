/*
 * Read-only view of a call's other party: name, avatar URL, phone number, social network identity
 * and the linked chat members.
 */
package com.elvavo.elvavo.call;

import com.elvavo.chat.ElvavoChatMember;
import com.elvavo.management.messages.enums.SocialNetworkType;

public interface ICallParticipant {
    String getName();
    String getAvatarUrl();
    String getPhoneNumber();
    String getSocialNetworkId();
    SocialNetworkType getSocialNetworkType();
    ElvavoChatMember getChatMember();
    ElvavoChatMember getChatMemberOwner();
}

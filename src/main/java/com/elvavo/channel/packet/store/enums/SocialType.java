package com.elvavo.channel.packet.store.enums;

/**
 * Social network of a gift's sender or beneficiary.
 */
public enum SocialType {
	FACEBOOK
}

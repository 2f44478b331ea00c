package com.elvavo.channel.packet.store.dto;

/**
 * What a store item delivers; the names are the store's category identifiers.
 */
public enum ServerItem$Product {
	sticker, animation, voice_sticker, credit
}

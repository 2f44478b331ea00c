package com.elvavo.channel.packet;

/**
 * Constant names must match Presence.Type names, because setType and getType convert by name in
 * both directions.
 */
public enum ElvavoPresence$Type {
		available, unavailable, subscribe, subscribed, unsubscribe, unsubscribed, error
	}

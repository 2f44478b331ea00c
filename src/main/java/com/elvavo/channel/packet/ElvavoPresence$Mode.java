package com.elvavo.channel.packet;

/**
 * Constant names must match Presence.Mode names, because setMode converts them with valueOf.
 */
public enum ElvavoPresence$Mode {
		chat, available, away, xa, dnd
	}

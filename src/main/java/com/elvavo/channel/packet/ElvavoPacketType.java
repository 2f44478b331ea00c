/*
 * Maps a Smack IQ stanza type to an internal enum by upper-casing the type's string form, and
 * falls back to NONE when no constant matches.
 */
package com.elvavo.channel.packet;

import org.jivesoftware.smack.packet.IQ;

/**
 * Internal use for parsing IQ stanza type
 */
public enum ElvavoPacketType
{
	NONE,
	GET,
	SET,
	RESULT,
	ERROR,
	;

	public static ElvavoPacketType fromIQType(IQ.Type iqType)
	{
		assert iqType != null;

		ElvavoPacketType type;
		try
		{
			type = ElvavoPacketType.valueOf(iqType.toString().toUpperCase());
		}
		catch (Exception e)
		{
			type = NONE;
		}

		return type;
	}
}

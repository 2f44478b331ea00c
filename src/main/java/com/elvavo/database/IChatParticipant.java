/*
 * Exposes only the jid of a chat participant.
 */
package com.elvavo.database;

public interface IChatParticipant
{
	public String getJid();

}

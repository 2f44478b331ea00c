package com.elvavo.database;

/**
 * Minimal stored user: row id, jid, native contact id, display name, verified flag.
 */
public interface IElvavoUser {
	public long getId();

	public String getJid();

	public long getContactId();

	public String getDisplayName();

	public boolean isVerified();
}

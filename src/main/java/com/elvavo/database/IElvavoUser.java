package com.elvavo.database;

/**
 * Minimal stored user: row id, jid, phone number, removal flag.
 */
public interface IElvavoUser {
	public long getId();

	public String getJid();

	public String getPhoneNumber();
	
	public boolean isRemoved();
}

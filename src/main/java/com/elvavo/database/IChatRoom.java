package com.elvavo.database;

import com.elvavo.chat.ElvavoChatType;

import java.util.Date;

/**
 * Read access to a chat room's identity, dates, type and flags.
 */
public interface IChatRoom
{
	Date getCreationDate();

	public Date getLastUpdateDate();

	public String getRoomJid();

	public ElvavoChatType getChatType();

	long getId();

	public void setMessage(String message);

	boolean isActive();

	boolean isHidden();
}

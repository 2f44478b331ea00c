/*
 * Describes a chat room by id, type, dates, version and read-only and notification flags, with a
 * setter for its name.
 */
package com.elvavo.database;

import com.elvavo.chat.ElvavoChatType;

import java.util.Date;

public interface IChatRoom
{
	Date getCreationDate();

	public Date getLastUpdate();

	public String getRoomId();

	public ElvavoChatType getType();

	long getVersion();

	public void setRoomName(String roomName);

	boolean isReadonly();

	boolean isNotification();
}

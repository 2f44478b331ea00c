/*
 * Callbacks for message events and state changes, each tagged as a normal event, a status change
 * or a chat-state change.
 */
package com.elvavo.connect.object;

import com.elvavo.chat.ElvavoMessage;

public interface IMessageListener {

	public static enum MessageEvent {
		Normal,
        StatusChanged,
        ChatStateChanged
    }
	
	public void onMessageEvent(ElvavoMessage message,
			MessageEvent event);
	public void onMessageStateChanged(ElvavoMessage message,
			MessageEvent event);	

}

package com.elvavo.elvavo.im.fragment.chatRoom.bubbles;

import android.view.View;

/**
 * Long-pressing the SMS body triggers the message display's long-click, so both views react the
 * same way.
 */
class ChatRoomSmsBubble$BodyLongClickForwarder implements View.OnLongClickListener {
	final ChatRoomSmsBubble bubble;

	ChatRoomSmsBubble$BodyLongClickForwarder(ChatRoomSmsBubble bubble) {
		this.bubble = bubble;
	}

	@Override
	public boolean onLongClick(View v) {
		return bubble.messageDisplay.performLongClick();
	}
}

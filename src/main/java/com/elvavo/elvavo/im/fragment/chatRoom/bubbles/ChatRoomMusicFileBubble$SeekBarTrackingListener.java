package com.elvavo.elvavo.im.fragment.chatRoom.bubbles;

import android.widget.SeekBar;

/**
 * While the thumb is dragged, the progress animation is stopped so it cannot move the bar. The
 * position is applied only when the thumb is released.
 */
class ChatRoomMusicFileBubble$SeekBarTrackingListener implements SeekBar.OnSeekBarChangeListener {
	final ChatRoomMusicFileBubble bubble;

	ChatRoomMusicFileBubble$SeekBarTrackingListener(ChatRoomMusicFileBubble bubble) {
		this.bubble = bubble;
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
		bubble.playbackDelegate.stopAnimation();
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		bubble.playbackDelegate.seekTo(bubble.viewHolder.getProgress());
	}
}

/*
 * Drives the expanded player's header: avatar, queue title, a track-count subtitle, a search view
 * and a back arrow. Opening search hides the avatar and texts to make room for the query field.
 * Closing search shows them again and tells the owner to restore the full list. For CHANNEL, the
 * avatar URL is looked up on a background executor and the image is loaded on the main thread;
 * every other chat type loads its avatar directly by type.
 */
package com.elvavo.elvavo.mediaplayer.ui.view;

import android.support.v7.widget.SearchView;
import android.view.View;

import com.elvavo.Log;
import com.elvavo.chat.ElvavoChatType;
import com.elvavo.elvavo.utils.image.ImageManager;
import com.elvavo.elvavo.widget.ElvavoImageView;
import com.elvavo.elvavo.widget.ElvavoTextView;
import com.elvavo.utils.ChannelChatRoomManager;
import com.elvavo.utils.ElvavoServiceExecutor;
import com.welvetra.wispiapp.R;

public class PlayerToolbar {
	private final View rootView;
	private final ElvavoImageView avatarImageView;
	private final ElvavoTextView titleText;
	private final ElvavoTextView subtitleText;

	PlayerToolbar(View rootView, ElvavoChatType chatType, String roomJid, String title, int tracksCount,
				  SearchView.OnQueryTextListener onQueryTextListener,
				  OnSearchCloseListener onSearchCloseListener,
				  View.OnClickListener onArrowClickListener) {
		this.rootView = rootView;
		avatarImageView = (ElvavoImageView) rootView.findViewById(R.id.avatar_image_view);
		titleText = (ElvavoTextView) rootView.findViewById(R.id.title_text);
		subtitleText = (ElvavoTextView) rootView.findViewById(R.id.subtitle_text);

		SearchView searchView = (SearchView) rootView.findViewById(R.id.searchView);
		searchView.setOnQueryTextListener(onQueryTextListener);
		searchView.setOnSearchClickListener(e -> {
			avatarImageView.setVisibility(View.GONE);
			titleText.setVisibility(View.GONE);
			subtitleText.setVisibility(View.GONE);
		});
		// Returning false lets SearchView run its default close, which clears and collapses it,
		// after the header views are restored.
		searchView.setOnCloseListener(() -> {
			avatarImageView.setVisibility(View.VISIBLE);
			titleText.setVisibility(View.VISIBLE);
			subtitleText.setVisibility(View.VISIBLE);
			onSearchCloseListener.onSearchClosed();
			return false;
		});
		View backArrow = rootView.findViewById(R.id.back_arrow_btn);
		backArrow.setOnClickListener(onArrowClickListener);
		// The toolbar is filled once at construction; updateInfo is called again whenever the
		// queue changes.
		updateInfo(chatType, roomJid, title, tracksCount);
	}

	public void updateInfo(ElvavoChatType chatType, String roomJid, String title, int tracksCount) {
		titleText.setText(title);
		// The subtitle is the tracks string formatted with the count.
		subtitleText.setText(subtitleText.getContext().getString(R.string.tracks, tracksCount));
		loadAvatar(chatType, roomJid, title);
	}

	private void loadAvatar(ElvavoChatType chatType, String roomJid, String title) {
		if (chatType == ElvavoChatType.CHANNEL) loadChannelAvatar(roomJid, title);
		else ImageManager.getInstance().loadAvatarByType(avatarImageView, chatType, roomJid, title);
	}

	/**
	 * The channel lookup runs off the main thread, and the image load is posted back to the main
	 * thread because it touches the view.
	 */
	private void loadChannelAvatar(String roomJid, String title) {
		ElvavoServiceExecutor.submit(() -> {
			String avatarUrl = ChannelChatRoomManager.getInstance().getChannelString(roomJid, true);
			ElvavoServiceExecutor.postToMainThread(() -> {
				ImageManager.getInstance().loadAvatarTriple(avatarImageView, avatarUrl, roomJid, title);
			});
		});
	}

	/**
	 * Despite its name, the parameter is a boolean. INVISIBLE keeps the toolbar's layout space
	 * while hidden.
	 */
	public void setShown(boolean slideOffset) {
		Log.debug("show: " + slideOffset);
		rootView.setVisibility(slideOffset ? View.VISIBLE : View.INVISIBLE);
	}

	public interface OnSearchCloseListener {
		void onSearchClosed();
	}
}

/*
 * Opens a channel chat room screen inside MainActivity in one of three ways. verifyAndOpenChannel
 * shows a progress dialog and asks ElvavoCCC for the channel asynchronously, then either navigates
 * or shows an error dialog. openChannelFromIntent checks only the locally stored chat room, and
 * only when the intent came from a shortcut. In both cases, navigation ends in
 * showChannelChatRoom, which lowercases the id and either returns to an existing fragment tagged
 * with it or creates one with the id in its arguments.
 */
package com.elvavo.elvavo.ui.channel;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.elvavo.Log;
import com.elvavo.chat.ElvavoCCC;
import com.elvavo.chat.ElvavoChatChannel;
import com.elvavo.database.DBChannelChatRoom;
import com.elvavo.elvavo.dialog.ElvavoDialogFactory;
import com.elvavo.elvavo.dialog.ElvavoProgressDialog;
import com.elvavo.elvavo.main.FragmentInfo;
import com.elvavo.elvavo.main.FragmentNavigationManager;
import com.elvavo.elvavo.main.MainActivity;
import com.elvavo.type.ElvavoError;
import com.elvavo.utils.ChannelChatRoomManager;
import com.welvetra.wispiapp.R;
import com.elvavo.chat.ElvavoCCC$SubscribeStatus;
import com.elvavo.chat.ElvavoCCC$RetrieveChannelChatRoomCallBack;

public class ChannelNavigationHelper {
	public static void verifyAndOpenChannel(final MainActivity activity, final String channelId) {
		//Show progress dialog
		final ElvavoProgressDialog dialog = ElvavoDialogFactory.getInstance().createProgressDialog(activity);
		dialog.setMessageResId(R.string.PLEASE_WAIT);
        // The dialog is shown before the asynchronous lookup starts, and both callbacks dismiss it
        // once they have reported their result.
        dialog.showDialog();

        ElvavoCCC.retrieveChannelChatRoom(channelId, new ElvavoCCC$RetrieveChannelChatRoomCallBack() {
			@Override
			public void onChannelRetrieved(ElvavoChatChannel channel) {
				if (channel != null) {
					// Only an ACTIVE channel is opened; any other status, like a null channel,
					// shows the "channel does not exist" message.
					if (channel.getChannelStatus() == ElvavoChatChannel.ChannelStatus.ACTIVE) {
						navigateToChannel();
					} else {
						//Failure, error dialog
						ElvavoDialogFactory.getInstance().buildFromTexts(activity,
								null, activity.getString(R.string.channel_not_exist)).show();
					}
				} else {
					//Failure, error dialog
					ElvavoDialogFactory.getInstance().buildFromTexts(activity,
							null, activity.getString(R.string.channel_not_exist)).show();
				}

				dialog.dismiss();
			}

			@Override
			public void onRetrieveError(String channelId, ElvavoError error, String message) {
				//Failure, error dialog
				boolean notExist = error == ElvavoError.ITEM_NOT_FOUND;
				// ITEM_NOT_FOUND gets the "does not exist" text; every other error gets the
				// "failed to enter" text.
				if (notExist) {
					ElvavoDialogFactory.getInstance().buildFromTexts(activity,
							null, activity.getString(R.string.channel_not_exist)).show();
				} else {
					ElvavoDialogFactory.getInstance().buildFromTexts(activity,
							null, activity.getString(R.string.channel_fail_to_enter)).show();
				}

				dialog.dismiss();
			}

			private void navigateToChannel() {
				openChannelChatRoom(activity, channelId);
			}
		});
	}

	/**
	 * If intent is from shortcut, need to verify whether the channel chat room exist.
	 */
	public static void openChannelFromIntent(final MainActivity activity, final String channelId,
	                                         final Intent intent, final Runnable onDone) {
		// A null intent or a missing extra is treated as a non-shortcut launch and opens the room
		// directly.
		String getFrom = intent != null ? intent.getStringExtra("com.elvavo.elvavo.intent_from") : null;
		if ("shortcut".equals(getFrom)) {
			// QUERY_LOCAL_ONLY consults only the stored chat room record, so no network round trip
			// decides whether a shortcut still works.
			ChannelChatRoomManager.getInstance().retrieveChannelChatRoom(channelId, ChannelChatRoomManager.RetrieveChannelChatRoomMode.QUERY_LOCAL_ONLY,
					new ChannelChatRoomManager.RetrieveChannelChatRoomCallback() {

						@Override
						public void onChannelRetrieved(DBChannelChatRoom channelChatRoom) {
							// A Deleted subscription shows a toast and runs onDone without
							// navigating; any other status opens the room.
							if (ElvavoCCC$SubscribeStatus.Deleted == channelChatRoom.getSubscribeStatus()) {
								Toast.makeText(activity, activity.getString(R.string.channel_chatroom_not_existed),
										Toast.LENGTH_LONG)
										.show();
								if (onDone != null) {
									onDone.run();
								}
							} else {
								openChannelChatRoom(activity, channelId);
							}
						}

						@Override
						public void onRetrieveFailed(String channelId, ElvavoError error, String message) {
							// Only ITEM_NOT_FOUND is handled; for other errors nothing is shown,
							// nothing is opened and onDone is not run.
							if (ElvavoError.ITEM_NOT_FOUND.equals(error)) {
								Toast.makeText(activity, activity.getString(R.string.channel_chatroom_not_existed),
										Toast.LENGTH_LONG)
										.show();
								if (onDone != null) {
									onDone.run();
								}
							}
						}
					});
		} else {
			openChannelChatRoom(activity, channelId);
		}
	}

	public static void openChannelChatRoom(MainActivity activity, String channelId) {
		showChannelChatRoom(activity, channelId, null);
	}
	
	public static void showChannelChatRoom(MainActivity activity, String channelId, String localId) {
		// Lowercasing makes the fragment tag case-insensitive: "AbC" and "abc" both look for and
		// create the tag "abc".
		channelId = channelId.toLowerCase();
		
		FragmentNavigationManager fragmentManager = activity.getNavigationManager();
		// An existing room for this id is brought back by popping the back stack to it rather than
		// stacking a duplicate; if the pop fails, the failure is only logged.
		if (fragmentManager.hasFragment(FragmentInfo.CHANNEL_CHAT_ROOM, channelId)) {
			if (!fragmentManager.popBackStackTo(FragmentInfo.CHANNEL_CHAT_ROOM, channelId)) {
				Log.debug("Failed to attach channel fragment, transaction in progress");
			}
		} else {
			final String fChannelId = channelId;
			final String fLocalId = localId;
			fragmentManager.beginTransaction()
					.replace(FragmentInfo.CHANNEL_CHAT_ROOM)
					.setTag(fChannelId)
					.setFragmentProcessor((fragment, composer) -> {
						Bundle arguments = new Bundle();
						arguments.putString("CHANNEL_ID", fChannelId);

						if (fLocalId != null) {
							arguments.putString("localId", fLocalId);
						}

						fragment.setArguments(arguments);
					})
					.commit();
		}
	}
}

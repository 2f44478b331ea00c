/*
 * Media actions for channel posts, where the ids are post local ids. The database lookups run on
 * ElvavoServiceExecutor: sendFile plays the post's local file, sendFileWithCaption forwards the
 * post on the main thread, and sendPath starts fetching the post's embedded data. sendFileToRoom
 * runs on the caller's thread with a MainActivity context and either reuses an open chat fragment
 * for the channel or opens the channel at that post. A post that cannot be found is only logged.
 */
package com.elvavo.elvavo.mediaplayer;

import android.content.Context;

import com.elvavo.Log;
import com.elvavo.chat.ChannelPostData;
import com.elvavo.chat.ElvavoCCC;
import com.elvavo.chat.ElvavoChatType;
import com.elvavo.database.DBChannelPostView;
import com.elvavo.database.ManagedObjectContext;
import com.elvavo.elvavo.im.fragment.chatRoom.RoomMessageAction;
import com.elvavo.elvavo.main.FragmentInfo;
import com.elvavo.elvavo.main.MainActivity;
import com.elvavo.elvavo.ui.channel.chatroom.ChannelChatRoomFragment;
import com.elvavo.elvavo.ui.channel.postload.PostData;
import com.elvavo.elvavo.utils.ElvavoMediaUtil;
import com.elvavo.elvavo.utils.download.MediaFileDownloadManager;
import com.elvavo.utils.ElvavoServiceExecutor;

import java.util.concurrent.atomic.AtomicBoolean;

public class ChannelRoomMessageActionDelegate extends MediaMessageActionDelegate {
    @Override
    public void sendFile(final Context context, final String postId) {
        // Runs off the main thread because findPost queries the database.
        ElvavoServiceExecutor.submit(() -> {
            final DBChannelPostView postView = findPost(postId);
            if (postView != null) {
                playAudioFile(context, postView.getFileLocalPath());
            } else {
                Log.error("can't retrieve post with id " + postId);
            }
        });
    }

    @Override
    public void sendFileWithCaption(final Context context, final String channelId, final String postId) {
        ElvavoServiceExecutor.submit(() -> {
            final ChannelPostData postData = buildPostData(postId);
            if (postData != null) {
                // Forwarding opens UI, so it is posted back to the main thread.
                ElvavoServiceExecutor.postToMainThread(() -> RoomMessageAction.forwardChannelMessage(context, channelId, postData));
            } else {
                Log.error("can't retrieve post with id " + postId);
            }
        });
    }

    @Override
    public void sendFileToRoom(Context context, String channelId, String postId, String ignoredJid, ElvavoChatType ignoredChatType) {
        // context must be a MainActivity; any other context throws ClassCastException here.
        final MainActivity mainActivity = (MainActivity) context;
        if (mainActivity.getNavigationManager().hasFragment(FragmentInfo.CHANNEL_CHAT_ROOM, channelId)) {
            ChannelChatRoomFragment channelChatRoomFragment = (ChannelChatRoomFragment) mainActivity.getNavigationManager().findFragmentByInfo(FragmentInfo.CHANNEL_CHAT_ROOM, channelId);
            if (channelChatRoomFragment != null) {
                // Switching the existing fragment to this post avoids opening a second copy of the
                // channel.
                channelChatRoomFragment.switchPostProvider(channelId, postId);
                return;
            }
        }

        // Reached when no fragment for this channel exists or the lookup returned null.
        mainActivity.openChannel(channelId, postId);
    }

    @Override
    public void sendPath(String postId) {
        ElvavoServiceExecutor.submit(() -> {
            final ChannelPostData postData = buildPostData(postId);
            final PostData data = new PostData(0, postData);
            // A new Object and a new AtomicBoolean(false) are made per call, so nothing outside
            // this call shares them.
            ElvavoMediaUtil.getInstance().getMessageEmbeddedData(new MediaFileDownloadManager.ChannelPostDownloadAdapter(data), null, new Object(), new AtomicBoolean(false));
        });
    }

    private DBChannelPostView findPost(String postId) {
        // Each lookup uses a fresh ManagedObjectContext.
        return ElvavoCCC.getChannelPostViewByLocalId(new ManagedObjectContext(), postId);
    }

    private ChannelPostData buildPostData(String postId) {
        final DBChannelPostView postView = findPost(postId);
        if (postView != null) {
            return new ChannelPostData(postView);
        }
        return null;
    }
}

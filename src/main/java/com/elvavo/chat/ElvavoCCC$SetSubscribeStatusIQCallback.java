package com.elvavo.chat;

import com.elvavo.channel.packet.ElvavoIQ;
import com.elvavo.chat.ccc.ChannelInfoSyncPatch;
import com.elvavo.chat.ccc.ChannelSubscribeStatusPatch;
import com.elvavo.connect.object.ElvavoIQCallback;
import com.elvavo.type.ElvavoError;
import com.elvavo.utils.ChatRoomUpdateManager;
import com.elvavo.utils.ElvavoServiceExecutor;

/**
 * Handles the reply to (un)subscribing the user: a subscription stores the channel as subscribed,
 * an unsubscription marks the local room unsubscribed. The listener hears back once that ran. The
 * channel the caller retrieved before subscribing is not stored: it does not count the user yet.
 */
class ElvavoCCC$SetSubscribeStatusIQCallback implements ElvavoIQCallback
{
    private final String channelId;
    private final boolean subscribe;
    private final ElvavoChatRoom$Callback callback;

    public ElvavoCCC$SetSubscribeStatusIQCallback(final String channelId, final boolean subscribe, final ElvavoChatChannel chatChannel,
                                                 final ElvavoChatRoom$Callback callback) {
        this.channelId = channelId;
        this.subscribe = subscribe;
        this.callback = callback;
    }

    @Override
    public void onResult(final String id, final ElvavoIQ packet) {
        final ChatRoomUpdateManager.UpdatePatch patch;
        if (subscribe) {
            // The channel is fetched again, so the stored subscriber count includes the user.
            final ChannelInfoSyncPatch infoPatch = new ChannelInfoSyncPatch();
            infoPatch.setSubscribeStatus(ElvavoCCC$SubscribeStatus.Subscribed);
            patch = infoPatch;
        } else {
            patch = new ChannelSubscribeStatusPatch(ElvavoCCC$SubscribeStatus.Unsubscribed);
        }
        patch.setRoomId(channelId);
        patch.setCompletionCallback(new ChatRoomUpdateManager.UpdatePatchCallback() {
            @Override
            public void onPatchResult(final boolean patchApplied, final ChatRoomUpdateManager.UpdatePatch updatePatch) {
                if (callback != null) {
                    ElvavoServiceExecutor.postToMainThread(new Runnable() {
                        @Override
                        public void run() {
                            callback.onSuccess();
                        }
                    });
                }
            }
        });
        ChatRoomUpdateManager.getInstance().enqueuePatch(patch);
    }

    @Override
    public void onError(final ElvavoIQ packet) {
        if (callback != null) {
            final ElvavoError error = ElvavoCCC.toElvavoError(packet.getPacketError());
            final String message = packet.getPacketError() != null ? packet.getPacketError().getMessage() : null;
            ElvavoServiceExecutor.postToMainThread(new Runnable() {
                @Override
                public void run() {
                    callback.onError(error, message);
                }
            });
        }
    }
}

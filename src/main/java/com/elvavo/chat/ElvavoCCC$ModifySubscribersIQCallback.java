/*
 * Applies a role change the server confirmed to the local member list and reports it on the main
 * thread. On a result it builds a patch holding the jids and the role, tags it with the room id
 * and queues it on the shared update manager. The manager's completion callback then posts the
 * success notice. On an error only the listener is told, with the mapped error and the packet's
 * message when one exists.
 */
package com.elvavo.chat;

import com.elvavo.channel.packet.ElvavoIQ;
import com.elvavo.chat.ccc.ChannelModifySubscribersPatch;
import com.elvavo.connect.object.ElvavoIQCallback;
import com.elvavo.type.ElvavoError;
import com.elvavo.utils.ChatRoomUpdateManager;
import com.elvavo.utils.ElvavoServiceExecutor;

/**
 * Handles the reply to changing subscribers' roles: on success the local members take the role
 * through a patch, and the listener hears back once the patch ran. On error no member changed.
 */
class ElvavoCCC$ModifySubscribersIQCallback implements ElvavoIQCallback
{
    private final String channelId;
    /**
     * The caller's array is kept as given and passed to the listener calls as it is.
     */
    private final String[] jids;
    private final ElvavoChatChannel.SubscribeRole role;
    private final ElvavoCCC$ModifyChannelSubscribersResponseCallBack callback;

    public ElvavoCCC$ModifySubscribersIQCallback(final String channelId, final String[] jids, final ElvavoChatChannel.SubscribeRole role,
                                                final ElvavoCCC$ModifyChannelSubscribersResponseCallBack callback) {
        this.channelId = channelId;
        this.jids = jids;
        this.role = role;
        this.callback = callback;
    }

    @Override
    public void onResult(final String id, final ElvavoIQ packet) {
        final ChannelModifySubscribersPatch patch = new ChannelModifySubscribersPatch(jids, role);
        patch.setRoomId(channelId);
        patch.setCompletionCallback(new ChatRoomUpdateManager.UpdatePatchCallback() {
            @Override
            public void onPatchResult(final boolean patchApplied, final ChatRoomUpdateManager.UpdatePatch updatePatch) {
                if (callback != null) {
                    ElvavoServiceExecutor.postToMainThread(new Runnable() {
                        @Override
                        public void run() {
                            // Reports the requested jids and role, whatever patchApplied is.
                            callback.onSubscribersModified(channelId, jids, role);
                        }
                    });
                }
            }
        });
        // Queuing hands the patch to the shared manager. The listener hears back only through the
        // completion callback set above.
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
                    // The jids array fills both of the listener's member-list parameters.
                    callback.onSubscribersModifyError(channelId, jids, jids, role, error, message);
                }
            });
        }
    }
}

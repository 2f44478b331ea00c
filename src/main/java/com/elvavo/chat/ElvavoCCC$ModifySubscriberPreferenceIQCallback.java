/*
 * Turns the server's reply to a subscriber-preference change into a local patch and a main-thread
 * notice. A result creates a preference patch for the room with the value sent, attaches a
 * completion callback and queues the patch on the shared update manager. The listener is told only
 * after that callback fires. An error skips the patch and passes the mapped error, and the
 * packet's message if there is one, to the listener.
 */
package com.elvavo.chat;

import com.elvavo.channel.packet.ElvavoIQ;
import com.elvavo.chat.ccc.ChannelSubscriberPreferencePatch;
import com.elvavo.connect.object.ElvavoIQCallback;
import com.elvavo.type.ElvavoError;
import com.elvavo.utils.ChatRoomUpdateManager;
import com.elvavo.utils.ElvavoServiceExecutor;

/**
 * Handles the reply to changing one of the user's preferences in a channel: on success the local
 * room takes the value through a patch, and the listener hears back once the patch ran.
 */
class ElvavoCCC$ModifySubscriberPreferenceIQCallback implements ElvavoIQCallback
{
    private final String channelId;
    private final ElvavoChatChannel.SubscriberPreference preference;
    private final String value;
    private final ElvavoCCC$ModifySubscriberPreferenceResponseCallBack callback;

    public ElvavoCCC$ModifySubscriberPreferenceIQCallback(final String channelId, final ElvavoChatChannel.SubscriberPreference preference,
                                                        final String value, final ElvavoCCC$ModifySubscriberPreferenceResponseCallBack callback) {
        this.channelId = channelId;
        this.preference = preference;
        this.value = value;
        this.callback = callback;
    }

    @Override
    public void onResult(final String id, final ElvavoIQ packet) {
        // The patch carries the requested value. The reply packet is not consulted, so the local
        // room mirrors what was asked for.
        final ChannelSubscriberPreferencePatch patch = new ChannelSubscriberPreferencePatch(preference, value);
        patch.setRoomId(channelId);
        patch.setCompletionCallback(new ChatRoomUpdateManager.UpdatePatchCallback() {
            @Override
            public void onPatchResult(final boolean patchApplied, final ChatRoomUpdateManager.UpdatePatch updatePatch) {
                // patchApplied is not checked, so the listener hears onPreferenceModified even
                // when the manager did not apply the patch.
                if (callback != null) {
                    ElvavoServiceExecutor.postToMainThread(new Runnable() {
                        @Override
                        public void run() {
                            callback.onPreferenceModified(channelId, preference, value);
                        }
                    });
                }
            }
        });
        ChatRoomUpdateManager.getInstance().enqueuePatch(patch);
    }

    @Override
    public void onError(final ElvavoIQ packet) {
        // With no listener the error is not even mapped, and nothing else happens on failure.
        if (callback != null) {
            final ElvavoError error = ElvavoCCC.toElvavoError(packet.getPacketError());
            final String message = packet.getPacketError() != null ? packet.getPacketError().getMessage() : null;
            ElvavoServiceExecutor.postToMainThread(new Runnable() {
                @Override
                public void run() {
                    callback.onPreferenceModifyError(channelId, error, message);
                }
            });
        }
    }
}

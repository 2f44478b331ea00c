/*
 * Turns the server's reply to a single-field channel change into a local update and a main-thread
 * notice. On a result it builds a patch for the room, attaches a completion callback and hands the
 * patch to the shared update manager's queue. The listener is told only when that manager reports
 * the patch done. On an error nothing is patched and the listener gets the mapped error.
 */
package com.elvavo.chat;

import com.elvavo.channel.packet.ElvavoIQ;
import com.elvavo.chat.ccc.ChannelPropertiesPatch;
import com.elvavo.connect.object.ElvavoIQCallback;
import com.elvavo.type.ElvavoError;
import com.elvavo.utils.ChatRoomUpdateManager;
import com.elvavo.utils.ElvavoServiceExecutor;

/**
 * Handles the reply to changing one channel field: on success the local room takes the value
 * through a patch, and the listener hears back once the patch ran.
 */
class ElvavoCCC$ChannelPropertyUpdateIQCallback implements ElvavoIQCallback
{
    private final String channelId;
    private final ElvavoChatChannel.Field field;
    private final String value;
    private final ElvavoCCC$UpdateChannelPropertyCallBack callback;

    public ElvavoCCC$ChannelPropertyUpdateIQCallback(final String channelId, final ElvavoChatChannel.Field field, final String value,
                                                   final ElvavoCCC$UpdateChannelPropertyCallBack callback) {
        this.channelId = channelId;
        this.field = field;
        this.value = value;
        this.callback = callback;
    }

    @Override
    public void onResult(final String id, final ElvavoIQ packet) {
        // The patch is built from the value that was sent, not from the reply packet, which is not
        // read here.
        final ChannelPropertiesPatch patch = new ChannelPropertiesPatch(field, value);
        patch.setRoomId(channelId);
        // The listener reports the sent values whatever patchApplied is, so a patch the manager
        // did not apply still reads as success.
        patch.setCompletionCallback(new ChatRoomUpdateManager.UpdatePatchCallback() {
            @Override
            public void onPatchResult(final boolean patchApplied, final ChatRoomUpdateManager.UpdatePatch updatePatch) {
                if (callback != null) {
                    ElvavoServiceExecutor.postToMainThread(new Runnable() {
                        @Override
                        public void run() {
                            callback.onPropertyUpdated(channelId, field, value);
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
            // A reply without an error element gives a null message, and toElvavoError then
            // receives a null error as well.
            final String message = packet.getPacketError() != null ? packet.getPacketError().getMessage() : null;
            ElvavoServiceExecutor.postToMainThread(new Runnable() {
                @Override
                public void run() {
                    callback.onPropertyUpdateError(channelId, error, message);
                }
            });
        }
    }
}

package com.elvavo.chat;

import com.elvavo.channel.packet.ElvavoIQ;
import com.elvavo.channel.packet.ElvavoPubSubItem;
import com.elvavo.channel.packet.ElvavoPubSubResponse;
import com.elvavo.connect.object.ElvavoIQCallback;
import com.elvavo.type.ElvavoError;
import com.elvavo.utils.ElvavoServiceExecutor;

import org.jivesoftware.smack.packet.XMPPError;

/**
 * Handles the reply to publishing a post: the first published item of the reply goes to
 * handlePublishedItem, a failure to handlePublishError, and the listener (may be null) hears the
 * outcome on the main thread under the post's local id.
 */
public abstract class ElvavoCCC$PublishMessageCallback implements ElvavoIQCallback
{
    protected final String channelId;
    protected final String localId;
    final ElvavoCCC$PublishMessageResponseCallBack listener;

    public ElvavoCCC$PublishMessageCallback(final String channelId, final String localId, final ElvavoCCC$PublishMessageResponseCallBack listener) {
        this.channelId = channelId;
        this.localId = localId;
        this.listener = listener;
    }

    public String getChannelId() {
        return channelId;
    }

    protected abstract void handlePublishedItem(final ElvavoPubSubItem item);

    protected abstract void handlePublishError(final String ccType, final XMPPError error);

    @Override
    public void onResult(final String id, final ElvavoIQ packet) {
        ElvavoPubSubItem[] items = packet instanceof ElvavoPubSubResponse ? ((ElvavoPubSubResponse) packet).getItems() : new ElvavoPubSubItem[0];
        if (items.length > 0) {
            handlePublishedItem(items[0]);
            if (listener != null) {
                ElvavoServiceExecutor.postToMainThread(new Runnable() {
                    @Override
                    public void run() {
                        listener.onPublished(localId);
                    }
                });
            }
        } else {
            handlePublishError(channelId, null);
            onError(ElvavoError.INVALID_PACKET);
        }
    }

    @Override
    public void onError(final ElvavoIQ packet) {
        handlePublishError(channelId, packet.getError());
        onError(ElvavoCCC.toElvavoError(packet.getPacketError()));
    }

    /**
     * Tells the listener the post was not published.
     */
    public void onError(final ElvavoError error) {
        if (listener != null) {
            ElvavoServiceExecutor.postToMainThread(new Runnable() {
                @Override
                public void run() {
                    listener.onPublishError(localId, error, null);
                }
            });
        }
    }
}

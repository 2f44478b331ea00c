/*
 * Base for the per-room-type listeners. join registers for channel creation events and for this
 * room's message events, and leave removes both. A channel created with an id maps to onActive,
 * and a failed channel maps to onInactive. Incoming composing, gone and active chat states map to
 * onChatStateChanged. A composing state also schedules checkActiveState three seconds later on the
 * main looper; that check calls onActive or onInactive depending on the connection.
 */
package com.elvavo.elvavo.im.fragment.chatRoom.listener.types;

import android.os.Handler;
import android.os.Looper;

import com.elvavo.Log;
import com.elvavo.channel.ChannelCreationListener;
import com.elvavo.channel.ChannelPacket;
import com.elvavo.channel.ElvavoChannel;
import com.elvavo.chat.ElvavoChatMember;
import com.elvavo.chat.ElvavoChatRoom;
import com.elvavo.chat.ElvavoMessage;
import com.elvavo.chat.MessageElementType;
import com.elvavo.connect.IElvavoConnect;
import com.elvavo.connect.object.IMessageListener;
import com.elvavo.elvavo.im.fragment.chatRoom.listener.IRoomChangeListener;
import com.elvavo.elvavo.main.ApplicationClass;
import com.elvavo.type.ElvavoError;

import java.util.concurrent.TimeUnit;

public abstract class BaseRoomListener implements ChannelCreationListener, IMessageListener {

    /**
     * 3 seconds, that is 3000 ms.
     */
    private static final long ACTIVE_CHECK_DELAY_MS = TimeUnit.SECONDS.toMillis(3);

    private final IRoomChangeListener listener;
    private final String roomId;

    /**
     * Created lazily by the first composing event and null until then, which is why join and leave
     * test it.
     */
    private Handler handler;
    private Runnable activeCheckRunnable;

    public BaseRoomListener(IRoomChangeListener listener , String roomId) {
        this.listener = listener;
        this.roomId = roomId;
    }

    @Override
    public void onCreated(ChannelPacket connectionType) {
    }

    @Override
    public void onCreatedWithId(ChannelPacket connectionType, String s) {

        onActive();
    }

    @Override
    public void onFailed(ElvavoError elvavoError, String s) {

        onInactive();
    }

    @Override
    public void onMessageStateChanged(ElvavoMessage elvavoMessage, IMessageListener.MessageEvent messageEvent) {

    }

    @Override
    public void onMessageEvent(ElvavoMessage elvavoMessage, IMessageListener.MessageEvent messageEvent) {

        String stateString = elvavoMessage.getChatState();
        ElvavoChatMember sender = elvavoMessage.getSender();

        // Messages without a chat state or sender are ignored, as are state names other than the
        // three below.
        if (stateString != null && sender != null) {

            if (stateString.equals(MessageElementType.CHATSTATES_COMPOSING.getName())) {

                onChatStateChanged(sender, ElvavoMessage.MessageState.COMPOSING);
                // Only composing schedules the delayed check; gone and active do not.
                scheduleActiveCheck();
            } else if(stateString.equals(MessageElementType.CHATSTATES_GONE.getName())) {

                onChatStateChanged(sender, ElvavoMessage.MessageState.GONE);
            }else if (stateString.equals(MessageElementType.CHATSTATES_ACTIVE.getName())) {
                onChatStateChanged(sender, ElvavoMessage.MessageState.ACTIVE);
            }
        }
    }

    public void join() {

        ElvavoChannel.addCreationListener(this);

        ElvavoChatRoom.addMessageListener(this, roomId);

        // On a first join the handler is still null, so nothing is scheduled; a rejoin after an
        // earlier composing event restarts the delayed check.
        if (handler != null) {
            scheduleActiveCheck();
        }
    }

    public void leave() {
        ElvavoChannel.removeCreationListener(this);

        ElvavoChatRoom.removeMessageListenerForRoom(this,  roomId);

        if (handler != null) {
            // A null token removes every pending callback, including the delayed active check, so
            // none fires after leave.
            handler.removeCallbacksAndMessages(null);
        }
    }

    public IRoomChangeListener getListener() {

        return listener;
    }

    public String getRoomId() {

        return roomId;
    }

    /**
     * A missing connection counts the same as a disconnected one and leads to onInactive.
     */
    public void checkActiveState() {
        Log.debug("checkActiveState...");
        IElvavoConnect connection = ApplicationClass.getInstance().getElvavoConnect();
        if (connection != null && connection.isConnected()) {

            onActive();
        } else {

            onInactive();
        }
    }

    // Re-checks the active state a while after the latest typing notification
    private void scheduleActiveCheck() {
        if (handler == null) {

            handler = new Handler(Looper.getMainLooper());
        } else {

            // Clearing pending callbacks keeps at most one check queued: composing at 0 s and
            // again at 2 s gives a single check at 5 s.
            handler.removeCallbacksAndMessages(null);
        }

        if (activeCheckRunnable == null) {

            // The method reference is built once and reused for every post.
            activeCheckRunnable = this::checkActiveState;
        }

        handler.postDelayed(activeCheckRunnable, ACTIVE_CHECK_DELAY_MS);
    }

    public abstract void onActive();
    public abstract void onInactive();

    public abstract void onChatStateChanged(ElvavoChatMember member, ElvavoMessage.MessageState state);

    /**
     * All three hooks do nothing, so the listener registers on join but reports no changes.
     */
    public static class EmptyListener extends BaseRoomListener {

        public EmptyListener(IRoomChangeListener listener, String roomId) {
            super(listener, roomId);
        }

        @Override
        public void onChatStateChanged(ElvavoChatMember member, ElvavoMessage.MessageState state) {
        }

        @Override
        public void onActive() {
        }

        @Override
        public void onInactive() {
        }
    }
}

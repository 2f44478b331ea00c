/*
 * Base view holder for channel system message rows. It keeps the item view's context and a
 * callback given at construction, plus a system message and parent view set later through setters.
 * Subclasses implement bind and bindPayload and read the message through getSystemMessage, which
 * returns null until setSystemMessage has been called.
 */
package com.elvavo.elvavo.ui.channel.chatroom.viewHolder;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.elvavo.chat.ccc.ChannelSystemMessageData;
import com.elvavo.elvavo.ui.channel.chatroom.viewHolder.callback.BaseChannelSystemMessageCallback;

public abstract class BaseChannelSystemMessageViewHolder<Callback extends BaseChannelSystemMessageCallback> extends RecyclerView.ViewHolder {
    private Context context;
    private ViewGroup parentView;

    private ChannelSystemMessageData systemMessage;
    private Callback callback;

    public BaseChannelSystemMessageViewHolder(View itemView, Callback callback) {
        super(itemView);
        this.context = itemView.getContext();
        this.callback = callback;
    }

    public Context getContext() {
        return context;
    }


    public void setSystemMessage(ChannelSystemMessageData systemMessage) {
        this.systemMessage = systemMessage;
    }

    public ChannelSystemMessageData getSystemMessage() {
        return systemMessage;
    }

    public void setParentView(ViewGroup parentView) {
        this.parentView = parentView;
    }

    public Callback getCallback() {
        return callback;
    }

    /**
     * Binds the item at the given position.
     */
    public abstract void bind(int position);

    /**
     * Binds the item at the given position with a payload.
     */
    public abstract void bindPayload(int position, Object payloads);

    /**
     * The cast to T is unchecked, so a wrong expected view type fails with ClassCastException
     * where the caller assigns the result, not here; an id with no matching view gives null.
     */
    protected <T> T findViewById(int id) {
        return (T) itemView.findViewById(id);
    }
}

/*
 * Base for system message rows that may carry a remove button; a tap on it reports the bound
 * message's channel id and local id to the callback's onSystemMessageAction.
 */
package com.elvavo.elvavo.ui.channel.chatroom.viewHolder;

import android.view.View;
import android.widget.ImageButton;

import com.elvavo.chat.ccc.ChannelSystemMessageData;
import com.elvavo.elvavo.ui.channel.chatroom.viewHolder.callback.BaseChannelSystemMessageCallback;
import com.welvetra.wispiapp.R;

public abstract class ChannelSystemMessageViewHolder<Callback extends BaseChannelSystemMessageCallback> extends BaseChannelSystemMessageViewHolder<Callback> {
    private ImageButton removeButton;
    /**
     * Created during field initialization, before the constructor body runs; it holds the holder
     * so the click handler reads the current system message at tap time.
     */
    private MyViewOnClickListener clickListener = new MyViewOnClickListener(this);

    class MyViewOnClickListener implements View.OnClickListener {
        final ChannelSystemMessageViewHolder holder;

        MyViewOnClickListener(ChannelSystemMessageViewHolder holder) {
            this.holder = holder;
        }

        @Override
        public void onClick(View v) {
            ChannelSystemMessageData systemMessageData =  holder.getSystemMessage();
            // Taps are ignored while no system message is bound, and only the remove button's id
            // is acted on.
            if (systemMessageData != null) {
                switch (v.getId()) {
                    case R.id.btn_remove:
                        holder.getCallback().onSystemMessageAction(systemMessageData.getChannelId(), systemMessageData.getLocalId());
                        break;
                    default:
                        break;
                }
            }
        }
    }

    public ChannelSystemMessageViewHolder(Callback callback, View itemView) {
        super(itemView, callback);
        if (itemView != null) {
            removeButton = (ImageButton) findViewById(R.id.btn_remove);
        }

        // Layouts without a btn_remove view get no listener.
        if (removeButton != null) {
            removeButton.setOnClickListener(clickListener);
        }
    }

    @Override
    public void bind(int position) {

    }
}

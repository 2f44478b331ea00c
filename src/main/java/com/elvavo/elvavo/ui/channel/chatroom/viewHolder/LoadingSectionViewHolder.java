/*
 * Shows or hides the progress bar of the loading row in the channel post list, following a flag
 * set through setVisible. The flag is applied only when the row is bound or gets a payload.
 */
package com.elvavo.elvavo.ui.channel.chatroom.viewHolder;

import android.view.View;
import android.widget.ProgressBar;

import com.elvavo.elvavo.ui.channel.chatroom.channelroomitem.PostListItemType;
import com.elvavo.elvavo.ui.channel.chatroom.viewHolder.callback.BaseChannelItemCallback;
import com.welvetra.wispiapp.R;

public class LoadingSectionViewHolder extends ChannelPostViewHolder<BaseChannelItemCallback> {

    private ProgressBar progressBar;
    private boolean visible = false;

    public LoadingSectionViewHolder(View itemView, BaseChannelItemCallback callback) {
        super(itemView, callback);

        progressBar = (ProgressBar) itemView.findViewById(R.id.progress_bar);
    }

    @Override
    public void onBind(int pos) {
        updateVisibility();
    }

    @Override
    public void onPayload(int pos, Object payload) {
        updateVisibility();
    }

    @Override
    public PostListItemType getItemType() {
        return PostListItemType.PROGRESS;
    }

    /**
     * Only stores the flag. The bar changes on the next onBind or onPayload, so the caller must
     * rebind or notify the item afterwards.
     */
    public void setVisible(boolean vis) {
        visible = vis;
    }

    private void updateVisibility() {
        progressBar.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

}

/*
 * Footer row of the channel post list whose progress bar follows a stored visibility flag. The
 * flag starts hidden and reaches the bar only on bind or payload update.
 */
package com.elvavo.elvavo.ui.channel.chatroom.viewHolder;

import android.view.View;
import android.widget.ProgressBar;

import com.elvavo.elvavo.ui.channel.chatroom.ChannelPostAdapter;
import com.elvavo.elvavo.ui.channel.chatroom.channelroomitem.PostListItemType;
import com.elvavo.elvavo.ui.channel.chatroom.viewHolder.callback.BaseChannelItemCallback;
import com.welvetra.wispiapp.R;

public class FooterSectionViewHolder extends ChannelPostViewHolder<BaseChannelItemCallback> {

    private boolean visible = false;
    private ProgressBar progressBar;

    public FooterSectionViewHolder(View itemView, BaseChannelItemCallback callback) {
        super(itemView, callback);
        progressBar = (ProgressBar) itemView.findViewById(R.id.progress_bar);
    }

    @Override
    public void onBind(int position) {
        updateVisibility();
    }

    @Override
    public void onPayload(int position, Object payloads) {
        updateVisibility();
    }

    @Override
    public PostListItemType getItemType() {
        return PostListItemType.PROGRESS;
    }

    public ChannelPostAdapter.ViewType getViewType() {
        return ChannelPostAdapter.ViewType.FOOTER;
    }

    /**
     * Only stores the flag; the bar changes at the next onBind or onPayload, so the row must be
     * rebound for the change to show.
     */
    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    private void updateVisibility() {
        progressBar.setVisibility(visible ? View.VISIBLE : View.GONE);
    }
}

/*
 * A timer that does nothing per tick and, once finished, drops the fragment's reference to itself
 * and has the post adapter rebind only the rows on screen with a display-time payload.
 */
package com.elvavo.elvavo.ui.channel.chatroom;

import android.os.CountDownTimer;
import android.support.v7.widget.LinearLayoutManager;

class ChannelChatRoomFragment$ChannelPostDisplayTimeUpdateTask extends CountDownTimer {

    final ChannelChatRoomFragment fragment;

    public ChannelChatRoomFragment$ChannelPostDisplayTimeUpdateTask(ChannelChatRoomFragment fragment, long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
        this.fragment = fragment;
    }

    @Override
    public void onFinish() {
        // Cleared before the null checks, so it runs even when there is no adapter or layout
        // manager.
        fragment.displayTimeTask = null;
        if (fragment.postAdapter != null) {
            LinearLayoutManager linearlayoutmanager = fragment.getLinearLayoutManager(fragment.postRecyclerView);
            if (linearlayoutmanager != null) {
                int first = linearlayoutmanager.findFirstVisibleItemPosition();
                int last = linearlayoutmanager.findLastVisibleItemPosition();
                // Either position is -1 when no row is visible, and then nothing is refreshed.
                if (first != -1 && last != -1) {
                    ChannelPostAdapter$Payload payload = new ChannelPostAdapter$Payload(ChannelPostAdapter$PayloadType.ACTION_UPDATE_DISPLAY_TIME, null);
                    // The count is inclusive, so first 3 and last 7 rebind 5 rows.
                    fragment.postAdapter.notifyItemRangeChanged(first, (1 + (last - first)), payload);
                }
            }
        }
    }

    @Override
    public void onTick(long millisUntilFinished) {
    }
}

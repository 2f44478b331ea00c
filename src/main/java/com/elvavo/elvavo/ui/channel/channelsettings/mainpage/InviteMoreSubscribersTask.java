/*
 * Invite-subscribers task for an existing channel that differs from its parent only on cancel,
 * where it pops the main activity's back stack.
 */
package com.elvavo.elvavo.ui.channel.channelsettings.mainpage;

import com.elvavo.Log;
import com.elvavo.chat.ElvavoChatChannel;
import com.elvavo.elvavo.im.fragment.channel.createchannel.InviteSubscribersTask;
import com.elvavo.elvavo.main.MainActivity;

public class InviteMoreSubscribersTask extends InviteSubscribersTask {
    private static final String tag = InviteMoreSubscribersTask.class.getSimpleName();

    public InviteMoreSubscribersTask(String channelId, ElvavoChatChannel.SubscribeRole role) {
        super(channelId, role);
    }

    @Override
    protected void navigateAfterCancel() {
        MainActivity activity = MainActivity.getInstance();
        // If the activity instance is gone, the error is logged and no navigation happens.
        if (activity == null) {
            Log.error(tag, "MainActivity has been released!!!");
        } else {
            activity.getNavigationManager().popBackStack();
        }
    }
}

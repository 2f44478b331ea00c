package com.elvavo.elvavo.im.fragment.channel.createchannel;

/**
 * Main-thread step after a successful create. The id is read again from the text field, not from
 * the task.
 */
class CreateChannelLinkFragment$SwitchToMemberSelectRunnable implements Runnable {
    final CreateChannelLinkFragment fragment;

    CreateChannelLinkFragment$SwitchToMemberSelectRunnable(CreateChannelLinkFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        this.fragment.progressDialog.dismiss();
        CreateChannelLinkFragment.accessSwitchToMemberSelect(this.fragment, this.fragment.getChannelId());
    }
}

package com.elvavo.elvavo.im.fragment.channel.createchannel;

import com.elvavo.chat.ElvavoCCC;
import com.elvavo.chat.ElvavoChatChannel$ChannelPrivacy;
import com.elvavo.elvavo.utils.task.Task;

/**
 * Sends one create request for a public channel. channelLink is the id without the URL prefix.
 */
class CreateChannelTask extends Task {

    private final String channelLink;
    private final String channelName;
    private final String channelDescription;

    CreateChannelTask$Callback callback;

    CreateChannelTask(String channelLink, String channelName, String channelDescription, CreateChannelTask$Callback callback) {
        this.channelLink = channelLink;
        this.channelName = channelName;
        this.channelDescription = channelDescription;
        this.callback = callback;
    }

    @Override
    public void run() {
        ElvavoCCC.createChannel(this.channelLink, this.channelName, this.channelDescription, ElvavoChatChannel$ChannelPrivacy.PUBLIC, new CreateChannelTask$CreateResultHandler(this));
    }

    /**
     * Reached by the create callback (CreateChannelTask$CreateResultHandler, of this package) once the answer is in.
     */
    @Override
    protected void finish() {
        super.finish();
    }

    @Override
    public void release() {
        // After cancellation, the create result is still received but reaches no one.
        this.callback = null;
    }

}

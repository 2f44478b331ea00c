package com.elvavo.elvavo.im.fragment.channel.createchannel;

import com.elvavo.type.ElvavoError;

/**
 * Receives the result of a CreateChannelTask, success or failure.
 */
public interface CreateChannelTask$Callback {
    void onTaskCreated(CreateChannelTask task);

    void onTaskCreateFailed(CreateChannelTask task, ElvavoError error, String info);
}

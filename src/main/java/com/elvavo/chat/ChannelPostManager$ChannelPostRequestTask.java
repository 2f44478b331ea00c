package com.elvavo.chat;

/**
 * One unit of work, run in turn by the request runner.
 */
public interface ChannelPostManager$ChannelPostRequestTask {
        void execute();
    }

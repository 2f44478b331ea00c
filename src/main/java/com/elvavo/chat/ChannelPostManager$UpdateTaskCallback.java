package com.elvavo.chat;

/**
 * Called after each update task with its result, even when the task threw.
 */
public interface ChannelPostManager$UpdateTaskCallback {
        void onUpdateFinished(boolean result, ChannelPostManager$UpdateTask task);
    }

/*
 * Maps a job id to a new task: 0 gives the notification task, 1 the channel task, and any other id
 * throws.
 */
package com.elvavo.elvavo.scheduler.jobs;

public final class JobTaskFactory {

    public static AbstractJobTask create(int id) {
        switch (id) {
            case 0:
                return new NotificationJobTask();
            case 1:
                return new ChannelJobTask();
            default:
                throw new IllegalArgumentException("Missed job for id: " + id);
        }
    }
}

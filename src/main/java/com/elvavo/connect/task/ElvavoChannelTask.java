/*
 * A unit of queued work; execute performs it.
 */
package com.elvavo.connect.task;

public interface ElvavoChannelTask {
    void execute();
}

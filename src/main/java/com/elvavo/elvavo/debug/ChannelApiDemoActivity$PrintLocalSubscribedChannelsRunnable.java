/*
 * Prints every locally stored subscribed channel room on whatever thread runs it, then posts a
 * completion runnable to the main thread, which logs and re-enables submit.
 */
package com.elvavo.elvavo.debug;

import com.elvavo.chat.ElvavoCCC;
import com.elvavo.database.DBChannelChatRoom;
import com.elvavo.database.ManagedObjectContext;
import com.elvavo.utils.ElvavoServiceExecutor;


class ChannelApiDemoActivity$PrintLocalSubscribedChannelsRunnable implements Runnable {
    final ChannelApiDemoActivity activity;

    ChannelApiDemoActivity$PrintLocalSubscribedChannelsRunnable(ChannelApiDemoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        // A fresh ManagedObjectContext is made on each run. An empty result prints nothing but
        // still posts completion.
        DBChannelChatRoom[] rooms = ElvavoCCC.getSubscribedChatRooms(new ManagedObjectContext());
        for (DBChannelChatRoom room : rooms) {
            this.activity.printChannelRoom(room);
        }
        // Posting only after the loop means completion is reported after the last room has been
        // printed.
        ElvavoServiceExecutor.postToMainThread(new ChannelApiDemoActivity$PrintLocalSubscribedChannelsRunnable$CompletionRunnable(this));
    }
}

package com.elvavo.elvavo.debug;

import com.elvavo.chat.ElvavoCCC;
import com.elvavo.database.DBChannelChatRoom;
import com.elvavo.database.ManagedObjectContext;
import com.elvavo.utils.ElvavoServiceExecutor;

import java.util.Iterator;
import java.util.List;

class ChannelApiDemoActivity$10 implements Runnable {
    final ChannelApiDemoActivity activity;

    ChannelApiDemoActivity$10(ChannelApiDemoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        // A fresh ManagedObjectContext is made on each run. An empty result prints nothing but
        // still posts completion.
        List rooms = ElvavoCCC.getSubscribedChatRooms(new ManagedObjectContext());
        Iterator iterator = rooms.iterator();
        while (iterator.hasNext()) {
            DBChannelChatRoom room = (DBChannelChatRoom) iterator.next();
            this.activity.printChannelRoom(room);
        }
        // Completion is posted rather than run here, so setSubmitEnabled runs on the main thread
        // whatever thread runs this Runnable.
        ElvavoServiceExecutor.postToMainThread(new ChannelApiDemoActivity$10$1(this));
    }
}

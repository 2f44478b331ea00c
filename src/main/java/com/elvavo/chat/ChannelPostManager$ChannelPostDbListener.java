package com.elvavo.chat;

import com.elvavo.database.DBChannelPost;
import com.elvavo.database.ManagedObject;
import com.elvavo.database.ManagedObjectContext;
import com.elvavo.utils.ElvavoServiceExecutor;

/**
 * Hears changes to the ChannelPost table and ignores objects that are not posts.
 */
class ChannelPostManager$ChannelPostDbListener implements ManagedObjectContext.ManagedObjectListener {

        final ChannelPostManager manager;

        ChannelPostManager$ChannelPostDbListener(ChannelPostManager manager) {
            this.manager = manager;
        }

        @Override
        public void onChanged(ManagedObject managedObject) {
            if(managedObject instanceof DBChannelPost){
                final DBChannelPost post = (DBChannelPost)managedObject;
                // Listener calls run on an executor thread, not the thread that saved the change.
                ElvavoServiceExecutor.submit(new ChannelPostManager$ChannelPostDbListener$NotifyPostChangedRunnable(this, post));
            }
        }

    }

package com.elvavo.chat.ccc;

import com.elvavo.Log;
import com.elvavo.database.DBChannelSystemMessage;

import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Runs load tasks one after another and hands each result to the task queue as an add.
 */
class LoadQueueRunner implements Runnable {

        final ChannelSystemMessageLoader loader;

        LoadQueueRunner(ChannelSystemMessageLoader loader) {

            this.loader = loader;
        }

        @Override
        public void run() {

            while (true) {

                LoadTask2 task = null;

                try {

                    // After five idle minutes the poll returns null and the runner stops.
                    task = loader.loadQueue.pollFirst(5, TimeUnit.MINUTES);

                } catch (InterruptedException e) {

                    Log.error(ChannelSystemMessageLoader.tag, e.toString(), e);

                }

                if (task != null) {

                    List<DBChannelSystemMessage> list = task.load();

                    if (list != null) {

                        // forceUpdate is false, so callbacks fire only if the load brought ids not
                        // yet in the view.
                        loader.enqueueAdd(list, false);

                    }

                } else {

                    // If no more task, terminate this runner.
                    synchronized (loader.loadQueue) {
                        if (loader.loadQueue.isEmpty()) {
                            loader.loadFuture = null;
                            break;
                        }
                    }
                }
            }
        }
    }

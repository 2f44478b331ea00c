package com.elvavo.chat.ccc;

import java.util.List;

/**
 * Posted to the main thread by TaskRunner to publish one batch result.
 */
class CallbackNotifier implements Runnable {

            final TaskRunner runner;
            final ChannelSystemMessageLoader.Callback[] callbacks;
            final List loadedList;
            final String[] ids;

            CallbackNotifier(TaskRunner runner,
                             List loadedList,
                             ChannelSystemMessageLoader.Callback[] callbacks,
                             String[] ids) {

                this.runner = runner;
                this.loadedList = loadedList;
                this.callbacks = callbacks;
                this.ids = ids;
            }

            @Override
            public void run() {

                // Swapped before any callback runs, so getLoadedIds inside a callback already
                // returns the new list.
                runner.loader.loadedIds = loadedList;

                for (ChannelSystemMessageLoader.Callback callback : callbacks) {

                    if (callback != null) {

                        // Each callback gets its own copy of the loaded ids, but all share the
                        // same changed-id array.
                        callback.onMessagesLoaded(runner.loader.getLoadedIds(), ids);

                    }
                }
            }
        }

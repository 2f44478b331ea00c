package com.elvavo.chat.ccc;

import com.elvavo.Log;
import com.elvavo.chat.ElvavoCCC;
import com.elvavo.utils.ElvavoServiceExecutor;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Drains taskQueue in batches, updates the sorted view, trims it to the page size and posts one
 * notification per batch.
 */
class TaskRunner implements Runnable {

        final ChannelSystemMessageLoader loader;

        private List<LoaderTask> batch = null;

        TaskRunner(ChannelSystemMessageLoader loader) {

            this.loader = loader;
        }

        @Override
        public void run() {

            batch = new ArrayList<LoaderTask>();

            while (true) {

                LoaderTask task = null;

                try {

                    // Waits up to five minutes for work; a timeout or interrupt leaves task null.
                    task = loader.taskQueue.pollFirst(5, TimeUnit.MINUTES);

                } catch (InterruptedException e) {

                    Log.error(ChannelSystemMessageLoader.tag, e.toString(), e);

                }

                if (task != null) {

                    if (!batch.contains(task)) {

                        batch.add(task);

                    }

                    if (loader.taskQueue.size() == 0) {

                        try {

                            // The short pause lets a burst of tasks join the same batch before
                            // processing.
                            Thread.sleep(100L);

                        } catch (Exception e) {

                            Log.error(ChannelSystemMessageLoader.tag, e.toString(), e);

                        }
                    }

                    // Keep collecting while more tasks are waiting.
                    if (loader.taskQueue.size() > 0) {

                        continue;
                    }
                }

                // An empty batch after a null poll means the runner has been idle and exits.
                if (batch.size() > 0) {

                    List<String> ids = new ArrayList<String>();

                    boolean hasChanges = false;

                    // Prepare needed info before sorting the view list.
                    for (LoaderTask t : batch) {

                        // prepare must run before getIds and hasChanges, which report what it did.
                        t.prepare();

                        for (String id : t.getIds()) {

                            if (!ids.contains(id)) {

                                ids.add(id);
                            }
                        }

                        if (!hasChanges) {

                            hasChanges = t.hasChanges();
                        }
                    }

                    int maxSize = ElvavoCCC.getMinPageSize();

                    // Only the newest maxSize ids stay in the view; trimmed ids are reported as
                    // changed. Example: maxSize 20 with 25 ids removes positions 20 to 24.
                    if (loader.sortedIds.size() > maxSize) {

                        List<String> firstTaskList = new ArrayList<String>(loader.sortedIds);

                        for (int i = maxSize; i < firstTaskList.size(); ++i) {

                            final String localId = firstTaskList.get(i);
                            loader.sortedIds.remove(localId);
                            ids.add(localId);
                        }
                    }

                    if (hasChanges) {

                        // A copy, so later batches cannot change the list the main thread
                        // receives.
                        final List loadedList = new ArrayList(loader.sortedIds);

                        // Callbacks are captured now, so one registered afterwards misses this
                        // batch.
                        final ChannelSystemMessageLoader.Callback[] callbacks = loader.getCallbacks();

                        final String[] ids2 = ids.toArray(new String[ids.size()]);

                        ElvavoServiceExecutor.postToMainThread(new CallbackNotifier(this, loadedList, callbacks, ids2));
                    }

                    batch.clear();

                } else {

                    // If no more task, terminate this runner.
                    synchronized (loader.taskQueue) {
                        if (loader.taskQueue.isEmpty()) {
                            loader.taskFuture = null;
                            break;
                        }
                    }
                }
            }
        }

    }

/*
 * Checks whether a channel URL is free, first against the local database and then against the
 * server, and reports available, already existing, or check failed through Callback. step indexes
 * checkSteps and advances each time runNextCheck picks a check; a subscribed local channel stops
 * the chain early. Results go through runUnlessCancelled, which calls finish and delivers only if
 * the task was not cancelled. release nulls the callback so nothing more is reported, and a
 * timeout reports SDK_TIMEOUT as a failure.
 */
package com.elvavo.elvavo.im.fragment.channel.createchannel;

import com.elvavo.chat.ElvavoCCC;
import com.elvavo.chat.ElvavoChatChannel;
import com.elvavo.database.DBChannelChatRoom;
import com.elvavo.database.ManagedObjectContext;
import com.elvavo.elvavo.utils.task.Task;
import com.elvavo.type.ElvavoError;
import com.elvavo.chat.ElvavoCCC$SubscribeStatus;
import com.elvavo.chat.ElvavoCCC$RetrieveChannelChatRoomCallBack;

public class ValidateChannelUrlTask extends Task {

    /**
     * Order matters: the local check runs before the remote one, and each string must match a case
     * in runNextCheck.
     */
    private static final String[] checkSteps = {"CHECK_URL_EXISTS_LOCAL", "CHECK_URL_EXISTS_REMOTE"};
    String channelUrl;
    Callback callback;
    private int step = 0;

    public ValidateChannelUrlTask(String channelUrl, Callback callback) {
        this.channelUrl = channelUrl;
        this.callback = callback;
    }

    @Override
    public void run() {
        // A null URL starts no check and never calls back.
        if (channelUrl != null) {
            runNextCheck();
        }
    }

    private void runNextCheck() {
        // After release the chain stops here without calling finish.
        if (callback == null) return; //Can't run any of the checks without the callback
        if (step < checkSteps.length) {
            // step is incremented before dispatch, so a check that calls runNextCheck again moves
            // on, e.g. a local miss at step 0 leaves step at 1 and runs the remote check.
            switch (checkSteps[step++]) {
                case "CHECK_URL_EXISTS_LOCAL":
                    checkLocal();
                    break;
                case "CHECK_URL_EXISTS_REMOTE":
                    checkRemote();
                    break;
            }
        } else {
            // Reached only when every step hands on without reporting; the URL then counts as
            // available.
            runUnlessCancelled(new Runnable() {
                @Override
                public void run() {
                    if (callback != null) callback.onUrlAvailable(ValidateChannelUrlTask.this, channelUrl);
                }
            });
        }
    }

    void checkLocal() {
        DBChannelChatRoom channel = ElvavoCCC.getChannelChatRoom(new ManagedObjectContext(), channelUrl);
        // A local room counts as taken only when subscribed; a missing or unsubscribed room falls
        // through to the remote check.
        if (channel != null && channel.getSubscribeStatus() == ElvavoCCC$SubscribeStatus.Subscribed) {
            runUnlessCancelled(new Runnable() {
                @Override
                public void run() {
                    if (callback != null) callback.onUrlAlreadyExists(ValidateChannelUrlTask.this, channelUrl);
                }
            });
        } else {
            runNextCheck();
        }
    }

    private void runUnlessCancelled(Runnable action) {
        // finish runs before the action, so the task is already done when the callback sees the
        // result.
        if (!isCancelled()) {
            finish();
            action.run();
        }
    }

    void checkRemote() {
        ElvavoCCC.retrieveChannelChatRoom(channelUrl, new ElvavoCCC$RetrieveChannelChatRoomCallBack() {
            @Override
            public void onChannelRetrieved(ElvavoChatChannel channel) {
                runUnlessCancelled(new Runnable() {
                    public void run() {
                        if (callback != null) {
                            // Any non-null channel from the server means the URL is taken,
                            // whatever its subscribe status.
                            if (channel != null) {
                                callback.onUrlAlreadyExists(ValidateChannelUrlTask.this, channelUrl);
                            } else {
                                callback.onUrlAvailable(ValidateChannelUrlTask.this, channelUrl);
                            }
                        }
                    }
                });
            }

            @Override
            public void onRetrieveError(String channelId, final ElvavoError error, final String message) {
                // Compared by code: ITEM_NOT_FOUND means the URL is free, while any other error is
                // a failed check carrying the server's error and message.
                boolean notFound = error.getCode() == ElvavoError.ITEM_NOT_FOUND.getCode();
                runUnlessCancelled(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null) {
                            if (notFound) {
                                callback.onUrlAvailable(ValidateChannelUrlTask.this, channelUrl);
                            } else {
                                callback.onUrlCheckFailed(ValidateChannelUrlTask.this, channelUrl, error, message);
                            }
                        }
                    }
                });
            }
        });
    }

    @Override
    public void release() {
        this.callback = null;
    }

    @Override
    protected void onTimeout() {
        // Reports directly rather than through runUnlessCancelled, with an empty message.
        super.onTimeout();
        if (callback != null) {
            callback.onUrlCheckFailed(this, channelUrl, ElvavoError.SDK_TIMEOUT, "");
        }
    }

    public interface Callback {
        void onUrlAvailable(ValidateChannelUrlTask task, String channelUrl);

        void onUrlCheckFailed(ValidateChannelUrlTask task, String channelUrl, ElvavoError error, String message);

        void onUrlAlreadyExists(ValidateChannelUrlTask task, String channelUrl);
    }

}

/*
 * Loads call logs as the last stage of a restore, using the retry and cancel handling inherited
 * from PagedLoadTask. startLoading sends one request on the service executor. When the callback
 * reports the saved items, onDone runs at once, so this stage never asks for a further page.
 */
package com.elvavo.centralized;

import com.m800.proto.Centralized;
import com.elvavo.Log;
import com.elvavo.centralized.callback.CallLogCallback;
import com.elvavo.centralized.callback.ReactionCallback;
import com.elvavo.centralized.helper.IScenarioReaction;
import com.elvavo.database.DBCallLogItem;
import com.elvavo.utils.ElvavoServiceExecutor;

import java.util.List;

public abstract class CallLogRestorer extends PagedLoadTask<Centralized.MessagePacket, DBCallLogItem>
        implements IScenarioReaction<Centralized.MessagePacket, DBCallLogItem> {

    @Override
    void startLoading() {
        ElvavoServiceExecutor.submit(new Runnable() {
            @Override
            public void run() {
                // Sends no anchor, a count of 200 and no call id, so every start asks for the same
                // first page.
                RequestFactory.loadCallLogs(CallLogRestorer.this, null, 200, null);
            }
        });
    }

    @Override
    ReactionCallback<Centralized.MessagePacket, DBCallLogItem> createCallback() {
        // Used by the retry path in PagedLoadTask to handle the re-enqueued clone of a failed
        // call.
        return new CallLogCallback(this);
    }

    @Override
    public void onObjectsSaved(List<DBCallLogItem> objects) {
        Log.debug("Loading base Calls limit Done!");
        onDone();
    }

    public abstract void onDone();

}

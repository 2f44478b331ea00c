/*
 * Requests a full call-log reload when the call-history content provider reports a change, or when
 * a watched user profile field or any native contact changes. start registers the content observer
 * and the table listeners, and stop removes them. Every path calls emitFullLoad, and the base
 * class batches those calls, so a burst of changes collapses into one onObjectsLoaded per batch
 * window.
 */
package com.elvavo.elvavo.improve.listeners;

import android.database.ContentObserver;
import android.net.Uri;

import com.elvavo.Log;
import com.elvavo.database.DBNativeContact;
import com.elvavo.database.DBUserProfile;
import com.elvavo.database.ElvavoTable;
import com.elvavo.database.ManagedObject;
import com.elvavo.database.ManagedObjectContext;
import com.elvavo.elvavo.calllog.ElvavoCallLogProvider;
import com.elvavo.elvavo.improve.base.OnObjectsChangeListener;
import com.elvavo.elvavo.improve.type.LoadObjectType;
import com.elvavo.elvavo.main.ApplicationClass;

public class CallLogListener extends ChangeListener implements ManagedObjectContext.ManagedObjectListener {

    static final String TAG = CallLogListener.class.getSimpleName();

    /**
     * A profile change triggers a reload only if one of these fields changed.
     */
    private static final String[] watchedUserFields = new String[]{
            "name",
            "image", "imageThumb",
            "jid",
    };

    private static final ElvavoTable[] watchedTables = new ElvavoTable[]{
            ElvavoTable.UserProfile, ElvavoTable.NativeContact
    };

    private final ContentObserverListener contentObserver = new ContentObserverListener(this);

    public CallLogListener(OnObjectsChangeListener listener) {
        super(listener);
    }

    @Override
    public void start() {
        // The base stream is subscribed first. The subject does not replay, so events emitted
        // before that subscription would be lost.
        super.start();

        Log.debug(TAG, "Start listening changes...");
        // Passing true also reports changes to URIs beneath the call-history URI.
        ApplicationClass.getInstance().getContentResolver().registerContentObserver(ElvavoCallLogProvider.ElvavoCallHistoryColumn.getContentUri(), true, contentObserver);
        for (ElvavoTable table : watchedTables) {
            ManagedObjectContext.addListener(table, this);
        }
    }

    @Override
    public void stop() {
        // After the base stream is disposed, any late emitChange has no subscriber and is dropped.
        super.stop();

        Log.debug(TAG, "Stop listening changes...");
        ApplicationClass.getInstance().getContentResolver().unregisterContentObserver(contentObserver);
        for (ElvavoTable table : watchedTables) {
            ManagedObjectContext.removeListener(table, this);
        }
    }

    @Override
    public void onChanged(ManagedObject managedObject) {
        Log.debug(TAG, "On objects changed from Elvavo DB. ");

        // The method returns after the first matching field, so one profile change emits one
        // reload, not one per field.
        if (managedObject instanceof DBUserProfile) {
            for (String field : watchedUserFields) {
                if (managedObject.hasChange(field)) {
                    emitFullLoad(LoadObjectType.CALL_LOG);
                    return;
                }
            }
        } else if (managedObject instanceof DBNativeContact) {
            emitFullLoad(LoadObjectType.CALL_LOG);
        }
    }

    class ContentObserverListener extends ContentObserver {

        final CallLogListener callLogListener;

        ContentObserverListener(CallLogListener callLogListener) {
            // No Handler is given, so onChange is not posted to any particular looper.
            super(null);
            this.callLogListener = callLogListener;
        }

        @Override
        public void onChange(boolean selfChange) {
            Log.debug(TAG, "On objects changed!");
            callLogListener.emitFullLoad(LoadObjectType.CALL_LOG);
        }

        @Override
        public void onChange(boolean selfChange, Uri uri) {
            Log.debug(TAG, "On objects changed with URI!");
            callLogListener.emitFullLoad(LoadObjectType.CALL_LOG);
        }
    }
}

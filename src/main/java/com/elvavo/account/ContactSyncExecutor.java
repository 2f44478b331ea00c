/*
 * Collects contact link and unlink tasks and, on start, hands them to a worker that runs on one
 * shared background thread. The task list belongs to each instance, but the executor, the connect
 * reference and the linking state are static, so every instance reports into one state. Callers
 * add tasks and then call start. The worker turns the tasks into contact provider batches, calls
 * throttle between chunks and calls syncDatabase once at the end, moving the state through its
 * stages until FINISHED.
 */
package com.elvavo.account;

import android.content.Context;

import com.google.common.collect.Maps;
import com.elvavo.Log;
import com.elvavo.account.dto.ContactInfo;
import com.elvavo.connect.IContactLinkingListener;
import com.elvavo.connect.IElvavoConnect;
import com.elvavo.connect.impl.ElvavoConnectMassMarketImpl;
import com.elvavo.database.DBElvavoUser;
import com.elvavo.database.DBNativeContact;
import com.elvavo.database.ManagedObjectContext;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

public class ContactSyncExecutor {
    static final String logTag = "ContactSyncExecutor";
    private static final long minDelayMillis = TimeUnit.SECONDS.toMillis(1);
    private static final long maxDelayMillis = TimeUnit.MINUTES.toMillis(1);

    private static WeakReference<IElvavoConnect> connectRef;
    private static ExecutorService executor;

    /**
     * Shared by all instances and written from both the calling thread and the worker thread;
     * volatile makes each write visible to getState on other threads.
     */
    volatile static IContactLinkingListener.ContactLinkingState state = IContactLinkingListener.ContactLinkingState.IDLE;

    private List<SyncTask> pendingTasks = new ArrayList<SyncTask>();

    public ContactSyncExecutor() {
        // Because the state is static, creating an instance resets whatever state an earlier run
        // left, and notifies listeners as setState allows.
        setState(IContactLinkingListener.ContactLinkingState.IDLE);
    }

    public void addLinkTask(DBNativeContact contact, DBElvavoUser user) {
        pendingTasks.add(new LinkTask(this, contact, user));
        setState(IContactLinkingListener.ContactLinkingState.WAITING);
    }

    public void addUnlinkTask(String contactKey, DBElvavoUser user) {
        pendingTasks.add(new UnlinkTask(this, contactKey, user));
        setState(IContactLinkingListener.ContactLinkingState.WAITING);
    }

    public void start(Context context, IElvavoConnect connect) {
        // Created once and reused; with a single thread, workers from successive start calls run
        // one after another in submission order.
        if(executor == null){ executor = Executors.newSingleThreadExecutor(); }
        // Replaced on every start, so state changes from a worker still running from an earlier
        // start notify the newest connect.
        connectRef = new WeakReference<>(connect);

        // The worker copies the tasks into its own chunk lists in its constructor, which is why
        // the reset below can clear pendingTasks without emptying the submitted work.
        SyncWorker worker = new SyncWorker(this, context, pendingTasks);

        executor.submit(worker);

        reset();
    }


    public void reset() {
        pendingTasks.clear();
        setState(IContactLinkingListener.ContactLinkingState.IDLE);
    }

    public static IContactLinkingListener.ContactLinkingState getState() {
        return state;
    }

    /**
     * Listeners are told only on a real change, and only while the connect passed to start is
     * still reachable; it must be a ElvavoConnectMassMarketImpl or the cast throws.
     */
    protected static void setState(IContactLinkingListener.ContactLinkingState newState) {
        if (state != newState) {
            Log.debug(logTag, "Change current ContactLinkingState to: " + newState);
            state = newState;
            IElvavoConnect connect = connectRef == null ?
                    null :
                    connectRef.get();

            if(connect != null){ ((ElvavoConnectMassMarketImpl)connect).notifyListeners(null, state); }
        }
    }

    void throttle(long timeSpentMillis) {
        // Clamps the chunk's own duration into the one-second to one-minute range: 300 ms waits
        // 1000 ms, 5000 ms waits 5000 ms and 90 s waits 60 s.
        long waitTimeMillis = timeSpentMillis > maxDelayMillis
                            ? maxDelayMillis
                            : timeSpentMillis < minDelayMillis
                                ? minDelayMillis
                                : timeSpentMillis;
        Log.info(logTag, "Avoid it request ContentResolver too frequently. WAIT " + waitTimeMillis + " MS");
        // An interrupt ends the wait early and is only logged.
        try{ Thread.sleep(waitTimeMillis); } catch (InterruptedException e){
            Log.warn(logTag, "Error checkStartColdDown: ", e);
        }
    }

    /**
     * A native contact is imported when its uid is the contact uid of a task's native contact;
     * the map is keyed by contact id, so several matching tasks give one entry.
     */
    void syncDatabase(List<LinkTask> pendingDBUpdate) {
        Log.debug(logTag, "Content Provider Operation requires DB Update! Updating...");
        Collection<ContactInfo> contactInfos = NativeContactHelper.getNativeContactInfo();
        Map<Long, ContactInfo> importMap = Maps.newHashMapWithExpectedSize(contactInfos.size());
        for(ContactInfo contactInfo : contactInfos){
            for (LinkTask linkTask : pendingDBUpdate) {
                if(contactInfo.getUid().equals(linkTask.getContact().getContactUid()))
                    importMap.put(contactInfo.getId(), contactInfo);
            }
        }

        ManagedObjectContext moc = new ManagedObjectContext();
        NativeContactHelper.importPhoneBookContacts(moc, importMap);
        moc.save();

        moc = new ManagedObjectContext();
        NativeContactHelper.exportElvavoUserContactIds(moc, importMap);
        moc.save();
    }
}

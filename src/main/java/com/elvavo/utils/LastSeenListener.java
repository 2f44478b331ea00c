/*
 * Tracks "last seen" times for a set of subscribed addresses, fetching them in the background from
 * the connection's presence storage and caching them in a static table shared by all instances.
 * addJid, refreshAll and presence changes all lead to queryLastSeen, which deduplicates through
 * pendingJids and submits a LastSeenTask to one shared single-thread executor. Each task waits for
 * the storage's reply, keeps the newer of the cached and fresh info, and posts the callback on the
 * main looper. Enabling registers a PresenceListener with the storage, and that listener's
 * presence doubles as the enabled flag, which also gates retries.
 */
package com.elvavo.utils;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import com.elvavo.Log;
import com.elvavo.channel.packet.ElvavoPresence;
import com.elvavo.connect.ElvavoPresenceManager.LastSeenCallback;
import com.elvavo.connect.ElvavoPresenceManager.LastSeenCallback.LastSeenState;
import com.elvavo.connect.impl.ElvavoConnectImpl;
import com.elvavo.connect.listener.IElvavoPresenceListener;
import com.elvavo.roster.ElvavoPresenceStorage;
import com.elvavo.type.ElvavoError;

import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class LastSeenListener {

    static String TAG = "LastSeenListener"; 
    /**
     * Static and keyed by jid, so every listener instance reads and writes the same entries.
     * Hashtable synchronizes single calls but not the containsKey-then-get pairs used below.
     */
    static Hashtable<String, LastSeenInfo> lastSeenCache = new Hashtable<String, LastSeenInfo>();

    /**
     * Static and single-threaded, so tasks from all instances run strictly one after another, and
     * a slow lookup delays every queued one.
     */
    private static ExecutorService executor;

    Context context;
    List<String> subscribedJids;
    /**
     * Concurrent queue of jids that have been submitted but not yet started. A jid leaves it when
     * its task begins, because tasks remove from it on the executor thread while callers add from
     * their own.
     */
    Queue<String> pendingJids;
    Callback callback;

    private ElvavoPresenceStorage presenceStorage = null;
    private PresenceListener presenceListener = null;

    public interface Callback {
        public void onLastSeen(LastSeenInfo info);
    }

    /**
     * A non-static inner class, so each instance needs an enclosing LastSeenListener. timestamp
     * records when the info was built, not the last-seen time, and decides which cache entry is
     * newer.
     */
    public class LastSeenInfo {
        private String jid;
        private Date lastSeenDate;
        private LastSeenState state;
        private long timestamp;

        public LastSeenInfo(String jid, Date lastSeenDate, LastSeenState state) {
            this.jid = jid;
            this.lastSeenDate = lastSeenDate;
            this.state = state;
            this.timestamp = System.currentTimeMillis();
        }

        public String getJid() {
            return jid;
        }

        public Date getLastSeenDate() {
            return lastSeenDate;
        }

        public LastSeenState getState() {
            return state;
        }

        public long getTimestamp() {
            return timestamp;
        }
    }

    /**
     * One lookup for one jid, acting both as the executor job and as the storage's reply callback.
     * done is volatile because onLastSeen may set it from another thread while awaitLastSeen polls
     * it.
     */
    static class LastSeenTask implements LastSeenCallback, Runnable {
            
        final LastSeenListener owner;
        
        private String jid;
        private LastSeenInfo result;
        private volatile boolean done;
        private boolean fullQuery;
        
        LastSeenTask(LastSeenListener owner, String jid, boolean fullQuery) {
            this.owner = owner;
            done = false;
            result = null;
            this.jid = jid;
            this.fullQuery = fullQuery;
        }
             
        @Override
        public void run() {

            // Removing the jid first lets queryLastSeen accept a new request for it while this
            // lookup runs, including the retry at the end.
            if(owner.pendingJids.contains(jid)) {
                owner.pendingJids.remove(jid);
            }

            boolean found = awaitLastSeen();
            // Only a non-empty jid that got no result is retried, and the retry uses fullQuery
            // false.
            boolean needRetry = (!found && !TextUtils.isEmpty(jid));
            if(found) {

                LastSeenInfo resolved = null;
                if(lastSeenCache.containsKey(jid)) {
                    resolved = lastSeenCache.get(jid);
                }
                // Cached info wins only if it was built later than this result; for example, a
                // cached timestamp of 2000 against a result of 1500 keeps the cached entry, while
                // equal timestamps take the new one.
                if(resolved == null || resolved.getTimestamp() <= result.getTimestamp()) {
                    resolved = result;
                }
                lastSeenCache.put(jid, resolved);
                
                if(owner.callback != null) {                            
                    final LastSeenInfo _resolved = resolved;                            
                    // Posting to the main looper runs the callback on the UI thread rather than
                    // the executor thread. The final copy is needed for the anonymous class.
                    new Handler(owner.context.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            owner.callback.onLastSeen(_resolved);
                        }
                            
                    });
                }
            }
            
            // The retry goes back through queryLastSeen, so it joins the end of the executor queue
            // and is dropped if the jid is already pending again.
            if(owner.isEnabled() && needRetry) {
                owner.queryLastSeen(jid, false);
            }
        }
        
        /**
         * Makes up to three attempts. Each attempt waits up to 10 s for a reply if the request is
         * accepted, and a 10 s sleep separates attempts, so a jid that never answers can hold the
         * single executor thread for about 50 s.
         */
        private boolean awaitLastSeen() {

            if(TextUtils.isEmpty(jid)) {
                return false;
            }

            for(int k = 0; k < 3; ++k) {

                ElvavoConnectImpl elvavoConnect = null;
                try {
                    elvavoConnect = ElvavoConnectImpl.getInstance();
                } catch (Exception e) {
                    Log.error(TAG,e.toString(),e);
                }               
                if(elvavoConnect != null && elvavoConnect.isConnected()) {
                    
                    ElvavoPresenceStorage storage = elvavoConnect.getPresenceStorage();
                    if(storage != null) {
                        Log.info(TAG,"Query "+jid+" Last Seen");
                        // It waits only after the request is accepted, polling every 100 ms until
                        // onLastSeen sets done or the 10 s retry interval has passed.
                        done = false;
                        // Only the NO_ERROR code starts the wait; any other code goes straight to
                        // the sleep before the next attempt.
                        if(storage.requestLastSeen(jid,this,fullQuery) == ElvavoError.NO_ERROR.getCode()) {
                            long deadline = System.currentTimeMillis() + 10000;
                            while(!done && System.currentTimeMillis() < deadline) {
                                try {
                                    Thread.sleep(100);
                                } catch (Exception e) {
                                    Log.error(TAG,e.toString(),e);
                                }
                            }
                        }
                    } else {
                        Log.info(TAG,"ElvavoPresenceStorage is null !?");
                    }
                } else {
                    Log.info(TAG,"Cannnot connect to Service");
                }

                // A result ends the loop early, and k >= 2 skips the sleep after the third
                // attempt.
                if(result != null || k >= 2) {
                    break;
                }
                
                try {
                    Thread.sleep(10000);
                } catch(Exception e) {
                    Log.error(TAG,e.toString(),e);
                }
            }

            // Only onLastSeen sets result, and only for a non-null date, so a reply without a date
            // counts as not found.
            return (result != null);
        }

        @Override
        public void onLastSeen(Date lastSeen, LastSeenState state) {
            Log.info(TAG,"lastSeen jid:"+jid+" date:"+(lastSeen != null ? lastSeen.getTime() : "x") +" state:"+(state != null ? state.name() : "x"));
            if (lastSeen != null) {
                // The owner.new form is required because LastSeenInfo is an inner class of
                // LastSeenListener.
                result = owner.new LastSeenInfo(jid, lastSeen, state);
            } else {
                Log.error(TAG, "Got a null data from lastSeen!");
            }
            // done is set even for a null date, so the polling loop stops early and the attempt
            // ends with no result.
            done = true;
        }
    }

    public LastSeenListener(Context context) {
        this.context = context;
        this.subscribedJids = new ArrayList<String>();
        this.pendingJids = new ConcurrentLinkedQueue<String>();
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    public int getSubscribedCount() {
        return subscribedJids.size();
    }

    public int getPendingCount() {
        return pendingJids.size();
    }

    /**
     * Returns a new array, so later changes to the subscriptions do not show in it.
     */
    public String[] getSubscribedJids() {
        return subscribedJids.toArray(new String[subscribedJids.size()]);
    }

    /**
     * The storage is kept after the first non-null lookup. Until then each call asks
     * ElvavoConnectImpl again.
     */
    private ElvavoPresenceStorage getPresenceStorage() {
        if (presenceStorage == null) {
            ElvavoConnectImpl elvavoConnect = null;
            try {
                elvavoConnect = ElvavoConnectImpl.getInstance();
            } catch (Exception e) {
                Log.error(TAG,e.toString(),e);
            }
            if (elvavoConnect != null) {
                presenceStorage = elvavoConnect.getPresenceStorage();
            }
        }
        return presenceStorage;
    }

    /**
     * Empty and duplicate jids are ignored. A new jid is queried at once with fullQuery true, but
     * only while enabled.
     */
    public void addJid(String jid) {
        if(TextUtils.isEmpty(jid)) {
            return;
        }
        if(!subscribedJids.contains(jid)) {
            subscribedJids.add(jid);
            if(isEnabled()) {
                queryLastSeen(jid, true);
            }
        }
    }

    /**
     * Only the change from disabled to enabled queries all subscriptions and registers a
     * PresenceListener. If the storage is not yet available, nothing changes and result stays
     * false. result is only logged, and a null context does nothing.
     */
    public void setEnabled(boolean enabled) {
        boolean result = false;
        if(context != null) {
            if(enabled) {
                // enable
                if(!isEnabled()) {
                    // enable just for first time
                    ElvavoPresenceStorage storage = getPresenceStorage();
                    if(storage!= null) {
                        refreshAll(false);
                        presenceListener = new PresenceListener(this);
                        storage.addListener(presenceListener);
                        result = true;
                    }
                } else {
                    result = true;  // already enabled
                }
            } else {
                // disable
                if(isEnabled()) {
                    // disabled just for first time
                    ElvavoPresenceStorage elvavoPresence = getPresenceStorage();
                    if(elvavoPresence != null) {
                        // Clearing presenceListener is what makes isEnabled false, which also
                        // stops retries from tasks still in flight.
                        elvavoPresence.removeListener(presenceListener);
                        presenceListener = null;
                        result = true;
                    }
                } else {
                    result = true; // already disabled
                }
            }
        }
        Log.info(TAG, "setEnable "+enabled+" ,result:"+result);
    }

    public boolean isEnabled() {
        return presenceListener != null;
    }

    /**
     * Static read of the shared cache; returns null for an empty jid or one never resolved.
     */
    public static LastSeenInfo getLastSeenInfo(String jid) {
        return !TextUtils.isEmpty(jid) && lastSeenCache.containsKey(jid) ? lastSeenCache.get(jid) : null;
    }

    public void refreshAll(boolean fullQuery) {
        for(String jid : subscribedJids) {
            queryLastSeen(jid, fullQuery);
        }
    }

    public void queryLastSeen(String jid, boolean fullQuery) {

        if(context == null || TextUtils.isEmpty(jid)) {
            return;
        }

        if(executor == null) {
            executor = Executors.newSingleThreadExecutor();
        }

        // The contains-then-add check means a jid already waiting to start is not submitted twice.
        if(!pendingJids.contains(jid)) {
            pendingJids.add(jid);
        } else {
            // already queried
            return;
        }

        executor.submit(new LastSeenTask(this, jid, fullQuery));
    }

    static class PresenceListener implements IElvavoPresenceListener {

        final LastSeenListener owner;

        PresenceListener(LastSeenListener owner) {
            this.owner = owner;
        }

        @Override
        public void onPresenceChanged(ElvavoPresence elvavoPresence) {

            // The sender address is passed through parseBareAddress before matching, so
            // subscriptions are compared in that form.
            String jid = ElvavoStringUtils.parseBareAddress(elvavoPresence.getFrom());
            if (owner.subscribedJids.contains(jid)) {
                // got a presence which is a subscribed jid yoo~
                owner.queryLastSeen(jid, true);
            }
        }
    }
}

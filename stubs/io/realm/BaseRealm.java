// Stand-in for Realm (io.realm, served only as realm-android-library 10.x, whose core is native librealm-jni.so and
// cannot load on a JVM): what Realm and DynamicRealm share: the open file's contents, write transactions (saved to
// the file on commit, dropped on close), closing, and the object context a proxy reads while it is created.
package io.realm;

import io.realm.internal.ColumnInfo;
import io.realm.internal.Row;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Write transactions copy the whole store at begin, and if an instance closes mid-transaction that
 * copy replaces the store. Open instances are counted per file path across all threads, so the
 * file cannot be deleted while any instance is open. Unlike Realm, close in this stub does not
 * check the calling thread, so an instance can be closed from any thread without an exception.
 */
public abstract class BaseRealm implements java.io.Closeable {
    static final String CLOSED_REALM_MESSAGE = "This Realm instance has already been closed, making it unusable.";
    private static final Map<String, Integer> openCounts = new HashMap<>();

    public static final ThreadLocalRealmObjectContext objectContext = new ThreadLocalRealmObjectContext();

    final long threadId;
    final RealmConfiguration configuration;
    RealmStore store;
    private RealmStore beforeTransaction;
    private boolean closed;

    BaseRealm(RealmConfiguration configuration, RealmStore store) {
        this.configuration = configuration;
        this.store = store;
        this.threadId = Thread.currentThread().getId();
        synchronized (openCounts) {
            openCounts.merge(configuration.getPath(), 1, Integer::sum);
        }
    }

    static boolean isOpen(RealmConfiguration configuration) {
        synchronized (openCounts) {
            return openCounts.getOrDefault(configuration.getPath(), 0) > 0;
        }
    }

    public String getPath() {
        return configuration.getPath();
    }

    public RealmConfiguration getConfiguration() {
        return configuration;
    }

    public long getVersion() {
        return store.schemaVersion;
    }

    public abstract RealmSchema getSchema();

    public boolean isClosed() {
        return closed;
    }

    void checkIfValid() {
        if (closed) {
            throw new IllegalStateException(CLOSED_REALM_MESSAGE);
        }
        if (threadId != Thread.currentThread().getId()) {
            throw new IllegalStateException("Realm access from incorrect thread. Realm objects can only be accessed "
                    + "on the thread they were created.");
        }
    }

    void checkIfInTransaction() {
        if (!isInTransaction()) {
            throw new IllegalStateException("Changing Realm data can only be done from inside a transaction.");
        }
    }

    public boolean isInTransaction() {
        return beforeTransaction != null;
    }

    public void beginTransaction() {
        checkIfValid();
        if (isInTransaction()) {
            throw new IllegalStateException("The Realm is already in a write transaction in " + getPath());
        }
        beforeTransaction = store.copy();
    }

    /** Writes the Realm's contents to its file. */
    public void commitTransaction() {
        checkIfValid();
        checkIfInTransaction();
        store.save(configuration);
        beforeTransaction = null;
    }

    @Override
    public void close() {
        if (closed) {
            return;
        }
        if (isInTransaction()) {
            store = beforeTransaction;
            beforeTransaction = null;
        }
        closed = true;
        synchronized (openCounts) {
            openCounts.merge(configuration.getPath(), -1, Integer::sum);
        }
    }

    /** Deletes the file of a Realm that no instance has open. */
    static boolean deleteRealmFile(RealmConfiguration configuration) {
        if (isOpen(configuration)) {
            throw new IllegalStateException("It's not allowed to delete the file associated with an open Realm. "
                    + "Remember to close() all the instances of the Realm before deleting its file: "
                    + configuration.getPath());
        }
        File file = new File(configuration.getPath());
        return !file.exists() || file.delete();
    }

    /** What a proxy object being created reads in realm$injectObjectContext. */
    public static final class RealmObjectContext {
        private BaseRealm realm;
        private Row row;
        private ColumnInfo columnInfo;
        private boolean acceptDefaultValue;
        private List<String> excludeFields;

        public void set(BaseRealm realm, Row row, ColumnInfo columnInfo, boolean acceptDefaultValue,
                        List<String> excludeFields) {
            this.realm = realm;
            this.row = row;
            this.columnInfo = columnInfo;
            this.acceptDefaultValue = acceptDefaultValue;
            this.excludeFields = excludeFields;
        }

        public BaseRealm getRealm() {
            return realm;
        }

        public Row getRow() {
            return row;
        }

        public ColumnInfo getColumnInfo() {
            return columnInfo;
        }

        public boolean getAcceptDefaultValue() {
            return acceptDefaultValue;
        }

        public List<String> getExcludeFields() {
            return excludeFields;
        }

        public void clear() {
            realm = null;
            row = null;
            columnInfo = null;
            acceptDefaultValue = false;
            excludeFields = null;
        }
    }

    static final class ThreadLocalRealmObjectContext extends ThreadLocal<RealmObjectContext> {
        @Override
        protected RealmObjectContext initialValue() {
            return new RealmObjectContext();
        }
    }
}

/*
 * Stands in for the platform contacts provider during a Robolectric run. install registers
 * Provider under ContactsContract.AUTHORITY unless a provider already answers there, and add,
 * addEmail, rows and tap reach it through the app's ContentResolver. Provider keeps raw_contacts,
 * data and settings tables in an in-memory SQLite database and maps each URI path onto a table or
 * a joined view. performRequestedSync waits for a sync request recorded by the shadow resolver,
 * runs the app's SyncService adapter as the system does, and then waits for the app's stored sync
 * time to change. Every write notifies the whole authority, so observers of any contacts URI
 * requery.
 */
package com.elvavo.elvavo.testsupport;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentProviderClient;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.ISyncAdapter;
import android.content.ISyncContext;
import android.content.Intent;
import android.content.SyncResult;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.content.res.XmlResourceParser;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.os.Process;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;

import com.elvavo.account.Authenticator;
import com.elvavo.account.SyncService;
import com.elvavo.database.ElvavoDatabase$Contact;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBinder;
import org.robolectric.shadows.ShadowContentResolver;

import java.util.List;

/**
 * The device's contacts provider (the host's part; Robolectric has none): the address book a
 * device keeps, in SQLite, answered as the app queries it (data rows with their contact, raw
 * contacts, contacts, phone lookup, account settings), and the sync manager's run of the app's
 * contact sync adapter.
 */
public final class DeviceContacts {

    private DeviceContacts() {
    }

    /** Registers the provider for the running app, once. */
    public static void install() {
        Application app = RuntimeEnvironment.getApplication();
        // A null client is taken to mean no provider is registered. A non-null one is only closed,
        // so repeated calls keep the first provider and the rows it holds.
        ContentProviderClient client = app.getContentResolver().acquireContentProviderClient(ContactsContract.AUTHORITY);
        if (client == null) {
            Robolectric.setupContentProvider(Provider.class, ContactsContract.AUTHORITY);
        } else {
            client.close();
        }
    }

    /** A contact the user keeps in the device's address book (a Google account's raw contact). */
    public static long add(String name, String... phones) {
        // add installs the provider itself, so a test can add contacts first. addEmail does not,
        // and relies on add having run to get its rawId.
        install();
        Application app = RuntimeEnvironment.getApplication();
        ContentValues raw = new ContentValues();
        raw.put(ContactsContract.RawContacts.ACCOUNT_TYPE, "com.google");
        raw.put(ContactsContract.RawContacts.ACCOUNT_NAME, "owner@gmail.com");
        // Provider.insert returns the insert URI with the new id appended, e.g. raw_contacts/1
        // gives 1. It has also set the row's contact_id to that id.
        long rawId = Long.parseLong(app.getContentResolver().insert(ContactsContract.RawContacts.CONTENT_URI, raw).getLastPathSegment());
        ContentValues row = new ContentValues();
        row.put(ContactsContract.Data.RAW_CONTACT_ID, rawId);
        // StructuredName.DISPLAY_NAME is data1. view_data's display_name takes the earliest
        // non-null name row of the contact by data _id, so this first row is the one shown.
        row.put(ContactsContract.Data.MIMETYPE, StructuredName.CONTENT_ITEM_TYPE);
        row.put(StructuredName.DISPLAY_NAME, name);
        app.getContentResolver().insert(ContactsContract.Data.CONTENT_URI, row);
        // Each phone becomes its own mobile data row, and each insert bumps the raw contact's
        // version. With no phones the contact has only a name row and never matches phone_lookup.
        for (String phone : phones) {
            row = new ContentValues();
            row.put(ContactsContract.Data.RAW_CONTACT_ID, rawId);
            row.put(ContactsContract.Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE);
            row.put(Phone.NUMBER, phone);
            row.put(Phone.TYPE, Phone.TYPE_MOBILE);
            app.getContentResolver().insert(ContactsContract.Data.CONTENT_URI, row);
        }
        return rawId;
    }

    /** An email address the user keeps with a contact that {@link #add} made. */
    public static void addEmail(long rawId, String email) {
        ContentValues row = new ContentValues();
        row.put(ContactsContract.Data.RAW_CONTACT_ID, rawId);
        row.put(ContactsContract.Data.MIMETYPE, Email.CONTENT_ITEM_TYPE);
        row.put(Email.ADDRESS, email);
        // The row joins whatever raw contact rawId names. Provider.insert bumps that raw contact's
        // version.
        RuntimeEnvironment.getApplication().getContentResolver().insert(ContactsContract.Data.CONTENT_URI, row);
    }

    /**
     * Does what the device's sync manager does with the contact sync the app requested (at login,
     * waited for): binds the app's sync adapter service and starts the sync on its binder; then
     * waits until the app has stored the time of a finished sync, so that no sync is left running
     * into the next test (the app skips a request while one runs). Returns the account synced.
     */
    public static Account performRequestedSync() throws Exception {
        install();
        Application app = RuntimeEnvironment.getApplication();
        String type = Authenticator.getAccountType(app);
        // Polls for up to 30 seconds until the shadow resolver has recorded a sync request for the
        // first account of the app's account type and this authority.
        if (!StandIn.waitFor(() -> requestedSync(AccountManager.get(app).getAccountsByType(type)), 30_000)) {
            throw new AssertionError("the app requested no contact sync");
        }
        Account[] accounts = AccountManager.get(app).getAccountsByType(type);
        // Only the first account of the type is synced. The extras recorded with the request are
        // passed on, or an empty Bundle when none were stored.
        ShadowContentResolver.Status status = ShadowContentResolver.getStatus(accounts[0], ContactsContract.AUTHORITY);
        // -1 stands for no stored time, so the first finished sync also registers as a change.
        long before = ElvavoDatabase$Contact.syncedUpdateTime.getLongOrDefault(-1L);
        Bundle extras = status.syncExtras != null ? status.syncExtras : new Bundle();
        // The bind intent carries the sync adapter action the system binds with. The service is
        // created without being started, and its onBind binder is wrapped as an ISyncAdapter
        // proxy.
        Intent bind = new Intent("android.content.SyncAdapter").setClass(app, SyncService.class);
        SyncService service = Robolectric.buildService(SyncService.class, bind).create().get();
        ISyncAdapter adapter = ISyncAdapter.Stub.asInterface(service.onBind(bind));
        // The adapter takes calls from the system's sync manager only.
        ShadowBinder.setCallingUid(Process.SYSTEM_UID);
        // The context's heartbeat and finish callbacks are ignored. Completion is detected below
        // through the stored sync time instead.
        adapter.startSync(new ISyncContext.Stub() {
            @Override
            public void sendHeartbeat() {
            }

            @Override
            public void onFinished(SyncResult result) {
            }
        }, ContactsContract.AUTHORITY, accounts[0], extras);
        // Puts the shadow binder's calling identity back so later binder calls in the test are no
        // longer seen as the system's.
        ShadowBinder.reset();
        // Succeeds once the stored time differs from the value read before the sync, e.g. -1
        // becoming a timestamp after a first sync.
        if (!StandIn.waitFor(() -> ElvavoDatabase$Contact.syncedUpdateTime.getLongOrDefault(-1L) != before, 30_000)) {
            throw new AssertionError("the contact sync did not finish");
        }
        return accounts[0];
    }

    /**
     * An empty account array, or no status recorded for the first account, counts as no request.
     */
    private static boolean requestedSync(Account[] accounts) {
        ShadowContentResolver.Status status = accounts.length == 0 ? null
                : ShadowContentResolver.getStatus(accounts[0], ContactsContract.AUTHORITY);
        return status != null && status.syncRequests > 0;
    }

    /** The address book's data rows of a MIME type: {raw contact account type, data1}. */
    public static List<String[]> rows(String mimeType) {
        // Data.CONTENT_URI reads view_data, which is how each row can give its raw contact's
        // account_type next to data1. A null cursor gives an empty list.
        List<String[]> rows = new java.util.ArrayList<>();
        try (Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(ContactsContract.Data.CONTENT_URI,
                new String[] {ContactsContract.RawContacts.ACCOUNT_TYPE, ContactsContract.Data.DATA1},
                ContactsContract.Data.MIMETYPE + "=?", new String[] {mimeType}, null)) {
            while (c != null && c.moveToNext()) {
                rows.add(new String[] {c.getString(0), c.getString(1)});
            }
        }
        return rows;
    }

    /**
     * The Contacts app's tap on a contact's data row of this MIME type and data1: the app shows the
     * kinds that the account's sync adapter declares (its CONTACTS_STRUCTURE), and a tap sends the
     * row's VIEW intent (its data URI and MIME type) to the activity that takes it.
     */
    public static Intent tap(String mimeType, String data1) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        PackageManager pm = app.getPackageManager();
        // GET_META_DATA is what lets loadXmlMetaData find the CONTACTS_STRUCTURE resource declared
        // on the SyncService entry.
        ServiceInfo sync = pm.getServiceInfo(new ComponentName(app, SyncService.class), PackageManager.GET_META_DATA);
        boolean shown = false;
        try (XmlResourceParser kinds = sync.loadXmlMetaData(pm, "android.provider.CONTACTS_STRUCTURE")) {
            // Visits every parse event. shown stays true once any ContactsDataKind start tag has
            // the MIME type as its android:mimeType attribute.
            for (int event = kinds.next(); event != XmlResourceParser.END_DOCUMENT; event = kinds.next()) {
                shown |= event == XmlResourceParser.START_TAG && "ContactsDataKind".equals(kinds.getName())
                        && mimeType.equals(kinds.getAttributeValue("http://schemas.android.com/apk/res/android", "mimeType"));
            }
        }
        if (!shown) {
            throw new AssertionError("the Contacts app shows no " + mimeType + " row");
        }
        long id;
        // Only the first data row matching both the MIME type and data1 is used, and finding none
        // fails the test.
        try (Cursor c = app.getContentResolver().query(ContactsContract.Data.CONTENT_URI, new String[] {ContactsContract.Data._ID},
                ContactsContract.Data.MIMETYPE + "=? AND " + ContactsContract.Data.DATA1 + "=?", new String[] {mimeType, data1}, null)) {
            if (!c.moveToFirst()) {
                throw new AssertionError("no " + mimeType + " row of " + data1);
            }
            id = c.getLong(0);
        }
        // The data is the row's URI under Data.CONTENT_URI, e.g. _id 5 gives data/5. It is typed
        // with the MIME type so activity intent filters can match it.
        Intent view = new Intent(Intent.ACTION_VIEW).setDataAndType(ContentUris.withAppendedId(ContactsContract.Data.CONTENT_URI, id), mimeType);
        ResolveInfo target = pm.resolveActivity(view, 0);
        if (target == null) {
            throw new AssertionError("no activity takes " + view);
        }
        // The returned intent is made explicit to the resolved activity, so starting it goes
        // straight there without another resolution.
        return view.setClassName(target.activityInfo.packageName, target.activityInfo.name);
    }

    /** The provider: raw contacts, their data rows, and views that join them as the platform's do. */
    public static class Provider extends ContentProvider {
        /**
         * Joins each data row to its raw contact and adds platform-style aliases: number, type and
         * label for phone rows, address for email rows. display_name is the earliest non-null name
         * row among all raw contacts sharing the contact_id.
         */
        private static final String DATA_VIEW = "SELECT d.*, d.data1 AS number, d.data2 AS type, d.data3 AS label,"
                + " d.data1 AS address, r.contact_id, r.account_type, r.account_name, r.sourceid, r.version, r.deleted,"
                + " (SELECT n.data1 FROM data n JOIN raw_contacts nr ON n.raw_contact_id = nr._id WHERE nr.contact_id = r.contact_id"
                + " AND n.mimetype = '" + StructuredName.CONTENT_ITEM_TYPE + "' AND n.data1 IS NOT NULL ORDER BY n._id LIMIT 1)"
                + " AS display_name FROM data d JOIN raw_contacts r ON d.raw_contact_id = r._id";

        /**
         * Created with create(null), so it is in memory and lives only as long as this provider
         * instance.
         */
        private SQLiteDatabase db;

        @Override
        public boolean onCreate() {
            db = SQLiteDatabase.create(null);
            StringBuilder data = new StringBuilder("CREATE TABLE data (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + " raw_contact_id INTEGER, mimetype TEXT, is_primary INTEGER DEFAULT 0");
            // Adds data1 to data15 as TEXT columns, the generic columns every data row kind is
            // stored in.
            for (int i = 1; i <= 15; i++) {
                data.append(", data").append(i).append(" TEXT");
            }
            db.execSQL(data.append(")").toString());
            db.execSQL("CREATE TABLE raw_contacts (_id INTEGER PRIMARY KEY AUTOINCREMENT, contact_id INTEGER,"
                    + " account_type TEXT, account_name TEXT, sourceid TEXT, dirty INTEGER DEFAULT 0,"
                    + " deleted INTEGER DEFAULT 0, version INTEGER DEFAULT 1)");
            db.execSQL("CREATE TABLE settings (account_type TEXT, account_name TEXT, ungrouped_visible INTEGER)");
            db.execSQL("CREATE VIEW view_data AS " + DATA_VIEW);
            // Gives one row per contact_id, with has_phone_number fixed at 1 and the contact id
            // reused as the lookup value.
            db.execSQL("CREATE VIEW view_contacts AS SELECT contact_id AS _id, display_name, 1 AS has_phone_number,"
                    + " contact_id AS lookup FROM view_data GROUP BY contact_id");
            return true;
        }

        /** The table or view a path names: [table to read, table to write, extra selection]. */
        private static String[] target(Uri uri) {
            // Returns the read table, the write table and an extra selection. A null read table
            // makes query answer an empty cursor. A null write table makes update and delete
            // return 0 and insert throw.
            List<String> path = uri.getPathSegments();
            String first = path.isEmpty() ? "" : path.get(0);
            String second = path.size() > 1 ? path.get(1) : null;
            switch (first) {
                case "data":
                    // data/phones and data/emails read view_data filtered by MIME type but write
                    // the plain data table. data/<id> adds an _id filter, and a non-numeric id
                    // throws NumberFormatException.
                    if ("phones".equals(second)) {
                        return new String[] {"view_data", "data", "mimetype='" + Phone.CONTENT_ITEM_TYPE + "'"};
                    }
                    if ("emails".equals(second)) {
                        return new String[] {"view_data", "data",
                                "mimetype='" + ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE + "'"};
                    }
                    return new String[] {"view_data", "data", second != null ? "_id=" + Long.parseLong(second) : null};
                case "raw_contacts":
                    return new String[] {"raw_contacts", "raw_contacts", second != null ? "_id=" + Long.parseLong(second) : null};
                case "contacts":
                    // contacts paths are read-only. Only an all-digit second segment becomes an
                    // _id filter, so a path such as contacts/lookup/x reads every contact.
                    return new String[] {"view_contacts", null, second != null && second.matches("\\d+") ? "_id=" + second : null};
                case "settings":
                    return new String[] {"settings", "settings", null};
                default:
                    // Any other path maps to no table, including a phone_lookup path without a
                    // number.
                    return new String[] {null, null, null};
            }
        }

        /**
         * Parenthesises the caller's selection so an OR inside it cannot escape the AND, e.g. "a=1
         * OR b=2" with "_id=3" gives "(a=1 OR b=2) AND _id=3".
         */
        private static String and(String selection, String extra) {
            if (extra == null) {
                return selection;
            }
            return selection == null || selection.trim().isEmpty() ? extra : "(" + selection + ") AND " + extra;
        }

        @Override
        public synchronized Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            List<String> path = uri.getPathSegments();
            if (!path.isEmpty() && "phone_lookup".equals(path.get(0)) && path.size() > 1) {
                // Numbers match on their last digits, as the platform's lookup does.
                String digits = path.get(1).replaceAll("[^0-9]", "");
                // Keeps at most the last 7 digits, e.g. +852 9123 4567 gives 85291234567 and then
                // 1234567. Stored numbers ending in those digits match whatever prefix they carry.
                String tail = digits.length() > 7 ? digits.substring(digits.length() - 7) : digits;
                // The subquery strips spaces, dashes and parentheses from stored numbers before
                // the LIKE compares. The "%tail" argument is appended after the caller's args,
                // matching the placeholder that and() puts last.
                return db.query("(SELECT contact_id AS _id, display_name, number, type, label,"
                                + " replace(replace(replace(replace(number, ' ', ''), '-', ''), '(', ''), ')', '') AS digits"
                                + " FROM view_data WHERE mimetype='" + Phone.CONTENT_ITEM_TYPE + "')",
                        projection, and(selection, "digits LIKE ?"), append(selectionArgs, "%" + tail), null, null, sortOrder);
            }
            String[] target = target(uri);
            if (target[0] == null) {
                // An unknown path answers an empty cursor with the requested columns, or only _id
                // when none were asked for.
                return new MatrixCursor(projection != null ? projection : new String[] {"_id"});
            }
            Cursor cursor = db.query(target[0], projection, and(selection, target[2]), selectionArgs, null, null, sortOrder);
            // The notification URI is the queried one. changed() notifies the authority root
            // rather than this URI.
            cursor.setNotificationUri(getContext().getContentResolver(), uri);
            return cursor;
        }

        private static String[] append(String[] args, String arg) {
            // Builds a new array with arg last, e.g. null args and "%1234567" give a single
            // element. The caller's array is left unchanged.
            String[] all = new String[(args == null ? 0 : args.length) + 1];
            if (args != null) {
                System.arraycopy(args, 0, all, 0, args.length);
            }
            all[all.length - 1] = arg;
            return all;
        }

        @Override
        public synchronized Uri insert(Uri uri, ContentValues values) {
            // Inserts go to the write table, so data/phones inserts into data. A contacts path or
            // an unknown path throws.
            String table = target(uri)[1];
            if (table == null) {
                throw new IllegalArgumentException("cannot insert into " + uri);
            }
            // insertOrThrow throws SQLException on failure instead of returning -1, so id is
            // always a real row id here.
            long id = db.insertOrThrow(table, null, values);
            if ("raw_contacts".equals(table)) {
                // A raw contact not joined to another is a contact of its own.
                db.execSQL("UPDATE raw_contacts SET contact_id = _id WHERE _id = ? AND contact_id IS NULL", new Object[] {id});
            } else if ("data".equals(table)) {
                // Each new data row bumps the version of the raw contact named by its
                // RAW_CONTACT_ID.
                db.execSQL("UPDATE raw_contacts SET version = version + 1 WHERE _id = ?",
                        new Object[] {values.getAsLong(ContactsContract.Data.RAW_CONTACT_ID)});
            }
            changed();
            // Returns the insert URI without its query plus the new id, e.g. raw_contacts?x=y with
            // id 4 gives raw_contacts/4.
            return Uri.withAppendedPath(uri.buildUpon().clearQuery().build(), String.valueOf(id));
        }

        @Override
        public synchronized int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            String[] target = target(uri);
            if (target[1] == null) {
                return 0;
            }
            String where = and(selection, target[2]);
            // Versions are bumped before the update, with the same where and args. The raw
            // contacts counted are those whose rows match before the new values change them.
            if ("data".equals(target[1])) {
                db.execSQL("UPDATE raw_contacts SET version = version + 1 WHERE _id IN (SELECT raw_contact_id FROM data"
                        + (where != null ? " WHERE " + where : "") + ")", selectionArgs == null ? new Object[0] : selectionArgs);
            }
            int count = db.update(target[1], values, where, selectionArgs);
            changed();
            return count;
        }

        @Override
        public synchronized int delete(Uri uri, String selection, String[] selectionArgs) {
            String[] target = target(uri);
            if (target[1] == null) {
                return 0;
            }
            String where = and(selection, target[2]);
            // Data rows of the matched raw contacts are deleted first with the same where, because
            // the schema declares no foreign keys or cascade.
            if ("raw_contacts".equals(target[1])) {
                db.execSQL("DELETE FROM data WHERE raw_contact_id IN (SELECT _id FROM raw_contacts"
                        + (where != null ? " WHERE " + where : "") + ")", selectionArgs == null ? new Object[0] : selectionArgs);
            }
            // The count covers deleted raw_contacts or data rows of the write table only, not the
            // data rows removed with raw contacts.
            int count = db.delete(target[1], where, selectionArgs);
            changed();
            return count;
        }

        private void changed() {
            // No observer is excluded, and syncToNetwork is false, so the change itself does not
            // ask for a sync.
            getContext().getContentResolver().notifyChange(ContactsContract.AUTHORITY_URI, null, false);
        }

        @Override
        public String getType(Uri uri) {
            // Reports no MIME type for any URI, so the resolver gets null.
            return null;
        }
    }
}

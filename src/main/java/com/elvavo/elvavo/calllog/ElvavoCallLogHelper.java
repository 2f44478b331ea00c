/*
 * Static helpers that write, query and format entries of the app's call history content provider
 * and look up related contacts and profiles. logCall is the only method here that inserts rows: it
 * first updates the result of a matching recent row, inserts otherwise, then trims the table to
 * its 100 newest rows; logMissedCallNotification turns a missed-call notification into a logCall.
 * Missed calls are stored with isNew set to 1, which queryMissedCalls, countNewMissedCalls and
 * getMissedCallCount select on and markMissedCallsAsSeen resets to 0 in the background. The
 * remaining methods build display labels for dates, times and call types from stored values.
 */
package com.elvavo.elvavo.calllog;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.ContactsContract.Contacts;
import android.provider.ContactsContract.PhoneLookup;
import android.text.TextUtils;
import android.text.format.DateFormat;

import com.google.common.base.Strings;
import com.elvavo.Log;
import com.elvavo.connect.IElvavoConnect;
import com.elvavo.database.DBElvavoUserView;
import com.elvavo.database.DBNativeContact;
import com.elvavo.database.DBUserProfile;
import com.elvavo.database.ManagedObjectFactory;
import com.elvavo.database.ManagedObjectFactory$ElvavoUser;
import com.elvavo.database.ManagedObjectFactory$ElvavoUserView;
import com.elvavo.database.ManagedObjectFactory$NativeContact;
import com.elvavo.database.ManagedObjectFactory$UserProfile;
import com.elvavo.elvavo.call.CallInfo;
import com.elvavo.elvavo.call.ICallSession;
import com.elvavo.elvavo.main.ApplicationClass;
import com.elvavo.elvavo.main.MainActivity;
import com.elvavo.elvavo.notification.NotificationManager;
import com.elvavo.elvavo.notification.NotificationType;
import com.elvavo.elvavo.utils.SystemTools;
import com.elvavo.management.messages.enums.SocialNetworkType;
import com.elvavo.notification.MissedCallNotification;
import com.elvavo.notification.MissedCallSocialNotification;
import com.elvavo.utils.ElvavoStringUtils;
import com.welvetra.wispiapp.R;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Predicate;
import io.reactivex.schedulers.Schedulers;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Set;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import org.jivesoftware.smack.util.StringUtils;

public class ElvavoCallLogHelper {

    private static final String LOG_TAG = "ElvavoCallLogHelper";
    /**
     * Window in which a logged call with the same id and phone is treated as the same call by
     * logCall.
     */
    private static final long ONE_DAY_MILLIS = TimeUnit.DAYS.toMillis(1);

    /**
     * Holds only static methods, so instances are prevented.
     */
    private ElvavoCallLogHelper() {
    }

    /**
     * Find the contact ID for the given number
     *
     * @param number String
     * @return int
     */

    public static int getContactId(String number) {

        Context context = ApplicationClass.getInstance();

        // Without the contacts permission on API 23 and later the lookup is skipped and 0 is
        // returned, the same value as no match.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (context.checkSelfPermission(Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
                return 0;
            }
        }

        int result = 0;

        // A JID is reduced to its phone part with getPhoneFromJid before the lookup, because the
        // phone lookup URI filters on a number.
        if (number.contains("@")) {
            String userName = ManagedObjectFactory$ElvavoUser.getPhoneFromJid(number);
            number = userName;
        }

        // encode the phone number and build the filter URI
        Uri contactUri = Uri.withAppendedPath(PhoneLookup.CONTENT_FILTER_URI, Uri.encode(number));

        // query time
        Cursor c = context.getContentResolver().query(contactUri, new String[]{Contacts.DISPLAY_NAME, Contacts._ID}, null, null, "_id ASC");

        // A null cursor or no rows leaves 0; with several matches the lowest contact _id wins
        // because of the ascending sort.
        if (c != null) {
            if (c.moveToFirst()) {
                result = c.getInt(c.getColumnIndexOrThrow(Contacts._ID));
            }
            c.close();
        }

        return result;
    }

    /**
     * Get the native contact for the given contact id.
     *
     * @param contactId the contact id
     * @return the matching DBNativeContact
     */
    public static DBNativeContact getNativeContact(String contactId) {
        DBNativeContact nativeContact = ManagedObjectFactory$NativeContact.findByContactId(parseId(contactId));
        return nativeContact;
    }

    /**
     * A contact id that is missing or not a number gives 0, which matches no contact.
     */
    private static long parseId(String contactId) {
        try {
            return Long.parseLong(contactId);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public static DBElvavoUserView getElvavoUserView(String jid) {
        return ManagedObjectFactory$ElvavoUserView.getByJid(withDomain(jid));
    }

    public static DBUserProfile getUserProfile(String jid) {
        return ManagedObjectFactory$UserProfile.findByJid(withDomain(jid));
    }

    /**
     * Appends @ and the user's default domain to a bare id, so "12345" becomes "12345@" plus that
     * domain; ids already containing @ come back unchanged. getElvavoUserView and getUserProfile
     * pass their id through here before looking it up.
     */
    public static String withDomain(String jid) {
        if (!jid.contains("@")) {
            // Jid without domain, append default domain
            jid += "@" + SystemTools.getUserDomain();
        }
        return jid;
    }

    /**
     * Counts unseen missed calls through queryMissedCalls with no limit; a null cursor counts as 0
     * and the cursor is closed even if getCount throws.
     */
    public static int getMissedCallCount() {
        Cursor cursor = null;

        try {
            cursor = queryMissedCalls(null);
            return cursor == null ? 0 : cursor.getCount();
        } finally {
            if (cursor != null)
                cursor.close();
        }
    }

    /**
     * Selects rows whose callResult is Missed and isNew is 1, newest first; a non-null limit is
     * appended to the sort order, so 5 gives "callDate DESC LIMIT 5". The caller must close the
     * returned cursor.
     */
    private static Cursor queryMissedCalls(Integer limit) {
        String[] whereArgs = new String[]{
                CallResult.Missed.name(),
                String.valueOf(1),
        };

        String[] projection = new String[]{
                "contactName",
                "contactPhone",
                "contactCarrier",
        };
        Context context = ApplicationClass.getInstance().getApplicationContext();

        return context.getContentResolver().query(
                ElvavoCallLogProvider.ElvavoCallHistoryColumn.getContentUri(),
                projection,
                "callResult=? AND isNew=?",
                whereArgs,
                "callDate DESC" + (limit == null ? "" : " LIMIT " + limit));
    }

    /**
     * Runs on the io scheduler so the count and the update happen off the calling thread; the
     * filter skips the update and the notification refresh when no unseen missed calls exist.
     */
    @SuppressLint("CheckResult")
    public static void markMissedCallsAsSeen() {
        Observable.just(true)
                .subscribeOn(Schedulers.io())

                .filter(new Predicate<Object>() {
                    @Override
                    public boolean test(Object o) throws Exception {
                        return ElvavoCallLogHelper.countNewMissedCalls() != 0;
                    }
                })

                .subscribe(new Consumer<Object>() {
                    @Override
                    public void accept(Object o) throws Exception {
                        String[] whereArgs = new String[]{
                                CallResult.Missed.name(),
                                String.valueOf(1),
                        };
                        // Setting isNew to 0 on exactly the rows the count selected removes them
                        // from the unseen-missed queries in this class.
                        ContentValues values = new ContentValues(1);
                        values.put("isNew", "0");
                        ApplicationClass.getInstance().getApplicationContext().getContentResolver().update(
                                ElvavoCallLogProvider.ElvavoCallHistoryColumn.getContentUri(),
                                values,
                                "callResult=? AND isNew=?",
                                whereArgs);
                        // The call log notification is refreshed only after the flags have
                        // changed.
                        NotificationManager.getInstance().update(NotificationType.CALL_LOG);
                    }
                });
    }

    /**
     * Same selection as queryMissedCalls but with all columns and no ordering; a failure while
     * closing is only printed, so the count is still returned.
     */
    public static int countNewMissedCalls() {
        String[] whereArgs = new String[]{
                CallResult.Missed.name(),
                String.valueOf(1),
        };

        int missedCallCount = 0;
        Cursor cursor = null;
        Context context = ApplicationClass.getInstance().getApplicationContext();
        try {
            cursor = context.getContentResolver().query(
                    ElvavoCallLogProvider.ElvavoCallHistoryColumn.getContentUri(),
                    null,
                    "callResult=? AND isNew=?",
                    whereArgs,
                    null
            );

            if (cursor != null) {
                missedCallCount = cursor.getCount();
            }
        } finally {
            if (cursor != null) {
                try {
                    cursor.close();
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        }

        return missedCallCount;
    }

    public static String getNumberFromCursor(Cursor cursor) {
        // The cursor must sit on a row; a closed cursor or one before the first or after the last
        // row gives null after logging an error.
        if(cursor.isClosed() || cursor.isAfterLast() || cursor.isBeforeFirst()){
            Log.error(LOG_TAG,"The input cursor is not ready!!!");
            return null;
        }
        // Rebuilds the address from the stored columns: the phone alone, or phone@carrier when a
        // carrier is present, the same form logCall uses for a missed-call caller.
        String cPhone = cursor.getString(cursor.getColumnIndex("contactPhone"));
        final String cCarrier = cursor.getString(cursor.getColumnIndex("contactCarrier"));
        String number = cPhone;
        if (!Strings.isNullOrEmpty(cCarrier)) {
            number += "@" + cCarrier;
        }
        return number;
    }

    public static void logMissedCallNotification(MissedCallNotification notification){
        String elvavoCallID = notification.getCallId();
        String contactName = notification.getCallerName();
        String number = notification.getCaller();
        String delayTime = notification.getDelay();
        // The user name, the part before @, becomes the stored phone and the server part the
        // carrier; a null user name stops logging with an error.
        final String userName = StringUtils.parseName(number);
        if(userName == null){
            Log.error(LOG_TAG,"Number is missed in miss call notification!!! Call ID: "
                    + elvavoCallID +", delayTime: " + delayTime);
            return;
        }

        final String networkDomain = ElvavoStringUtils.parseServer(number);
        final String name = contactName;
        final CallResult result = CallResult.Missed;
        final boolean isInComing = true;
        final Set<ICallSession.Media> mediaSet = CallInfo.getCallMedia(notification.getBundle());
        long timestamp;

        // The delay text gives when the call happened; missing or unparsable text falls back to
        // the current time.
        if(delayTime != null){
            try {
                final Date dt = ElvavoStringUtils.createDateFormat().parse(delayTime);
                timestamp = dt.getTime();
            }catch (ParseException e){
                timestamp = System.currentTimeMillis();
                Log.debug(LOG_TAG,"Error on getting delay time", e);
            }
        } else
            timestamp = System.currentTimeMillis();

        SocialNetworkType socialNetworkType = null;
        String socialId = null;
        String message = null;

        // Social fields are read only from social notifications; an unknown social type makes
        // valueOf throw, which also leaves socialId and message null because they are read after
        // it.
        if(notification instanceof MissedCallSocialNotification){
            MissedCallSocialNotification socialNotification = (MissedCallSocialNotification)notification;
            try{
                socialNetworkType = SocialNetworkType.valueOf(socialNotification.getSocialType());
                socialId = socialNotification.getSocialId();
                message = socialNotification.getMessage();
            }catch(Exception e){
                Log.debug(LOG_TAG,"Error on getting social type!",e);
            }
        }

        // Missed notifications are logged as incoming with zero duration and cost, and the
        // notification's message goes into the serverMessageId parameter.
        logCall(elvavoCallID, name, userName, networkDomain, timestamp, 0, result, isInComing, socialNetworkType, socialId, 0, message, CallMedia.fromMediaSet(mediaSet));
    }

    /**
     * Log the call.
     *
     * @param contactName - Name of the contact
     * @param cPhone      - Contact's phone number
     * @param duration    - Duration of call
     * @param result      - result of the call (see CallResult enum)
     */
    public static synchronized void logCall(String id, String contactName, String cPhone,
                                            final String cCarrier, long timestamp, long duration,
                                            CallResult result, boolean isInComing,
                                            SocialNetworkType socialNetworkType,
                                            String contactSocialIdentity, double cost,
                                            String serverMessageId, CallMedia media) {
        // The method is synchronized, so the update-then-insert sequence below cannot interleave
        // with another logCall in this process and create two rows for one call. An empty phone
        // logs an error and writes nothing, not even the trim.
        if (TextUtils.isEmpty(cPhone)) {
            Log.error(LOG_TAG, "logCall: received empty number");
            return;
        }

        ApplicationClass simApp = ApplicationClass.getInstance();

        // With a carrier, a missing profile for phone@carrier starts a profile query through the
        // connect service when one is available; logging continues either way.
        if (!TextUtils.isEmpty(cCarrier)) {
            String nativePhone = cPhone + "@" + cCarrier;
            DBUserProfile user = ManagedObjectFactory$UserProfile.findByJid(nativePhone);

            if (user == null) {
                Log.warn(LOG_TAG, "logCall: cannot get user profile for : " + nativePhone + " Try to request for it.");

                IElvavoConnect srv = simApp.getElvavoConnect();
                if (srv != null) {
                    srv.queryUserProfile(cPhone, cCarrier, null);
                }
            }
        }

        // values holds only callResult at first, so the update below changes only the result of an
        // existing row; the insert branch adds the other columns to the same object.
        ContentValues values = new ContentValues();
        values.put("callResult", result.name());

        String LIMIT_DAY = "AND callDate >";
        String whereClause = "callId=? " +
                "AND contactPhone=? " + LIMIT_DAY;
        whereClause += "?";

        // A row counts as the same call when callId and phone match and callDate lies within the
        // last day; at now = 100,000,000 ms the bound is 100,000,000 − 86,400,000 = 13,600,000 ms.
        String[] whereArgs = {
                id,
                cPhone,
                String.valueOf(System.currentTimeMillis() - ONE_DAY_MILLIS)};

        // cnt is the number of rows updated; 0 means no matching recent call and leads to the
        // insert branch.
        int cnt = simApp.getContentResolver().update(
                ElvavoCallLogProvider.ElvavoCallHistoryColumn.getContentUri(),          /* uri*/
                values,                                     /* ContentValue*/
                whereClause,                                /* where*/
                whereArgs                                   /* whereArgs*/
        );

        Log.info(LOG_TAG, "logCall: duplicate selection: " + whereClause + "--" + Arrays.toString(whereArgs));

        // does not exist, insert the new values.
        if (cnt == 0) {


            // A new row is written only while ApplicationClass.initialized is false.
            if (!ApplicationClass.initialized) {
                values.put("callDate", timestamp);
                values.put("callId", id);
                values.put("contactName", contactName);
                values.put("contactPhone", cPhone);
                values.put("contactCarrier", cCarrier);
                // Negative duration and cost are clamped to 0, so −5 is stored as 0.
                values.put("callDuration", Math.max(duration, 0));
                values.put("callCost", Math.max(cost, 0));
                values.put("isIncoming", isInComing ? 1 : 0);
                values.put("contactSocialIdentity", contactSocialIdentity);
                values.put("contactSocialNetwork", (socialNetworkType == null ? null : socialNetworkType.name()));

                // New rows start unseen, which is what the missed-call queries select on.
                values.put("isNew", 1);

                values.put("callMedia", media.name());

                // refreshCallLogScreen runs before the insert; an exception from either is logged
                // at debug level and the row is not written.
                try {
                    refreshCallLogScreen();

                    simApp.getContentResolver().insert(ElvavoCallLogProvider.ElvavoCallHistoryColumn.getContentUri(), values);
                } catch (Exception e) {
                    Log.debug(LOG_TAG, "logCall: error on commit call log to DB", e);
                }
            }
        } else {
            Log.info(LOG_TAG, "logCall: updated existing call log: " + cnt);
        }


        // Only missed calls with a non-null carrier enter this branch; the social subclass is
        // chosen when both a social id and a network type are present.
        if (result == CallResult.Missed && cCarrier != null) {
            MissedCallNotification missedCallNotification;

            if (!TextUtils.isEmpty(contactSocialIdentity) && socialNetworkType != null) {
                Log.info(LOG_TAG, "logCall: missedCallSocialNotification socialId : " + contactSocialIdentity);
                MissedCallSocialNotification missedCallSocialNotification = new MissedCallSocialNotification();
                missedCallSocialNotification.setSocialId(contactSocialIdentity);
                missedCallSocialNotification.setSocialType(socialNetworkType.name());
                missedCallSocialNotification.setMessage(serverMessageId);
                missedCallNotification = missedCallSocialNotification;
            } else {
                missedCallNotification = new MissedCallNotification();
            }

            missedCallNotification.setCallerName(contactName);
            missedCallNotification.setCaller(cPhone + "@" + cCarrier);

            // When such a missed call updated no row and the flag is set, the flag is cleared, so
            // later calls pass the insert check above.
            if (cnt == 0 && ApplicationClass.initialized) {
                ApplicationClass.initialized = false;
            }
        }

        // Trimming runs after every call that got past the empty-phone check, whether a row was
        // updated, inserted or neither.
        trimCallHistory(simApp);
    }

    @Deprecated
    private static void refreshCallLogScreen() {
        // Badges are refreshed only when a MainActivity instance is active; otherwise nothing
        // happens.
        MainActivity mainActivity = MainActivity.getActiveInstance();
        if (mainActivity != null) {
            mainActivity.refreshBadges();
        }
    }

    /**
     * Deletes every row except the 100 newest by callDate; in SQLite LIMIT -1 means no limit, so
     * OFFSET 100 selects all rows after the first 100.
     */
    private static void trimCallHistory(final Context context) {
        int count = context.getContentResolver().delete(ElvavoCallLogProvider.ElvavoCallHistoryColumn.getContentUri(),
                "_id IN (SELECT _id" +
                        " FROM elvavo_call_history ORDER BY " +
                        "callDate DESC " +
                        "LIMIT -1 OFFSET 100)",
                null);

        Log.info(LOG_TAG, "removeExpiredEntries - example call log delete count = " + count);
    }

    /**
     * Returns false when a row with this callId, phone and carrier exists, and true when none does
     * or the query throws.
     */
    public static boolean isCallLogged(String callId, String phoneNumber, String carrier, final long checkingTimeDiff) {
        ApplicationClass simApp = ApplicationClass.getInstance();

        String whereClause = "callId=? " +
                "AND contactPhone=?";

        // A null carrier needs IS NULL because "=?" never matches NULL in SQL, and the argument
        // array then has two entries instead of three.
        if (carrier == null) {
            // looking for a record without carrier!
            whereClause += " AND contactCarrier IS NULL ";
        } else {
            whereClause += " AND contactCarrier=?";
        }

        String[] whereArgs;
        if (carrier == null) {
            whereArgs = new String[]{callId, phoneNumber};
        } else {
            whereArgs = new String[]{callId, phoneNumber, carrier};
        }

        // A positive window limits the match to recent rows, so 60,000 accepts only calls dated
        // within the last minute; zero or a negative value checks all rows.
        if (checkingTimeDiff > 0) {
            whereClause += " AND callDate > " +
                    (System.currentTimeMillis() - checkingTimeDiff);
        }


        Cursor cursor = null;
        try {
            cursor = simApp.getContentResolver().query(
                    ElvavoCallLogProvider.ElvavoCallHistoryColumn.getContentUri(),             /* uri*/
                    new String[]{"callDate"},     /* projection */
                    whereClause,                                    /* where*/
                    whereArgs,                                      /* whereArgs*/
                    "callDate"                    /* sortOrder*/
            );


            // A cursor that can move to a first row means a matching entry exists.
            return !(cursor != null && cursor.moveToFirst());
        } catch (Exception e) {
            Log.debug(LOG_TAG, "Error on checking call log!!", e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return true;
    }

    public static void deleteAllCallLogs(Context context) {
        ElvavoCallLogProvider.deleteCallLogs(context);
        Log.info(LOG_TAG, "All call log deleted!");
    }

    /**
     * Checks run in order: a free video call is labeled video whatever its direction or result;
     * incoming calls with any result but Normal are labeled missed, Rejected and Canceled
     * included; the rest are free, incoming or charged.
     */
    public static String getCallTypeLabel(Context context, boolean isInComing, boolean isCallFree, CallResult result, CallMedia media) {
        final String label;

        if (isCallFree && media == CallMedia.VIDEO) {
            label = context.getString(R.string.video_call);
        } else if (isInComing) {
            if (result != CallResult.Normal)
                label = context.getString(R.string.ss_missed_call);
            else
                label = isCallFree ? context.getString(R.string.ss_free_call) : context.getString(R.string.ss_elvavo_in);
        } else {
            label = isCallFree ? context.getString(R.string.ss_free_call) : context.getString(R.string.charged_call);
        }

        return label;
    }

    public static String getCallResultText(long callDateUTC, Context context, CallResult result) {
        String label;

        // Missed gives an empty label and Rejected or Canceled a fixed text; Normal and any other
        // result format the value as a UTC time of day, so 65,000 ms gives 00:01:05 and values
        // past one day wrap around.
        switch (result) {
            case Missed:
                label = "";
                break;
            case Rejected:
                label = context.getString(R.string.ss_declined_calls);
                break;
            case Canceled:
                label = context.getString(R.string.ss_canceled_calls);
                break;
            default:
                final SimpleDateFormat formatter = new SimpleDateFormat("HH:mm:ss", Locale.getDefault());
                formatter.setTimeZone(TimeZone.getTimeZone("GMT+0"));
                label = formatter.format(new Date(callDateUTC));
                break;
        }

        return label;
    }

    /**
     * Uses the device's time format and default time zone.
     */
    public static String formatCallTime(long timeLong, final Context ctx) {
        Calendar lTimeCalendar = Calendar.getInstance();
        lTimeCalendar.setTimeInMillis(timeLong);
        return android.text.format.DateFormat.getTimeFormat(ctx).format(lTimeCalendar.getTime());
    }

    public static String formatCallDateLabel(final Context ctx, long prevTimeLong, long timeLong, boolean absolute) {
        Date curDate = new Date();
        Date preDate = new Date(timeLong);
        Calendar currentCal = Calendar.getInstance();
        currentCal.setTime(curDate);
        // Day numbers come from integer division by 86,400,000 ms, so days are counted on UTC
        // boundaries, not local midnight.
        int prevDateDay = (int) (prevTimeLong / (24 * 3600 * 1000));
        int curDateDay = (int) (timeLong / (24 * 3600 * 1000));
        int curDateDays = (int) (curDate.getTime() / (24 * 3600 * 1000));

        // Returns null when a previous entry exists on the same day, e.g. previous 100,000,000 and
        // current 90,000,000 are both day 1.
        if (prevTimeLong != 0 && (curDateDay - prevDateDay == 0)) {
            return null;
        }

        // Days from the entry to today: 0 gives the time or the today text depending on absolute,
        // 1 gives yesterday, and both future and older entries give the locale date.
        int dateDiff = curDateDays - curDateDay;

        if (dateDiff == 0) {
            return absolute ?
                    android.text.format.DateFormat.getTimeFormat(ctx).format(preDate):
                    ctx.getResources().getString(R.string.ss_today);
        } else if (dateDiff == 1) {
            return ctx.getResources().getString(R.string.YESTERDAY);
        } else if (dateDiff < 0) {
            return android.text.format.DateFormat.getDateFormat(ctx).format(preDate);
        } else {
            return android.text.format.DateFormat.getDateFormat(ctx).format(preDate);
        }
    }
}

/*
 * Builds and starts the signed HTTP requests for phone verification and keeps the state their
 * tasks share. The JSON request methods assemble a JSONObject, then take one clock reading for the
 * MD5 hex of the JSON, a nonce and an HTTP date. They wrap the JSON in a UTF-8 entity and start a
 * task subclass with start(30000L); if any step fails, the handler gets an onBody message instead.
 * getAccessNumber sends a query-style string with only a nonce and date. Retry counters live here
 * because the task classes read and increment them, and each entry point that uses one resets it
 * first.
 */
package com.m800.phoneverification.impl.connect;

import com.m800.phoneverification.api.M800FlowMode;
import com.m800.phoneverification.impl.CommonLog;

import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashSet;
import java.util.Locale;
import java.util.TimeZone;

import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

public class VerificationConnector {

    /**
     * The log tag "MTMO VerificationConnector" is used by every task class in this package.
     */
    final static String TAG = "MTMO " + VerificationConnector.class.getSimpleName();

    /**
     * Failure count for NotifyCallEndTask. notifyCallOut and notifyCallEnds reset it, and the task
     * increments it before its retry check.
     */
    int notifyAttempts = 0;

    /**
     * Retry count for CoreResultTask. getCoreVerificationResult resets it, and the task compares
     * it before incrementing.
     */
    int resultAttempts = 0;

    /**
     * Failure count for AccessNumberTask, reset by getAccessNumber and incremented before the
     * task's retry check.
     */
    int accessNumberAttempts = 0;

    /**
     * Weak references let finished tasks be collected without explicit removal. WeakReference
     * compares by identity, so each registration adds a new entry, and cleared references stay in
     * the set until clearTasks.
     */
    private final HashSet<WeakReference<HttpRequestTask>> tasks = new HashSet<>();

    /**
     * Asks each still-reachable registered task to cancel its retry, passing cancelAborted
     * through, and returns true if any task returned true. The set is emptied afterwards, so a
     * second call finds nothing to abort.
     */
    public boolean abortTasks(boolean cancelAborted) {
        boolean result = false;
        // The iteration holds the set's monitor; clearTasks runs only after the monitor is
        // released.
        synchronized (tasks) {
            for (WeakReference<HttpRequestTask> item : tasks) {
                final HttpRequestTask task = item.get();
                if (task != null) {
                    // There is no short-circuit: every live task gets the call even after one has
                    // returned true.
                    if (task.cancelRetry(cancelAborted)) {
                        result = true;
                    }
                }
            }
        }
        clearTasks();
        return result;
    }

    /**
     * Walks the set the same way as abortTasks but calls cancel on each live task, returns true if
     * any cancel did, and then empties the set.
     */
    public boolean abortAllTasks() {
        boolean result = false;
        synchronized (tasks) {
            for (WeakReference<HttpRequestTask> item : tasks) {
                final HttpRequestTask task = item.get();
                if (task != null) {
                    if (task.cancel()) {
                        result = true;
                    }
                }
            }
        }
        clearTasks();
        return result;
    }

    /**
     * Request methods call this just before start. getAccessNumber and notifyCallIncoming skip it,
     * so the abort methods cannot reach their tasks.
     */
    private void registerTask(HttpRequestTask task) {
        tasks.add(new WeakReference<HttpRequestTask>(task));
    }

    /**
     * Drops every reference without cancelling anything.
     */
    public void clearTasks() {
        tasks.clear();
    }


    /**
     * Starts the core invoke against ConnectConfig.baseUrl plus invokeV1Path rather than a
     * caller-supplied base URL; the outcome arrives through a CoreInvokeTask.
     */
    public void invokeCoreVerification(M800FlowMode flow, String sdkVersion, String requestId, String countryCode,
                                       String idd, String number, ResponseHandler handler, String deviceId,
                                       String homeMnc, String homeMcc, String currentMnc, String currentMcc,
                                       String subscriberId) {

        String path = ConnectConfig.invokeV1Path;
        // One clock reading feeds the timestamp field, the nonce and the date, so all three
        // describe the same instant.
        long curTime = System.currentTimeMillis();
        String url = ConnectConfig.baseUrl + path;
        String jsonString = "";

        String contentMD5 = "";
        String formattedDate = "";
        String nonce = "";

        StringEntity postEntity = null;


        try {
            // Create JsonObject string
            JSONObject object = new JSONObject();
            object.put(RequestParam.requestId.name(), requestId);
            object.put(RequestParam.countryCode.name(), countryCode);
            // The number is sent as idd and number joined with no separator, e.g. idd "44" and
            // number "20" give "4420".
            object.put(RequestParam.phoneNumber.name(), idd + number);
            // The OS type is fixed, while OS version, device model and package name come from
            // ConnectConfig rather than from arguments.
            object.put(RequestParam.mobileOSType.name(), "ANDROID");
            object.put(RequestParam.mobileOSVersion.name(), ConnectConfig.androidSdkVersion);
            object.put(RequestParam.deviceId.name(), deviceId);
            object.put(RequestParam.method.name(), flow.name());
            object.put(RequestParam.applicationKey.name(), ConnectConfig.applicationKey);
            object.put(RequestParam.developerKey.name(), ConnectConfig.developerKey);
            object.put(RequestParam.timestamp.name(), String.valueOf(curTime));
            object.put(RequestParam.homeMnc.name(), homeMnc);
            object.put(RequestParam.homeMcc.name(), homeMcc);
            object.put(RequestParam.currentMnc.name(), currentMnc);
            object.put(RequestParam.currentMcc.name(), currentMcc);
            object.put(RequestParam.cellularSubscriberId.name(), subscriberId);
            object.put(RequestParam.verificationSdkVersion.name(), sdkVersion);
            object.put(RequestParam.hardwareIdentifier.name(), ConnectConfig.deviceModel);
            object.put(RequestParam.bundleIdentifier.name(), ConnectConfig.packageName);

            jsonString = object.toString();

            if (jsonString == null) {
                CommonLog.error(TAG, "invokeCoreVerification jsonString is null");
            } else {
                CommonLog.debug(TAG, "invokeCoreVerification request length " + jsonString.length());

                // The digest covers the exact JSON text that becomes the body, so any change to
                // jsonString after this point would leave the digest and body out of step.
                contentMD5 = md5Hex(jsonString);
                nonce = buildNonce(curTime);
                formattedDate = formatHttpDate(curTime);

                // StringEntity throws UnsupportedEncodingException for an unknown charset name;
                // either caught exception leaves postEntity null.
                postEntity = new StringEntity(jsonString, "UTF8");
            }

        } catch (JSONException e) {
            CommonLog.errorWithThrowable(TAG, "invokeCoreVerification", e);
        } catch (UnsupportedEncodingException e) {
            CommonLog.errorWithThrowable(TAG, "invokeCoreVerification", e);
        }

        // postEntity is non-null only when every step above succeeded, so it alone decides between
        // sending the request and reporting "Information not valid".
        if (postEntity != null) {
            CommonLog.debug(TAG, String.format("Start core  %s: %s", flow, requestId));
            final CoreInvokeTask coreTask = new CoreInvokeTask(this,
                    url, postEntity, nonce, jsonString, contentMD5, formattedDate, handler,
                    flow, requestId);
            registerTask(coreTask);
            coreTask.start(30000L);
        } else {
            handler.onBody("Information not valid");
        }
    }

    /**
     * Fetches the core result with a JSON body of just requestId and authorizationToken, through a
     * CoreResultTask that may retry.
     */
    public void getCoreVerificationResult(String requestId, String authorizationToken, ResponseHandler handler) {
        String path = ConnectConfig.resultV1Path;
        long curTime = System.currentTimeMillis();
        String url = ConnectConfig.baseUrl + path;

        String jsonString = "";

        String contentMD5 = "";
        String formattedDate = "";
        String nonce = "";

        StringEntity postEntity = null;
        try {
            JSONObject jsonObject = new JSONObject();

            jsonObject.put(RequestParam.requestId.name(), requestId);
            jsonObject.put(RequestParam.authorizationToken.name(), authorizationToken);

            jsonString = jsonObject.toString();

            if (jsonString == null) {
                CommonLog.error(TAG, "getCoreVerificationResult jsonString is null");
            } else {
                CommonLog.debug(TAG, "getCoreVerificationResult request length " + jsonString.length());

                contentMD5 = md5Hex(jsonString);
                nonce = buildNonce(curTime);
                formattedDate = formatHttpDate(curTime);

                postEntity = new StringEntity(jsonString, "UTF8");
            }

        } catch (JSONException e) {
            CommonLog.errorWithThrowable(TAG, "getCoreVerificationResult", e);
        } catch (UnsupportedEncodingException e) {
            CommonLog.errorWithThrowable(TAG, "getCoreVerificationResult", e);
        }

        if (postEntity != null) {
            CommonLog.debug(TAG, String.format("Start getCoreVerificationResult %s", requestId));
            // The reset comes just before the task is built, so retries left over from an earlier
            // poll do not shrink this poll's budget.
            resultAttempts = 0;
            final CoreResultTask requestTask = new CoreResultTask(this, url, postEntity, nonce,
                    jsonString, contentMD5, formattedDate, handler, requestId);
            registerTask(requestTask);
            requestTask.start(30000L);
        } else {
            handler.onBody("Information not valid");
        }
    }


    /**
     * Invokes a verification of the given flow type against {@code baseUrl}.
     */
    public void invokeVerification(String authorizationToken, M800FlowMode flow, String sdkVersion, String requestId,
                                   String countryCode, String idd, String number, ResponseHandler handler,
                                   String deviceId, String homeMnc, String homeMcc, String currentMnc,
                                   String currentMcc, String subscriberId, String baseUrl) {

        // Posts to the caller's baseUrl plus ConnectConfig.invoke. Unlike the core invoke, the
        // body carries authorizationToken and flowType instead of method, and has no hardware or
        // bundle fields.
        String path = ConnectConfig.invoke;
        long curTime = System.currentTimeMillis();
        String url = baseUrl + path;
        String jsonString = "";

        String contentMD5 = "";
        String formattedDate = "";
        String nonce = "";

        StringEntity postEntity = null;

        try {

            // Create JsonObject string
            JSONObject object = new JSONObject();

            object.put(RequestParam.authorizationToken.name(), authorizationToken);
            object.put(RequestParam.flowType.name(), flow.name());
            object.put(RequestParam.mobileOSType.name(), "ANDROID");
            object.put(RequestParam.mobileOSVersion.name(), ConnectConfig.androidSdkVersion);
            object.put(RequestParam.deviceId.name(), deviceId);
            object.put(RequestParam.requestId.name(), requestId);
            object.put(RequestParam.countryCode.name(), countryCode);
            object.put(RequestParam.phoneNumber.name(), idd + number);
            object.put(RequestParam.timestamp.name(), String.valueOf(curTime));
            object.put(RequestParam.applicationKey.name(), ConnectConfig.applicationKey);
            object.put(RequestParam.developerKey.name(), ConnectConfig.developerKey);
            object.put(RequestParam.verificationSdkVersion.name(), sdkVersion);
            object.put(RequestParam.homeMnc.name(), homeMnc);
            object.put(RequestParam.homeMcc.name(), homeMcc);
            object.put(RequestParam.currentMnc.name(), currentMnc);
            object.put(RequestParam.currentMcc.name(), currentMcc);
            object.put(RequestParam.cellularSubscriberId.name(), subscriberId);
            jsonString = object.toString();

            if (jsonString == null) {
                CommonLog.error(TAG, "getCoreVerificationResult jsonString is null");
            } else {
                CommonLog.debug(TAG, "invokeVerification request length " + jsonString.length());
                contentMD5 = md5Hex(jsonString);
                nonce = buildNonce(curTime);
                formattedDate = formatHttpDate(curTime);

                postEntity = new StringEntity(jsonString, "UTF8");
            }

        } catch (JSONException e) {
            CommonLog.errorWithThrowable(TAG, "invokeVerification: " + requestId, e);
        } catch (UnsupportedEncodingException e) {
            CommonLog.errorWithThrowable(TAG, "invokeVerification: " + requestId, e);
        }

        // A failed build reports "Information not valid" to onBody, and no task is created.
        if (postEntity != null) {
            CommonLog.debug(TAG, String.format("Start  %s: %s", flow, requestId));
            final InvokeTask requestTask = new InvokeTask(this, url, postEntity, nonce,
                    jsonString, contentMD5, formattedDate, handler, flow, requestId);
            registerTask(requestTask);
            requestTask.start(30000L);
        } else {
            handler.onBody("Information not valid");
        }
    }

    /**
     * Notify Server a Call is declined
     */

    public void notifyCallIncoming(String authorizationToken, String requestId, String callerIdentity, String language, String callFrom, ResponseHandler handler, String baseUrl) {

        // Reports a declined incoming call. phoneNumber is the language and callFrom arguments
        // joined, and callAction is always "DECLINED".
        String path = ConnectConfig.notifyPath;
        long curTime = System.currentTimeMillis();
        String url = baseUrl + path;
        String jsonString = "";

        String contentMD5 = "";
        String formattedDate = "";
        String nonce = "";

        StringEntity postEntity = null;
        try {

            // Create JsonObject string
            JSONObject object = new JSONObject();

            object.put(RequestParam.authorizationToken.name(), authorizationToken);
            object.put(RequestParam.requestId.name(), requestId);
            object.put(RequestParam.callerIdentity.name(), callerIdentity);
            object.put(RequestParam.timestamp.name(), String.valueOf(curTime));
            object.put(RequestParam.phoneNumber.name(), language + callFrom);

            object.put(RequestParam.callAction.name(), "DECLINED");

            jsonString = object.toString();

            if (jsonString == null) {
                CommonLog.error(TAG, "notifyCallIncoming jsonString is null");
            } else {
                CommonLog.debug(TAG, "notifyCallIncoming request length " + jsonString.length());
                contentMD5 = md5Hex(jsonString);
                nonce = buildNonce(curTime);
                formattedDate = formatHttpDate(curTime);

                postEntity = new StringEntity(jsonString, "UTF8");
            }

        } catch (JSONException e) {
            CommonLog.errorWithThrowable(TAG, "notifyCallIncoming: ", e);
        } catch (UnsupportedEncodingException e) {
            CommonLog.errorWithThrowable(TAG, "notifyCallIncoming: ", e);
        }

        // This task is started without registerTask and without resetting any counter, so the
        // abort methods never see it and it never retries.
        if (postEntity != null) {
            final NotifyCallIncomingTask requestTask = new NotifyCallIncomingTask(this, url, postEntity, nonce,
                    jsonString, contentMD5, formattedDate, handler);
            requestTask.start(30000L);
        } else {
            handler.onBody("Information not valid for the Notify request.");
        }

    }


    /**
     * Notify Server a Call Out
     */

    public void notifyCallOut(String authorizationToken, String requestId, String ID, String language, String callFrom, long incomingTime, String baseUrl, ResponseHandler handler) {

        // Posts to notifyOutPath a declined-call body that also carries incomingTime as a decimal
        // string.
        String path = ConnectConfig.notifyOutPath;
        CommonLog.debug(TAG, "notifyCallOut " + requestId);
        long curTime = System.currentTimeMillis();
        String url = baseUrl + path;
        String jsonString = "";

        String contentMD5 = "";
        String formattedDate = "";
        String nonce = "";

        StringEntity postEntity = null;

        try {

            // Create JsonObject string
            JSONObject object = new JSONObject();

            object.put(RequestParam.authorizationToken.name(), authorizationToken);
            object.put(RequestParam.requestId.name(), requestId);
            object.put(RequestParam.callerIdentity.name(), ID);
            object.put(RequestParam.timestamp.name(), String.valueOf(curTime));
            object.put(RequestParam.phoneNumber.name(), language + callFrom);
            object.put(RequestParam.callAction.name(), "DECLINED");
            object.put(RequestParam.incomingTimestamp.name(), String.valueOf(incomingTime));

            jsonString = object.toString();


            if (jsonString == null) {
                CommonLog.error(TAG, "notifyCallIncoming jsonString is null");
            } else {
                CommonLog.debug(TAG, "notifyCallOut request length " + jsonString.length());
                contentMD5 = md5Hex(jsonString);
                nonce = buildNonce(curTime);
                formattedDate = formatHttpDate(curTime);

                postEntity = new StringEntity(jsonString, "UTF8");
            }

        } catch (JSONException e) {
            CommonLog.errorWithThrowable(TAG, "notifyCallOut: ", e);
        } catch (UnsupportedEncodingException e) {
            CommonLog.errorWithThrowable(TAG, "notifyCallOut: ", e);
        }

        if (postEntity != null) {
            // The reset gives this notification a fresh budget of three retries in
            // NotifyCallEndTask.
            notifyAttempts = 0;
            submitNotifyTask(url, postEntity, nonce, jsonString, contentMD5, formattedDate, handler);
        } else {
            handler.onBody("Information not valid for the NotifyOut request");
        }
    }

    /**
     * Notify Server a Call Ends
     */

    public void notifyCallEnds(String authorizationToke, String requestId, String ID, String idd, String callFrom, long incomingTime, String baseUrl, ResponseHandler handler) {

        // Builds the same body as notifyCallOut but posts it to notify2Path. Both use the single
        // notifyAttempts counter, and each call resets it.
        String path = ConnectConfig.notify2Path;
        CommonLog.debug(TAG, "notifyCallEnds " + requestId);
        long curTime = System.currentTimeMillis();
        String url = baseUrl + path;
        String jsonString = "";

        String contentMD5 = "";
        String formattedDate = "";
        String nonce = "";

        StringEntity postEntity = null;


        try {
            // Create JsonObject string
            JSONObject object = new JSONObject();

            object.put(RequestParam.authorizationToken.name(), authorizationToke);
            object.put(RequestParam.requestId.name(), requestId);
            object.put(RequestParam.callerIdentity.name(), ID);
            object.put(RequestParam.timestamp.name(), String.valueOf(curTime));
            object.put(RequestParam.phoneNumber.name(), idd + callFrom);

            object.put(RequestParam.callAction.name(), "DECLINED");
            object.put(RequestParam.incomingTimestamp.name(), String.valueOf(incomingTime));

            jsonString = object.toString();

            if (jsonString == null) {
                CommonLog.error(TAG, "notifyCallIncoming jsonString is null");
            } else {
                CommonLog.debug(TAG, "notifyCallEnds request length " + jsonString.length());
                contentMD5 = md5Hex(jsonString);
                nonce = buildNonce(curTime);
                formattedDate = formatHttpDate(curTime);

                postEntity = new StringEntity(jsonString, "UTF8");
            }

        } catch (JSONException e) {
            CommonLog.errorWithThrowable(TAG, "notifyCallEnds: ", e);
        } catch (UnsupportedEncodingException e) {
            CommonLog.errorWithThrowable(TAG, "notifyCallEnds: ", e);
        }

        if (postEntity != null) {
            notifyAttempts = 0;
            submitNotifyTask(url, postEntity, nonce, jsonString, contentMD5, formattedDate, handler);
        } else {
            handler.onBody("Information not valid for the Notfiy2 request");
        }

    }

    /**
     * Shared send step for notifyCallOut and notifyCallEnds: builds a NotifyCallEndTask, registers
     * it and starts it.
     */
    private void submitNotifyTask(String url, StringEntity postEntity, String nonce, String jsonString, String contentMD5, String formattedDate, ResponseHandler handler) {
        final NotifyCallEndTask requestTask = new NotifyCallEndTask(this, url, postEntity, nonce,
                jsonString, contentMD5, formattedDate, handler);
        registerTask(requestTask);
        requestTask.start(30000L);
    }


    /**
     * Requests an access number for a country, sending a query-style string rather than JSON,
     * through an AccessNumberTask that retries on a timer.
     */
    public void getAccessNumber(String country, boolean isRoaming, String baseUrl, ResponseHandler handler) {
        String path = ConnectConfig.accessNumberPath;
        // The reset comes before the task exists, because the task increments the counter on its
        // first failure.
        accessNumberAttempts = 0;

        String url = baseUrl + path;

        // The content has the form <country>?<roaming name>=<true|false>;<applicationKey>=<key>,
        // where the boolean comes from isRoaming.
        String content = String.format("%s?%s=%s;%s=%s",
                country, RequestParam.roaming.name(), "" + isRoaming,
                RequestParam.applicationKey, ConnectConfig.applicationKey);

        final AccessNumberTask task = new AccessNumberTask(this, url, content, handler);
        long curTime = System.currentTimeMillis();
        // No body digest is computed here; setAuthentication gets only a nonce and a date taken
        // from one clock reading.
        task.setAuthentication(buildNonce(curTime), formatHttpDate(curTime));
        task.start(30000L);
    }


    /**
     * SMS route: posts through invokeRetryPath with flow SMS.
     */
    public void invokeSmsVerification(String authorizationToken, String sdkVersion, String requestId,
                                      String countryCode, String idd, String number, ResponseHandler handler,
                                      String deviceId, String homeMnc, String homeMcc, String currentMnc,
                                      String currentMcc, String subscriberId, String language, String baseUrl) {
        invokeTwoMethodVerification(baseUrl, ConnectConfig.invokeRetryPath, M800FlowMode.SMS, authorizationToken, sdkVersion, requestId, countryCode, idd, number, handler, deviceId, homeMnc, homeMcc, currentMnc, currentMcc, subscriberId, language);
    }

    /**
     * IVR route: posts through invokeAltPath with flow IVR.
     */
    public void invokeIvrVerification(String authorizationToken, String sdkVersion, String requestId,
                                      String countryCode, String idd, String number, ResponseHandler handler,
                                      String deviceId, String homeMnc, String homeMcc, String currentMnc,
                                      String currentMcc, String subscriberId, String language, String baseUrl) {
        invokeTwoMethodVerification(baseUrl, ConnectConfig.invokeAltPath, M800FlowMode.IVR, authorizationToken, sdkVersion, requestId, countryCode, idd, number, handler, deviceId, homeMnc, homeMcc, currentMnc, currentMcc, subscriberId, language);
    }

    /**
     * Shared builder for SMS and IVR. The body sends the flow under the method key and adds
     * language, and the reply arrives through a TwoMethodInvokeTask.
     */
    private void invokeTwoMethodVerification(String baseUrl, String path,
                                             M800FlowMode flow, String authorizationToken,
                                             String sdkVersion, String requestId, String countryCode,
                                             String idd, String number, ResponseHandler handler,
                                             String deviceId, String homeMnc, String homeMcc,
                                             String currentMnc, String currentMcc,
                                             String subscriberId, String language) {

        String url = baseUrl + path;
        // curTime still feeds the nonce and the date, although this body has no timestamp field.
        long curTime = System.currentTimeMillis();
        String contentMD5 = "";
        String formattedDate = "";
        String nonce = "";
        String jsonString = "";
        StringEntity postEntity = null;

        try {

            // Create JsonObject string
            JSONObject object = new JSONObject();
            object.put(RequestParam.requestId.name(), requestId);
            object.put(RequestParam.authorizationToken.name(), authorizationToken);
            object.put(RequestParam.countryCode.name(), countryCode);
            object.put(RequestParam.phoneNumber.name(), idd + number);
            object.put(RequestParam.mobileOSType.name(), "ANDROID");
            object.put(RequestParam.method.name(), flow.name());
            object.put(RequestParam.mobileOSVersion.name(), ConnectConfig.androidSdkVersion);
            object.put(RequestParam.deviceId.name(), deviceId);
            object.put(RequestParam.applicationKey.name(), ConnectConfig.applicationKey);
            object.put(RequestParam.developerKey.name(), ConnectConfig.developerKey);
            object.put(RequestParam.language.name(), language);
            object.put(RequestParam.homeMnc.name(), homeMnc);
            object.put(RequestParam.homeMcc.name(), homeMcc);
            object.put(RequestParam.currentMnc.name(), currentMnc);
            object.put(RequestParam.currentMcc.name(), currentMcc);
            object.put(RequestParam.cellularSubscriberId.name(), subscriberId);
            object.put(RequestParam.verificationSdkVersion.name(), sdkVersion);
            object.put(RequestParam.hardwareIdentifier.name(), ConnectConfig.deviceModel);
            object.put(RequestParam.bundleIdentifier.name(), ConnectConfig.packageName);

            jsonString = object.toString();

            if (jsonString == null) {
                CommonLog.error(TAG, "invokeTwoMethodVerification jsonString is null");
            } else {
                CommonLog.debug(TAG, "invokeTwoMethodVerification request length " + jsonString.length());
                contentMD5 = md5Hex(jsonString);
                nonce = buildNonce(curTime);
                formattedDate = formatHttpDate(curTime);

                postEntity = new StringEntity(jsonString, "UTF8");
            }

        } catch (JSONException e) {
            CommonLog.errorWithThrowable(TAG, "invokeTwoMethodVerification: " + requestId, e);
        } catch (UnsupportedEncodingException e) {
            CommonLog.errorWithThrowable(TAG, "invokeTwoMethodVerification: " + requestId, e);
        }

        if (postEntity != null) {
            CommonLog.debug(TAG, String.format("Start  %s: %s", flow, requestId));
            final TwoMethodInvokeTask requestTask = new TwoMethodInvokeTask(this, url, postEntity,
                    nonce, jsonString, contentMD5, formattedDate, handler, flow, requestId);
            registerTask(requestTask);
            requestTask.start(30000L);
        } else {
            handler.onBody("Information not valid");
        }
    }


    //---------------------------------------------------------------------- Utility Methods

    public static String md5Hex(String message) {
        // Returns the lowercase 32-character hex MD5 of the message's UTF-8 bytes, or an empty
        // string if MD5 is unavailable.
        MessageDigest md5;
        try {
            md5 = MessageDigest.getInstance("MD5");

        } catch (Exception e) {
            e.printStackTrace();
            // With an empty digest the caller still sends the request, with an empty content MD5.
            return "";
        }

        // The message is UTF-8 encoded, matching the bytes the UTF-8 entity sends. For example,
        // 'é' (U+00E9) hashes as bytes C3 A9.
        byte[] byteArray = message.getBytes(Charset.forName("UTF-8"));
        byte[] md5Bytes = md5.digest(byteArray);
        String hex = toHexString2(md5Bytes);
        CommonLog.debug(TAG, "toHexString()" + hex.length() + ": " + hex);
        return hex;
    }

    /**
     * Index i holds the lowercase hex digit for value i.
     */
    private static char[] HEX_DIGITS = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};

    /**
     * Each byte becomes two characters, high nibble first. The output is twice the input length,
     * and an empty array gives an empty string.
     */
    public static String toHexString2(byte[] bytes) {
        char[] cVal = new char[bytes.length << 1];
        // The index starts at -1 because it is pre-incremented before each write.
        int index = -1;
        for (byte bVal : bytes) {
            // Masking before the shift keeps sign extension out. Byte -87 (0xA9) masked with 0xf0
            // is 0xA0, and >>> 4 gives 10, which maps to 'a'. The low nibble 9 gives '9', so the
            // byte becomes "a9".
            cVal[++index] = HEX_DIGITS[(bVal & 0xf0) >>> 4]; // hi-order nibble
            cVal[++index] = HEX_DIGITS[bVal & 0x0f]; // lo-order nibble
        }
        return new String(cVal, 0, (bytes.length << 1));
    }

    /**
     * One SecureRandom instance serves every nonce.
     */
    private static final SecureRandom NONCE_RANDOM = new SecureRandom();

    /**
     * Builds a nonce as a random prefix, the timestamp without its last three digits, a dot, those
     * three digits and "000".
     */
    private static String buildNonce(long timestamp) {
        // nextInt(99) yields 0 to 98, written without padding, so the prefix is one or two digits.
        int randomInt = NONCE_RANDOM.nextInt(99);
        String strTimestamp = String.valueOf(timestamp);
        // The timestamp needs at least three digits or substring throws; current millisecond times
        // always have more.
        String suffix = strTimestamp.substring(strTimestamp.length() - 3);
        String preStr = strTimestamp.substring(0, strTimestamp.length() - 3);
        // Worked example: timestamp 98765 and random 7 give "7" + "98" + "." + "765" + "000" =
        // "798.765000".
        String finalnonce = randomInt + preStr + "." + suffix + "000";

        // This line logs under the literal tag "nonce" rather than TAG.
        CommonLog.debug("nonce", "result " + finalnonce);
        return finalnonce;
    }

    /**
     * Formats the timestamp in English as day name, two-digit day, month abbreviation, four-digit
     * year, 24-hour time and zone, and returns an empty string if formatting throws. A new
     * SimpleDateFormat on each call keeps that class's mutable state from being shared between
     * threads.
     */
    private static String formatHttpDate(long timestamp) {
        final SimpleDateFormat dateFormat = new SimpleDateFormat("E, dd MMM yyyy HH:mm:ss z", Locale.ENGLISH);

        // Pinning the zone to GMT makes the output independent of the device's default time zone.
        dateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
        String strTimestamp = "";

        try {
            strTimestamp = dateFormat.format(new Date(timestamp));

        } catch (Exception e) {
            CommonLog.errorWithThrowable(TAG, "formattedDate", e);
        }
        return strTimestamp;
    }
}

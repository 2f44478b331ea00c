/*
 * Runs one phone-number verification at a time. startVerification validates input, permissions,
 * network and SIM, then creates a VerificationRequest session and a controller, chosen by flow
 * mode, that sends the requests. CallReceiverImpl forwards call and SMS events into the on*
 * methods and ControllerCallback relays controller events back; both use the package-visible
 * session, controller and callReceiver fields. Timers bound the whole session, the wait for an
 * incoming call and the length of an outgoing call; their tasks end the session only if it still
 * has the same phone number. Reported endings pass through onVerificationFinished, which resets
 * all state.
 */
package com.m800.phoneverification.impl;

import android.app.Application;
import android.content.Context;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;

import com.m800.phoneverification.api.M800FlowMode;
import com.m800.phoneverification.api.M800VerificationError;
import com.m800.phoneverification.api.M800VerificationManager;
import com.m800.phoneverification.api.M800VerificationProgressCallback;
import com.m800.phoneverification.api.M800VerificationRecord;
import com.m800.phoneverification.impl.connect.ConnectConfig;
import com.m800.phoneverification.impl.controller.BaseRequestController;
import com.m800.phoneverification.impl.controller.ControllerListener2;
import com.m800.phoneverification.impl.controller.MobileOriginatedController;
import com.m800.phoneverification.impl.controller.MobileTerminatedController;
import com.m800.phoneverification.impl.controller.ResultController;
import com.m800.phoneverification.impl.controller.TwoFactorMobileTerminatedController;
import com.m800.phoneverification.impl.receiver.CallStateReceiver;

import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class VerificationManagerImpl extends M800VerificationManager {

    static String logTag = "MTMO " + VerificationManagerImpl.class.getSimpleName();

    /**
     * Rotation used when no mode is given: two mobile-terminated attempts, then one
     * mobile-originated, then it wraps to the start.
     */
    private static final M800FlowMode[] DEFAULT_FLOW_MODES =
            new M800FlowMode[]{M800FlowMode.MobileTerminated, M800FlowMode.MobileTerminated, M800FlowMode.MobileOriginated};

    private DeviceInfo config;

    /**
     * Set by startVerification and cleared by resetState; while it is non-null, startVerification
     * returns VerificationInProgress.
     */
    VerificationRequest session;

    BaseRequestController controller;

    /**
     * Created on the first start that passes the permission checks and kept for later sessions, so
     * the device and SIM details copied into config are read only once.
     */
    CallStateReceiver callReceiver;

    AudioManager audioManager;

    private String simSerial = null;

    private boolean initialized = false;
    /**
     * Advances on each start that gets past the in-progress check and wraps to 0 once it reaches
     * flowModes.length. It is incremented before the session is created, so with the three default
     * modes VerificationRequest receives 1, 2, 3 and then 1 again.
     */
    private int flowModeIndex = 0;
    private M800FlowMode[] flowModes = DEFAULT_FLOW_MODES;

    /**
     * Ringer mode captured when muting, so unmuting restores what the user had.
     */
    private int savedRingerMode;

    private long callEndDelay = 2000L;
    /**
     * Package-visible: ControllerCallback hands it to the controller as its timeout.
     */
    long waitDelay = 2000L;
    private long moCallTimeout = 20000L;
    /**
     * Wait for an incoming call; setTimeoutMillis changes it, and the new value applies to the
     * next incoming-call timer started.
     */
    private long incomingCallTimeout = 30000L;
    private long verificationTimeout = 60000L;
    private long callLogDeleteDelay = 1000L;

    private Timer outgoingCallTimer;
    private Timer incomingCallTimer;
    private Timer verificationTimer;

    /**
     * Created on demand by getControllerCallback and dropped by resetState, so each session's
     * controller gets a fresh callback.
     */
    private ControllerListener2 controllerCallback = null;

    //**********************************************************************************************
    //
    // Lifecycle
    //
    //**********************************************************************************************

    public VerificationManagerImpl() {
        initialized = false;
        CommonLog.setLogLevel(100);
    }

    //**********************************************************************************************
    //
    // API
    //
    //**********************************************************************************************
    @Override
    public void initialize(String appKey, String developKey, String secretKey, String callerIdentity, String gcmId, M800FlowMode[] flowModes) {
        // Only the first call takes effect; later calls, even with other keys or modes, are
        // ignored. A null or empty flowModes array keeps the default rotation.
        if (!initialized) {

            config = new DeviceInfo();
            config.setApplicationKey(appKey);
            config.setDeveloperKey(developKey);
            config.setSecretKey(secretKey);
            config.setCallerIdentity(callerIdentity);
            config.setDeviceModel(gcmId);
            if (flowModes != null && flowModes.length > 0) {
                this.flowModes = flowModes;
            }
            initialized = true;
        }
    }

    @Override
    public String getVersionName(Context context) {
        // Reads the string resource named sdk_version from the application's own package and
        // replaces spaces with hyphens, so a value like "2.1 beta" becomes "2.1-beta".
        final int resId =
                context.getResources().getIdentifier("sdk_version", "string", context.getPackageName());
        String versionName = context.getResources().getString(resId);
        versionName = versionName.replace(" ", "-");
        return versionName;
    }

    @Override
    public boolean isInitialized() {
        return initialized;
    }

    @Override
    public boolean isEnabled() {
        // A running session is ended here. Unless the controller already reports aborted, the
        // session finishes with VerificationAbortedManually, which also resets state. Returns true
        // whenever a session and a controller existed, and false when idle.
        if (session != null && controller != null) {
            if (!controller.isAborted()) {
                M800VerificationRecord record = createVerificationRecord();
                record.setError(M800VerificationError.VerificationAbortedManually);
                record.setSuccess(false);
                onVerificationFinished(record);
            }
            return true;
        }
        return false;
    }

    /**
     * The number was verified by other means: a session still running stops its requests and
     * ends as a success. When idle nothing happens.
     */
    @Override
    public void notifyVerified() {
        if (session != null) {
            if (controller != null) {
                controller.cancel(true);
            }
            M800VerificationRecord record = createVerificationRecord();
            record.setSuccess(true);
            onVerificationFinished(record);
        }
    }

    @Override
    public void setTimeoutMillis(long millis) {
        // Affects only the incoming-call wait; the overall verification and outgoing-call timeouts
        // keep their fixed values.
        incomingCallTimeout = millis;
    }

    @Override
    public M800VerificationError startVerification(Application application, String phoneNumber, String countryCode, String countryCallCode, M800VerificationProgressCallback callback) {
        // The public entry always passes MobileTerminated, so the flowModes rotation does not
        // choose the mode on this path, although the index still advances.
        return startVerification(M800FlowMode.MobileTerminated, application, countryCode, countryCallCode, phoneNumber, callback);
    }

    /**
     * Checks run in a fixed order and the first failure is returned as an error; null means the
     * session started. Input and permissions are checked before any receiver or network work. The
     * in-progress check comes after the network and SIM checks, so a call made while a session is
     * running can still return NoNetwork.
     */
    private M800VerificationError startVerification(M800FlowMode mode, Application application, String countryCode, String callCode, String phoneNumber, M800VerificationProgressCallback callback) {
        if (!initialized) {
            return M800VerificationError.NotInitialized;
        }

        // A null number skips the length check; otherwise 5 to 15 characters are accepted,
        // counting any non-digit characters.
        if (phoneNumber != null) {
            if (phoneNumber.length() < 5 || phoneNumber.length() > 15) {
                return M800VerificationError.PhoneNumberLengthInvalid;
            }
        }

        if (TextUtils.isEmpty(callCode) || TextUtils.isEmpty(countryCode)) {
            return M800VerificationError.InvalidCountryCodeCallCode;
        } else {
            // The call code must be digits only and the country code letters only: "852" with "HK"
            // passes, while "+852" fails.
            if (!(callCode.matches("\\d+") && countryCode.matches("[a-zA-Z]+"))) {
                return M800VerificationError.InvalidCountryCodeCallCode;
            } else {
                CommonLog.debug(logTag, "Call code & Country code format OK");
            }
        }

        if (flowModeIndex >= flowModes.length) {
            flowModeIndex = 0;
        }

        // With the default rotation and a null mode, the first three starts pick MobileTerminated,
        // MobileTerminated, MobileOriginated.
        M800FlowMode flowMode = (mode == null) ? flowModes[flowModeIndex] : mode;

        M800VerificationError error = checkPermissions(application, flowMode);
        if (error != null) {
            return error;
        }

        // ConnectConfig is set up with the keys from initialize only when it is not yet
        // initialized; later sessions reuse it.
        if (!ConnectConfig.isInitialized()) {
            ConnectConfig.initialize(application, config.getApplicationKey(), config.getDeveloperKey(), config.getSecretKey(), config.getCallerIdentity());
        }

        if (callReceiver == null) {
            callReceiver = createCallReceiver(application);

            simSerial = callReceiver.getDeviceId();
            config.setDeviceId(simSerial);
            config.setSimMnc(callReceiver.getSimMnc());
            config.setSimMcc(callReceiver.getSimMcc());
            config.setNetworkMnc(callReceiver.getNetworkMnc());
            config.setNetworkMcc(callReceiver.getNetworkMcc());
            config.setLine1Number(callReceiver.getLine1Number());
            config.setSdkVersion(getVersionName(application));
            // Call-log deletion at the end of a session needs both read and write call-log
            // permissions; this flag is captured once, together with the receiver.
            boolean callLogEditable = PermissionChecker.isGranted(application, Permission.ReadCallLog)
                    && PermissionChecker.isGranted(application, Permission.WriteCallLog);
            config.setCallLogEditable(callLogEditable);
        }

        if (!isNetworkAvailable(application)) {
            CommonLog.error(logTag, M800VerificationError.NoNetwork.getDescription());
            return M800VerificationError.NoNetwork;
        }

        if (!callReceiver.hasVerificationSupport(application)) {
            CommonLog.error(logTag, M800VerificationError.NoSIMCard.getDescription());
            return M800VerificationError.NoSIMCard;
        }

        if (!callReceiver.hasNetworkOperator()) {
            CommonLog.error(logTag, M800VerificationError.NoMobileNetwork.getDescription());
            return M800VerificationError.NoMobileNetwork;
        }

        if (session != null) {
            CommonLog.error(logTag, M800VerificationError.VerificationInProgress.getDescription());
            return M800VerificationError.VerificationInProgress;
        }

        CommonLog.debug(logTag, flowModeIndex + " : " + flowMode.name());

        Long startTimestamp = new Date().getTime();
        // Incremented before the mobile-originated check below, so a start rejected there still
        // advances the rotation.
        flowModeIndex++;
        // The start timestamp in milliseconds, as a decimal string, serves as the session's auth
        // value.
        String auth = String.valueOf(startTimestamp);
        if (flowMode == M800FlowMode.MobileOriginated) {
            // When canVerifyPhone returns true, the mobile-originated flow is rejected with
            // DualSIMCardIsNotAvailableForMO and no session is created.
            if (callReceiver.canVerifyPhone(application)) {
                CommonLog.debug(logTag, M800VerificationError.DualSIMCardIsNotAvailableForMO.getDescription());
                return M800VerificationError.DualSIMCardIsNotAvailableForMO;
            }
        }
        // The call code gains a leading plus sign, so "852" is stored as "+852".
        session = new VerificationRequest(flowMode, auth, countryCode, "+" + callCode, phoneNumber, flowModeIndex, callback);

        // The timer is armed before the controller sends: a request that fails at once resets
        // the session on its worker thread.
        startVerificationTimer();
        createController();

        return null;
    }

    /**
     * Picks the controller class from the session's flow mode; every branch shares the one
     * callback from getControllerCallback. invoke starts the controller's work. A mode with no
     * case leaves controller unchanged and only logs if it is null.
     */
    private void createController() {
        if (session != null) {
            switch (session.flowMode) {
                case MobileOriginated:
                    controller = new MobileOriginatedController(session, config, getControllerCallback());
                    break;
                case MobileTerminated:
                    controller = new MobileTerminatedController(session, config, getControllerCallback());
                    break;
                case SMS:
                    controller = new TwoFactorMobileTerminatedController(session, config, getControllerCallback());
                    break;
                case IVR:
                    controller = new ResultController(session, config, getControllerCallback());
                    break;
                default:
                    break;
            }
            if (controller != null) {
                controller.invoke();
            } else {
                CommonLog.error(logTag, "Cannot create verification controller?!");
            }
        }
    }

    //**********************************************************************************************
    //
    // Private
    //
    //**********************************************************************************************

    private M800VerificationError checkPermissions(Context context, M800FlowMode mode) {
        if (!PermissionChecker.isGranted(context, Permission.Internet)) {
            return Permission.Internet.missingError;
        }

        if (!PermissionChecker.isGranted(context, Permission.AccessNetworkState)) {
            return Permission.AccessNetworkState.missingError;
        }

        if (!PermissionChecker.isGranted(context, Permission.ReadPhoneState)) {
            return Permission.ReadPhoneState.missingError;
        }

        if (mode == M800FlowMode.SMS) {
            if (!PermissionChecker.isGranted(context, Permission.ReceiveSMS)) {
                return Permission.ReceiveSMS.missingError;
            }
        } else if (mode == M800FlowMode.MobileOriginated || mode == M800FlowMode.MobileTerminated) {
            if (!PermissionChecker.isGranted(context, Permission.CallPhone)) {
                return Permission.CallPhone.missingError;
            }
        }

        return null;
    }

    /**
     * Only an active Wi-Fi or mobile network counts; no active network, or any other network type,
     * gives false.
     */
    private boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = connectivityManager.getActiveNetworkInfo();
        if (info != null) {
            if (info.getType() == ConnectivityManager.TYPE_WIFI) {
                return true;
            } else if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
                return true;
            }
        }

        return false;
    }

    /**
     * true saves the current ringer mode, silences the ringer and turns phone-state listening on;
     * false restores the saved mode and turns listening off. Each part is skipped when its object
     * is null.
     */
    void setAudioMuted(boolean b) {
        // turn off ringer
        if (audioManager != null) {
            if (b) {
                savedRingerMode = audioManager.getRingerMode();
                audioManager.setRingerMode(AudioManager.RINGER_MODE_SILENT);
            } else {
                audioManager.setRingerMode(savedRingerMode);
            }
        }

        if (callReceiver != null) {
            callReceiver.setPhoneStateListening(b);
        }
    }

    /**
     * Turns SMS listening on or off; nothing happens before the receiver is created.
     */
    void setReceiverEnabled(boolean b) {
        if (callReceiver != null) {
            callReceiver.setSmsListening(b);
        }
    }

    void onVerificationFinished(M800VerificationRecord result) {
        CommonLog.debug(logTag, "onVerificationFinished");

        notifyVerificationResult(result);
    }

    /**
     * When the call log may be edited, schedules deletion of the session's call number, then
     * reports to the client callback if callbackRef still yields one. resetState runs in every
     * case, even without a session.
     */
    private void notifyVerificationResult(M800VerificationRecord result) {
        if (session != null) {
            if (config.isCallLogEditable()) {
                String phoneNumber = null;
                if (session.flowMode == M800FlowMode.MobileOriginated) {
                    // The mobile-originated flow uses the session's access number and the
                    // mobile-terminated flow the incoming caller number stored by onIncomingCall;
                    // the SMS and IVR flows delete nothing.
                    phoneNumber = session.accessNumber;
                } else if (session.flowMode == M800FlowMode.MobileTerminated) {
                    phoneNumber = session.authToken; // received in call.
                }
                if (phoneNumber != null && !phoneNumber.isEmpty()) {
                    // Each deletion gets its own Timer, whose thread ends after the task runs.
                    scheduleOnOwnTimer(new CallLogDeleteTask(this, phoneNumber), callLogDeleteDelay);
                }
            } else {
                CommonLog.debug(logTag, "Will not delete call since !CallLogEditable");
            }

            M800VerificationProgressCallback cb = session.callbackRef.get();
            if (cb != null) {
                cb.onComplete(result);
            }
        }
        resetState();
    }

    //------------------------------------------------- events from controller and receiver

    void onIncomingCall(String callbackNumber, long aak) {
        // Stores the caller number as authToken before the null check, so a null number is stored
        // as well; the incoming-call timer is stopped either way.
        session.authToken = callbackNumber;

        stopMtCallTimer();

        if (callbackNumber != null) {
            CommonLog.debug(logTag, "onUserReceiveIncomingCall " + callbackNumber);
            controller.startRequest(callbackNumber, aak);
        } else {
            CommonLog.error(logTag, "onUserReceiveIncomingCall but we cannot get the call number");
        }
    }

    void onMtCallEnded(long aak) {
        CommonLog.debug(logTag, "onMTCallEnded");

        // Unmutes first. The follow-up waits callEndDelay (2000 ms by default) and is scheduled
        // only if an incoming number was recorded for the session.
        setAudioMuted(false);

        if (session != null && session.authToken != null) {
            scheduleOnOwnTimer(new MtCallEndedTask(this, aak), callEndDelay);
        }
    }

    /**
     * Runs the task once after delay on a new Timer, whose thread ends after the task runs.
     */
    private static void scheduleOnOwnTimer(final TimerTask task, long delay) {
        final Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                try {
                    task.run();
                } finally {
                    // Cancelling in finally ends the timer thread even when the task throws.
                    timer.cancel();
                }
            }
        }, delay);
    }

    final void onMoCallEnded(long aak) {
        CommonLog.debug(logTag, "onMOCallEnded");

        // The outgoing-call timeout is stopped and the ringer restored before the controller
        // resumes with the session's access number and aak.
        stopMoCallTimer();

        setAudioMuted(false);

        if (session != null && session.accessNumber != null) {
            controller.resumeRequest(session.accessNumber, aak);
        }
    }

    final void onMakingOutgoingCall() {
        CommonLog.debug(logTag, "onMakingOutgoingCall");

        // Arms the outgoing-call limit of moCallTimeout, 20000 ms by default, measured from when
        // the receiver reports the outgoing call.
        startOutgoingCallTimer();
    }

    void onSmsReceived(String message) {
        // SMS listening stops on the first message, whether or not that message contains a code.
        setReceiverEnabled(false);

        if (session != null) {
            String code = extractVerificationCode(message);

            M800VerificationProgressCallback callback = session.callbackRef.get();
            if (callback != null && code != null) {
                callback.onMessage(code);
            }
        }
    }

    //------------------------------------------------- used internally

    private void startOutgoingCallTimer() {
        // A scheduling IllegalStateException is swallowed, leaving the call without a limit.
        try {
            outgoingCallTimer = new Timer("EndOutgoingCallTimer");
            String phoneNumber = session.phoneNumber;
            OutgoingCallTimeoutTask task = new OutgoingCallTimeoutTask(this, phoneNumber);
            outgoingCallTimer.schedule(task, moCallTimeout);
        } catch (IllegalStateException ignored) {
        }
    }

    private void stopMoCallTimer() {
        if (outgoingCallTimer != null) {
            CommonLog.debug(logTag, "stopMOCallTimer");

            // cancel discards the pending task and ends the timer thread, and the field is cleared
            // so a repeated stop does nothing.
            outgoingCallTimer.cancel();
            outgoingCallTimer = null;
        }
    }

    /**
     * Called when the controller starts. The task captures the session's phone number, so a timer
     * left from an earlier session ignores a session with a different number.
     */
    final void startMtCallTimer() {
        try {
            incomingCallTimer = new Timer("WaitIncomingCallTimer");
            String phoneNumber = session.phoneNumber;
            IncomingCallTimeoutTask task = new IncomingCallTimeoutTask(this, phoneNumber);
            incomingCallTimer.schedule(task, incomingCallTimeout);
        } catch (IllegalStateException ex) {
            CommonLog.errorWithThrowable(logTag, "startMTCallTimer", ex);
        }
    }

    private void stopMtCallTimer() {
        if (incomingCallTimer != null) {
            CommonLog.debug(logTag, "stopMTCallTimer");

            incomingCallTimer.cancel();
            incomingCallTimer = null;
        }
    }

    private void startVerificationTimer() {
        // The overall timeout applies to every flow except SMS and IVR, 60000 ms by default.
        if (session.flowMode != M800FlowMode.SMS && session.flowMode != M800FlowMode.IVR) {
            try {
                verificationTimer = new Timer("Verification Timer");
                String phoneNumber = session.phoneNumber;
                VerificationTimeoutTask task = new VerificationTimeoutTask(this, phoneNumber);
                verificationTimer.schedule(task, verificationTimeout);
            } catch (IllegalStateException ex) {
                CommonLog.errorWithThrowable(logTag, "startVerificationTimer", ex);
            }
        }
    }

    /**
     * Without a session the record keeps only its defaults. With one, it takes the phone number as
     * description, the session's start time, the current time as end time and the flow mode;
     * callers then set success and error.
     */
    final M800VerificationRecord createVerificationRecord() {
        M800VerificationRecord record = new M800VerificationRecord();
        if (session != null) {
            record.setDescription(session.phoneNumber);
            record.setStartTime(session.startTime);
            record.setEndTime(System.currentTimeMillis());
            record.setFlowMode(session.flowMode);
        }
        return record;
    }

    private CallStateReceiver createCallReceiver(Application application) {
        return new CallReceiverImpl(this, application);
    }

    /**
     * Cancels all three timers, drops the controller, its callback and the session, then restores
     * the ringer and stops phone-state and SMS listening; after this, startVerification can begin
     * a new session.
     */
    private void resetState() {
        stopMtCallTimer();
        stopMoCallTimer();
        if (verificationTimer != null) {
            verificationTimer.cancel();
            verificationTimer = null;
        }

        controllerCallback = null;
        controller = null;
        session = null;

        setAudioMuted(false);
        setReceiverEnabled(false);
    }

    private String extractVerificationCode(String message) {
        // attemptCount, which onStep updates, gives the code length: with 4 the pattern is \d{4},
        // and "code 123456" yields "1234", the first four consecutive digits.
        Pattern pattern = Pattern.compile(String.format("\\d{%d}", session.attemptCount));
        Matcher matcher = pattern.matcher(message);
        if (matcher.find()) {
            return matcher.group(0);
        }
        return null;
    }

    private ControllerListener2 getControllerCallback() {
        if (controllerCallback == null) {
            controllerCallback = new ControllerCallback(this);
        }
        return controllerCallback;
    }
}

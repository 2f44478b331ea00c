/*
 * Coordinates the app's VoIP calls around one lazily created M800Client and one current
 * ICallStrategy object that stands for the call situation: no call, one call, waiting, swappable
 * or pending push call. Incoming calls arrive through the client delegate or through push bundles,
 * and outgoing requests are queued on MainActivity and later run through makeOnNetCall or
 * makeOffNetCall. All of these paths end by asking the current strategy to create or handle a
 * session. The static switchTo helpers replace the strategy from outside, and the view,
 * answerPending and callReconciling state carry over across each switch. A proximity sensor, a
 * proximity wake lock and a delayed screen-bright guarantee wake lock control the screen while a
 * call runs. initialize must run before getInstance or any static helper, and start must succeed
 * before the client is configured for calls.
 */
package com.elvavo.elvavo.call;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.m800.msme.api.M800Client;
import com.m800.msme.api.M800ClientConfiguration;
import com.m800.msme.api.M800ClientDelegate;
import com.m800.msme.api.M800IncomingCall;
import com.m800.msme.api.M800MergedCall;
import com.m800.msme.api.M800OutgoingCall;
import com.m800.msme.impl.M800Factory;
import com.m800.msme.impl.M800Utils;
import com.m800.msme.jni.StringMap;
import com.elvavo.Log;
import com.elvavo.connect.impl.ApplicationDaemon;
import com.elvavo.database.ElvavoDatabase;
import com.elvavo.database.ManagedObjectFactory;
import com.elvavo.elvavo.backup.task.restore.RestoreTask;
import com.elvavo.elvavo.call.balance.BalanceCallInfoBundle;
import com.elvavo.elvavo.call.balance.BalanceManager;
import com.elvavo.elvavo.main.ApplicationClass;
import com.elvavo.elvavo.main.MainActivity;
import com.elvavo.elvavo.notification.NotificationManager;
import com.elvavo.elvavo.notification.call.ongoingcall.OngoingCallHolder;
import com.elvavo.elvavo.notification.utils.NotificationContainer;
import com.elvavo.elvavo.ui.call.voip.IVoipCallView;
import com.elvavo.elvavo.ui.call.voip.VoipCallFragment;
import com.elvavo.elvavo.utils.DeviceInfoUtil;
import com.elvavo.elvavo.utils.FileUtil;
import com.elvavo.elvavo.utils.StringUtil;
import com.elvavo.elvavo.utils.permissions.PermissionRequestAction;
import com.elvavo.management.messages.dto.MUMSInstanceAllocation;
import com.elvavo.notification.ElvavoPushNotificationType;
import com.elvavo.utils.ElvavoNetworkUtil;
import com.elvavo.utils.ElvavoStringUtils;
import com.welvetra.wispiapp.R;

import java.io.File;
import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import com.elvavo.database.ElvavoDatabase$User;
import com.elvavo.database.ElvavoDatabase$System;
import com.elvavo.elvavo.main.MainActivity$SwitchContentOptions;

/**
 * One instance exists after initialize; the static switchTo helpers and the guarantee task reach
 * it through getInstance, so they fail with a null instance if called earlier.
 */
public class CallManager {
    static final String logTag = CallManager.class.getSimpleName();

    /**
     * Bound to the main looper, so posted work such as dismissing the view, replaying an answer,
     * stopping ringing and opening the call screen runs on the UI thread whatever thread triggered
     * it.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * The same listener object is passed to both registerListener and unregisterListener, which
     * lets the unregister call match the earlier registration.
     */
    private final MySensorListener sensorListener = new MySensorListener(this);
    private final NativePhoneManager nativePhoneManager;
    private final PushCallContainer pushCallContainer;
    private final ICallVideoController videoController;

    final SoundManager soundManager;

    /**
     * Every call operation is delegated to this object; in this class it is assigned only in the
     * constructor and in switchStrategy.
     */
    ICallStrategy strategy;
    /**
     * Stays null until createM800Client gets a client from the factory, so most methods test it
     * before use.
     */
    M800Client client;
    /**
     * Set by attachView and cleared by detachView; each strategy switch dismisses it on the main
     * thread.
     */
    IVoipCallView voipCallView;

    /**
     * Both sensor fields stay null when DeviceInfoUtil rejects the device model, and
     * registerProxySensor then does nothing.
     */
    private Sensor proxySensor;
    private SensorManager sensorManager;
    /**
     * Set by start only when logging is enabled and the directory exists or could be made;
     * otherwise it stays null and is still passed to CallConfiguration.setLog.
     */
    private File callLogDirectory;

    /**
     * Created by acquireProximityWakeLock and set back to null after each release in
     * releaseProximityWakeLock.
     */
    private PowerManager.WakeLock proximityWakeLock;
    /**
     * Created on the first updateProximityWakeLock call and reused afterwards.
     */
    private Handler proximityHandler;
    /**
     * Holds the single pending guarantee task; updateProximityWakeLock removes it before posting a
     * new one, and the task clears the field when it runs.
     */
    ProximityWakeLockGuaranteeTask proximityWakeLockTask;

    /**
     * False until toggleProximityScreenLock sets it; while false, sensor readings cannot release
     * the proximity wake lock.
     */
    private boolean proximityScreenLock;
    /**
     * Managed by ProximityWakeLockGuaranteeTask and also released, without being set to null, by
     * releaseProximityWakeLock.
     */
    PowerManager.WakeLock guaranteeWakeLock;

    /**
     * Set by answerCall when the strategy still lists PENDING_ANSWER after ACCEPT; the next
     * strategy switch then replays answerCall(true) against the new strategy.
     */
    boolean answerPending = false;

    /**
     * Becomes true only at the end of a fully successful start and goes back to false on logout.
     */
    private AtomicBoolean started;

    private static CallManager instance;

    /**
     * Logs the device ABIs, using SUPPORTED_ABIS from Lollipop on and CPU_ABI before. It looks up
     * the proximity sensor only on supported models, where getDefaultSensor may still return null,
     * and starts in the no-call strategy with no client yet.
     */
    private CallManager(Application application) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            Log.info(logTag, "Build.CPU_ABI: " + Build.CPU_ABI);
        } else {
            Log.info(logTag, "Build.SUPPORTED_ABIS: " + Arrays.toString(Build.SUPPORTED_ABIS));
        }
        if (DeviceInfoUtil.isProximitySensorSupported(Build.MODEL)) {
            sensorManager = (SensorManager) ApplicationClass.getInstance().getSystemService(Context.SENSOR_SERVICE);
            proxySensor = sensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);
            Log.info(logTag, "Possible proxy Sensor");
        } else {
            Log.error(logTag, "No proxy Sensor");
        }

        started = new AtomicBoolean(false);
        nativePhoneManager = new NativePhoneManager(application);
        soundManager = SoundManager.getInstance();
        videoController = new CallVideoController(mainHandler, new CameraController(this));
        strategy = new NoCallStrategy();
        pushCallContainer = new PushCallContainer();
    }

    /**
     * Returns null until initialize has run once.
     */
    public static CallManager getInstance() {
        return instance;
    }

    /**
     * The first call creates the instance under the class lock; later calls return the existing
     * instance and ignore the application argument.
     */
    public static CallManager initialize(Application application) {
        if (null == instance) {
            synchronized (CallManager.class) {
                Log.info(logTag, "initialize CallManager.");
                if (null == instance) {
                    instance = new CallManager(application);
                }
            }
        }
        return instance;
    }

    /**
     * Tells the view the call ended, installs a fresh no-call strategy, then runs
     * broadcastEndCall, which stops the sensor, hides the notification if nothing is left in
     * progress and sends the end_call broadcast.
     */
    static void switchToNoCalls(IVoipCallView callView) {
        Log.info(logTag, "switchToNoCalls");
        if (null != callView) {
            callView.onCallEnded();
        }
        CallManager callManager = getInstance();
        callManager.switchStrategy(new NoCallStrategy());
        callManager.broadcastEndCall();
    }

    /**
     * Each switchTo helper builds a new strategy object, so the reference check in switchStrategy
     * always sees a change.
     */
    static void switchToSingleCall(ICallSession sessionImpl) {
        Log.info(logTag, "switchToSingleCall: " + sessionImpl);
        CallManager callManager = getInstance();
        callManager.switchStrategy(new OneToOneCallStrategy(sessionImpl));
    }

    static void switchToWaitingCalls(ICallSession activeSession, ICallSession waitingSession) {
        Log.info(logTag, "switchToWaitingCalls: active = " + activeSession + ", waiting = " + waitingSession);
        WaitingCallStrategy waitingCallStrategy = new WaitingCallStrategy(activeSession, waitingSession);
        CallManager callManager = getInstance();
        callManager.switchStrategy(waitingCallStrategy);
    }

    static void switchToSwappableCalls(ICallSession activeSession, ICallSession heldSession) {
        Log.info(logTag, "switchToSwappableCalls: active = " + activeSession + ", held " + heldSession);
        SwappableCallStrategy swappableCallStrategy = new SwappableCallStrategy(activeSession, heldSession);
        CallManager callManager = getInstance();
        callManager.switchStrategy(swappableCallStrategy);
    }

    /**
     * The bundle is stored before the strategy is built, so hasPendingPushCall is already true
     * when PendingCallStrategy is created from the same container.
     */
    private void switchToPendingCall(Bundle bundle, CallInfo callInfo) {
        Log.info(logTag, "switchToPendingCall: pending bundle = " + bundle);
        pushCallContainer.setPendingBundle(bundle);

        PendingCallStrategy pendingCallStrategy = new PendingCallStrategy(pushCallContainer, callInfo);
        CallManager callManager = getInstance();
        callManager.switchStrategy(pendingCallStrategy);
    }

    /**
     * The field is replaced at once on the calling thread, while the view dismissal and any
     * replayed answer run later on the main thread, by which time they see the new strategy.
     * Passing the current instance again changes nothing and posts nothing.
     */
    private void switchStrategy(final ICallStrategy newStrategy) {
        Log.verbose(logTag, "switchStrategy: current = " + strategy + ", new = " + newStrategy);

        if (strategy != newStrategy) {
            strategy = newStrategy;
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (voipCallView != null) {
                        voipCallView.dismiss();
                    }

                    // answerCall recomputes answerPending from the new strategy, so the replay
                    // keeps repeating on later switches only while PENDING_ANSWER is still listed.
                    if (answerPending) {
                        answerCall(true);
                    }
                }
            });
        }
    }

    /**
     * Installed by start after configure. onClientEvent forwards to onRegistrationChanged, which
     * calls strategy.isAnswered() and discards the result.
     */
    private M800ClientDelegate clientDelegate = new M800ClientDelegate() {
        @Override
        public void onClientEvent(M800Client client, Bundle bundle) {
            Log.info(logTag, "onClientInitialized");
            onRegistrationChanged(client, bundle);
        }

        @Override
        public void onRegistrationChanged(M800Client client, Bundle bundle) {
            Log.info(logTag, "onClientReady");
            strategy.isAnswered();
        }

        @Override
        public void onClientError(M800Client client, int i, Bundle bundle) {
            Log.info(logTag, "onClientNotReady: " + i);
        }

        @Override
        public void onPushReceived(M800Client client, Bundle bundle) {
            Log.info(logTag, "onClientRegistered");
        }

        @Override
        public void onIncomingCall(M800Client client, M800IncomingCall m800IncomingCall, StringMap stringMap) {
            Log.info(logTag, "onIncomingCall");
            // A restore in progress drops the call entirely, before any participant is built or
            // busy check runs.
            if (RestoreTask.isRestoring()) {
                Log.info(logTag, "Restore is in progress, call wont be handled");
                return;
            }

            // The participant combines the incoming call with an identity decoded from the
            // engine's string map; handleIncomingCall then decides whether to reject it or give it
            // to the strategy.
            ICallParticipant callParticipant = CallParticipant.fromIncomingCall(m800IncomingCall, SocialIdentity.fromInfoMap(M800Utils.toMap(stringMap)));
            handleIncomingCall(m800IncomingCall, callParticipant);
        }

        @Override
        public void onCallMerged(M800Client client, M800IncomingCall m800IncomingCall, M800OutgoingCall m800OutgoingCall,
                                 boolean b, StringMap stringMap) {
            Log.info(logTag, "onCallReconcile: isWin = " + b);
            // While this stays true, handleIncomingCall forwards new calls as busy and
            // onCallFinished skips its ringing update; onCallFinished's posted runnable sets it
            // back to false. The boolean argument chooses which ApplicationClass flag is set.
            callReconciling = true;
            if (b) {
                ApplicationClass.initialized = true;
            } else {
                ApplicationClass.paused = true;
            }
        }
    };

    /**
     * Does nothing unless a push is pending or the strategy's isCallMuted reports true. A false
     * argument skips the accept but still refreshes the group notification.
     */
    public void answerCall(boolean answer) {
        if (hasCallInProgress()) {
            if (answer) {
                strategy.handleNotificationAction(NotificationCallAction.ACCEPT);
                answerPending = strategy.getNotificationActions().contains(NotificationCallAction.PENDING_ANSWER);
            }
            showGroupCallNotification();
        }
    }

    /**
     * Unlike answerCall, the group notification is refreshed even when no call is in progress.
     */
    public void declineCall() {
        if (hasCallInProgress()) {
            strategy.handleNotificationAction(NotificationCallAction.DECLINE);
        }
        showGroupCallNotification();
    }

    /**
     * createM800Client runs before the started check, so even a repeated call makes sure a client
     * exists. Each failure below returns without setting started, which leaves ensureStarted free
     * to try again later.
     */
    public synchronized void start() {
        Log.info(logTag, "start");
        createM800Client();
        if (started.get()) {
            Log.debug(logTag, "start: already started");
            return;
        }

        if (client == null) {
            Log.error(logTag, "start: cannot initialize M800Client");
            return;
        }
        if (!soundManager.hasAudioEngine()) {
            Log.error(logTag, "start: M800Audio was not initialized");
            return;
        }

        M800ClientConfiguration conf = CallConfiguration.prepareConfiguration();
        if (conf == null) {
            Log.error(logTag, "start: cannot prepare M800Client configuration");
            return;
        }

        // The log directory sits under external storage and is named after the package; if mkdirs
        // fails, callLogDirectory keeps its previous value.
        if (Log.isLogLevelSet()) {
            File dir = FileUtil.getDirectory(FileUtil.FileType.ExternalStorage);
            if (dir != null) {
                File logDir = new File(dir, "CALL_LOG_" + ApplicationClass.getInstance().getPackageName());
                if (logDir.isDirectory() || logDir.mkdirs()) {
                    callLogDirectory = logDir;
                }
            }
        }

        CallConfiguration.setLog(conf, callLogDirectory);

        // The engine's log level is made to match the app's own log level.
        com.m800.msme.api.Log.setLogLevel(Log.getLogLevel());
        String engineId = client.getClientId();
        Log.info(logTag, "start: client state = " + client.getState2());
        Log.info(logTag, "start: media engine = " + engineId);

        // The configuration is applied before the delegate is attached, and started is set last,
        // so a started client has both.
        client.configure(conf);
        client.setDelegate(clientDelegate);

        started.set(true);
    }

    /**
     * Double-checked creation under the class lock; if the factory returns null, the next call
     * tries again.
     */
    private void createM800Client() {
        if (null == client) {
            synchronized (CallManager.class) {
                if (null == client) {
                    Log.info(logTag, "createM800Client CallManager.");
                    client = M800Factory.createClient(ApplicationClass.getInstance());
                }
            }
        }
    }

    /**
     * Keeps the client object but clears started, so the next start or ensureStarted configures it
     * again and reattaches the delegate.
     */
    public void logout() {
        hideCallStateNotification();

        if (client != null) {
            Log.info(logTag, "logout: M800Client");

            client.setAutoRegister(true);
            started.set(false);
        }
    }

    /**
     * Calls start only when a client already exists and is ready, so this never creates the client
     * itself; with a null client it returns false.
     */
    public boolean ensureStarted() {
        if (!started.get() && isClientReady()) {
            start();
        }
        return started.get();
    }

    public boolean isVideoCallActive() {
        return hasActiveCallSession() && strategy.supportsMedia(ICallSession.Media.VIDEO);
    }

    /**
     * The checks run in order: restore in progress, client creation, null bundle, push type
     * (IncomingCall or IncomingCallSocial only), parsable CallInfo, then the container's duplicate
     * filter on the call id. Each failed check returns without touching the strategy.
     */
    public synchronized void handleIncomingPushCall(final Bundle bundle) {
        Log.info(logTag, "handleInComingPushCall");

        if (RestoreTask.isRestoring()) {
            Log.info(logTag, "Restore is in progress, call wont be handled");
            return;
        }

        createM800Client();

        if (client == null) {
            Log.error(logTag, "handleInComingPushCall: M800Client is null, can't handle push call");
            return;
        }

        if (bundle == null) {
            Log.error(logTag, "handleInComingPushCall: bundle is null, can't handle push call");
            return;
        }


        ElvavoPushNotificationType pushNotificationType = CallInfo.getNotificationType(bundle);
        if (pushNotificationType != ElvavoPushNotificationType.IncomingCall && pushNotificationType != ElvavoPushNotificationType.IncomingCallSocial) {
            Log.error(logTag, "handleInComingPushCall: wrong push type = " + pushNotificationType);
            return;
        }

        CallInfo callInfo = CallInfo.fromBundle(bundle);
        if (callInfo == null) {
            Log.error(logTag, "handleInComingPushCall: can not fetch full call info from bundle = " + bundle);
            return;
        }

        String callId = callInfo.getCallId();
        if (!pushCallContainer.shouldHandlePush(callId, callInfo)) {
            Log.error(logTag, "handleInComingPushCall: do not create any call session, call id is not new = " + callId);
            return;
        }

        // Runs only when no pending push exists yet. The daemon is enabled when the app is in the
        // foreground, and an autoShowVideo that is already true stays true only in that case; this
        // code never turns it from false to true.
        if (!hasPendingPushCall()) {
            boolean shouldOff = isAppInForeground();
            ApplicationDaemon.setEnabled(shouldOff);
            if (VoipCallFragment.autoShowVideo) {
                VoipCallFragment.autoShowVideo = shouldOff;
            }
        }

        Log.info(logTag, "handleInComingPushCall: received a new call");
        // With a ready client, the id is cached first. During a native call, or when the engine
        // gives no call for the bundle, the bundle goes to processPush and no session is created
        // here.
        if (isClientReady()) {
            pushCallContainer.cachePushCallId(callId);
            if (isNativeCallActive()) {
                Log.debug(logTag, "handleInComingPushCall: user is under native call. Reject the incoming push call.");
                client.processPush(bundle);
            } else {
                M800IncomingCall incomingCall = client.handleIncomingCall(bundle);
                if (incomingCall != null) {
                    ICallParticipant participant = CallParticipant.fromCallInfo(callInfo);
                    handleIncomingCall(incomingCall, participant);
                } else {
                    Log.error(logTag, "handleInComingPushCall: no call from mM800Client.catchRemoteNotification()");
                    client.processPush(bundle);
                }
            }
        } else {
            Log.verbose(logTag, "handleInComingPushCall: incoming push call bundle need to wait MSME call engine be ready");
            // Client not ready yet: keep the push bundle as a pending call

            if (!hasPendingPushCall()) {
                switchToPendingCall(bundle, callInfo);
                // The proximity wake lock is released and the guarantee task rescheduled; that
                // task keeps a screen wake lock while a push is pending.
                updateProximityWakeLock(false);
                soundManager.scheduleRingingCheck();

                // The call screen is opened directly when no activity is visible or notifications
                // are off, since the call could not be surfaced to the user otherwise.
                if (!ApplicationClass.getInstance().hasVisibleActivity() || !DeviceInfoUtil.areNotificationsEnabled()) {
                    MainActivity.startCallScreen();
                }
            } else {
                Log.error(logTag, "handleInComingPushCall: incoming push call bundle already set, " + pushCallContainer.getPendingBundle());
            }
        }
    }

    /**
     * A view that was never detached is replaced anyway after logging. The presenter comes from
     * the strategy current at attach time; a later switch dismisses the view, so it must attach
     * again to get a presenter for the new strategy.
     */
    public IVoipCallView.IVoipCallPresenter attachView(IVoipCallView callView) {
        if (voipCallView != null && !voipCallView.equals(callView)) {
            Log.error(logTag, "attach: previous view was not detached = " + voipCallView + ", requested = " + callView);
        }
        voipCallView = callView;
        return strategy.createPresenter(callView);
    }

    /**
     * A request from a view other than the attached one is ignored. Otherwise the strategy's
     * endCall runs even when no view was attached.
     */
    public void detachView(IVoipCallView callView) {
        if (voipCallView != null && !voipCallView.equals(callView)) {
            Log.error(logTag, "detach: was attached to another view  = " + voipCallView + ", requested = " + callView);
            return;
        }
        strategy.endCall();
        voipCallView = null;
    }

    public void handlePermissionRequest(PermissionRequestAction permissionResult) {
        strategy.handlePermissionResult(permissionResult);
    }

    /**
     * onCallMissed only acts when ringing for a matching call. The bundle is then still passed to
     * client.handleIncomingCall, and the returned call is discarded.
     */
    public void handleMissedCallBundle(Bundle missedCallBundle) {
        if (missedCallBundle == null) {
            Log.error(logTag, "onReceiveMissCallBundle: bundle is null. Return");
            return;
        }

        String callId = CallInfo.getCallId(missedCallBundle);
        if (!TextUtils.isEmpty(callId)) {
            onCallMissed(callId);

            if (client != null) {
                client.handleIncomingCall(missedCallBundle);
            }
        } else {
            Log.info(logTag, "onReceiveMissCallBundle: cannot handle missed call as callId cannot be found");
        }
    }

    /**
     * Without an active MainActivity the request is dropped silently; with one, it is queued on
     * the activity instead of calling makeOnNetCall here.
     */
    public synchronized void startOnNetCallWithActivity(String userId, String contactName, boolean enforceMake,
                                                        ICallSession.Media... onnetType) {
        MainActivity mainActivity = MainActivity.getActiveInstance();
        if (mainActivity != null) {
            requestOnNetCall(userId, contactName, enforceMake, mainActivity, onnetType);
        }
    }

    public synchronized void requestOnNetCall(String userId, String contactName, boolean enforceMake, MainActivity mainActivity,
                                              ICallSession.Media... onnetType) {
        ICallRequest callRequest = new OnnetCallRequest(userId, contactName, enforceMake, onnetType);
        dispatchCallRequest(callRequest, mainActivity);
    }

    public synchronized void startOffNetCall(final String phoneNumber, final String contactName, final boolean enforceMake) {
        MainActivity mainActivity = MainActivity.getActiveInstance();
        if (mainActivity != null) {
            requestOffNetCall(phoneNumber, contactName, enforceMake, mainActivity);
        }
    }

    public synchronized void requestOffNetCall(String phoneNumber, String contactName, boolean enforceMake, MainActivity mainActivity) {
        ICallRequest callRequest = new OffnetCallRequest(phoneNumber, contactName, enforceMake);
        dispatchCallRequest(callRequest, mainActivity);
    }

    /**
     * Delegates to NativePhoneManager; the result blocks outgoing calls and makes incoming calls
     * be forwarded as busy.
     */
    public boolean isNativeCallActive() {
        return nativePhoneManager.isInCall();
    }

    public boolean hasPendingPushCall() {
        return pushCallContainer.hasPendingBundle();
    }

    /**
     * Returns whatever the current strategy's isCallMuted reports; isVideoCallActive,
     * hasCallInProgress, the sensor handling and the guarantee task all build on this value.
     */
    public boolean hasActiveCallSession() {
        return strategy.isCallMuted();
    }

    /**
     * With a client present, this calls client.stop2() and nothing else.
     */
    public void notifyNetworkChange() {
        if (null == client) {
            Log.info(logTag, "notifyNetworkChange: failure because M800Client is not set ");
            return;
        }
        client.stop2();
    }

    public File getCallLogDirectory() {
        return callLogDirectory;
    }

    /**
     * Also true while a push waits for the client to become ready, before any strategy session
     * exists.
     */
    public boolean hasCallInProgress() {
        return hasPendingPushCall() || strategy.isCallMuted();
    }

    /**
     * Hangs up through the strategy, cleans up sound and video, then runs broadcastEndCall, which
     * hides the notification only if nothing is still in progress after the hang-up.
     */
    public void resetCall() {
        Log.info(logTag, "cleanUpCall");

        strategy.hangUp();
        soundManager.onCallCleanUp();
        videoController.release();
        broadcastEndCall();
    }

    /**
     * Sends the stop action only when isCallServiceRunning finds the service, so a stopped service
     * is not started just to be stopped.
     */
    public void hideCallStateNotification() {
        Log.info(logTag, "hideCallStateNotification");

        Context context = ApplicationClass.getInstance().getApplicationContext();
        if (isCallServiceRunning(context)) {
            Intent intent = ActiveCallService.createStartIntent();
            intent.setAction("com.elvavo.elvavo.event.call.stop");
            context.startService(intent);
        } else {
            Log.info(logTag, "Service is already closed");
        }
    }

    /**
     * Queries up to 50 running services from Android O on and 250 before. On O and later, a
     * matching service that is not in the foreground counts as not running. The loop stops at the
     * first matching class name.
     */
    private boolean isCallServiceRunning(Context context) {
        String serviceClassName = ActiveCallService.class.getName();
        boolean isRunning = false;
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        boolean hasBackgroundRestriction = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O;
        int maxFcmCount = hasBackgroundRestriction ? 50 : 250;
        if (manager != null) {
            List<ActivityManager.RunningServiceInfo> runList = manager.getRunningServices(maxFcmCount);
            for (ActivityManager.RunningServiceInfo runningService : runList) {
                if (runningService.service.getClassName().equals(serviceClassName)) {
                    isRunning = true;
                    if (!runningService.foreground && hasBackgroundRestriction) {
                        isRunning = false;
                        Log.error("Call is started in background only to be released");
                    }
                    break;
                }
            }
        }

        return isRunning;
    }

    /**
     * Calls makeOffNetCall directly, bypassing the MainActivity request queue that
     * requestOffNetCall uses; the result is discarded.
     */
    public void placeOffNetCall(String phoneNumber, String contactName, boolean enforceOffnet) {
        makeOffNetCall(phoneNumber, contactName, enforceOffnet);
    }

    /**
     * Calls makeOnNetCall directly with no media arguments, so the loop that enables media runs
     * zero times.
     */
    public void startOnNetCall(String userId, boolean enforceOnnet) {
        makeOnNetCall(userId, enforceOnnet);
    }

    public void sendDtmfTone(String character) {
        strategy.sendDtmfTone(character);
    }

    ICallVideoController getVideoController() {
        return videoController;
    }

    /**
     * Both video setters need a ready client; otherwise they only log an error.
     */
    void selectVideoCamera(ICallVideoController.CaptureCamera captureDevice) {
        if (client != null && isClientReady()) {
            client.setCameraSelection(captureDevice.toCameraSelection());
        } else {
            Log.error(logTag, "selectVideoCamera: M800Client is not ready");
        }
    }

    void setVideoProfile(ICallVideoController.Profile profile) {
        if (client != null && isClientReady()) {
            client.setVideoCallProfile2(profile.toEmsmeProfile());
        } else {
            Log.error(logTag, "setVideoProfile: M800Client is not ready");
        }
    }

    void respondToIncomingCall() {
        onUserResponseToIncomingCall(null);
    }

    /**
     * Audio-only calls enable the proximity wake lock right away. Ringing is stopped on the main
     * thread, and the optional runnable is handed to SoundManager.stopRinging.
     */
    void onUserResponseToIncomingCall(final Runnable runnable) {
        Log.info(logTag, "onUserResponseToIncomingCall");

        if (!strategy.supportsMedia(ICallSession.Media.VIDEO)) {
            updateProximityWakeLock(true);
        }

        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                soundManager.stopRinging(runnable);
            }
        });
    }

    /**
     * Readiness here means one of the three client states accepted by isClientReady.
     */
    boolean canAnswerCall() {
        boolean ready = isClientReady();
        if (!ready) {
            Log.error(logTag, "Cannot answer call since M800Client is not ready:");
        }
        return ready;
    }

    /**
     * The flag is passed straight to strategy.setSpeakerEnabled. When it is false and the strategy
     * reports an active session, the call screen reopens. When it is true while ringing and the
     * strategy's isCallMuted is false, ringing stops and the whole call is reset.
     */
    void alertNativePhoneStateChange(boolean playing) {
        Log.info(logTag, "alertNativePhoneStateChange: is busy = " + playing);
        strategy.setSpeakerEnabled(playing);

        if (!playing && hasActiveCallSession()) {
            MainActivity.startCallScreen();
        }

        if (playing && soundManager.isRinging()) {
            if (!strategy.isCallMuted()) {
                respondToIncomingCall();
                resetCall();
            }
        }
    }

    /**
     * An empty list opens nothing. NEW_TASK is needed because the start uses the application
     * context, and CLEAR_TOP with SINGLE_TOP reuses a running MainActivity. The extra carries the
     * enum ordinal, so reordering SwitchContentOptions changes which screen opens.
     */
    static void startEndCallScreen(List<CallReport> reports) {
        if (reports.isEmpty()) {
            Log.error(logTag, "startEndCallScreen: no call reports");
            return;
        }

        ApplicationClass applicationClass = ApplicationClass.getInstance();
        Intent activityIntent = new Intent(applicationClass, MainActivity.class);
        activityIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                Intent.FLAG_ACTIVITY_SINGLE_TOP |
                Intent.FLAG_ACTIVITY_NEW_TASK);
        activityIntent.putExtra("com.elvavo.elvavo.open_slide_menu",
                MainActivity$SwitchContentOptions.OPEN_END_CALL_DIALOG.ordinal());
        // Copied into an ArrayList because putParcelableArrayListExtra accepts only that type.
        activityIntent.putParcelableArrayListExtra("com.elvavo.elvavo.call.report.list", new ArrayList<CallReport>(reports));
        applicationClass.startActivity(activityIntent);
    }

    /**
     * Locks on this, the same monitor as the synchronized methods. It also releases the proximity
     * wake lock and reschedules the guarantee task through updateProximityWakeLock.
     */
    private void unregisterProxySensor() {
        synchronized (this) {
            Log.info(logTag, "unregisterProxySensor: for proxy sensor " + proxySensor);

            if (sensorManager != null) {
                sensorManager.unregisterListener(sensorListener, proxySensor);
            }
            updateProximityWakeLock(false);
        }
    }

    void registerProxySensor() {
        synchronized (this) {
            Log.info(logTag, "try registerFor ProxySensor");

            // A device without a proximity sensor refuses a null sensor; some hosts accept it.
            if (sensorManager != null && proxySensor != null) {
                // A failed registration is not logged or retried; the call simply runs without
                // sensor events.
                boolean result = sensorManager.registerListener(sensorListener,
                        proxySensor, SensorManager.SENSOR_DELAY_NORMAL);
                if (result) {
                    Log.info(logTag, "ProxySensor registered. Range ->" + proxySensor.getMaximumRange() + " Resolution ->" + proxySensor.getResolution());
                }
            }
        }
    }

    /**
     * Resets only when the strategy recognizes the id, so a late event for another call leaves the
     * current one untouched.
     */
    private void cleanUpCall(String aNumber) {
        Log.info(logTag, "cleanUpCall: call id = " + aNumber);
        if (strategy.isCallNumber(aNumber)) {
            resetCall();
        } else {
            Log.error(logTag, "cleanUpCall: call id is unmatched");
        }
    }

    /**
     * An empty holder shows nothing and leaves any existing notification as it is.
     */
    void displayCallStateNotification(OngoingCallHolder ongoingCallHolder) {
        Log.info(logTag, "displayCallStateNotification");
        if (ongoingCallHolder.isEmpty()) {
            return;
        }
        showCallStatusInNotificationBar(ongoingCallHolder);
    }

    /**
     * Rebuilds the call group container and hands it to NotificationManager; answerCall,
     * declineCall and stopCallServices call this to refresh grouped call notifications.
     */
    void showGroupCallNotification() {
        NotificationContainer container = new NotificationContainer.Builder("GROUP_KEY_CALL", 47)
                .build();
        NotificationManager.getInstance().onContainerLoaded(container);
    }

    /**
     * Turning the lock off releases the proximity wake lock at once; turning it on waits for the
     * next sensor event to take effect.
     */
    void toggleProximityScreenLock(boolean proximityScreenLock) {
        Log.info(logTag, "toggleProximityScreenLock " + proximityScreenLock);
        this.proximityScreenLock = proximityScreenLock;
        if (!this.proximityScreenLock) {
            updateProximityWakeLock(false);
        }
    }

    private void onCallMissed(String number) {
        Log.info(logTag, "onCallMissed: call id = " + number);

        // Acts only while ringing for the call the strategy recognizes. It stops ringing and hides
        // the notification, and resets locally through cleanUpCall only when ensureStarted returns
        // false.
        if (soundManager.isRinging() && strategy.isCallNumber(number)) {
            respondToIncomingCall();

            hideCallStateNotification();

            if (!ensureStarted()) {
                cleanUpCall(number);
            }
        }
    }

    /**
     * Compares the package of the top activity in the first running task with the app's package;
     * an empty task list counts as background.
     */
    private boolean isAppInForeground() {
        ApplicationClass applicationClass = ApplicationClass.getInstance();
        ActivityManager am = (ActivityManager) applicationClass.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> taskInfo = am.getRunningTasks(1);
        if (!taskInfo.isEmpty()) {
            String runningPackName = taskInfo.get(0).topActivity.getPackageName();
            String appPackName = applicationClass.getPackageName();
            Log.info(logTag, "Launching package " + runningPackName);
            return runningPackName.equals(appPackName);
        }

        return false;
    }

    private synchronized void dispatchCallRequest(ICallRequest callRequest, MainActivity mainActivity) {
        mainActivity.queueCallRequest(callRequest);
    }

    /**
     * Runs the pre-checks first and returns any failure unchanged. The id is split on '@' with
     * surrounding spaces, e.g. "u1 @ d1" gives ["u1", "d1"], and both halves are passed to
     * startCall, so recipId must contain an '@'.
     */
    synchronized ICallRequest.CallRequestResult makeOnNetCall(String recipId, boolean enforceMake, ICallSession.Media... onnetType) {
        ICallRequest.CallRequestResult result = doPreOutgoingCallChecking(enforceMake);
        if (result != null) {
            return result;
        }

        String[] split = recipId.split("\\s*@\\s*");
        // A call already matching this user is refused instead of opening a second session with
        // them.
        if (strategy.matchesCall(split[0], recipId)) {
            Log.info(logTag, "makeOnNetCall: already talking to this user");
            return ICallRequest.CallRequestResult.FAIL_havingActiveCallSession;
        }


        // The caller's own id is encoded before use; an empty id leaves the from field as "".
        String myPhone = ElvavoDatabase$User.currentUser.getString();
        HashMap<String, String> extraHeaders = new HashMap<>();
        String fromPhone = TextUtils.isEmpty(myPhone) ? "" : normalizeUserId(myPhone);

        M800OutgoingCall call = client == null ? null : client.startCall(split[0], TextUtils.isEmpty(fromPhone) ? "" : fromPhone, split[1], extraHeaders, "");
        if (call == null) {
            Log.error(logTag, "Cannot create outgoing call!!! - " + split[0] + "|" + split[1]);
            return ICallRequest.CallRequestResult.FAIL_cannotCreateM800Call;
        }

        Log.info(logTag, "makeOnNetCall: remote phone number = " + call.getRemoteNumber());
        call.setMuted(CallConfiguration.isIceEnabled());
        // A call with no media arguments still passes an empty array, so nothing is enabled; a
        // media type that fails to enable is only logged.
        if (null != onnetType) {
            for (ICallSession.Media media : onnetType) {
                boolean handled = call.setMediaEnabled(media.toMsmeType(), true);
                Log.info(logTag, "makeOnNetCall: enable media = " + media + ", successfully = " + handled);
            }
        }

        // The last argument is false for on-net calls here and true in makeOffNetCall.
        ICallParticipant callParticipant = CallParticipant.fromPhoneNumber(call.getRemoteNumber(), recipId, false);
        ICallSession session = strategy.createOutgoingSession(call, callParticipant);

        // A null session from the strategy is reported as FAIL_havingActiveCallSession, even
        // though the engine call was already created above.
        if (session == null) {
            return ICallRequest.CallRequestResult.FAIL_havingActiveCallSession;
        }

        return ICallRequest.CallRequestResult.SUCCESS;
    }

    /**
     * Uses the same pre-checks and duplicate test as makeOnNetCall, but dials the number with
     * empty from and domain fields and passes the email as the participant's second identifier.
     */
    synchronized ICallRequest.CallRequestResult makeOffNetCall(String phoneNumber, String email, boolean enforceMake) {
        ICallRequest.CallRequestResult result = doPreOutgoingCallChecking(enforceMake);
        if (result != null) {
            return result;
        }

        if (strategy.matchesCall(phoneNumber, email)) {
            Log.info(logTag, "makeOffnetCall: already talking to this user");
            return ICallRequest.CallRequestResult.FAIL_havingActiveCallSession;
        }

        HashMap<String, String> extraHeaders = new HashMap<>();
        M800OutgoingCall call;
        if (null == client) {
            Log.error(logTag, "mM800Client is null!!!!");
            return ICallRequest.CallRequestResult.FAIL_M800ClientUnavailable;
        } else {
            call = client.startCall(phoneNumber, "", "", extraHeaders, "");
        }
        if (call == null) {
            Log.error(logTag, "Cannot create outgoing call!!! - " + phoneNumber);
            return ICallRequest.CallRequestResult.FAIL_cannotCreateM800Call;
        }
        Log.info(logTag, "OffNetCall Object: " + call.getRemoteNumber());

        ICallParticipant callParticipant = CallParticipant.fromPhoneNumber(call.getRemoteNumber(), email, true);
        ICallSession session = strategy.createOutgoingSession(call, callParticipant);
        if (null == session) {
            return ICallRequest.CallRequestResult.FAIL_havingActiveCallSession;
        }

        return ICallRequest.CallRequestResult.SUCCESS;
    }

    /**
     * SMS costs and sound settings are reset at once; the rest runs on the main thread.
     * callReconciling is cleared last, after being checked, so a finish that ends a merge skips
     * the ringing update.
     */
    void onCallFinished() {
        BalanceManager.getInstance().clearSmsCosts();
        soundManager.setDefaultCallSetting();
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                updateProximityWakeLock(false);
                if (client != null && strategy.isCallMuted() && !callReconciling) {
                    soundManager.updateRingingState();
                }

                // The call screen is opened directly when no activity is visible or notifications
                // are off, the same rule used for pending push calls.
                if (!ApplicationClass.getInstance().hasVisibleActivity() || !DeviceInfoUtil.areNotificationsEnabled()) {
                    MainActivity.startCallScreen();
                }

                callReconciling = false;
            }
        });
    }

    void openMainActivity() {
        MainActivity.startCallScreen();
    }

    /**
     * The start_call broadcast is sent on the main thread right after the call screen is launched.
     */
    void onCallStarted() {
        BalanceManager.getInstance().clearSmsCosts();
        soundManager.setDefaultCallSetting();
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                MainActivity.startCallScreen();
                LocalBroadcastManager.getInstance(ApplicationClass.getInstance()).sendBroadcast(new Intent("com.elvavo.elvavo.event.start_call"));
            }
        });
    }

    /**
     * The sensor is always unregistered, but the ongoing-call notification is hidden only when
     * neither a pending push nor a strategy session remains.
     */
    public void stopCallServices() {
        unregisterProxySensor();
        if (!hasCallInProgress()) {
            hideCallStateNotification();
        }

        CallManager.getInstance().showGroupCallNotification();
    }

    private void broadcastEndCall() {
        stopCallServices();
        LocalBroadcastManager.getInstance(ApplicationClass.getInstance()).sendBroadcast(new Intent("com.elvavo.elvavo.event.end_call"));
    }

    /**
     * Returns the client's isValidRecipient result for the id; false when the client is missing or
     * start cannot complete.
     */
    boolean swapToCallById(String callId) {
        if (client != null && ensureStarted()) {
            return client.isValidRecipient(callId);
        } else {
            Log.error(logTag, "swapToThisCall: M800Client is not ready");
            return false;
        }
    }

    /**
     * Returns the client's isCallActive result for the index, with the same readiness rule as
     * swapToCallById.
     */
    boolean swapToCallByIndex(int index) {
        if (client != null && ensureStarted()) {
            return client.isCallActive(index);
        } else {
            Log.error(logTag, "swapToThisCall: M800Client is not ready");
            return false;
        }
    }

    /**
     * Returns null when the client is missing, cannot be started, or has no merged call; otherwise
     * wraps the engine's merged call in a new session.
     */
    MergedCallSession createMergedCall() {
        if (client != null && ensureStarted()) {
            M800MergedCall mergedCall = client.getMergedCall2();
            if (mergedCall == null) {
                Log.error(logTag, "createMergedCall: M800Client return null");
                return null;
            } else {
                return new MergedCallSession(mergedCall);
            }
        } else {
            Log.error(logTag, "createMergedCall: M800Client is not ready");
        }
        return null;
    }

    public List<BalanceCallInfoBundle> getBalanceCallInfoList() {
        return strategy.getBalanceInfo();
    }

    /**
     * Returns null to mean proceed, or the first failure found in this order: no network, native
     * call, no client, client not ready. With enforceMake and an active session, the current call
     * is reset before returning null; without enforceMake, the caller's duplicate check and the
     * strategy decide instead.
     */
    private ICallRequest.CallRequestResult doPreOutgoingCallChecking(boolean enforceMake) {
        Log.info(logTag, "doPreOutgoingCallChecking");
        if (!isNetworkReady()) {
            Log.debug(logTag, "doPreOutgoingCallChecking: network is not ready");
            return ICallRequest.CallRequestResult.FAIL_networkUnavailable;
        }

        if (isNativeCallActive()) {
            Log.debug(logTag, "doPreOutgoingCallChecking: native phone is busy");
            return ICallRequest.CallRequestResult.FAIL_havingActiveNativeCall;
        }

        if (client == null) {
            Log.error(logTag, "doPreOutgoingCallChecking: M800Client is not available");
            return ICallRequest.CallRequestResult.FAIL_M800ClientUnavailable;
        }

        if (!isClientReady()) {
            Log.error(logTag, "doPreOutgoingCallChecking: M800Client is not ready");
            return ICallRequest.CallRequestResult.FAIL_M800ClientNotReady;
        }

        if (hasActiveCallSession() && enforceMake) {
            Log.info(logTag, "doPreOutgoingCallChecking: request to make force call, cleanup current one");
            resetCall();
        }

        return null;
    }

    private String normalizeUserId(String userId) {
        return ElvavoStringUtils.encodeString(userId);
    }

    /**
     * Ready, Initialized and Registered all count as ready; any other state, or a null client,
     * does not.
     */
    private boolean isClientReady() {
        return client != null && (
                client.getState2() == M800Client.M800ClientState.Ready ||
                        client.getState2() == M800Client.M800ClientState.Initialized ||
                        client.getState2() == M800Client.M800ClientState.Registered
        );
    }

    private boolean isNetworkReady() {
        return ElvavoNetworkUtil.isNetworkConnected();
    }

    /**
     * The holder's alerted flag mirrors whether the attached view has video enabled. With no
     * visible activity, ContextCompat.startForegroundService uses startForegroundService on
     * Android O and later and startService before.
     */
    private void showCallStatusInNotificationBar(OngoingCallHolder holder) {
        Log.info(logTag, "ActiveCallService showCallStatusInNotificationBar");
        ApplicationClass context = ApplicationClass.getInstance();
        Intent intent = ActiveCallService.createStartIntent();
        intent.setAction("com.elvavo.elvavo.event.call.start");
        holder.setAlerted(voipCallView != null && voipCallView.isVideoEnabled());
        intent.putExtra("com.elvavo.elvavo.event.call_status", holder);
        if (!context.hasVisibleActivity()) {
            ContextCompat.startForegroundService(context, intent);
        } else {
            context.startService(intent);
        }
    }

    /**
     * Applies the change at once, then replaces any pending guarantee task with one that runs 1000
     * ms later. For example, enable followed by disable within a second leaves only the disabling
     * task to run.
     */
    final void updateProximityWakeLock(boolean enable) {
        if (proximityHandler == null) {
            proximityHandler = new Handler(ApplicationClass.getInstance().getMainLooper());
        }

        if (enable) {
            acquireProximityWakeLock();
        } else {
            releaseProximityWakeLock();
        }

        if (proximityWakeLockTask != null) {
            proximityHandler.removeCallbacks(proximityWakeLockTask);
        }

        proximityWakeLockTask = new ProximityWakeLockGuaranteeTask(enable);
        proximityHandler.postDelayed(proximityWakeLockTask, 1000);
    }

    /**
     * A lock that exists but is no longer held is discarded and rebuilt, while a held lock is left
     * alone. The lock is not reference counted, so one release frees it no matter how many
     * acquires happened; acquire errors are ignored.
     */
    private void acquireProximityWakeLock() {
        if (proximityWakeLock != null && !proximityWakeLock.isHeld()) {
            proximityWakeLock = null;
        }

        if (proximityWakeLock == null) {
            PowerManager pows = (PowerManager) ApplicationClass.getInstance().getSystemService(Context.POWER_SERVICE);
            proximityWakeLock = pows.newWakeLock((DeviceInfoUtil.getProximityWakeLockFlag()), logTag);
            proximityWakeLock.setReferenceCounted(false);
            try {
                proximityWakeLock.acquire();
            } catch (Exception e) {
                // Do nothing...
            }
        }
    }

    /**
     * From Lollipop on, a plain release is used. Before that, the release flag is read by
     * reflection and passed to the release(int) method found by reflection, with plain release as
     * the fallback. Every path sets the field to null afterwards.
     */
    private void releaseProximityWakeLock() {
        if (proximityWakeLock != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                try {
                    proximityWakeLock.release();
                } catch (Exception e) {
                    // Do nothing...
                }
            } else {
                // First try the release flag, if it's supported
                int releaseFlags = 1;

                // Use reflection to fetch the PowerManager.RELEASE_FLAG_WAIT_FOR_NO_PROXIMITY field
                try {
                    Field field = PowerManager.class.getField("RELEASE_FLAG_WAIT_FOR_NO_PROXIMITY");
                    releaseFlags = field.getInt(null);
                } catch (Exception e) {
                    // Field doesn't exist or can't be read
                }

                boolean isReleased = false;
                try {
                    Method method = proximityWakeLock.getClass().getDeclaredMethod("release", int.class);
                    method.invoke(proximityWakeLock, releaseFlags);
                    isReleased = true;
                } catch (Exception e) {
                    // Do nothing...
                }

                // Fall back to old release method
                if (!isReleased) {
                    try {
                        proximityWakeLock.release();
                    } catch (Exception e) {
                        // Do nothing...
                    }
                }
            }
            proximityWakeLock = null;

        }

        // The guarantee lock is released but keeps its object, so acquireGuaranteeWakeLock reuses
        // it later.
        if (guaranteeWakeLock != null) {
            try {
                guaranteeWakeLock.release();
            } catch (Exception e) {
                //Ignored
            }
        }
    }

    /**
     * Only proximity events count. During an active audio-only call, with the user active, no
     * wired headset and the screen lock enabled, a reading above 0 releases the lock and 0
     * acquires it, e.g. 5.0 releases and 0.0 acquires. If any of those conditions fails, the lock
     * is acquired. With no active or video call, the sensor is unregistered.
     */
    private void handleSensorEvent(SensorEvent event) {
        if (event.sensor.getType() == Sensor.TYPE_PROXIMITY) {
            if (hasActiveCallSession() && !isVideoCallActive()) {
                if (ApplicationClass.getInstance().isUserActive() && !soundManager.isWiredHeadsetOn() && proximityScreenLock) {
                    if (event.values[0] > 0) {
                        Log.info(logTag, "onSensorChanged: turn off screen");
                        releaseProximityWakeLock();
                    } else {
                        Log.info(logTag, "onSensorChanged: turn on screen");
                        acquireProximityWakeLock();
                    }
                } else {
                    Log.info(logTag, "Ignore sensor change (force screenlock to false). App is not in foreground || wired headset is plugged in || proximityScreenLock is Disabled");
                    acquireProximityWakeLock();
                }
            } else {
                Log.info(logTag, "onSensorChanged: unregister sensor for screen dim");
                unregisterProxySensor();
                releaseProximityWakeLock();
            }

        }
    }

    /**
     * Static with a weak reference, so the listener registered with SensorManager does not keep
     * CallManager reachable; events after the manager is collected are logged and dropped.
     * Accuracy changes are ignored.
     */
    private static class MySensorListener implements SensorEventListener {

        private final WeakReference<CallManager> managerRef;

        MySensorListener(CallManager aManager) {
            managerRef = new WeakReference<>(aManager);
        }

        @Override
        public void onSensorChanged(SensorEvent event) {
            CallManager callManager = managerRef.get();
            if (null == callManager) {
                Log.error(logTag, "onSensorChanged: registered CallManager has been released");
            } else {
                callManager.handleSensorEvent(event);
            }
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {

        }
    }

    /**
     * Non-static, so it reads and writes the outer wake lock fields and the pending task field; it
     * runs on proximityHandler about a second after updateProximityWakeLock.
     */
    class ProximityWakeLockGuaranteeTask implements Runnable {
        private final boolean proximityEnabled;
        private final PowerManager powerManager;

        ProximityWakeLockGuaranteeTask(boolean proximityEnabled) {
            this.proximityEnabled = proximityEnabled;
            powerManager = (PowerManager) ApplicationClass.getInstance().getSystemService(Context.POWER_SERVICE);
        }

        @Override
        public void run() {
            // Cleared first, so a later updateProximityWakeLock does not try to remove a task that
            // has already run.
            proximityWakeLockTask = null;
            // isInteractive exists from KITKAT_WATCH on; earlier versions use isScreenOn.
            boolean isInteractive = Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH ? powerManager.isInteractive() : powerManager.isScreenOn();
            // The wake lock is kept while a push is pending, or while a session exists and either
            // the task disables proximity or the screen is off. Only a disabling task with the
            // screen off takes the lock again, to wake the screen. Example: proximityEnabled
            // false, session active, screen off gives release then acquire; proximityEnabled true,
            // screen on, no pending push gives release only.
            if ((CallManager.getInstance().hasActiveCallSession() && (!proximityEnabled || !isInteractive)) || hasPendingPushCall()) {
                if (!proximityEnabled && !isInteractive) {
                    releaseGuaranteeWakeLock();
                    acquireGuaranteeWakeLock();
                }
            } else {
                releaseGuaranteeWakeLock();
            }
        }

        /**
         * The field is cleared only when the lock was held; a lock that is not held stays in the
         * field for reuse.
         */
        private void releaseGuaranteeWakeLock() {
            if (guaranteeWakeLock != null && guaranteeWakeLock.isHeld()) {
                try {
                    guaranteeWakeLock.release();
                } catch (Exception e) {
                    //Ignored
                }
                guaranteeWakeLock = null;
            }
        }

        /**
         * Creates the lock once, not reference counted, with a flag that wakes the screen on
         * acquire; acquire errors are ignored.
         */
        private void acquireGuaranteeWakeLock() {
            if (guaranteeWakeLock == null) {
                guaranteeWakeLock = powerManager.newWakeLock(
                        PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.SCREEN_BRIGHT_WAKE_LOCK, logTag);
                guaranteeWakeLock.setReferenceCounted(false);
            }
            try {
                guaranteeWakeLock.acquire();
            } catch (Exception e) {
                //Ignored
            }
        }
    }

    /**
     * Rejections are tried in order with a forward reason: native call busy, merge reconciliation
     * in progress, blocked caller (checked only for calls not yet connected), then a caller the
     * strategy already matches. Otherwise the strategy creates the session, and a null result is
     * only logged.
     */
    private synchronized void handleIncomingCall(M800IncomingCall m800IncomingCall, ICallParticipant callParticipant) {
        Log.info(logTag, "handleIncomingCall: call = " + m800IncomingCall + ", call info = " + callParticipant);

        boolean isBusy = isNativeCallActive();
        if (isBusy) {
            m800IncomingCall.forwardTo("Busy - other call in progress");
            Log.debug(logTag, "handleIncomingCall: native phone is busy, reject call = " + m800IncomingCall.getRemoteNumber());
        } else if (callReconciling) {
            m800IncomingCall.forwardTo("Busy - other call in progress");
            Log.debug(logTag, "handleIncomingCall: not reconcile, reject call: " + m800IncomingCall.getRemoteNumber());
        } else if (!m800IncomingCall.isConnected() && isBlockedUser(m800IncomingCall.getRemoteNumber(), m800IncomingCall.getRemoteName())) {
            m800IncomingCall.forwardTo("Blocked user");
            Log.debug(logTag, "handleIncomingCall: blocked user, reject call: " + m800IncomingCall.getRemoteNumber());
        } else if (strategy.matchesCall(callParticipant.getAvatarUrl(), callParticipant.getName())) {
            Log.info(logTag, "handleIncomingCall: received one more call from existing user");
            m800IncomingCall.forwardTo("Busy - other call in progress");
        } else {
            ICallSession callSession = strategy.createIncomingSession(m800IncomingCall, callParticipant);
            Log.info(logTag, "handleIncomingCall: new session handled: " + (callSession != null));
        }
    }

    /**
     * Static, so it is shared through the class; onCallMerged sets it and onCallFinished's posted
     * runnable clears it.
     */
    static boolean callReconciling = false;

    /**
     * The lookup key is the number, plus "@" and the name when the name is not empty; e.g. "123"
     * with name "x" gives "123@x", and with an empty name gives "123".
     */
    private boolean isBlockedUser(String remoteNumber, String remoteName) {
        return ManagedObjectFactory.BlockedUser.isBlocked(remoteNumber + (!TextUtils.isEmpty(remoteName) ? "@" + remoteName : ""));
    }

    /**
     * Play notice sound. Ex. low credit notice
     *
     * @param context app context
     */
    public void playNoticeSound(Context context) {
        // The path found for the low_credit raw resource is passed to strategy.setCallId; a null
        // path only logs an error.
        String newCallId = FileUtil.getLowCreditPath(context, R.raw.low_credit);

        if (newCallId != null) {
            Log.info(logTag, "Play notice sound: " + newCallId);
            strategy.setCallId(newCallId);

        } else {
            Log.error(logTag, "Cannot play notice sound since file path cannot be found");
        }
    }

    /**
     * Returns "" when there is no client or no stored allocation. Otherwise it builds a URL from
     * the MAIN-priority allocation, choosing SBC_PUSH when isPush is true and SBC when it is
     * false.
     */
    String getSbcServerAddress(boolean isPush) {
        String url = "";

        if (client != null) {
            MUMSInstanceAllocation.Type type = isPush ? MUMSInstanceAllocation.Type.SBC_PUSH : MUMSInstanceAllocation.Type.SBC;
            MUMSInstanceAllocation.Priority priority = MUMSInstanceAllocation.Priority.MAIN;
            MUMSInstanceAllocation sbc = ElvavoDatabase$System.getAllocation(type, priority);
            if (sbc != null) {
                url = StringUtil.buildUrl(sbc.getProtocol(), sbc.getHost(), sbc.getPort());
            } else {
                Log.error(logTag, "Cannot get SBC server resource for " + type + "--" + priority);
            }
        }

        return url;
    }
}

/*
 * Presents and controls one VoIP call session, reacting to its state and media events and driving
 * an optional call view, audio routing through the shared SoundManager, and video rendering
 * through the CallManager's video controller. New incoming or outgoing calls also pass through
 * here. Depending on whether this strategy's session is already in activeSessions and whether its
 * media is held, the new call goes to a single-call, waiting-call or swappable-calls setup via
 * CallManager, or is rejected. Starting the call is deferred through the pendingCall flag and
 * retried when isAnswered runs. Because a view may be absent at any time, most UI updates first
 * check it for null.
 */
package com.elvavo.elvavo.call;

import com.google.common.collect.Lists;
import com.m800.msme.api.M800IncomingCall;
import com.m800.msme.api.M800OutgoingCall;
import com.elvavo.Log;
import com.elvavo.elvavo.call.balance.BalanceCallInfoBundle;
import com.elvavo.elvavo.debug.DebugUtils;
import com.elvavo.elvavo.main.ApplicationClass;
import com.elvavo.elvavo.main.MainActivity;
import com.elvavo.elvavo.notification.call.ongoingcall.OngoingCallHolder;
import com.elvavo.elvavo.ui.call.voip.IVoipCallView;
import com.elvavo.elvavo.ui.call.voip.VoipCallFragment;
import com.elvavo.elvavo.ui.call.voip.action.AddCallAction;
import com.elvavo.elvavo.ui.call.voip.action.AnswerCallAction;
import com.elvavo.elvavo.ui.call.voip.action.AudioEffectCallAction;
import com.elvavo.elvavo.ui.call.voip.action.AudioRouteCallAction;
import com.elvavo.elvavo.ui.call.voip.action.DeclineCallAction;
import com.elvavo.elvavo.ui.call.voip.action.HoldCallAction;
import com.elvavo.elvavo.ui.call.voip.action.ICallAction;
import com.elvavo.elvavo.ui.call.voip.action.KeypadCallAction;
import com.elvavo.elvavo.ui.call.voip.action.MessageCallAction;
import com.elvavo.elvavo.ui.call.voip.action.MuteCallAction;
import com.elvavo.elvavo.ui.call.voip.action.SwitchCameraCallAction;
import com.elvavo.elvavo.utils.DeviceInfoUtil;
import com.elvavo.elvavo.utils.permissions.PermissionRequestAction;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Besides acting as the view's presenter, this class is the callback target for the action objects
 * built in createCallActions, which receive this instance.
 */
class OneToOneCallStrategy extends BaseCallStrategy implements
        ICallSession.IListener,
        IVoipCallView.IVoipCallPresenter,
        SoundManager.BluetoothStatusChangeListener,
        AnswerCallAction.AnswerCallActionCallback,
        AudioRouteCallAction.AudioRouteCallActionCallback,
        DeclineCallAction.DeclineCallActionCallback,
        HoldCallAction.HoldCallActionCallback,
        MessageCallAction.MessageCallback,
        MuteCallAction.MuteCallStateCallback,
        SwitchCameraCallAction.SwitchCameraCallback,
        ICallSession.IMediaListener
{
    private static final String logTag = OneToOneCallStrategy.class.getSimpleName();

    /**
     * The only session this strategy controls. Its listeners are added in the constructor and
     * removed in onCallFailed.
     */
    private final ICallSession callSession;
    private final SoundManager soundManager;
    private final ICallVideoController videoController;
    /**
     * True while a start has been requested but has not yet succeeded. It is set from isTerminated
     * in the constructor and by onAnswer, and it is cleared only by requestCallStart.
     */
    private boolean pendingCall;
    /**
     * Set when the native phone goes idle in setSpeakerEnabled, and consumed once by the next
     * successful unhold in setSessionHold.
     */
    private boolean bluetoothResumePending; //to determine if audio route need to be re-assigned.

    /**
     * The ongoing-call notification is shown only while the app is visible until the call is
     * talking or leaves INCOMING_CALL_WAITING_TO_ANSWER; from then on it is always shown. Listeners are registered before any start attempt so events
     * raised by starting the call (isOnHold) reach this strategy.
     */
    OneToOneCallStrategy(ICallSession callSession) {
        this.callSession = callSession;
        notifyOngoingCall(true);

        this.callSession.addListener((ICallSession.IListener) this);
        this.callSession.addMediaListener((ICallSession.IMediaListener) this);
        this.soundManager = SoundManager.getInstance();
        this.videoController = CallManager.getInstance().getVideoController();

        // A session that reports isTerminated here has not started yet, so a start is tried at
        // once. If that start fails, pendingCall stays true so isAnswered can retry it.
        this.pendingCall = this.callSession.isTerminated();
        if (this.pendingCall) {
            requestCallStart();
        }
    }

    /**
     * The parameter reports whether the native phone is busy. When busy and the session is muted,
     * the session is muted again; otherwise only isActive is read and logged. When idle, the
     * session info and sound manager are restored and a route reassert is armed. Video sessions
     * are unheld right away, while audio sessions wait for the user to unhold.
     */
    @Override
    public void setSpeakerEnabled(boolean isBusy) {

        Log.debug(logTag, "onNativePhoneStateChanged: is busy = " + isBusy);

        if( isBusy ) {

            if (this.callSession.isMuted()) {
                Log.debug(logTag, "onNativePhoneStateChanged: is talking, set hold");
                this.callSession.setMuted(true);
            } else {

                boolean isCallEnded = this.callSession.isActive();
                Log.debug(logTag, "onNativePhoneStateChanged: cancelling VoIP call, ended = " + isCallEnded);
            }
        } else {

            Log.debug(logTag, "onNativePhoneStateChanged: resume VoIP call for incoming native call");

            this.showSessionInitInfo(this.callSession, ICallSession.FocusState.FOCUSED_IN);

            this.bluetoothResumePending = true;
            this.callSession.setSoundManager(this.soundManager);

            if (this.supportsMedia(ICallSession.Media.VIDEO)) {// If video call unhold it immediately
                Log.debug(logTag, "onNativePhoneStateChanged: request unhold video call automatically");
                // setSessionHold only unholds from LOCAL_HELD; in any other status this just logs
                // an error.
                this.setSessionHold(false, this.callSession);
            }
        }
    }

    /**
     * Retries the deferred start and returns whether a start is still pending. If nothing was
     * pending, the method returns false without trying anything.
     */
    @Override
    public boolean isAnswered() {
        Log.debug(logTag, "onMsmeClientReady: is pending to call = " + this.pendingCall);

        this.requestCallStart();

        return this.pendingCall;
    }

	@Override
	public boolean matchesCall(String number, String jid) {
        // Delegates to the base class match against this session's number and jid.
        boolean isTalking = isAvailableFor(this.callSession, number, jid);
        Log.debug(logTag, "isTalkingWithUser: number = " + number + ", jid " + jid + ", res = " + isTalking);
        return isTalking;
	}
	
	/**
	 * Has three outcomes. If this session has already failed (it is in activeSessions), the new
	 * call replaces it as a single call. If this session is muted with media held, an audio call
	 * becomes a waiting call. In every other case the incoming call is forwarded as busy and null
	 * is returned.
	 */
	@Override
    public ICallSession createIncomingSession(M800IncomingCall incomingCall, ICallParticipant participant) {
        Log.debug(logTag, "onIncomingCall: m800IncomingCall = " + incomingCall + ", participant = " + participant);

        CallManager callManager = CallManager.getInstance();

        // Within this class, this.callSession is added to activeSessions only in onCallFailed. So
        // this branch handles a call that arrives after the current one has failed.
        if (activeSessions.contains(this.callSession)) {
            // When the media types differ, the old call's reports are submitted and the view is
            // cleared before the new single call takes over.
            if (this.isDifferentMedia(incomingCall)) {
                this.finishCall();
            }

            ICallSession newCallSession = new CallSession(incomingCall, participant);
            CallManager.switchToSingleCall(newCallSession);
            callManager.onCallFinished();
            return newCallSession;

        } else {
            if (callSession.isMuted() && this.callSession.isMediaHeld()) {
                // An incoming video call is never accepted as a waiting call. For example, a live
                // audio call with its media held plus an incoming video call leads to a busy
                // forward.
                if (incomingCall.isMediaTypeActive(ICallSession.Media.VIDEO.toMsmeType())) {
                    Log.info(logTag, "onIncomingCall: can not accept video call while have other calls");
                    incomingCall.forwardTo("Busy - other call in progress");
                    return null;
                }

                ICallSession newCallSession = new CallSession(incomingCall, participant);
                CallManager.switchToWaitingCalls(this.callSession, newCallSession);
                callManager.openMainActivity();
                return newCallSession;
            }
        }

        Log.info(logTag, "onIncomingCall: can not add new call");
        incomingCall.forwardTo("Busy - other call in progress");
        return null;
    }

    /**
     * Returns true when exactly one of the two calls has video. For example, an audio session
     * paired with an incoming video call gives false != true, which is true.
     */
    private boolean isDifferentMedia(M800IncomingCall incomingCall) {
        boolean isVideo = incomingCall.isMediaTypeActive(ICallSession.Media.VIDEO.toMsmeType());
        return this.callSession.hasMedia(ICallSession.Media.VIDEO) != isVideo;
    }

    /**
     * Works like createIncomingSession: a failed session is replaced by a single call. Otherwise
     * the current media must be held and the new call must be audio; if either check fails, the
     * outgoing call is cancelled and null is returned.
     */
    @Override
	public ICallSession createOutgoingSession(M800OutgoingCall outgoingCall, ICallParticipant participant) {
        Log.debug(logTag, "onOutgoingCall: m800OutgoingCall = " + outgoingCall + ", participant = " + participant);

        CallManager callManager = CallManager.getInstance();

        if (this.activeSessions.contains(this.callSession)) {
            ICallSession newCallSession = new CallSession(outgoingCall, participant);
            CallManager.switchToSingleCall(newCallSession);
            callManager.onCallStarted();
            return newCallSession;
        }

        if (!this.callSession.isMediaHeld()) {

            Log.debug(logTag, "onOutgoingCall: can not add call");
            outgoingCall.cancel();
            return null;
        }

        if (outgoingCall.hasMediaType(ICallSession.Media.VIDEO.toMsmeType())) {
            Log.debug(logTag, "onOutgoingCall: can not accept video call while has other active calls");
            outgoingCall.cancel();
            return null;
        }

        // The current call is held before the new one starts. This only has an effect when its
        // status is TALKING.
        this.setSessionHold(true, this.callSession);
        ICallSession newCallSession = new CallSession(outgoingCall, participant);
        // isOnHold is the same call requestCallStart uses to start a session; here its result is
        // only logged.
        boolean isStarted = newCallSession.isOnHold();
        boolean isSwappedIn = newCallSession.attachTo(callManager);
        Log.debug(logTag, "onOutgoingCall: new session started = " + isStarted + ", swapped in = " + isSwappedIn);

        CallManager.switchToSwappableCalls(newCallSession, this.callSession);
        return newCallSession;
    }

    @Override
    public boolean supportsMedia(ICallSession.Media media) {
        boolean contains = this.callSession.hasMedia(media);
        Log.debug(logTag, "containsMedia: media = " + media + ", contains = " + contains);
        return contains;
    }

    @Override
    public boolean isCallNumber(String callId) {
        boolean contains = this.callSession.matchesNumber(callId);
        Log.debug(logTag, "containCall: call id = " + callId + ", contains = " + contains);
        return contains;
    }

    @Override
    protected void requestPermission(IVoipCallView view, PermissionRequestAction action) {
        view.checkParticipantPermissions(getFocusedParticipants(), action);
    }

    /**
     * Collects the participant from each FOCUSED_IN init bundle, in bundle order. An empty array
     * gives an empty list.
     */
    private List<ICallParticipant> getFocusedParticipants() {
        List<ICallParticipant> list = new ArrayList<ICallParticipant>();
        IVoipCallView.CallInitInfoBundle[] bundles = this.callSession.getInitInfo(ICallSession.FocusState.FOCUSED_IN);
        for (IVoipCallView.CallInitInfoBundle bundle : bundles) {
            list.add(bundle.participant);
        }
        return list;
    }

    /**
     * Only VideoCall and AccessAccount are acted on, and both need an attached view. Any other
     * action is ignored.
     */
    @Override
    public void handlePermissionResult(PermissionRequestAction action) {
        Log.debug(logTag, "handlePermissionGranted: permission = " + action);

        switch (action) {
            case VideoCall:
                if (this.view != null) {
                    this.view.onCallStatusChanged(IVoipCallView.IVoipCallPresenter.CallStatus.INCOMING_CALL_WAITING_TO_ANSWER);
                } else {
                    Log.error(logTag, "handlePermissionGranted: no call view");
                }
                break;
            case AccessAccount:
                if (this.view != null) {
                    this.startFreeChat(this.view, this.callSession);
                } else {
                    Log.error(logTag, "handlePermissionGranted: no call view");
                }
                break;
        }
    }

    /**
     * While the call is ringing, an accept entry comes first and DECLINE is always last. For
     * example, an incoming call without permission gives [ACCEPT_PERMISSION, DECLINE], and a
     * talking call gives [DECLINE].
     */
    @Override
    public List<NotificationCallAction> getNotificationActions() {
        List<NotificationCallAction> actions = Lists.newArrayList();
        IVoipCallView.IVoipCallPresenter.CallStatus status = this.callSession.getCallStatus();
        if (status == IVoipCallView.IVoipCallPresenter.CallStatus.ANSWERING_INCOMING ||
            status == IVoipCallView.IVoipCallPresenter.CallStatus.INCOMING_CALL_WAITING_TO_ANSWER) {
            actions.add(hasAnswerPermission() ? NotificationCallAction.ACCEPT : NotificationCallAction.ACCEPT_PERMISSION);
        }
        actions.add(NotificationCallAction.DECLINE);
        return actions;
    }

    @Override
    public void handleNotificationAction(NotificationCallAction action) {
        try {
            // If the base class throws IllegalStateException, the action is dropped after logging
            // and none of the cases below run.
            super.handleNotificationAction(action);
        }
        catch (IllegalStateException e) {
            Log.warn(logTag, e.getMessage());
            return;
        }

        switch (action) {
            case ACCEPT_PERMISSION:
                // Permission is checked again because it may have been granted after the
                // notification was built.
                if (hasAnswerPermission()) {
                    this.onAnswer();
                } else {
                    MainActivity.launchForPermission();
                }
                break;
            case DECLINE:
                this.onDecline();
                break;
            case ACCEPT:
                this.onAnswer();
                break;
        }
    }

    /**
     * Only reads isActive and logs it; nothing else happens in this method.
     */
    @Override
    public void hangUp() {
        boolean isCallEnded = this.callSession.isActive();
        Log.debug(logTag, "onCleanUp: ended = " + isCallEnded);
    }

    @Override
    public void setCallId(String soundPath) {
        Log.debug(logTag, "playSound: sound file path = " + soundPath);
        // The incoming value is passed unchanged to setRoomId.
        this.callSession.setRoomId(soundPath);
    }

    @Override
    public void sendDtmfTone(String s) {
        Log.debug(logTag, "playSfx: requested to play = " + s);
        // The string is forwarded unchanged to the session's sendDtmf.
        this.callSession.sendDtmf(s);
    }

    @Override
    void addBalanceInfo(List<BalanceCallInfoBundle> outUiInfo) {
        this.callSession.setBalanceInfo(outUiInfo);
    }

    @Override
    protected OngoingCallHolder getCallHolder() {
        return this.callSession.getOngoingCallHolder();
    }

    /**
     * Refreshes network info. A muted session switches the ongoing notification to the
     * always-shown mode (false), as described at the constructor.
     */
    @Override
    public void onCallConnected(String callId) {
        this.showSessionNetwork(this.callSession, ICallSession.FocusState.FOCUSED_IN);
        if (this.callSession.isMuted()) {
            this.notifyOngoingCall(false);
        }
    }

    @Override
    public void onCallEnded(String callId) {
        Log.debug(logTag, "onCallNetworkChanged: callId = " + callId);
        this.showSessionDuration(this.callSession, ICallSession.FocusState.FOCUSED_IN);
    }

    /**
     * Switches the notification to always shown unless the holder still reports
     * INCOMING_CALL_WAITING_TO_ANSWER, then refreshes the panels if a view is attached.
     */
    @Override
    public void onCallHeld(String callId) {
        Log.debug(logTag, "onCallStateChanged: callId = " + callId);
        if (!this.getCallHolder().hasStatus(IVoipCallView.IVoipCallPresenter.CallStatus.INCOMING_CALL_WAITING_TO_ANSWER)) {
            this.notifyOngoingCall(false);
        }
        if (this.view != null) {
            this.updateCallState(this.view);
        }
    }

    @Override
    public void onCallResumed(String callId) {
        Log.debug(logTag, "onCallRouteChanged: callId = " + callId);
        if (this.view != null) {
            // Reuses onCallEnded, which only refreshes the shown duration.
            this.onCallEnded(callId);
        }
    }

    @Override
    public void onCallTerminated(String callId) {
        Log.debug(logTag, "onCallParticipantChanged: " + callId);
        if (this.view != null) {
            // Rebuilds the whole view, including the action set, so actions such as AddCallAction
            // reflect the current session.
            this.setupView(this.view);
        }
    }

    /**
     * The session goes into activeSessions first, so later createIncomingSession or
     * createOutgoingSession calls take the replace branch. Listeners are then unregistered. If no
     * terminate message is shown, finishCall ends the flow and the steps below are skipped.
     */
    @Override
    public void onCallFailed(String callId) {
        Log.debug(logTag, "onCallEnded: call id = " + callId);

        this.activeSessions.add(this.callSession);
        this.soundManager.removeBluetoothListener(this);
        this.callSession.removeListener(this);
        this.callSession.addMediaListener(null);

        boolean isTerminated = this.showTerminateMessage(this.callSession);
        if (!isTerminated) {
            this.finishCall();
            return;
        }

        this.showSessionInitInfo(this.callSession, ICallSession.FocusState.FOCUSED_IN);
        this.showSessionDuration(this.callSession, ICallSession.FocusState.FOCUSED_IN);

        if (this.supportsMedia(ICallSession.Media.VIDEO))  {//Release SurfaceViews when video call is terminated.
            this.videoController.release();
        }

        // Reached only after the terminate message has been shown with its final info and
        // duration.
        CallManager.getInstance().stopCallServices();
    }

    /**
     * Marks a start as pending, then starts at once when permission is held. Without permission,
     * the view asks for it and shows the waiting status, and pendingCall stays true for a later
     * isAnswered. Audio-only calls register the proximity sensor.
     */
    @Override
    public void onAnswer() {
        Log.debug(logTag, "onAnswerButtonClicked");

        this.pendingCall = true;
        VoipCallFragment.autoShowVideo = true;

        if (!supportsMedia(ICallSession.Media.VIDEO)) {
            CallManager.getInstance().registerProxySensor();
        }

        boolean isUsingNewButtonStyle = this.hasAnswerPermission();
        if (isUsingNewButtonStyle) {
            this.requestCallStart();
        }

        // When permission is held, the start has already been attempted at this point, so only the
        // view-dependent steps are skipped.
        if (this.view == null) {
            Log.warn(logTag, "onAnswerButtonClicked: no view is attached, wait for it...");
            return;
        }

        if (!isUsingNewButtonStyle) {
            requestPermission(this.view, this.requiredPermission());
            this.view.onCallStatusChanged(IVoipCallView.IVoipCallPresenter.CallStatus.INCOMING_CALL_WAITING_TO_ANSWER);
            // On a locked device, the audio route control is also triggered.
            if(DeviceInfoUtil.isDeviceLocked(ApplicationClass.getInstance())) {
                this.view.onAudioRouteClicked();
            }
        }
    }

    @Override
    public boolean hasAnswerPermission() {
        return ApplicationClass.getInstance().hasPermissions(this.requiredPermission());
    }

    @Override
    public void onDecline() {
        // Only reads isActive and logs it; declining has no other effect in this method.
        boolean isCallEnded = this.callSession.isActive();
        Log.debug(logTag, "onDeclineButtonClicked: call ended = " + isCallEnded);
    }

    /* MuteCallStateCallback - start */

    @Override
    public void onMuteChanged(boolean mute) {
        Log.debug(logTag, "onMuteButtonClicked: mute = " + mute);
        // Mute is applied through the sound manager, not through the session.
        this.soundManager.setMute(mute);
    }

    /* MuteCallStateCallback - end */

    /* HoldCallActionCallback - start */

    @Override
    public void onHoldChanged(boolean hold) {
        // Ignored while the native phone is busy, because setSpeakerEnabled (native phone state) controls hold
        // then.
        if (CallManager.getInstance().isNativeCallActive()) {
            Log.error(logTag, "onHoldButtonClicked: native phone is busy, option must be disabled");
            return;
        }

        // setSessionHold accepts only the TALKING to hold and LOCAL_HELD to unhold transitions.
        this.setSessionHold(hold, this.callSession);
    }

    /* HoldCallActionCallback - end */

    @Override
    public void sendDtmf(DTMFEnum dtmfEnum, String sfxPath) {
        Log.debug(logTag, "sendDTMF: dtmfEnum = " + dtmfEnum + ", sound path = " + sfxPath);
        // The DTMF value and sound path are both passed to updateParticipant.
        this.callSession.updateParticipant(dtmfEnum.getDTMF(), sfxPath);
    }

    @Override
    public void answerCall() {
        // Opens the chat room for this session. onMessageClicked also lands here.
        this.openChatRoom(this.callSession);
    }

    @Override
    public void declineCall() {
        //Dismiss the view
        Log.debug(logTag, "onErrorMessageClicked");
        // Submits the call reports and switches CallManager to no calls.
        this.finishCall();
    }

    @Override
    public void toggleAudioRoute() {
        Log.debug(logTag, "onSwitchVideoHoldersClicked");

        // LOCAL is set first and REMOTE second, so REMOTE is the last capture type set before the
        // surfaces are rebuilt.
        this.videoController.setCaptureType(ICallVideoController.VideoCaptureType.LOCAL);
        this.videoController.setCaptureType(ICallVideoController.VideoCaptureType.REMOTE);

        if (this.view != null) {

            this.setupSurfaceViews(this.view);

        } else {

            Log.error(logTag, "onSwitchVideoHoldersClicked: no view is attached to get video holders");
        }
    }

    /* AudioRouteCallActionCallback - start */

    @Override
    public void onBluetoothSelected() {
        Log.debug(logTag, "onBluetoothAudioRouteSelected");
        // Selecting Bluetooth only turns it on; the speaker state is not changed here.
        this.soundManager.toggleBluetooth(true);
    }

    @Override
    public void onSpeakerSelected() {
        Log.debug(logTag, "onSpeakerAudioRouteSelected");
        this.soundManager.setSpeakerOn(true);
    }

    @Override
    public void onPhoneSelected() {
        Log.debug(logTag, "onEarpieceAudioRouteSelected");
        this.soundManager.setSpeakerOn(false);
    }

    /* AudioRouteCallActionCallback - end */

    /* MessageCallback - start */

    @Override
    public void onMessageClicked() {
        Log.debug(logTag, "onMessageClicked");
        this.answerCall();
    }

    /* MessageCallback - end */

    @Override
    public void onSwitchCameraClicked() {
        Log.debug(logTag, "onSwitchCameraClicked");
        // Stops video through the controller; no view update follows in this method.
        this.videoController.stopVideo();
    }

    /* ICallSession.IMediaListener - start */

    @Override
    public void onMediaStateChanged(String callId, ICallSession.Media media, NetworkStateEnum state) {
        Log.debug(logTag, "onQualityReport: callId = " + callId + ", media = " + media + ", quality = " + state);
        switch (media) {
            case VIDEO:
                switch (state) {
                    case Bad:
                        this.videoController.setVideoProfile(ICallVideoController.Profile.PROFILE_480P_30FPS);
                        break;
                    case Fair:
                        this.videoController.setVideoProfile(ICallVideoController.Profile.PROFILE_VGA_30FPS);
                        break;
                    default:
                        this.videoController.setVideoProfile(ICallVideoController.Profile.PROFILE_720HD_30FPS);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Runs only for video calls. It registers for Bluetooth changes (removed again in
     * onCallFailed) and defaults to the speaker. Surfaces are set up here only if a view is
     * attached; otherwise attachView sets them up later.
     */
    @Override
    public void onCallStarted(String callId) {
        Log.debug(logTag, "onMediaWillStart: callId = " + callId);
        if (this.supportsMedia(ICallSession.Media.VIDEO)) {
            this.soundManager.addBluetoothListener(this);
            if(!this.soundManager.isBluetoothConnected()) {
                //Default to speaker if bluetooth is not connected.
                this.soundManager.setSpeakerOn(true);
            }

            if (this.view != null) {

                this.videoController.setVideoProfile(ICallVideoController.Profile.PROFILE_720HD_30FPS);
                this.setupSurfaceViews(this.view);
            }
        }
    }

    @Override
    public void onMediaAdded(String callId, ICallSession.Media media) {
        Log.debug(logTag, "onMediaStreamLost: media = " + media);

        // Uses the same LOCAL then REMOTE order as toggleAudioRoute, but does not re-render the
        // surfaces.
        switch (media) {
            case VIDEO:
                this.videoController.setCaptureType(ICallVideoController.VideoCaptureType.LOCAL);
                this.videoController.setCaptureType(ICallVideoController.VideoCaptureType.REMOTE);
                break;
        }
    }

    @Override
    public void onMediaRemoved(String callId, ICallSession.Media media) {
        Log.debug(logTag, "onMediaStreamResumed: media = " + media);
        // When video is removed, the surfaces are rebuilt so that setupSurfaceViews can re-check
        // hasMedia.
        switch (media) {
            case VIDEO:
                if (this.view != null) {
                    this.setupSurfaceViews(this.view);
                }
                break;
        }
    }

    /* ICallSession.IMediaListener - end */

    /* SoundManager.BluetoothStatusChangeListener - start */

    @Override
    public void onBluetoothStatusChanged(boolean isConnected) {
        Log.debug(logTag, "onBluetoothStatusChange: isConnected = " + isConnected);

        if (!this.soundManager.isBluetoothConnected() && this.supportsMedia(ICallSession.Media.VIDEO)) {
            this.soundManager.setSpeakerOn(true);
        }
    }

    /* SoundManager.BluetoothStatusChangeListener - end */

    /* Helpers - start */

    private void requestCallStart() {
        // Tries to start only while a start is pending. pendingCall stays true when isOnHold()
        // returns false, so isAnswered (engine ready) can retry. The log also reports started when nothing
        // was pending.
        if (this.pendingCall) {
            // A true result from isOnHold counts as a successful start and clears the pending
            // flag.
            this.pendingCall = !this.callSession.isOnHold();
        }
        Log.debug(logTag, "onCallStartRequested: started = " + !this.pendingCall);
    }

    /**
     * Reports are submitted before CallManager switches to no calls. The current view, which may
     * be null, is passed along.
     */
    private void finishCall() {
        Log.debug(logTag, "onCallEnded");

        this.submitCallReports(this.callSession);

        CallManager.switchToNoCalls(this.view);
    }

    /**
     * Sets panel visibility from the call status: while waiting to answer, only the flow actions
     * are shown; for any terminated status, no panels are shown; otherwise both are shown. It
     * always ends by re-showing the init info.
     */
    private void updateCallState(IVoipCallView view) {
        IVoipCallView.IVoipCallPresenter.CallStatus status = this.callSession.getCallStatus();
        Log.debug(logTag, "updateCallState: view = " + view + ", status = " + status);

        switch (status) {
            case INCOMING_CALL_WAITING_TO_ANSWER:

                // In auto call-log debug mode, a waiting call is answered automatically.
                if (DebugUtils.isAutoCallLogMode()) {
                    this.onAnswer();
                }

                view.setPanelVisible(IVoipCallView.PanelType.CALL_ACTIONS, false);
                view.setPanelVisible(IVoipCallView.PanelType.CALL_FLOW_ACTIONS, true);
                break;
            case TERMINATED:
            case TERMINATED_BUSY:
            case TERMINATED_DECLINED:
            case TERMINATED_NO_ANSWER:
                view.setPanelVisible(IVoipCallView.PanelType.CALL_ACTIONS, false);
                view.setPanelVisible(IVoipCallView.PanelType.CALL_FLOW_ACTIONS, false);
                break;
            default:
                view.setPanelVisible(IVoipCallView.PanelType.CALL_ACTIONS, true);
                view.setPanelVisible(IVoipCallView.PanelType.CALL_FLOW_ACTIONS, true);
                break;
        }

        this.showSessionInitInfo(this.callSession, ICallSession.FocusState.FOCUSED_IN);
    }

    /* Helpers - end */

    @Override
    IVoipCallView.IVoipCallPresenter attachView(IVoipCallView view) {

        Log.debug(logTag, "onViewAttached: " + view);
        view.setCameraPreview(true);

        if (!this.supportsMedia(ICallSession.Media.VIDEO) && (!this.callSession.isRinging() || this.callSession.isMuted())) {
            CallManager.getInstance().registerProxySensor();
        }

        boolean isTerminated = this.showTerminateMessage(this.callSession);
        if (isTerminated) {
            Log.debug(logTag, "onViewAttached: call is terminated = " + this.callSession);
        }

        this.setupView(view);

        if (!isTerminated) {
            this.setupSurfaceViews(view);
        }

        return this;
    }

    @Override
    void detachView(IVoipCallView view) {
        Log.debug(logTag, "onViewDetached: " + view);
        // Video is released on detach whether or not the call has video.
        this.videoController.release();
    }

    /* Private methods - start */

    private Collection<ICallAction> createCallActions(IVoipCallView view) {

        boolean isVideo = this.callSession.hasMedia(ICallSession.Media.VIDEO);

        Collection<ICallAction> actions = new ArrayList<ICallAction>();

        actions.add(new MuteCallAction(this, view));
        if (!isVideo) {
            actions.add(new AudioRouteCallAction(this, view));
            actions.add(new HoldCallAction(this, view));
            if (AudioEffectCallAction.isSupported()) {
                actions.add(new AudioEffectCallAction(view));
            }
            if (this.callSession.isMediaHeld()) {
                actions.add(new AddCallAction(view));
            }
            actions.add(new KeypadCallAction(view));
        } else {
            actions.add(new MessageCallAction(this));
            actions.add(new SwitchCameraCallAction(this));
        }
        actions.add(new DeclineCallAction(this));
        if (this.callSession.isRinging()) {
            actions.add(new AnswerCallAction(this));
        }

        return actions;
    }

    /**
     * The action set reflects isMediaHeld (can add a call) at this moment. It is rebuilt whenever the participant
     * changes.
     */
    private void setupView(IVoipCallView view) {
        // The view's mute state is initialised from isIncoming.
        view.setMuted(this.callSession.isIncoming());
        view.setCallActions(this.createCallActions(view));

        this.showSessionState(this.callSession, ICallSession.FocusState.FOCUSED_IN);
        this.updateCallState(view);
        this.showSessionNetwork(this.callSession, ICallSession.FocusState.FOCUSED_IN);
        this.showSessionDuration(this.callSession, ICallSession.FocusState.FOCUSED_IN);
    }

    /**
     * Handles only two transitions: TALKING plus hold calls setMuted(true), and LOCAL_HELD plus
     * unhold calls setMuted(false). Every other pairing, such as unhold while TALKING, only logs
     * an error.
     */
    private void setSessionHold(boolean hold, ICallSession callSession) {
        IVoipCallView.IVoipCallPresenter.CallStatus status = callSession.getCallStatus();

        if ((status == IVoipCallView.IVoipCallPresenter.CallStatus.TALKING) && hold) {
            Log.debug(logTag,"setSessionHold: set hold");
            callSession.setMuted(true);
        } else if ((status == IVoipCallView.IVoipCallPresenter.CallStatus.LOCAL_HELD) && !hold) {
            Log.debug(logTag, "setSessionHold: set unhold");
            callSession.setMuted(false);
            if (this.bluetoothResumePending) {//Triggered by setSpeakerEnabled
                this.bluetoothResumePending = false;
                Log.debug(logTag, "setSessionHold: toggle speaker to resume to bluetooth");
                // Setting the speaker to its current value re-applies the audio route after the
                // native call. The flag is cleared first, so this happens once per resume.
                this.soundManager.setSpeakerOn(this.soundManager.isSpeakerOn());
            }
        } else {
            Log.error(logTag, "setSessionHold: not handled for hold = " + hold + " when call status = " + status);
        }
    }

    /**
     * Does nothing while a native call is active or when the call has no video. The local holder
     * is always requested, and the remote one only when the session is muted. Nothing renders if
     * both holders are null or the session has no renderer.
     */
    private void setupSurfaceViews(IVoipCallView view) {
        if (CallManager.getInstance().isNativeCallActive()) {
            Log.error(logTag, "setupSurfaceViews: native phone is busy");
            return;
        }

        if (this.supportsMedia(ICallSession.Media.VIDEO)) {

            IVoipCallView.CallVideoHolder holder = view.createVideoHolder(ICallVideoController.VideoCaptureType.LOCAL);
            IVoipCallView.CallVideoHolder remoteHolder = null;
            if (this.callSession.isMuted()) {
                remoteHolder = view.createVideoHolder(ICallVideoController.VideoCaptureType.REMOTE);
            }

            if ((holder == null) && (remoteHolder == null)) {
                Log.debug(logTag, "setupSurfaceViews: no video holders");
                return;
            }

            ICallVideoController.ISurfaceRenderer renderer = this.callSession.getSurfaceRenderer();
            if (renderer == null) {
                Log.error(logTag, "setupSurfaceView: no active surface rendered");
                return;
            }

            if (holder != null) {

                // The first argument is the inverse of the holder's enabled flag.
                this.videoController.startVideoRender(!holder.enabled, holder.captureType, holder.viewGroup, renderer);
            }

            if (remoteHolder != null) {

                this.videoController.startVideoRender(!remoteHolder.enabled, remoteHolder.captureType, remoteHolder.viewGroup, renderer);
            }
        }
    }

    /* Private methods - end */
}

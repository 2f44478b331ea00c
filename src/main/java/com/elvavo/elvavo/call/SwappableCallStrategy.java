/*
 * Coordinates two call sessions at once, one swapped in (the focused call that the UI and most
 * actions target) and one swapped out. It registers itself as listener on both sessions and as
 * presenter and callback for the call-screen actions. It forwards hold, mute, DTMF and audio-route
 * requests to the swapped-in session or the shared SoundManager. Session callbacks refresh the
 * attached view and, when calls fail, merge or new calls arrive, hand control to CallManager's
 * switchTo* transitions. State shared across methods is the swappedInCall/swappedOutCall pair,
 * which onSwapped exchanges, plus the inherited activeSessions collection, to which onCallFailed
 * adds sessions.
 */
package com.elvavo.elvavo.call;

import com.m800.msme.api.M800IncomingCall;
import com.m800.msme.api.M800OutgoingCall;
import com.elvavo.Log;
import com.elvavo.elvavo.call.balance.BalanceCallInfoBundle;
import com.elvavo.elvavo.notification.call.ongoingcall.OngoingCallHolder;
import com.elvavo.elvavo.ui.call.voip.IVoipCallView;
import com.elvavo.elvavo.ui.call.voip.IVoipCallView.IVoipCallPresenter;
import com.elvavo.elvavo.ui.call.voip.action.AudioEffectCallAction;
import com.elvavo.elvavo.ui.call.voip.action.AudioRouteCallAction;
import com.elvavo.elvavo.ui.call.voip.action.DeclineCallAction;
import com.elvavo.elvavo.ui.call.voip.action.HoldCallAction;
import com.elvavo.elvavo.ui.call.voip.action.ICallAction;
import com.elvavo.elvavo.ui.call.voip.action.KeypadCallAction;
import com.elvavo.elvavo.ui.call.voip.action.MergeCallAction;
import com.elvavo.elvavo.ui.call.voip.action.MuteCallAction;
import com.elvavo.elvavo.ui.call.voip.action.SwapCallAction;
import com.elvavo.elvavo.utils.permissions.PermissionRequestAction;
import com.welvetra.wispiapp.R;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

/**
 * Call strategy for two calls that can be swapped.
 */
class SwappableCallStrategy extends BaseCallStrategy implements ICallSession.IListener,
        IVoipCallView.IVoipCallPresenter, AudioRouteCallAction.AudioRouteCallActionCallback,
        DeclineCallAction.DeclineCallActionCallback, HoldCallAction.HoldCallActionCallback,
        MergeCallAction.MergeCallActionCallback, MuteCallAction.MuteCallStateCallback,
        SwapCallAction.SwapCallActionCallback {

    private static final String TAG = "SwappableCallStrategy";

    /**
     * Process-wide sound controller, taken from SoundManager.getInstance() in the constructor and
     * used for mute, speaker and Bluetooth routing.
     */
    private final SoundManager soundManager;

    /**
     * Session shown as focused and targeted by hold, DTMF, chat and view state; onSwapped
     * exchanges it with swappedOutCall.
     */
    private ICallSession swappedInCall;
    private ICallSession swappedOutCall;

    /**
     * When set, releasing hold re-applies the current speaker state through SoundManager so audio
     * routing is refreshed, and the flag is cleared.
     */
    private boolean bluetoothResumePending = false;

    /**
     * Both sessions get this strategy as listener before notifyOngoingCall(true) runs, so
     * callbacks from either call reach it from the start.
     */
    SwappableCallStrategy(final ICallSession swappedInCall,
                          final ICallSession swappedOutCall) {
        this.swappedInCall = swappedInCall;
        this.swappedOutCall = swappedOutCall;

        this.swappedInCall.addListener(this);
        this.swappedOutCall.addListener(this);

        this.soundManager = SoundManager.getInstance();
        this.notifyOngoingCall(true);
    }

    /**
     * Always reports false for this two-call state.
     */
    @Override
    public boolean isAnswered() {
        Log.debug(TAG, "onMsmeClientReady");
        return false;
    }

    /**
     * True when either session is available for the given number or jid.
     */
    @Override
    public boolean matchesCall(final String number, final String jid) {
        final boolean result = isAvailableFor(swappedInCall, number, jid) ||
                isAvailableFor(swappedOutCall, number, jid);

        Log.debug(TAG, "isTalkingWithUser: number = " + number + ", jid " + jid
                + ", is talking = " + result);
        return result;
    }

    @Override
    public void handlePermissionResult(final PermissionRequestAction action) {
        Log.debug(TAG, "handlePermissionGranted: permission = " + action);

        // Only AccessAccount is handled; it needs an attached view and starts the free chat with
        // the swapped-in session, while every other action is ignored.
        switch (action) {
            case AccessAccount:
                if (view == null) {
                    Log.error(TAG, "handlePermissionGranted: no call view");
                    return;
                }

                startFreeChat(view, swappedInCall);
                break;
            default:
                break;
        }
    }

    /**
     * True if either of the two sessions matches the string.
     */
    @Override
    public boolean isCallNumber(final String s) {
        final boolean result = swappedInCall.matchesNumber(s) ||
                swappedOutCall.matchesNumber(s);
        Log.debug(TAG, "containCall: call id = " + s + ", contains = " + result);
        return result;
    }

    @Override
    public void setSpeakerEnabled(final boolean isBluetooth) {
        Log.debug(TAG, "onNativePhoneStateChanged: is buys = " + isBluetooth);

        // A true argument only touches the swapped-in session's mute state or logs; false re-shows
        // its init info as focused and re-assigns the shared SoundManager to it.
        if (isBluetooth) {
            if (swappedInCall.isMuted()) {
                Log.debug(TAG, "onNativePhoneStateChanged: is talking, set hold");
                swappedInCall.setMuted(true);
            } else {
                final boolean toAddEndSession = swappedInCall.isActive();
                Log.debug(TAG, "onNativePhoneStateChanged: handled end swapped in call = " + toAddEndSession);
            }
        } else {
            Log.debug(TAG, "onNativePhoneStateChanged: resume VoIP call for incoming native call");
            showSessionInitInfo(swappedInCall, ICallSession.FocusState.FOCUSED_IN);
            swappedInCall.setSoundManager(soundManager);
        }
    }

    @Override
    public void hangUp() {
        // Only reads each session's active state for the log message.
        final boolean toAddEndSwappedInSession = swappedInCall.isActive();
        final boolean toAddEndSwappedOutSession = swappedOutCall.isActive();

        Log.debug(TAG, "onCleanUp: ended swapped in = " + toAddEndSwappedInSession
                + ", ended swapped out = " + toAddEndSwappedOutSession);
    }

    @Override
    public void sendDtmfTone(final String sfxFile) {
        Log.debug(TAG, "playSfx: sfx file path = " + sfxFile);
        // The argument is passed unchanged to the swapped-in session's sendDtmf.
        swappedInCall.sendDtmf(sfxFile);
    }

    @Override
    public void setCallId(final String callId) {
        Log.debug(TAG, "playSound: " + callId);
        // The argument goes to the swapped-out session's sendDtmf, unlike sendDtmfTone, which
        // targets the swapped-in one.
        swappedOutCall.sendDtmf(callId);
    }

    @Override
    protected OngoingCallHolder getCallHolder() {
        // The ongoing-call notification follows the focused session, so it changes after a swap.
        return swappedInCall.getOngoingCallHolder();
    }

    @Override
    public List<NotificationCallAction> getNotificationActions() {
        // The notification offers a single action, DECLINE.
        return Collections.singletonList(NotificationCallAction.DECLINE);
    }

    @Override
    public void handleNotificationAction(final NotificationCallAction action) {
        // If the base handling throws IllegalStateException, the message is logged and onDecline
        // is skipped.
        try {
            super.handleNotificationAction(action);
        } catch (final IllegalStateException e) {
            Log.warn(TAG, e.getMessage());
            return;
        }

        onDecline();
    }

    /**
     * Decides from which of the two sessions are in activeSessions. Neither present: busy-forward
     * and return null. Exactly one present: reject video calls; otherwise pair the new session as
     * a waiting call with the session not in the collection. Both present: the new session becomes
     * a single call. Example: swappedInCall in the collection, swappedOutCall not, audio call:
     * switchToWaitingCalls(swappedOutCall, session) and the main activity opens.
     */
    @Override
    public ICallSession createIncomingSession(final M800IncomingCall m800IncomingCall,
                                              final ICallParticipant participant) {
        Log.info(TAG, "onIncomingCall: m800IncomingCall = " + m800IncomingCall
                + ", participant = " + participant);

        final boolean isSwappedInAvailable = activeSessions.contains(swappedInCall);
        final boolean isSwappedOutAvailable = activeSessions.contains(swappedOutCall);

        if (!isSwappedInAvailable && !isSwappedOutAvailable) {
            m800IncomingCall.forwardTo("Busy - other call in progress");
            Log.info(TAG, "onIncomingCall: no ended calls, reject incoming call");
            return null;
        }

        // With one session still outside the collection, an incoming call with active video is
        // refused before any session object is created.
        if ((!isSwappedInAvailable || !isSwappedOutAvailable) &&
                (m800IncomingCall.isMediaTypeActive(ICallSession.Media.VIDEO.toMsmeType()))) {
            m800IncomingCall.forwardTo("Busy - other call in progress");
            Log.info(TAG, "onIncomingCall: can not accept video call while have other calls");
            return null;
        }

        final CallSession session = new CallSession(m800IncomingCall, participant);
        final CallManager callManager = CallManager.getInstance();

        // Both sessions in the collection means neither remains, so the new call alone is started
        // through onCallStarted.
        if (isSwappedInAvailable && isSwappedOutAvailable) {
            CallManager.switchToSingleCall(session);
            callManager.onCallStarted();
        } else if (isSwappedInAvailable) {
            CallManager.switchToWaitingCalls(swappedOutCall, session);
            callManager.openMainActivity();
        } else {
            CallManager.switchToWaitingCalls(swappedInCall, session);
            callManager.openMainActivity();
        }

        return session;
    }

    /**
     * Applies the same membership checks as createIncomingSession but cancels the outgoing call
     * instead of forwarding it. When exactly one session is in the collection, the new session is
     * attached to CallManager and paired with the other session as swappable calls instead of
     * waiting ones.
     */
    @Override
    public ICallSession createOutgoingSession(final M800OutgoingCall m800OutgoingCall,
                                              final ICallParticipant participant) {

        Log.error(TAG, "onOutgoingCall: unsupported operation during swappable call, try to handle m800OutgoingCall = "
                + m800OutgoingCall + ", participant = " + participant);

        final boolean isSwappedInAvailable = activeSessions.contains(swappedInCall);
        final boolean isSwappedOutAvailable = activeSessions.contains(swappedOutCall);

        if (!isSwappedInAvailable && !isSwappedOutAvailable) {
            m800OutgoingCall.cancel();
            Log.info(TAG, "onOutgoingCall: no ended calls, cancel outgoing call");
            return null;
        }

        if ((!isSwappedInAvailable || !isSwappedOutAvailable) &&
                (m800OutgoingCall.hasMediaType(ICallSession.Media.VIDEO.toMsmeType()))) {
            m800OutgoingCall.cancel();
            Log.info(TAG, "onOutgoingCall: can not make video call while have other calls");
            return null;
        }

        final ICallSession session = new CallSession(m800OutgoingCall, participant);
        final CallManager callManager = CallManager.getInstance();

        if (isSwappedInAvailable && isSwappedOutAvailable) {
            CallManager.switchToSingleCall(session);
            callManager.onCallStarted();
        } else if (isSwappedInAvailable) {
            session.attachTo(callManager);
            CallManager.switchToSwappableCalls(session, swappedOutCall);
        } else {
            session.attachTo(callManager);
            CallManager.switchToSwappableCalls(session, swappedInCall);
        }

        return session;
    }

    @Override
    void addBalanceInfo(final List<BalanceCallInfoBundle> balanceCallInfoBundles) {
        swappedInCall.setBalanceInfo(balanceCallInfoBundles);
        swappedOutCall.setBalanceInfo(balanceCallInfoBundles);
    }

    @Override
    public void sendDtmf(final DTMFEnum type, final String label) {
        Log.debug(TAG, "sendDTMF: dtmf = " + type + ", sound path = " + label);
        swappedInCall.updateParticipant(type.getDTMF(), label);
    }

    @Override
    public void answerCall() {
        openChatRoom(swappedInCall);
    }

    @Override
    public void declineCall() {
        Log.debug(TAG, "onErrorMessageClicked");

        if (activeSessions.contains(swappedInCall)) {
            Log.debug(TAG, "onErrorMessageClicked: active session was ended");
            handleEndedCalls(true, activeSessions.contains(swappedOutCall));
        } else if (view != null) {
            Log.debug(TAG, "onErrorMessageClicked: restore current sessions state");
            view.onCallStatusChanged(swappedInCall.getCallStatus());
        }
    }

    @Override
    IVoipCallPresenter attachView(final IVoipCallView view) {
        Log.debug(TAG, "onViewAttached: attach view = " + view);

        if (!supportsMedia(ICallSession.Media.VIDEO)) {
            CallManager.getInstance().registerProxySensor();
        }

        view.setCameraPreview(true);

        final boolean toAddTerminatedMessage = showTerminateMessage(swappedInCall);

        //Disable actions panel for terminated call
        view.setPanelVisible(IVoipCallView.PanelType.CALL_ACTIONS, !toAddTerminatedMessage);
        view.setPanelVisible(IVoipCallView.PanelType.CALL_FLOW_ACTIONS, !toAddTerminatedMessage);

        updateView(view);

        return this;
    }

    @Override
    void detachView(final IVoipCallView view) {

    }

    @Override
    public void onCallConnected(final String callId) {
        if (swappedInCall.matchesNumber(callId)) {
            showSessionNetwork(swappedInCall, ICallSession.FocusState.FOCUSED_IN);
        }
        notifyOngoingCall(false);
    }

    @Override
    public void onCallFailed(final String callId) {
        Log.info(TAG, "onCallEnded: call id = " + callId);

        boolean toAddEndSwappedInSession = swappedInCall.matchesNumber(callId);
        boolean toAddEndSwappedOutSession = swappedOutCall.matchesNumber(callId);

        if (toAddEndSwappedInSession) {
            activeSessions.add(swappedInCall);
            swappedInCall.removeListener(this);
        }

        if (toAddEndSwappedOutSession) {
            activeSessions.add(swappedOutCall);
            swappedOutCall.removeListener(this);

            // Focus is recomputed only when the swapped-out session failed.
            updateFocus();
        }

        showSessionInitInfoPair(swappedInCall, swappedOutCall);
        showSessionDurationPair(swappedInCall, swappedOutCall);

        // Checked after the pair info is refreshed, so the displayed state already includes the
        // failure.
        final boolean toAddTerminatedMessage = showTerminateMessage(swappedInCall);

        if (!toAddTerminatedMessage) {
            handleEndedCalls(toAddEndSwappedInSession, toAddEndSwappedOutSession);
        } else {
            CallManager.getInstance().stopCallServices();
        }
    }

    @Override
    public void onCallEnded(final String callId) {
        Log.debug(TAG, "onCallNetworkChanged: call id = " + callId);
        notifyOngoingCall(false);

        if (swappedInCall.matchesNumber(callId)) {
            showSessionDuration(swappedInCall, ICallSession.FocusState.FOCUSED_IN);
        }
    }

    @Override
    public void onCallHeld(final String callId) {
        Log.debug(TAG, "onCallStateChanged: callId = " + callId);
        notifyOngoingCall(false);

        if (swappedInCall.matchesNumber(callId)) {
            showSessionInitInfo(swappedInCall, ICallSession.FocusState.FOCUSED_IN);
        } else if (swappedOutCall.matchesNumber(callId)) {
            showSessionInitInfo(swappedOutCall, ICallSession.FocusState.FOCUSED_OUT);
        }
    }

    @Override
    public void onCallResumed(final String callId) {
        Log.debug(TAG, "onCallRouteChanged: call id = " + callId);
        onCallEnded(callId);
    }

    @Override
    public void onCallTerminated(final String callId) {
        Log.debug(TAG, "onCallParticipantChanged: call id = " + callId);

        if (view != null) {
            updateView(view);
        }
    }

    @Override
    public void onDecline() {
        final boolean handledSwappedInSession = swappedInCall.isActive();
        Log.debug(TAG, "onDeclineButtonClicked: ended swapped in call = " + handledSwappedInSession);
    }

    @Override
    public void onSwapClicked() {
        Log.debug(TAG, "onSwapClicked");
        swapToSession(swappedOutCall);
    }

    @Override
    public void onMergeClicked() {
        Log.debug(TAG, "onMergeClicked");
        IMergedCall call;
        if (swappedInCall instanceof IMergedCall) {
            call = (IMergedCall) swappedInCall;
        } else if (swappedOutCall instanceof IMergedCall) {
            call = (IMergedCall) swappedOutCall;
        } else {
            call = CallManager.getInstance().createMergedCall();
        }

        if (call == null) {
            showMergeError();
            Log.error(TAG, "onMergeClicked: failed to get merged call session instance");
            return;
        }

        boolean added = call.addSession(swappedInCall);
        // Short-circuits, so the swapped-out session is not added once the first add fails.
        added = added && call.addSession(swappedOutCall);

        // On failure, this strategy is re-added as listener on each session that removeSession
        // returns true for, then the merge error is shown.
        if (!added) {
            if (call.removeSession(swappedInCall)) {
                swappedInCall.addListener(this);
            }
            if (call.removeSession(swappedOutCall)) {
                swappedOutCall.addListener(this);
            }
            Log.error(TAG, "onMergeClicked: failed to add calls");
            showMergeError();
        } else {
            onMergedCalls(call);
        }
    }

    @Override
    public void onHoldChanged(final boolean isHold) {
        if (CallManager.getInstance().isNativeCallActive()) {
            Log.error(TAG, "onHoldButtonClicked: native phone is busy, option must be disabled");
            return;
        }

        final IVoipCallPresenter.CallStatus status = swappedInCall.getCallStatus();

        if (status == IVoipCallPresenter.CallStatus.TALKING && isHold) {
            Log.debug(TAG, "onHoldButtonClicked: set hold");
            swappedInCall.setMuted(true);
        } else if (status == IVoipCallPresenter.CallStatus.LOCAL_HELD && !isHold) {
            Log.debug(TAG, "onHoldButtonClicked: set unhold");
            swappedInCall.setMuted(false);

            if (bluetoothResumePending) {
                Log.debug(TAG, "onHoldButtonClicked: toggle speaker to resume to bluetooth");

                bluetoothResumePending = false;
                // Setting the speaker to its current value re-applies the route without changing
                // it.
                soundManager.setSpeakerOn(soundManager.isSpeakerOn());
            }
        } else {
            Log.error(TAG, "onHoldButtonClicked: not handled for hold = " + isHold
                    + " when call status = " + status);
        }
    }

    @Override
    public void onMuteChanged(final boolean isMuted) {
        Log.debug(TAG, "onMuteButtonClicked: mute = " + isMuted);
        // Mute goes through the shared SoundManager, not through a session.
        soundManager.setMute(isMuted);
    }

    @Override
    public void onBluetoothSelected() {
        Log.debug(TAG, "onBluetoothAudioRouteSelected");
        soundManager.toggleBluetooth(true);
    }

    @Override
    public void onSpeakerSelected() {
        Log.debug(TAG, "onSpeakerAudioRouteSelected");
        soundManager.setSpeakerOn(true);
    }

    @Override
    public void onPhoneSelected() {
        Log.debug(TAG, "onEarpieceAudioRouteSelected");
        soundManager.setSpeakerOn(false);
    }

    private boolean swapToSession(final ICallSession session) {
        // Attaching to CallManager decides success; roles are exchanged only if attach succeeded
        // and the target differs from the current swapped-in session, and a failed attach shows
        // the swap error. Returns the attach result.
        final boolean result = session.attachTo(CallManager.getInstance());
        Log.debug(TAG, "swapToSession: session to swap in = " + session + ", current = " + swappedInCall);

        if (result) {
            if (!session.equals(swappedInCall)) {
                onSwapped(session);
            } else {
                Log.error(TAG, "swapToSession: swapped twice to the same session = " + session);
            }
        } else {
            showSwapError(session);
        }

        return result;
    }

    private void onSwapped(final ICallSession newSwappedInCall) {
        Log.info(TAG, "onSwapped: swapped in call = " + newSwappedInCall);

        // Order matters: the old swapped-in session must be saved into swappedOutCall before it is
        // overwritten. Example: in=A, out=B, swap to B gives in=B, out=A.
        swappedOutCall = swappedInCall;
        swappedInCall = newSwappedInCall;

        if (view != null) {
            updateView(view);
        }
    }

    private void updateView(final IVoipCallView view) {
        // The mute indicator is set from whether the swapped-in session is incoming, and call
        // actions are rebuilt because each is bound to the given view.
        view.setMuted(swappedInCall.isIncoming());
        view.setCallActions(createCallActions(view));

        updateFocus();

        showSessionInitInfoPair(swappedInCall, swappedOutCall);
        showSessionNetworkPair(swappedInCall, swappedOutCall);
        showSessionDurationPair(swappedInCall, swappedOutCall);
    }

    private void updateFocus() {
        // When both sessions are in activeSessions, only the swapped-in state is shown as focused;
        // otherwise both states are shown as a pair.
        final boolean isSwinbable = activeSessions.contains(swappedInCall) &&
                activeSessions.contains(swappedOutCall);

        if (isSwinbable) {
            showSessionState(swappedInCall, ICallSession.FocusState.FOCUSED_IN);
        } else {
            showSessionStatePair(swappedInCall, swappedOutCall);
        }
    }

    private void handleEndedCalls(final boolean toAddEndSwappedInSession,
                                  final boolean toAddEndSwappedOutSession) {
        Log.debug(TAG, "onCallEnded: swapped in call = " + toAddEndSwappedInSession
                + ", swapped out call = " + toAddEndSwappedOutSession);

        // Reports are submitted for both sessions whatever the flags are.
        submitCallReports(new ICallSession[]{swappedInCall, swappedOutCall});

        // Both ended: no calls remain. One ended: the survivor stops notifying this strategy and
        // becomes the single call. Neither flag set: only logged, no transition.
        if (toAddEndSwappedInSession && toAddEndSwappedOutSession) {
            CallManager.switchToNoCalls(view);
        } else if (toAddEndSwappedInSession) {
            swappedOutCall.removeListener(this);
            CallManager.switchToSingleCall(swappedOutCall);
        } else if (toAddEndSwappedOutSession) {
            swappedInCall.removeListener(this);
            CallManager.switchToSingleCall(swappedInCall);
        } else {
            Log.error(TAG, "onCallEnded: no ended calls, both calls active");
        }
    }

    private void showSwapError(final ICallSession session) {
        Log.error(TAG, "showSwapError: " + session);

        if (view != null) {
            view.showStatusText(R.string.call_error_swap_failed);
        }
    }

    private void onMergedCalls(final ICallSession session) {
        Log.info(TAG, "onMergedCalls: merged session = " + session);

        // A failed attach is logged, but the switch to a single call with the merged session still
        // happens.
        if (!session.attachTo(CallManager.getInstance())) {
            Log.error(TAG, "onMergedCalls: failed to swap to session = " + session);
        }

        CallManager.switchToSingleCall(session);
    }

    private void showMergeError() {
        Log.error(TAG, "showMergeError");

        if (view != null) {
            view.showStatusText(R.string.call_error_merge_failed);
        }
    }

    private Collection<ICallAction> createCallActions(final IVoipCallView view) {
        // Mute, audio route, hold, keypad, swap and decline are always present; audio effect and
        // merge are added in between only when supported, keeping this order.
        final Collection<ICallAction> actions = new ArrayList<>();

        actions.add(new MuteCallAction(this, view));
        actions.add(new AudioRouteCallAction(this, view));
        actions.add(new HoldCallAction(this, view));

        if (AudioEffectCallAction.isSupported()) {
            actions.add(new AudioEffectCallAction(view));
        }

        if (isMergeSupported()) {
            actions.add(new MergeCallAction(this));
        }

        actions.add(new KeypadCallAction(view));
        actions.add(new SwapCallAction(this));
        actions.add(new DeclineCallAction(this));

        return actions;
    }

    private boolean isMergeSupported() {
        // A call mode flag above zero enables merging; for example 0 or any negative value leaves
        // the merge action out.
        return CallConfiguration.getCallModeFlag() > 0;
    }

    @Override
    protected void requestPermission(final IVoipCallView view, final PermissionRequestAction action) {

    }
}

/*
 * Coordinates two call sessions at once, an active one and a waiting one, and registers itself as
 * listener on both so that session events and view actions for either come through here. When a
 * session fails, onCallFailed records it and calls handleCallEnded, which detaches the listeners
 * and asks CallManager to switch to a single call or to no calls. When the waiting call is held
 * while muted, it switches to swappable calls instead. While this strategy is in charge, a further
 * incoming call is forwarded as busy and an outgoing call is cancelled. The pendingAnswer flag set
 * by the accept actions is read by isAnswered and handleCallEnded.
 */
package com.elvavo.elvavo.call;

import com.m800.msme.api.M800IncomingCall;
import com.m800.msme.api.M800OutgoingCall;
import com.elvavo.Log;
import com.elvavo.elvavo.call.balance.BalanceCallInfoBundle;
import com.elvavo.elvavo.notification.call.ongoingcall.OngoingCallHolder;
import com.elvavo.elvavo.ui.call.voip.IVoipCallView;
import com.elvavo.elvavo.ui.call.voip.IVoipCallView.IVoipCallPresenter;
import com.elvavo.elvavo.ui.call.voip.IVoipCallView.IVoipCallPresenter.CallStatus;
import com.elvavo.elvavo.ui.call.voip.IVoipCallView.PanelType;
import com.elvavo.elvavo.ui.call.voip.action.DeclineCallAction;
import com.elvavo.elvavo.ui.call.voip.action.DeclineCallAction.DeclineCallActionCallback;
import com.elvavo.elvavo.ui.call.voip.action.EndAcceptCallAction;
import com.elvavo.elvavo.ui.call.voip.action.HoldAcceptCallAction;
import com.elvavo.elvavo.ui.call.voip.action.ICallAction;
import com.elvavo.elvavo.utils.permissions.PermissionRequestAction;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

class WaitingCallStrategy extends BaseCallStrategy implements ICallSession.IListener, IVoipCallView.IVoipCallPresenter,
        DeclineCallAction.DeclineCallActionCallback, EndAcceptCallAction.EndAcceptCallActionCallback,
        HoldAcceptCallAction.HoldAcceptCallActionCallback {

    private static final String TAG = "WaitingCallStrategy";

    /**
     * Both sessions get this object as listener in the constructor, and every hand-over to
     * CallManager removes the listener first.
     */
    private final ICallSession activeCall;
    private final ICallSession waitingCall;

    /**
     * Set true by onEndAcceptClicked, set from the waiting call's hold state by
     * onHoldAcceptClicked, and cleared by isAnswered once the waiting call is on hold.
     */
    private boolean pendingAnswer;

    WaitingCallStrategy(ICallSession activeCall, ICallSession waitingCall) {
        this.activeCall = activeCall;
        this.waitingCall = waitingCall;
        this.activeCall.addListener(this);
        this.waitingCall.addListener(this);
    }

    @Override
    IVoipCallView.IVoipCallPresenter attachView(IVoipCallView view) {
        Log.debug(TAG, "onViewAttached: attach view = " + view);
        // Only the call-flow panel is shown; the keypad and SFX panels stay hidden, matching
        // sendDtmf and sendDtmfTone, which only log here.
        view.setCameraPreview(true);
        view.setPanelVisible(IVoipCallView.PanelType.CALL_ACTIONS, false);
        view.setPanelVisible(IVoipCallView.PanelType.CALL_FLOW_ACTIONS, true);
        view.setPanelVisible(IVoipCallView.PanelType.KEYPAD, false);
        view.setPanelVisible(IVoipCallView.PanelType.SFX, false);
        populateView(view);
        return this;
    }

    @Override
    void detachView(IVoipCallView view) {
        // ignore
    }

    @Override
    public boolean isAnswered() {
        Log.debug(TAG, "onMsmeClientReady: is pending to answer = " + pendingAnswer);
        if (pendingAnswer) {
            pendingAnswer = !waitingCall.isOnHold();
        }
        return pendingAnswer;
    }

    @Override
    public boolean matchesCall(String number, String jabberId) {
        // True when either session is available for the given number or jabber id.
        final boolean isTalking = isAvailableFor(activeCall, number, jabberId) || isAvailableFor(waitingCall, number, jabberId);
        Log.debug(TAG, "isTalkingWithUser: number = " + number + ", jid " + jabberId + ", is talking = " + isTalking);
        return isTalking;
    }

    @Override
    public void setSpeakerEnabled(boolean isBusy) {
        Log.debug(TAG, "onNativePhoneStateChanged: is buys = " + isBusy);

        if (isBusy) {
            boolean endedWaiting = waitingCall.isActive();
            boolean endedActive;
            if (activeCall.isMuted()) {
                Log.debug(TAG, "onNativePhoneStateChanged: is talking, set hold");
                endedActive = false;
                activeCall.setMuted(true);
            } else {
                endedActive = activeCall.isActive();
            }

            Log.debug(TAG, "onNativePhoneStateChanged: active ended = " + endedActive + ", waiting ended = " + endedWaiting);
        } else {
            // When the native phone is no longer busy, the active session gets the SoundManager
            // singleton again.
            Log.debug(TAG, "onNativePhoneStateChanged: resume VoIP call for incoming native call");
            activeCall.setSoundManager(SoundManager.getInstance());
        }
    }

    @Override
    public void handlePermissionResult(PermissionRequestAction requestAction) {
        Log.debug(TAG, "handlePermissionGranted: permission = " + requestAction);
        // Only AccessAccount is handled; without an attached view it logs and returns without
        // starting the free chat on the waiting session.
        switch (requestAction) {
            case AccessAccount:
                if (view == null) {
                    Log.error(TAG, "handlePermissionGranted: no call view");
                    return;
                }

                startFreeChat(view, waitingCall);
                break;
            default:
                break;
        }
    }

    @Override
    public boolean isCallNumber(String callId) {
        // Matches when either of the two sessions carries the given id.
        final boolean contains = activeCall.matchesNumber(callId) || waitingCall.matchesNumber(callId);
        Log.debug(TAG, "containCall: call id = " + callId + ", contains = " + contains);
        return contains;
    }

    @Override
    protected void requestPermission(IVoipCallView view, PermissionRequestAction permission) {
        // ignore
    }

    @Override
    public void onCallConnected(String callId) {
        // no need
    }

    @Override
    public void onCallEnded(String callId) {
    }

    @Override
    public void onCallHeld(String callId) {
        Log.debug(TAG, "onCallStateChanged: callId = " + callId);

        // The status comes from the active session's holder (see getCallHolder); the ongoing-call
        // notification is updated with false unless that holder is waiting for an incoming call to
        // be answered.
        final boolean isWaitingToAnswer = getCallHolder().hasStatus(IVoipCallView.IVoipCallPresenter.CallStatus.INCOMING_CALL_WAITING_TO_ANSWER);
        if (!isWaitingToAnswer) {
            notifyOngoingCall(false);
        }

        if (activeCall.matchesNumber(callId)) {
            showSessionInitInfo(activeCall, ICallSession.FocusState.FOCUSED_OUT);
        } else if (waitingCall.matchesNumber(callId)) {
            // A held waiting call that is muted hands both sessions to CallManager as swappable
            // calls. Both listeners are removed first, so this strategy gets no more events for
            // sessions it no longer owns.
            if (waitingCall.isMuted()) {
                waitingCall.removeListener(this);
                activeCall.removeListener(this);
                CallManager.switchToSwappableCalls(waitingCall, activeCall);
            } else {
                showSessionInitInfo(waitingCall, ICallSession.FocusState.FOCUSED_IN);
            }
        } else {
            Log.error(TAG, "onCallStateChanged: unknown call id");
        }
    }

    @Override
    public void onCallResumed(String callId) {
        Log.debug(TAG, "onCallRouteChanged: call id = " + callId);
        onCallEnded(callId);
    }

    @Override
    public void onCallTerminated(String callId) {
        Log.debug(TAG, "onCallParticipantChanged: call id = " + callId);
        // Rebuilds the whole view from both sessions, and does so only while a view is attached.
        if (view != null) {
            populateView(view);
        }
    }

    @Override
    public void onCallFailed(String callId) {
        Log.info(TAG, "onCallEnded: call id = " + callId);

        final boolean activeMatched = activeCall.matchesNumber(callId);
        final boolean waitingMatched = waitingCall.matchesNumber(callId);

        // If both sessions match, only the active one is added because of the else-if, but
        // handleCallEnded still gets both flags. Example: an id matching only the waiting call
        // adds waitingCall and leads to handleCallEnded(false, true).
        if (activeMatched) {
            activeSessions.add(activeCall);
        } else if (waitingMatched) {
            activeSessions.add(waitingCall);
        }
        handleCallEnded(activeMatched, waitingMatched);
    }

    @Override
    void addBalanceInfo(List<BalanceCallInfoBundle> balanceCallInfoList) {
        // Both sessions get the same list.
        activeCall.setBalanceInfo(balanceCallInfoList);
        waitingCall.setBalanceInfo(balanceCallInfoList);
    }

    @Override
    protected OngoingCallHolder getCallHolder() {
        // The holder always comes from the active session, even for events about the waiting call.
        return activeCall.getOngoingCallHolder();
    }

    @Override
    public void sendDtmf(DTMFEnum dtmf, String callId) {
        Log.error(TAG, "sendDTMF: unsupported operation during waiting call, try to send DTMF = " + dtmf);
    }

    /**
     * The value goes only to the active session's room id.
     */
    @Override
    public void setCallId(String soundRoom) {
        Log.debug(TAG, "playSound: sound file path = " + soundRoom);
        activeCall.setRoomId(soundRoom);
    }

    @Override
    public void sendDtmfTone(String sfxId) {
        Log.error(TAG, "playSfx: unsupported operation during waiting call, try to play sfx = " + sfxId);
    }

    @Override
    public ICallSession createIncomingSession(M800IncomingCall m800IncomingCall, ICallParticipant participant) {
        Log.debug(TAG, "onIncomingCall: reject m800IncomingCall = " + m800IncomingCall + ", participant = " + participant);
        // A third call is not allowed while two are in progress: it is forwarded with a busy
        // reason and no session is returned.
        m800IncomingCall.forwardTo("Busy - other call in progress");
        return null;
    }

    @Override
    public ICallSession createOutgoingSession(M800OutgoingCall m800OutgoingCall, ICallParticipant participant) {
        Log.error(TAG, "onOutgoingCall: unsupported operation during waiting call, try to handle m800OutgoingCall = " + m800OutgoingCall + ", participant = " + participant);
        // Outgoing calls are cancelled as well, and null is returned instead of a session.
        m800OutgoingCall.cancel();
        return null;
    }

    @Override
    public void answerCall() {
        // Answering opens the chat room of the waiting session, not the active one.
        openChatRoom(waitingCall);
    }

    @Override
    public void declineCall() {
        Log.debug(TAG, "onErrorMessageClicked");
    }

    @Override
    public void onEndAcceptClicked() {
        pendingAnswer = true;
        boolean activeEnded = activeCall.isActive();
        Log.debug(TAG, "onEndAcceptButtonClicked: active call ended = " + activeEnded);
    }

    @Override
    public void onHoldAcceptClicked() {
        Log.debug(TAG, "onHoldAcceptButtonClicked");
        // The flag becomes true only if the waiting call is not on hold at the moment of the
        // click.
        pendingAnswer = !waitingCall.isOnHold();
    }

    @Override
    public void onDecline() {
        boolean waitingEnded = waitingCall.isActive();
        Log.debug(TAG, "onDeclineButtonClicked: waiting is ended = " + waitingEnded);
    }

    @Override
    public void hangUp() {
        boolean endForwarded = activeCall.isActive();
        boolean endMissed = waitingCall.isActive();
        Log.debug(TAG, "onCleanUp: ended active = " + endForwarded + ", ended waiting = " + endMissed);
    }

    /**
     * Listeners are removed from each session that ended. Call reports for both sessions are then
     * submitted before any switch, even when neither matched. Both ended leads to no calls with
     * the current view; active only hands the waiting session over as a single call; waiting only
     * hands the active session over. Neither matching only logs.
     */
    private void handleCallEnded(boolean activeMatched, boolean waitingMatched) {
        Log.debug(TAG, "onCallEnded: active call = " + activeMatched + ", waiting call = " + waitingMatched);

        if (activeMatched) {
            activeCall.removeListener(this);
        }

        if (waitingMatched) {
            waitingCall.removeListener(this);
        }

        submitCallReports(waitingCall, activeCall);

        if (activeMatched && waitingMatched) {
            CallManager.switchToNoCalls(view);
        } else if (activeMatched) {
            // The surviving waiting session also loses this listener before it is handed over,
            // since it was not removed above.
            waitingCall.removeListener(this);
            CallManager.switchToSingleCall(waitingCall);
            if (pendingAnswer) {
                waitingCall.isOnHold();
            }
        } else if (waitingMatched) {
            activeCall.removeListener(this);
            CallManager.switchToSingleCall(activeCall);
        } else {
            Log.error(TAG, "onCallEnded: no ended calls, both calls active");
        }
    }

    private void populateView(IVoipCallView view) {
        // The view's muted state follows whether the waiting call is incoming; every pair below is
        // shown with the waiting session first.
        view.setMuted(waitingCall.isIncoming());
        view.setCallActions(createCallActions());
        showSessionStatePair(waitingCall, activeCall);
        showSessionInitInfoPair(waitingCall, activeCall);
        showSessionNetworkPair(waitingCall, activeCall);
        showSessionDurationPair(waitingCall, activeCall);
    }

    private Collection<ICallAction> createCallActions() {
        // Each action gets this strategy as its callback, so clicks come back to the accept, hold
        // and decline handlers above.
        Collection<ICallAction> actions = new ArrayList<>();
        actions.add(new EndAcceptCallAction(this));
        actions.add(new DeclineCallAction(this));
        actions.add(new HoldAcceptCallAction(this));
        return actions;
    }

    @Override
    public List<NotificationCallAction> getNotificationActions() {
        // The notification offers decline as its single action.
        return Collections.singletonList(NotificationCallAction.DECLINE);
    }
}

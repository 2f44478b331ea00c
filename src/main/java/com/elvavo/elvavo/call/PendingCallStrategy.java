package com.elvavo.elvavo.call;

import android.os.Bundle;
import android.text.TextUtils;

import com.google.common.collect.Lists;
import com.m800.msme.api.M800IncomingCall;
import com.m800.msme.api.M800OutgoingCall;
import com.elvavo.Log;
import com.elvavo.elvavo.call.balance.BalanceCallInfoBundle;
import com.elvavo.elvavo.calllog.CallMedia;
import com.elvavo.elvavo.main.ApplicationClass;
import com.elvavo.elvavo.main.MainActivity;
import com.elvavo.elvavo.notification.call.ongoingcall.OngoingCallHolder;
import com.elvavo.elvavo.ui.call.voip.IVoipCallView;
import com.elvavo.elvavo.ui.call.voip.IVoipCallView.CallInitInfoBundle;
import com.elvavo.elvavo.ui.call.voip.IVoipCallView.CallStateBundle;
import com.elvavo.elvavo.ui.call.voip.IVoipCallView.IVoipCallPresenter;
import com.elvavo.elvavo.ui.call.voip.IVoipCallView.IVoipCallPresenter.CallStatus;
import com.elvavo.elvavo.ui.call.voip.action.AnswerCallAction;
import com.elvavo.elvavo.ui.call.voip.action.DeclineCallAction;
import com.elvavo.elvavo.ui.call.voip.action.ICallAction;
import com.elvavo.elvavo.utils.DeviceInfoUtil;
import com.elvavo.elvavo.utils.permissions.PermissionRequestAction;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

/**
 * This strategy handles an incoming call known only from a push bundle, before a real call session
 * exists. Most in-call operations are only logged here; answering hands the stored bundle to
 * CallManager.
 */
class PendingCallStrategy extends BaseCallStrategy implements IVoipCallPresenter,
        AnswerCallAction.AnswerCallActionCallback,
        DeclineCallAction.DeclineCallActionCallback {

    private final static String logTag = PendingCallStrategy.class.getSimpleName();

    private final PushCallContainer pushContainer;
    private final CallInfo callInfo;
    private final CallInitInfoBundle initBundle;
    private final CallStateBundle stateBundle;

    private boolean proceeded;

    PendingCallStrategy(PushCallContainer pushContainer, CallInfo callInfo) {
        super();
        this.pushContainer = pushContainer;
        this.callInfo = callInfo;
        final ICallParticipant participant = CallParticipant.fromCallInfo(callInfo);
        this.initBundle = new CallInitInfoBundle(
                ICallSession.FocusState.FOCUSED_IN,
                ICallSession.CallDirection.Incoming,
                callInfo.isOffnet() ? ICallSession.CallType.Offnet : ICallSession.CallType.Onnet,
                participant);
        // Both bundles share one participant and a fixed incoming, focused state, so an attached
        // view always starts in the waiting-to-answer status.
        this.stateBundle = new CallStateBundle(
                ICallSession.FocusState.FOCUSED_IN,
                participant,
                CallStatus.INCOMING_CALL_WAITING_TO_ANSWER);

        notifyOngoingCall(true);
    }

    @Override
    public boolean isAnswered() {
        // The call proceeds only when the required permission is already granted. Otherwise this
        // returns false and the push bundle stays pending.
        final boolean canAnswer = hasAnswerPermission();
        Log.debug(logTag, "onMsmeClientReady: proceed with pending call, can accept with call = " + canAnswer);
        if (canAnswer) {
            proceedCallHandling();
        }
        return canAnswer;
    }

    @Override
    public boolean matchesCall(final String number, final String jid) {
        // A match needs a pending bundle plus either an equal number or an equal jid.
        // TextUtils.equals treats two nulls as equal, so a null number matches a call with no
        // phone number. Once the bundle is cleared, nothing matches.
        final boolean res = pushContainer.hasPendingBundle() && (
                TextUtils.equals(number, callInfo.getPhoneNumber()) ||
                        TextUtils.equals(jid, callInfo.getRemoteJid()));
        Log.debug(logTag, "isTalkingWithUser: number = " + number + ", jid " + jid + ", res = " + res);
        return res;
    }

    @Override
    public void setSpeakerEnabled(final boolean isBusy) {
        Log.debug(logTag, "onNativePhoneStateChanged: is busy = " + isBusy);
        // The pending call ends through resetCall whatever the argument is.
        endCall3();
    }

    @Override
    public void handlePermissionResult(final PermissionRequestAction action) {
        Log.debug(logTag, "handlePermissionGranted: permission = " + action);
        // action must not be null, because switching on a null enum throws. Only the two
        // permissions that can gate answering retrigger the call; any other action is ignored.
        switch (action) {
            case VideoCall:
            case UseMicrophone:
                if (hasAnswerPermission()) {
                    proceedCallHandling();
                }
                break;
        }
    }

    @Override
    public boolean isCallMuted() {
        return proceeded || pushContainer.hasPendingBundle();
    }

    @Override
    public List<NotificationCallAction> getNotificationActions() {
        // Without permission, the accept button uses ACCEPT_PERMISSION, which opens the call
        // screen instead of answering directly.
        final NotificationCallAction acceptAction =
                hasAnswerPermission() ?
                        NotificationCallAction.ACCEPT :
                        NotificationCallAction.ACCEPT_PERMISSION;
        return Lists.newArrayList(acceptAction, NotificationCallAction.DECLINE);
    }

    @Override
    public void handleNotificationAction(NotificationCallAction action) {
        // If the base handling throws IllegalStateException, the action is logged and not
        // processed any further.
        try {
            super.handleNotificationAction(action);
        } catch (IllegalStateException e) {
            Log.warn(logTag, e.getMessage());
            return;
        }
        switch (action) {
            case ACCEPT:
                onAnswer();
                break;
            case ACCEPT_PERMISSION:
                if (hasAnswerPermission()) {
                    onAnswer();
                } else {
                    // Permission is still missing, so the call screen is opened where it can be
                    // requested.
                    MainActivity.startCallScreen();
                }
                break;
            case DECLINE:
                onDecline();
                break;
        }
    }

    @Override
    protected OngoingCallHolder getCallHolder() {
        return new OngoingCallHolder(
                callInfo.getDisplayName(),
                callInfo.getRemoteJid(),
                callInfo.getPhoneNumber(),
                CallStatus.INCOMING_CALL_WAITING_TO_ANSWER,
                0L, CallMedia.fromMediaSet(callInfo.getMediaTypes()));
    }

    @Override
    protected void requestPermission(IVoipCallView view, PermissionRequestAction action) {
        // The action argument is ignored; the permission is recomputed from this strategy's call.
        view.checkParticipantPermissions(getParticipants(), requiredPermission());
    }

    private List<ICallParticipant> getParticipants() {
        return Collections.singletonList(CallParticipant.fromCallInfo(callInfo));
    }

    @Override
    public boolean isCallNumber(final String callId) {
        return TextUtils.equals(callId, callInfo.getCallId());
    }

    @Override
    public void hangUp() {
        Log.debug(logTag, "onCleanUp");
        // Clearing both flags makes isCallMuted false and stops matchesCall from matching before
        // the manager switches to no calls.
        proceeded = false;
        // Update push container
        pushContainer.setPendingBundle(null);
        CallManager.switchToNoCalls(view);
    }

    @Override
    public void setCallId(String callId) {
        Log.error(logTag, "playSound: unsupported operation for pending call, sound = " + callId);
    }

    @Override
    public void sendDtmfTone(String sfxId) {
        Log.error(logTag, "playSfx: unsupported operation for pending call, sfx = " + sfxId);
    }

    /**
     * Creates in-call session
     *
     * @param m800IncomingCall {@link M800IncomingCall} instance
     * @param participant      {@link ICallParticipant} instance
     * @return {@link ICallSession} interface for call control
     */
    @Override
    public ICallSession createIncomingSession(M800IncomingCall m800IncomingCall, ICallParticipant participant) {
        Log.debug(logTag, "onIncomingCall: m800IncomingCall = " + m800IncomingCall + ", participant = " + participant);
        // The real session replaces this pending strategy as soon as the incoming call arrives;
        // only after that does onCallFinished run.
        final CallSession session = new CallSession(m800IncomingCall, participant);
        CallManager.switchToSingleCall(session);
        CallManager.getInstance().onCallFinished();
        return session;
    }

    /**
     * Outgoing calls are not supported while a call is pending; cancels the given call
     *
     * @param m800OutgoingCall {@link M800OutgoingCall} instance
     * @param participant      {@link ICallParticipant} instance
     * @return always null
     */
    @Override
    public ICallSession createOutgoingSession(M800OutgoingCall m800OutgoingCall, ICallParticipant participant) {
        Log.error(logTag, "onOutgoingCall: unsupported, m800OutgoingCall = " + m800OutgoingCall + ", participant = " + participant);
        // The outgoing call is cancelled so it is not left open while this call is pending.
        // Callers must handle the null return.
        m800OutgoingCall.cancel();
        return null;
    }

    @Override
    public boolean supportsMedia(final ICallSession.Media media) {
        final boolean res = callInfo.hasMedia(media);
        Log.debug(logTag, "containsMedia: media = " + media + ", contains = " + res);
        return res;
    }

    @Override
    void addBalanceInfo(List<BalanceCallInfoBundle> infoBundle) {
        // NO-OP
    }

    /*
    -==UI Section==-
     */

    @Override
    IVoipCallPresenter attachView(IVoipCallView view) {
        Log.debug(logTag, "onViewAttached: " + view);
        // The view starts muted with camera preview on, and it receives decline and answer actions
        // before the init and state bundles.
        view.setCameraPreview(true);
        view.setMuted(true);
        view.setCallActions(createCallActions());
        view.initCall(initBundle);
        view.updateCallState(stateBundle);

        return this;
    }

    @Override
    void detachView(IVoipCallView view) {
        // NO-OP
    }

    @Override
    public void sendDtmf(DTMFEnum dtmfEnum, String number) {
        Log.error(logTag, "sendDTMF: unsupported operation for pending call, dtmf = " + dtmfEnum);
    }

    @Override
    public void answerCall() {
        Log.debug(logTag, "onOpenChatRoom: unsupported operation for pending call");
    }

    @Override
    public void declineCall() {
        Log.error(logTag, "onErrorMessageClicked: unsupported operation for pending call");
    }

    @Override
    public void onDecline() {
        Log.debug(logTag, "onDeclineButtonClicked");
        endCall3();
    }

    @Override
    public void onAnswer() {
        Log.debug(logTag, "onAnswerButtonClicked");
        final boolean hasPermission = hasAnswerPermission();
        // With no view attached, answering only reopens the call screen if a call is in progress;
        // otherwise it is just logged.
        if (view == null) {
            if (CallManager.getInstance().hasCallInProgress()) {
                MainActivity.startCallScreen();
            } else {
                Log.error(logTag, "onAnswerButtonClicked: no attached view, call does not exist");
            }
        } else if (!hasPermission) {
            // Once the user grants the request, handlePermissionResult continues the call.
            requestPermission(view, requiredPermission());
            view.onCallStatusChanged(IVoipCallPresenter.CallStatus.INCOMING_CALL_WAITING_TO_ANSWER);
            if (DeviceInfoUtil.isDeviceLockedOrAsleep(ApplicationClass.getInstance())) {
                view.onAudioRouteClicked();
            }
        }
    }

    @Override
    public boolean hasAnswerPermission() {
        return ApplicationClass.getInstance().hasPermissions(requiredPermission());
    }

    /**
     * Decline is added before answer, and the view receives the actions in this order.
     */
    private Collection<ICallAction> createCallActions() {
        Collection<ICallAction> callActions = new ArrayList<>();
        callActions.add(new DeclineCallAction(this));
        callActions.add(new AnswerCallAction(this));
        return callActions;
    }

    private void proceedCallHandling() {
        Log.debug(logTag, "proceedCallHandling");
        proceeded = true;
        // Keep push bundle
        final Bundle pendingBundle = pushContainer.getPendingBundle();
        // Update push container
        pushContainer.setPendingBundle(null);
        CallManager.getInstance().handleIncomingPushCall(pendingBundle);
    }

    /**
     * Declining and setSpeakerEnabled both end the pending call here.
     */
    private void endCall3() {
        Log.debug(logTag, "endCall");
        CallManager.getInstance().resetCall();
    }
}

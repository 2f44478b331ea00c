/*
 * ICallStrategy used while no call is active: queries return false, an empty list or null, and
 * most actions only log. Creating a session is the only thing that does work: each one wraps the
 * API call in a CallSession, has CallManager switch to single-call mode with that session, then
 * notifies the CallManager instance and returns the session.
 */
package com.elvavo.elvavo.call;

import com.google.common.collect.Lists;
import com.m800.msme.api.M800IncomingCall;
import com.m800.msme.api.M800OutgoingCall;
import com.elvavo.Log;
import com.elvavo.elvavo.call.balance.BalanceCallInfoBundle;
import com.elvavo.elvavo.ui.call.voip.IVoipCallView;
import com.elvavo.elvavo.ui.call.voip.IVoipCallView.IVoipCallPresenter;
import com.elvavo.elvavo.utils.permissions.PermissionRequestAction;

import java.util.Collections;
import java.util.List;

class NoCallStrategy implements ICallStrategy {
    private static final String TAG = NoCallStrategy.class.getSimpleName();

    @Override
    public boolean isAnswered() {
        Log.debug(TAG, "onMsmeClientReady: no active call session");
        return false;
    }

    @Override
    public boolean matchesCall(String xmppUserId, String userId) {
        Log.debug(TAG, "isTalkingWithUser: no active call session");
        return false;
    }

    @Override
    public void setSpeakerEnabled(boolean speakerEnabled) {
        Log.debug(TAG, "onNativePhoneStateChanged: no active call session");
    }

    @Override
    public boolean isCallMuted() {
        Log.debug(TAG, "hasCalls: no active call session");
        return false;
    }

    @Override
    public List<NotificationCallAction> getNotificationActions() {
        // Collections.emptyList() is an immutable shared list, so callers cannot add to it.
        return Collections.emptyList();
    }

    @Override
    public void handleNotificationAction(NotificationCallAction callAction) {
        // name() is called on the action, so a null action throws NullPointerException here.
        Log.warn(TAG, "performNotificationAction() - not supported for this strategy\ncallAction - " + callAction.name());
    }

    @Override
    public ICallSession createIncomingSession(M800IncomingCall call, ICallParticipant participant) {
        Log.debug(TAG, "onIncomingCall: m800IncomingCall = " + call + ", participant = " + participant);
        // The session is built and handed to switchToSingleCall before the CallManager instance is
        // notified with onCallFinished.
        CallSession session = new CallSession(call, participant);
        CallManager.switchToSingleCall(session);
        CallManager.getInstance().onCallFinished();

        return session;
    }

    @Override
    public ICallSession createOutgoingSession(M800OutgoingCall call, ICallParticipant participant) {
        Log.debug(TAG, "onOutgoingCall: m800OutgoingCall = " + call + ", participant = " + participant);
        // Same steps as for an incoming call, but the CallManager instance is notified with
        // onCallStarted.
        CallSession session = new CallSession(call, participant);
        CallManager.switchToSingleCall(session);
        CallManager.getInstance().onCallStarted();

        return session;
    }

    @Override
    public IVoipCallPresenter createPresenter(IVoipCallView view) {
        Log.error(TAG, "attach: no active call session, try to attach view = " + view);
        // Returns null, so callers must cope with having no presenter while no call is active.
        return null;
    }

    @Override
    public void endCall() {
        // Does nothing beyond logging, since there is no call to end.
        Log.error(TAG, "detach: no active call session, try to detach view");
    }


    @Override
    public void handlePermissionResult(PermissionRequestAction action) {
        Log.error(TAG, "handlePermissionGranted: no active call session, try to handle permission = " + action);
    }

    @Override
    public boolean isCallNumber(String address) {
        Log.debug(TAG, "containCall: no active call session");
        return false;
    }

    @Override
    public void hangUp() {
        Log.debug(TAG, "onCleanUp: no active call session");
    }

    @Override
    public void setCallId(String callId) {
        // The id is only logged and not stored.
        Log.error(TAG, "playSound: no active call session, try to play sound = " + callId);
    }

    @Override
    public void sendDtmfTone(String sfx) {
        Log.error(TAG, "playSfx: no active call session, try to play sfx = " + sfx);
    }

    @Override
    public List<BalanceCallInfoBundle> getBalanceInfo() {
        Log.error(TAG, "getBalanceInfo: no active call session");
        // Returns a new mutable list on each call, unlike the shared empty list from
        // getNotificationActions.
        return Lists.newArrayList();
    }

    @Override
    public boolean supportsMedia(ICallSession.Media media) {
        Log.debug(TAG, "containsMedia: no active call session, media " + media);
        // No media is reported for any type, since there is no session to hold it.
        return false;
    }
}

/*
 * Contract for behaviour that differs by kind of call. It builds the presenter for a call view,
 * creates sessions for incoming and outgoing engine calls, and handles notification actions and
 * permission results. It also answers or acts on the current call: supported media, call-ID
 * matching, speaker, DTMF, mute, hang-up, answer state and balance info.
 */
package com.elvavo.elvavo.call;

import com.m800.msme.api.M800IncomingCall;
import com.m800.msme.api.M800OutgoingCall;
import com.elvavo.elvavo.call.balance.BalanceCallInfoBundle;
import com.elvavo.elvavo.ui.call.voip.IVoipCallView;
import com.elvavo.elvavo.utils.permissions.PermissionRequestAction;

import java.util.List;

interface ICallStrategy {

    IVoipCallView.IVoipCallPresenter createPresenter(IVoipCallView view);

    ICallSession createOutgoingSession(M800OutgoingCall call, ICallParticipant participant);

    ICallSession createIncomingSession(M800IncomingCall call, ICallParticipant participant);

    void handleNotificationAction(NotificationCallAction action);

    /**
     * Handles permission request result.
     */
    void handlePermissionResult(PermissionRequestAction action);

    boolean supportsMedia(ICallSession.Media media);

    /**
     * Compares the given call ID and call session ID against the strategy's call.
     */
    boolean matchesCall(String callId, String callsessionid);

    void endCall();

    boolean isCallNumber(String callId);

    void setSpeakerEnabled(boolean enabled);

    void sendDtmfTone(String dtmfTone);

    boolean isCallMuted();

    void hangUp();

    boolean isAnswered();

    List<BalanceCallInfoBundle> getBalanceInfo();

    void setCallId(String callId);

    List<NotificationCallAction> getNotificationActions();
}

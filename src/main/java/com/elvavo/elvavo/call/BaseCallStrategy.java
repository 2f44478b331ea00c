/*
 * Shared base for call strategies that also serves as the presenter for the VoIP call view.
 * createPresenter attaches a view and requests microphone or video permission when it is missing,
 * and endCall detaches it. The show helpers read per-session bundles for a focus state and push
 * them to the view, joining the in-session's and out-session's bundles for two-call layouts.
 * activeSessions, which this class only reads, filters terminate messages and availability checks.
 * Subclasses supply the call holder, view attach and detach, the permission request and balance
 * info.
 */
package com.elvavo.elvavo.call;

import com.google.common.collect.Lists;
import com.google.common.collect.ObjectArrays;
import com.google.common.collect.Sets;
import com.elvavo.Log;
import com.elvavo.chat.ElvavoChatRoom;
import com.elvavo.elvavo.call.balance.BalanceCallInfoBundle;
import com.elvavo.elvavo.dialog.ElvavoSurveyDialog;
import com.elvavo.elvavo.dialog.ElvavoSurveyUtil;
import com.elvavo.elvavo.main.ApplicationClass;
import com.elvavo.elvavo.notification.call.ongoingcall.OngoingCallHolder;
import com.elvavo.elvavo.ui.call.voip.IVoipCallView;
import com.elvavo.elvavo.ui.call.voip.IVoipCallView.CallDurationBundle;
import com.elvavo.elvavo.ui.call.voip.IVoipCallView.CallInitInfoBundle;
import com.elvavo.elvavo.ui.call.voip.IVoipCallView.CallNetworkBundle;
import com.elvavo.elvavo.ui.call.voip.IVoipCallView.CallStateBundle;
import com.elvavo.elvavo.ui.call.voip.IVoipCallView.IVoipCallPresenter;
import com.elvavo.elvavo.ui.call.voip.IVoipCallView.IVoipCallPresenter.CallStatus;
import com.elvavo.elvavo.utils.permissions.PermissionRequestAction;

import java.util.Collections;
import java.util.List;
import java.util.Set;

abstract class BaseCallStrategy implements ICallStrategy, IVoipCallView.IVoipCallPresenter {
    private static final String TAG = BaseCallStrategy.class.getSimpleName();

    /**
     * A HashSet, so membership relies on the sessions' equals and hashCode. Sessions not in it get
     * no terminate message and count as available in isAvailableFor.
     */
    final Set<ICallSession> activeSessions;

    /**
     * Null whenever no view is attached; every helper that touches the view checks for null first.
     */
    IVoipCallView view;

    public BaseCallStrategy() {
        this.activeSessions = Sets.newHashSet();
    }

    @Override
    public final IVoipCallView.IVoipCallPresenter createPresenter(IVoipCallView callView) {
        Log.debug(TAG, "attach: attached to view = " + callView);
        this.view = callView;
        // The field is set before attachView so the subclass can use it. The permission check
        // comes after attaching, so the presenter is returned even while permission is still being
        // requested.
        IVoipCallView.IVoipCallPresenter presenter = attachView(view);

        PermissionRequestAction requiredPermission = requiredPermission();

        if (!ApplicationClass.getInstance().hasPermissions(requiredPermission)) {
            requestPermission(view, requiredPermission);
        }

        return presenter;
    }

    @Override
    public final void endCall() {
        Log.debug(TAG, "detach: detached from view = " + view);
        // The null guard makes a second endCall a no-op.
        if (view != null) {
            detachView(view);
            view = null;
        }
    }

    @Override
    public boolean isCallMuted() {
        // Reports muted in every case at this level.
        Log.debug(TAG, "hasCalls: true");
        return true;
    }

    @Override
    public boolean supportsMedia(ICallSession.Media media) {
        // Audio only by default, which makes requiredPermission choose UseMicrophone unless VIDEO
        // is also accepted.
        return media == ICallSession.Media.AUDIO;
    }

    @Override
    public final List<BalanceCallInfoBundle> getBalanceInfo() {
        // A fresh list on each call; subclasses append to it in addBalanceInfo.
        final List<BalanceCallInfoBundle> bundle = Lists.newArrayList();
        addBalanceInfo(bundle);
        return bundle;
    }

    /**
     * Passes the ongoing call notification of this strategy to {@link CallManager}
     *
     * @param forceShow if {@code false} then notification is always shown, if {@code true}
     *                  then only while the application has a visible activity
     */
    protected final void notifyOngoingCall(boolean forceShow) {
        // For example, with forceShow true and the app in the background, no notification is
        // registered.
        if (ApplicationClass.getInstance().hasVisibleActivity() || !forceShow) {
            registerCallHolder(getCallHolder());
        }
    }

    private void registerCallHolder(OngoingCallHolder callHolder) {
        // Actions are set on the holder before it reaches CallManager, so the notification shows
        // this strategy's buttons. getCallHolder must not return null here.
        callHolder.setActions(getNotificationActions());
        CallManager.getInstance().displayCallStateNotification(callHolder);
    }

    @Override
    public List<NotificationCallAction> getNotificationActions() {
        // The default is DECLINE only; this list also limits what handleNotificationAction
        // accepts.
        return Collections.singletonList(NotificationCallAction.DECLINE);
    }

    @Override
    public void handleNotificationAction(NotificationCallAction currentAction) {
        // Only validates the action: an unlisted one throws IllegalStateException, and a listed
        // one does nothing at this level.
        if (!getNotificationActions().contains(currentAction)) {
            throw new IllegalStateException("Current strategy does not support currentAction");
        }
    }

    @Override
    public void addCall() {
        OngoingCallHolder holder = getCallHolder();

        // Re-registers the notification only while the call is still waiting to be answered; in
        // any other status nothing happens.
        if (holder.hasStatus(IVoipCallView.IVoipCallPresenter.CallStatus.INCOMING_CALL_WAITING_TO_ANSWER)) {
            registerCallHolder(holder);
        }
    }

    @Override
    public void toggleAudioRoute() {
        // By default this only logs an error.
        Log.error(TAG, "onSwitchVideoHoldersClicked: not supported by default");
    }

    PermissionRequestAction requiredPermission() {
        // For example, a strategy that supports only audio gets UseMicrophone.
        return supportsMedia(ICallSession.Media.VIDEO) ? PermissionRequestAction.VideoCall : PermissionRequestAction.UseMicrophone;
    }

    /**
     * Try to open the chat room of the session in the view
     *
     * @param session session that represents call
     */
    void openChatRoom(ICallSession session) {
        if (view == null) {
            Log.error(TAG, "onOpenChatRoom: no call view");
            return;
        }

        // An outgoing call only hides the keypad; an incoming one opens the session's chat room
        // through startFreeChat.
        if (session.isOutgoing()) {
            Log.debug(TAG, "onOpenChatRoom: request permissions to open sms");
            view.hideKeypad();
        } else {
            Log.debug(TAG, "onOpenChatRoom: start free chat");
            startFreeChat(view, session);
        }
    }

    void showSessionState(ICallSession session, ICallSession.FocusState focusState) {
        if (view != null) {
            // Pushes the session's init-info bundles for the given focus state to the view.
            showInitInfo(view, session.getInitInfo(focusState));
        }
    }

    void showSessionStatePair(ICallSession inSession, ICallSession outSession) {
        if (view != null) {
            // The in-session's bundles (FOCUSED_IN) come first, then the out-session's
            // (FOCUSED_OUT), in one array.
            showInitInfo(view,
                    concatInitInfoBundles(inSession.getInitInfo(ICallSession.FocusState.FOCUSED_IN),
                            outSession.getInitInfo(ICallSession.FocusState.FOCUSED_OUT)));
        }
    }

    void showSessionInitInfo(ICallSession session, ICallSession.FocusState focusState) {
        if (view != null) {
            // Pushes state bundles. The call-status update that follows applies only to the
            // focused-in session.
            showState(view, session.getStateInfo(focusState));

            // when showing status of in call we also update view call actions
            if (focusState == ICallSession.FocusState.FOCUSED_IN) {
                view.onCallStatusChanged(session.getCallStatus());
            }
        }
    }

    void showSessionInitInfoPair(ICallSession inSession, ICallSession outSession) {
        if (view != null) {
            showState(view,
                    concatStateBundles(inSession.getStateInfo(ICallSession.FocusState.FOCUSED_IN),
                            outSession.getStateInfo(ICallSession.FocusState.FOCUSED_OUT)));
            // In the pair version, call status always comes from the in-session.
            view.onCallStatusChanged(inSession.getCallStatus());
        }
    }

    void showSessionNetwork(ICallSession session, ICallSession.FocusState focusState) {
        if (view != null) {
            // Pushes duration bundles for the given focus state.
            showDuration(view, session.getDurationInfo(focusState));
        }
    }

    void showSessionNetworkPair(ICallSession inSession, ICallSession outSession) {
        if (view != null) {
            showDuration(view,
                    concatDurationBundles(inSession.getDurationInfo(ICallSession.FocusState.FOCUSED_IN),
                            outSession.getDurationInfo(ICallSession.FocusState.FOCUSED_OUT)));
        }
    }

    void showSessionDuration(ICallSession session, ICallSession.FocusState focusState) {
        if (view != null) {
            // Pushes network bundles for the given focus state.
            showNetwork(view, session.getNetworkInfo(focusState));
        }
    }

    void showSessionDurationPair(ICallSession inSession, ICallSession outSession) {
        if (view != null) {
            showNetwork(view,
                    concatNetworkBundles(inSession.getNetworkInfo(ICallSession.FocusState.FOCUSED_IN),
                            outSession.getNetworkInfo(ICallSession.FocusState.FOCUSED_OUT)));
        }
    }

    private void showInitInfo(IVoipCallView view, IVoipCallView.CallInitInfoBundle... bundle) {
        // Varargs, so an array built by a concat helper passes straight through as the whole
        // argument.
        view.initCall(bundle);
    }

    private void showDuration(IVoipCallView view, IVoipCallView.CallDurationBundle... bundle) {
        view.updateCallDuration(bundle);
    }

    private void showNetwork(IVoipCallView view, IVoipCallView.CallNetworkBundle... bundle) {
        view.updateNetworkState(bundle);
    }

    private void showState(IVoipCallView view, IVoipCallView.CallStateBundle... bundle) {
        view.updateCallState(bundle);
    }

    private IVoipCallView.CallStateBundle[] concatStateBundles(IVoipCallView.CallStateBundle[] first, IVoipCallView.CallStateBundle[] second) {
        // Builds a new array with first's items before second's; for example, lengths 1 and 2 give
        // a length-3 array.
        return ObjectArrays.concat(first, second, IVoipCallView.CallStateBundle.class);
    }

    private IVoipCallView.CallNetworkBundle[] concatNetworkBundles(IVoipCallView.CallNetworkBundle[] first, IVoipCallView.CallNetworkBundle[] second) {
        return ObjectArrays.concat(first, second, IVoipCallView.CallNetworkBundle.class);
    }

    private IVoipCallView.CallDurationBundle[] concatDurationBundles(IVoipCallView.CallDurationBundle[] first, IVoipCallView.CallDurationBundle[] second) {
        return ObjectArrays.concat(first, second, IVoipCallView.CallDurationBundle.class);
    }

    private IVoipCallView.CallInitInfoBundle[] concatInitInfoBundles(IVoipCallView.CallInitInfoBundle[] first, IVoipCallView.CallInitInfoBundle[] second) {
        return ObjectArrays.concat(first, second, IVoipCallView.CallInitInfoBundle.class);
    }

    /**
     * Starts free chat for session and sets reference to the chat to the view
     *
     * @param session session that represents call
     */
    boolean startFreeChat(IVoipCallView view, ICallSession session) {
        // Returns false and leaves the view unchanged when the session has no chat room.
        ElvavoChatRoom room = session.getChatRoom();

        if (room == null) {
            Log.error(TAG, "startChat: chat room for call was not found");
            return false;
        }

        view.setChatRoom(room);
        return true;
    }

    /**
     * Shows terminate message from session in view
     *
     * @param session session that has terminate code
     */
    boolean showTerminateMessage(final ICallSession session) {
        // Ignoring sessions that are not active
        if (!activeSessions.contains(session)) {
            return false;
        }

        // The terminate code is read from the session through getCallDuration.
        int code = session.getCallDuration();
        TerminateCodeEnum reason = TerminateCodeEnum.fromCode(code);

        // These three cases show no message and return false.
        if (code == -1000 || reason == TerminateCodeEnum.NO_ERROR || reason == TerminateCodeEnum.CallEngineMissed) {
            return false;
        }

        int messageId = reason.getMessageResourcesId();

        // -1 means the reason has no message resource. Otherwise true is returned even when no
        // view is attached to show the text.
        if (messageId == -1) {
            return false;
        } else {
            if (view != null) {
                view.showStatusText(messageId);
            }
            return true;
        }
    }

    void submitCallReports(ICallSession... sessions) {
        List<CallReport> reports = Lists.newArrayList();
        List<CallReport> surveyReports = Lists.newArrayList();

        // Conference sessions add to reports; other sessions hand surveyReports to sendReports.
        for (ICallSession session : sessions) {
            if (session.isConference()) {
                session.addReports(reports);
            } else {
                session.sendReports(surveyReports);
            }
        }

        // The end-call screen takes priority: if any conference report exists, the survey is
        // skipped even when survey reports were collected.
        if (!reports.isEmpty()) {
            CallManager.startEndCallScreen(reports);
        } else if (!surveyReports.isEmpty()){
            ElvavoSurveyDialog.launchSurvey(surveyReports, ElvavoSurveyUtil.SurveyType.Call);
        }
    }

    boolean isAvailableFor(ICallSession anotherSession, String memberId, String jid) {
        // A session is available only when it is not already active and it matches the given
        // member id and jid through matchesParticipant.
        return !activeSessions.contains(anotherSession) && anotherSession.matchesParticipant(memberId, jid);
    }


    /**
     * Must not return null, because addCall and registerCallHolder call methods on the result.
     */
    protected abstract OngoingCallHolder getCallHolder();

    /**
     * Returns the presenter that createPresenter hands back to the view.
     */
    abstract IVoipCallView.IVoipCallPresenter attachView(IVoipCallView view);

    abstract void detachView(IVoipCallView view);

    protected abstract void requestPermission(IVoipCallView view, PermissionRequestAction permissionRequestAction);

    /**
     * Appends entries to the list that getBalanceInfo returns.
     */
    abstract void addBalanceInfo(List<BalanceCallInfoBundle> info);
}

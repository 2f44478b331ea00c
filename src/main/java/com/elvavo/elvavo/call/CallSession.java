/*
 * Wraps a single SDK call object and adapts it to the app's call-session interface. The session
 * registers itself as the call's delegate, and almost every state callback goes through
 * refreshStatus, then resolveEndCode, then updateStatus. That path either posts a UI refresh to
 * the main thread or, once a real end code or a hangup is recorded, marks the session ended
 * exactly once and builds the end report. A one-second ticker on the main thread polls for a
 * termination the SDK never reported. On the first dial of an outgoing call, a 120-second timer
 * calls notifyOutgoingCallLost if talking has not begun by then. The code -1000 means "no end
 * code" throughout. The flags and the media set are touched from SDK callbacks, the timer thread
 * and the main thread, and only updateStatus and resolveEndCode are synchronized.
 */
package com.elvavo.elvavo.call;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.SurfaceView;

import com.facebook.common.internal.Sets;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;
import com.m800.msme.api.M800Call;
import com.m800.msme.api.M800CallDelegate;
import com.m800.msme.api.M800IncomingCall;
import com.m800.msme.api.M800MergedCall;
import com.m800.msme.api.M800OutgoingCall;
import com.m800.msme.jni.EMsmeMediaRouteType;
import com.m800.msme.jni.EMsmeMediaType;
import com.m800.msme.jni.EVideoScalingMode;
import com.m800.msme.jni.MSMEVideoCameraSelection;
import com.elvavo.Log;
import com.elvavo.chat.ElvavoChatMember;
import com.elvavo.chat.ElvavoChatRoom;
import com.elvavo.database.ElvavoDatabase;
import com.elvavo.elvavo.call.SoundManager.Tone;
import com.elvavo.elvavo.call.balance.BalanceCallInfoBundle;
import com.elvavo.elvavo.calllog.CallMedia;
import com.elvavo.elvavo.calllog.CallResult;
import com.elvavo.elvavo.calllog.ElvavoCallLogHelper;
import com.elvavo.elvavo.dialog.ElvavoSurveyUtil;
import com.elvavo.elvavo.notification.call.ongoingcall.OngoingCallHolder;
import com.elvavo.elvavo.ui.call.voip.IVoipCallView;
import com.elvavo.elvavo.ui.call.voip.IVoipCallView.IVoipCallPresenter;
import com.elvavo.elvavo.ui.call.voip.VoipCallFragment;
import com.elvavo.elvavo.utils.ConfigUtils;
import com.elvavo.utils.ElvavoPhoneUtil;
import com.elvavo.utils.RateTableManager;
import com.elvavo.utils.RateTableManager.ChargingRateType;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import com.elvavo.database.ElvavoDatabase$UserCredit;
import com.elvavo.database.ElvavoDatabase$Survey;

class CallSession implements M800CallDelegate, ICallSession, ICallVideoController.ISurfaceRenderer {
    /**
     * Seconds; dial() multiplies by 1000 when scheduling, so the timeout fires 120000 ms after the
     * first dial.
     */
    private final static int TIMEOUT_DIAL_CALL_SECONDS = 120;

    /**
     * Set by the first hangupCall and never reset here, so every later hangupCall returns false
     * without acting.
     */
    private final AtomicBoolean hangupInProgress = new AtomicBoolean();
    private final M800Call m800Call;
    /**
     * Starts from createMediaSet and changes later: onMediaStarted removes a type and
     * onMediaStopped adds one. It drives video decisions, answer-time media enabling, reports and
     * call-log entries.
     */
    private final Set<Media> media;
    private final ICallParticipant participant;
    private final Handler mainHandler;
    private final SoundManager soundManager;
    private final ICallVideoController videoController;
    private final CallTimeInfo callTimeInfo;

    /**
     * Stays null unless checkOffnetRate found rates for an outgoing offnet call. While null,
     * setBalanceInfo adds nothing.
     */
    private float[] chargingRates;
    /**
     * Null until onCallEnded builds it. getCallStatus, getTerminatedStatus, addReports,
     * sendReports and getCallDuration all use null to mean the call has not ended yet.
     */
    private CallReport endReport;
    private Disposable tickSubscription;
    /**
     * Changed only in onNetworkStatsChanged, and only when the mapped state differs, so listeners
     * are told about changes and not about every sample.
     */
    private NetworkStateEnum voiceNetworkState = NetworkStateEnum.Undefined;
    // -1000 means dialing has not been started yet
    private long dialStartTime = -1000;
    /**
     * The first end cause recorded, either by resolveEndCode or by hangupCall. Once it is
     * non-null, resolveEndCode ignores every later code, including plain refreshes.
     */
    private CallSession.EndCallResult endCallResult;

    /**
     * Non-null only while an outgoing dial timeout is pending. Both the timer task and onCallEnded
     * clear it.
     */
    Timer dialTimer;
    IListener callListener;
    /**
     * Guards onCallEnded(int) so the report, the call-log entry and the listener notification
     * happen once per session.
     */
    boolean callEnded;
    /**
     * Set only in onCallIdle and never cleared. The dial timer, isTerminated, getCallStatus and
     * hangupCall all use it to tell a call that never connected from one that did.
     */
    boolean talkStarted;
    /**
     * Written only inside main-thread runnables, so it records the state last pushed to the UI.
     */
    CallState reportedState;
    IMediaListener mediaListener;
    NetworkStateEnum videoNetworkState = NetworkStateEnum.Undefined;
    final String logTag;

    /**
     * The media set is built before the video controller is enabled with it, and the delegate is
     * added before the first status update so no SDK callback is missed. The first updateStatus
     * passes -1000, so it only posts a UI refresh.
     */
    CallSession(M800Call call, ICallParticipant participant) {
        this.participant = participant;
        m800Call = call;
        media = createMediaSet(call);
        mainHandler = new Handler(Looper.getMainLooper());
        soundManager = SoundManager.getInstance();
        videoController = CallManager.getInstance().getVideoController();
        videoController.enableMedia(media);

        m800Call.addDelegate(this);
        callTimeInfo = new CallTimeInfo();

        updateStatus(getCallState(), -1000);
        startTicker();
        // Loads charging rates at construction so the credit estimate and balance info have them
        // when the call ends.
        checkOffnetRate();
        // Tags log lines with the call's local number, which is also the id the session uses
        // everywhere.
        logTag = CallSession.class.getSimpleName() + "[" + m800Call.getLocalNumber() + "]";
    }

    /**
     * Includes a media type if the call carries it, or, for incoming calls only, if that type is
     * already active. For example, an incoming call that has no VIDEO type but has VIDEO active
     * still gets VIDEO.
     */
    private static Set<Media> createMediaSet(M800Call call) {
        Set<Media> set = Sets.newHashSet();
        for (Media media : Media.values()) {
            EMsmeMediaType type = media.toMsmeType();

            if (call.hasMediaType(type) || (call.getDirection() == M800Call.M800CallDirection.Incoming && call.isMediaTypeActive(type))) {
                set.add(media);
            }
        }

        // There must be something
        if (set.isEmpty()) {
            // Falls back to AUDIO so later code always has at least one media type to report and
            // enable.
            set.add(Media.AUDIO);
        }

        return set;
    }

    @Override
    public boolean matchesNumber(String number) {
        // Compares against the local number that getCallId returns. TextUtils.equals treats two
        // nulls as equal.
        return TextUtils.equals(number, getCallId());
    }

    @Override
    public String toString() {
        return logTag + "{ "
                + "state = " + getCallState() + ", "
                + "direction = " + getCallDirection() + ", "
                + "type = " + getCallType() + ", "
                + "media = " + media + "}";
    }

    @Override
    public boolean isActive() {
        // Runs hangupCall, so calling this ends or rejects the call. It returns true when a reject
        // or end was sent, and false if a hangup already ran or an incoming call had already
        // ended.
        return hangupCall();
    }

    @Override
    public boolean isOnHold() {
        // Acts on the call by direction: answer() for incoming calls and dial() for outgoing ones,
        // returning that method's result.
        if (getCallDirection() == ICallSession.CallDirection.Incoming) {
            return answer();
        } else {
            return dial();
        }
    }

    @Override
    public boolean isMuted() {
        // True only in Talking, LocalHeld or RemoteHeld, as decided by isActiveState.
        return isActiveState();
    }

    @Override
    public boolean isTerminated() {
        // True for an outgoing call until onCallIdle sets talkStarted. Incoming calls always give
        // false.
        return (getCallDirection() == ICallSession.CallDirection.Outgoing) && (!talkStarted);
    }

    @Override
    public boolean isIncoming() {
        return true;
    }

    @Override
    public boolean isOutgoing() {
        // True only for an outgoing offnet call. getChatRoom and isConference branch on this.
        return (getCallType() == ICallSession.CallType.Offnet)
                && (getCallDirection() == ICallSession.CallDirection.Outgoing);
    }

    @Override
    public boolean attachTo(CallManager manager) {
        // Swaps to this session through the CallManager singleton, keyed by the call id.
        return CallManager.getInstance().swapToCallById(getCallId());
    }

    @Override
    public IMergedCall.MergedCallError mergeCall(M800MergedCall mergedCall) {
        // Adds this call's id to the merged call and converts the SDK result code through
        // MergedCallError.fromApi.
        return IMergedCall.MergedCallError.fromApi(mergedCall.addCall(getCallId()));
    }

    @Override
    public IMergedCall.MergedCallError unmergeCall(M800MergedCall mergedCall) {
        return IMergedCall.MergedCallError.fromApi(mergedCall.removeCall(getCallId()));
    }

    @Override
    public void setSoundManager(SoundManager soundManager) {
        // Sets communication mode for this call id on the manager passed in. The parameter shadows
        // the field, and the field is left unchanged.
        soundManager.setCommunicationMode(getCallId());
    }

    @Override
    public void addListener(IListener listener) {
        // Only one listener slot exists. Re-adding the same listener logs an error but keeps it,
        // and a different listener replaces the previous one.
        if (callListener == listener) {
            Log.error(logTag, "setCallChangesListener: already set = " + listener);
        }

        callListener = listener;
    }

    @Override
    public void removeListener(IListener listener) {
        // Clears the slot even when a different listener is passed, after logging the mismatch.
        if (callListener != listener) {
            Log.error(logTag, "removeCallChangesListener: this listener was not set = " + listener);
        }

        callListener = null;
    }

    @Override
    public IVoipCallPresenter.CallStatus getCallStatus() {
        CallState state = getCallState();
        switch (state) {
            case Idle:
                // In Idle, the call counts as waiting only if talking never began and no report
                // exists. For example, an outgoing call idle before connect shows
                // OUTGOING_CALL_WAITING_TO_ANSWER, but once onCallEnded has built endReport it
                // shows the terminated status derived from the end code.
                if (!talkStarted && endReport == null) {
                    if (getCallDirection() == ICallSession.CallDirection.Incoming) {
                        return IVoipCallPresenter.CallStatus.INCOMING_CALL_WAITING_TO_ANSWER;
                    } else {
                        return IVoipCallPresenter.CallStatus.OUTGOING_CALL_WAITING_TO_ANSWER;
                    }
                } else {
                    return getTerminatedStatus();
                }
            case Incoming:
                return IVoipCallPresenter.CallStatus.INCOMING_CALL_WAITING_TO_ANSWER;
            case Outgoing:
            // A reconnecting call is shown to the user as an outgoing call waiting for an answer.
            case Reconnecting:
                return IVoipCallPresenter.CallStatus.OUTGOING_CALL_WAITING_TO_ANSWER;
            case Terminated:
                return getTerminatedStatus();
            case Answering:
                if (getCallDirection() == ICallSession.CallDirection.Incoming) {
                    return IVoipCallPresenter.CallStatus.ANSWERING_INCOMING;
                } else {
                    return IVoipCallPresenter.CallStatus.ANSWERING_OUTGOING;
                }
            case Talking:
                return IVoipCallPresenter.CallStatus.TALKING;
            case Ringing:
                return IVoipCallPresenter.CallStatus.RINGING;
            case LocalHeld:
                return IVoipCallPresenter.CallStatus.LOCAL_HELD;
            case RemoteHeld:
                return IVoipCallPresenter.CallStatus.REMOTE_HELD;
            default:
                // Any state not listed here is logged and shown as terminated, so the UI never
                // receives a null status.
                Log.error(logTag, "getCallStatusByCallState: unhandled state = " + state);
                return getTerminatedStatus();
        }
    }

    @Override
    public ElvavoChatRoom getChatRoom() {
        ElvavoChatMember chatMember;
        // For an outgoing offnet call the room comes from the participant's owner member, and
        // otherwise from the participant's member. A null member gives a null room.
        if (isOutgoing()) {
            chatMember = participant.getChatMemberOwner();
        } else {
            chatMember = participant.getChatMember();
        }
        return chatMember == null ? null : ElvavoChatRoom.getRoomByMember(chatMember);
    }

    @Override
    public void setBalanceInfo(List<BalanceCallInfoBundle> chargesInfoBundles) {
        if (chargingRates != null) {
            // Adds a bundle only when charging rates were loaded, using the talk duration measured
            // from onCallIdle.
            chargesInfoBundles.add(new BalanceCallInfoBundle(getTalkDuration(), chargingRates));
        }
    }

    @Override
    public void addReports(List<CallReport> endCallReports) {
        if (endReport != null) {
            endCallReports.add(endReport);
        } else {
            Log.warn(logTag, "addEndCallReport: no report to add");
        }
    }

    @Override
    public boolean isConference() {
        // True only for an outgoing offnet call with a positive talk duration while the static
        // VoipCallFragment.autoShowVideo flag is set.
        return isOutgoing() && getTalkDuration() > 0 && VoipCallFragment.autoShowVideo;
    }

    @Override
    public void sendReports(List<CallReport> reports) {
        if (endReport != null) {
            // Does nothing unless surveys are enabled and the autoShowVideo flag is set. In that
            // case a call with positive duration is added to the list, and a zero-duration call is
            // passed straight to ElvavoSurveyUtil.handleCallEnded instead.
            if (ElvavoDatabase$Survey.isSurveyEnabled() && VoipCallFragment.autoShowVideo) {
                if (endReport.getDuration() > 0) {
                    Log.debug(logTag, "handleSurvey: show Survey dialog");
                    reports.add(endReport);
                } else {
                    Log.debug(logTag, "handleSurvey: call duration is 0, not showing user survey");
                    ElvavoSurveyUtil.handleCallEnded(endReport);
                }
            }
        }
    }

    @Override
    public int getCallDuration() {
        // Returns the end report's terminate code, or the UNDEFINED code while the call has not
        // ended.
        return endReport != null ? endReport.getTerminateCode() : TerminateCodeEnum.UNDEFINED.getCode();
    }

    @Override
    public boolean hasMedia(Media media) {
        return this.media.contains(media);
    }

    @Override
    public void addMediaListener(IMediaListener voipCallMediaListener) {
        mediaListener = voipCallMediaListener;
    }

    @Override
    public void renderSurface(SurfaceView surfaceView, ICallVideoController.VideoCaptureType type) {
        // Passes the surface and the render target mapped from the capture type to the SDK, with
        // fixed numeric arguments and inside-edge scaling.
        m800Call.setVideoRenderSurface2(surfaceView, type.toRenderSurface(), 0, 0, 0, 100, 100, EVideoScalingMode.eVSM_INSIDE_EDGE);
    }

    @Override
    public ICallVideoController.ISurfaceRenderer getSurfaceRenderer() {
        return this;
    }

    @Override
    public boolean matchesParticipant(String participantId, String username) {
        // Matches when the participant's name equals either argument.
        return TextUtils.equals(participant.getName(), participantId)
                || TextUtils.equals(participant.getName(), username);
    }

    @Override
    public IVoipCallView.CallInitInfoBundle[] getInitInfo(FocusState focusState) {
        // Each of these info methods wraps a single bundle in a one-element array, built from the
        // focus state and this session's participant.
        return new IVoipCallView.CallInitInfoBundle[]{
                new IVoipCallView.CallInitInfoBundle(focusState, getCallDirection(), getCallType(), getParticipant())
        };
    }

    @Override
    public IVoipCallView.CallDurationBundle[] getDurationInfo(FocusState focusState) {
        return new IVoipCallView.CallDurationBundle[]{
                new IVoipCallView.CallDurationBundle(focusState, getParticipant(), getTalkDuration())
        };
    }

    @Override
    public IVoipCallView.CallNetworkBundle[] getNetworkInfo(FocusState focusState) {
        return new IVoipCallView.CallNetworkBundle[]{
                new IVoipCallView.CallNetworkBundle(focusState, getParticipant(), getNetworkState())
        };
    }

    @Override
    public IVoipCallView.CallStateBundle[] getStateInfo(FocusState focusState) {
        return new IVoipCallView.CallStateBundle[]{
                new IVoipCallView.CallStateBundle(focusState, getParticipant(), getCallStatus())
        };
    }

    @Override
    public OngoingCallHolder getOngoingCallHolder() {
        // The holder receives the participant's phone number, name and avatar URL, plus the
        // current status, talk duration and media.
        ICallParticipant participant = getParticipant();
        String avatar = participant.getPhoneNumber();
        String name = participant.getName();
        String iconUrl = participant.getAvatarUrl();
        IVoipCallPresenter.CallStatus status = getCallStatus();
        long duration = getTalkDuration();
        CallMedia media = CallMedia.fromMediaSet(this.media);
        return new OngoingCallHolder(avatar, name, iconUrl, status, duration, media);
    }

    @Override
    public void setMuted(boolean mute) {
        // Passing true rejects the call and passing false hangs it up. Both go straight to the SDK
        // call.
        if (mute) {
            m800Call.reject();
        } else {
            m800Call.hangup();
        }
    }

    @Override
    public boolean isMediaHeld() {
        // True when the configured call mode with three-way is above 1 and the session has no
        // VIDEO media.
        return CallConfiguration.getCallModeWithThreeWay() > 1 && !hasMedia(Media.VIDEO);
    }

    @Override
    public boolean isRinging() {
        // True for any incoming call, whatever its current state.
        return getCallDirection() == ICallSession.CallDirection.Incoming;
    }

    @Override
    public void updateParticipant(String id, String name) {
        // The recipient is set first and always. The early return only skips the
        // startWithParameters call when the name is empty.
        m800Call.setRecipient(id);

        if (TextUtils.isEmpty(name)) {
            Log.debug(logTag, String.format("sendDTMF: will not play DTMF %s  sound since filepath is not provided.", id));
            return;
        }

        m800Call.startWithParameters(name, false, 1, false, 1);
    }

    @Override
    public void sendDtmf(String name) {
        // Calls startWithParameters twice with the same name: first with the second argument true,
        // then with it false.
        Log.debug(logTag, "playSfx: requesting play sfx for path =  " + name);
        m800Call.startWithParameters(name, true, 1, false, 1);
        m800Call.startWithParameters(name, false, 1, false, 1);
    }

    @Override
    public void setRoomId(String name) {
        Log.debug(logTag, "playSound: filePath = " + name);
        m800Call.startWithParameters(name, false, 1, false, 1);
    }

    @Override
    public void onCallStarted(M800Call call) {
        Log.debug(logTag, "callHoldByLocal");

        // Refreshes the status first so listeners see the new state before video is touched. Video
        // starts only if VIDEO is in the media set.
        refreshStatus(call);

        if (media.contains(Media.VIDEO)) {
            videoController.startVideo();
        }
    }

    @Override
    public void onCallConnected(M800Call call) {
        Log.debug(logTag, "callUnholdByLocal");

        // Same refresh-then-video order as onCallStarted, but switches the camera instead of
        // starting video.
        refreshStatus(call);

        if (media.contains(Media.VIDEO)) {
            videoController.switchCamera();
        }
    }

    @Override
    public void onCallHeld(M800Call call) {
        Log.debug(logTag, "callHoldByRemote");

        // Refreshes and, for video calls, starts video, just as onCallStarted does.
        refreshStatus(call);

        if (media.contains(Media.VIDEO)) {
            videoController.startVideo();
        }
    }

    @Override
    public void onCallResumed(M800Call call) {
        Log.debug(logTag, "callUnHoldByRemote");

        // Refreshes and, for video calls, switches the camera, just as onCallConnected does.
        refreshStatus(call);

        if (media.contains(Media.VIDEO)) {
            videoController.switchCamera();
        }
    }

    @Override
    public void onCallRinging(M800Call call) {
        Log.debug(logTag, "callStartPlayingFilePlayback");
        // These callbacks only refresh the status. A refresh uses code -1000 and never ends the
        // call by itself unless a hangup was already recorded.
        refreshStatus(call);
    }

    @Override
    public void onCallAnswering(M800Call call) {
        Log.debug(logTag, "callRestartPlayingFilePlayback");
        refreshStatus(call);
    }

    @Override
    public void onCallTerminated(M800Call call) {
        Log.debug(logTag, "callFailedToPlayFilePlayback");
        refreshStatus(call);
    }

    @Override
    public void onCallReconnecting(M800Call call) {
        Log.debug(logTag, "callDial");
        refreshStatus(call);
    }

    @Override
    public void onCallIdle(M800Call call) {
        Log.debug(logTag, "callBeginTalking");

        // Sets talkStarted and the talk start time before the refresh, so getCallStatus, the dial
        // timer and getTalkDuration all see a connected call from now on.
        talkStarted = true;
        callTimeInfo.markStart();

        playConnectedTone();

        refreshStatus(call);

        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // The runnable runs later on the main thread, so it checks callEnded again. This
                // stops it from announcing a start for a call that ended in between.
                if ((mediaListener != null) && !callEnded) {
                    mediaListener.onCallStarted(getCallId());
                }
            }
        });
    }

    @Override
    public void onCallStatusChanged(M800Call m800Call, int statusCode, boolean isReconnecting) {
        // Only logs; the status code and the reconnect flag change no state.
        Log.debug(logTag, "callReconnecting: attempts = " + statusCode + ", isPeerReconnecting = " + isReconnecting);
    }

    @Override
    public void onCallError(M800Call call, int errorCode) {
        Log.debug(logTag, "callFailedToReconnect");
    }

    @Override
    public void onCallEnded(M800Call call, int rawCode, Map<String, String> additions) {
        Log.debug(logTag, "callTerminated: raw code = " + rawCode);

        // Records the end time before resolving the code, so the duration in the report covers the
        // call up to this callback.
        callTimeInfo.markEnd();

        int updatedCode = TerminateCodeEnum.normalizeCode(rawCode);
        Log.debug(logTag, "callTerminated: updated code = " + updatedCode);

        final String reason;
        // Takes the optional "Reason" entry. resolveEndCode uses it only to refine a
        // Payment_required code.
        if ((additions != null) && (additions.containsKey("Reason"))) {
            reason = additions.get("Reason");
        } else {
            reason = null;
        }

        Log.debug(logTag, "callTerminated: updated reason = " + reason);

        soundManager.playTone(Tone.DISCONNECTED);
        // Passes the normalized code and reason. If an end cause was already recorded, for example
        // by hangupCall, this does nothing beyond the tone.
        resolveEndCode(call, updatedCode, reason);
    }

    @Override
    public void onCallFailed(M800Call call, int code, Map<String, String> additions) {
        Log.debug(logTag, "callProgress: code = " + code);

        // Code 180 only records the ringing time and then falls through to the refresh below.
        if (code == 180) {
            callTimeInfo.markRinging();
        }

        // A rejected incoming call during this call gets its own missed-call log entry, keyed by
        // the current time in milliseconds. This branch does not refresh this session's status.
        if (code == TerminateCodeEnum.CallEngineIncomingCallRejected.getCode()) {
            String callId = String.valueOf(System.currentTimeMillis());

            Log.debug(logTag, "callProgress: rejected an incoming call during call, id = " + callId);

            ElvavoCallLogHelper.logCall(callId,
                    participant.getPhoneNumber(),
                    participant.getAvatarUrl(),
                    m800Call.getRemoteName(),
                    System.currentTimeMillis(),
                    0, CallResult.Missed,
                    true,
                    participant.getSocialNetworkType(),
                    participant.getSocialNetworkId(),
                    0,
                    "",
                    CallMedia.fromMediaSet(media));
        } else {
            // Any other progress code still refreshes with -1000, so the code itself never ends
            // the session.
            refreshStatus(call);
        }
    }

    @Override
    public void onCallLocalHeld(M800Call call) {
        Log.debug(logTag, "callAnswering");
        // Refreshes the status only; nothing else changes on this callback.
        refreshStatus(call);
    }

    @Override
    public void onCallRemoteHeld(M800Call call) {
        // Only logs; it changes no state and does not refresh the status.
        Log.debug(logTag, "callAnswered");
    }

    @Override
    public void onCallOutgoing(M800Call call) {
        Log.debug(logTag, "callEstablishing");
        // Refreshes the status only; nothing else changes on this callback.
        refreshStatus(call);
    }

    @Override
    public void onCallIncoming(M800Call call) {
        Log.debug(logTag, "callWillStartMedia");

        // Refreshes the status, then disables video for the media set through the controller.
        refreshStatus(call);
        videoController.disableMedia(media);
    }

    @Override
    public void onCallTalking(M800Call call) {
        Log.debug(logTag, "callWillDestroy");
        // Removing the delegate here means no later SDK callback reaches this session.
        call.removeDelegate(this);
    }

    @Override
    public void onNetworkStatsChanged(M800Call call, long voiceQuality, long videoQuality) {
        NetworkStateEnum state = NetworkStateEnum.fromCode(voiceQuality);

        // A voice-quality change posts callListener.onCallEnded with this call id. The listener is
        // read when the runnable runs, not when it is posted.
        if (state != voiceNetworkState) {
            Log.debug(logTag, String.format(Locale.US, "networkQualityReport: voice = %d", voiceQuality));

            voiceNetworkState = state;
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (callListener != null) {
                        callListener.onCallEnded(getCallId());
                    }
                }
            });
        }

        state = NetworkStateEnum.fromCode(videoQuality);
        // The video runnable reads videoNetworkState at run time, so if two changes arrive
        // quickly, both posts may report the later state.
        if (state != videoNetworkState) {
            videoNetworkState = state;
            Log.debug(logTag, String.format(Locale.US, "networkQualityReport: video = %d", videoQuality));

            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (mediaListener != null) {
                        mediaListener.onMediaStateChanged(getCallId(), ICallSession.Media.VIDEO, videoNetworkState);
                    }
                }
            });
        }
    }

    @Override
    public void onMediaEnabledChanged(M800Call call, EMsmeMediaType mediaType, boolean p2p) {
        Log.debug(logTag, "callNewMediaOffer: media = " + mediaType + ", isRemoved = " + p2p);
    }

    @Override
    public void onMediaRouteChanged(M800Call m800Call, EMsmeMediaRouteType routeType) {
        Log.debug(logTag, String.format(Locale.US, "callMediaRouteChanged: callId = %s, routeType = %d", m800Call.getCallId(), routeType.swigValue()));
        // Route changes are ignored unless the P2P indication config is on.
        if (!ConfigUtils.isP2pIndicationEnabled()) {
            return;
        }

        // Route type 1 is SBC, 2 is peer-to-peer
        long code;
        // The SDK route value is mapped to a route code: 1 gives ROUTE_SBC, 2 gives ROUTE_P2P, and
        // any other value gives ROUTE_UNKNOWN.
        if (routeType.swigValue() == 1) {
            code = NetworkStateEnum.ROUTE_SBC.getCode();
        } else if (routeType.swigValue() == 2) {
            code = NetworkStateEnum.ROUTE_P2P.getCode();
        } else {
            code = NetworkStateEnum.ROUTE_UNKNOWN.getCode();
        }

        // notifyListenerTalking posts onCallResumed for this call id to the listener.
        notifyListenerTalking(code);
    }

    @Override
    public void onLocalVideoViewReady(M800Call call, SurfaceView localSurfaceView) {
        Log.debug(logTag, "callEvLocalSurfaceViewCreated: view = " + localSurfaceView);
        // Null surfaces are skipped so the controller only ever receives a real view.
        if (localSurfaceView != null) {
            videoController.setVideoSurface(localSurfaceView, ICallVideoController.VideoCaptureType.LOCAL);
        }
    }

    @Override
    public void onRemoteVideoViewReady(M800Call call, SurfaceView remoteSurfaceView) {
        Log.debug(logTag, "callEvRemoteSurfaceViewCreated: view = " + remoteSurfaceView);
        if (remoteSurfaceView != null) {
            // Null surfaces are skipped so the controller only ever receives a real view.
            videoController.setVideoSurface(remoteSurfaceView, ICallVideoController.VideoCaptureType.REMOTE);
        }
    }

    @Override
    public void onMediaStarted(M800Call call, EMsmeMediaType mediaType, long errorCode) {
        Log.debug(logTag, "callMediaRejected: media = " + mediaType + ", code = " + errorCode);
        Media type = Media.fromMsmeType(mediaType);

        // Removes the reported type from the media set. This changes what later reports, call-log
        // entries and video handling see.
        if (media.contains(type)) {
            media.remove(type);
        }
    }

    @Override
    public void onMediaStopped(M800Call call, EMsmeMediaType mediaType, long errorCode) {
        Log.debug(logTag, "callMediaAccepted: media = " + mediaType + ", code = " + errorCode);
        Media type = Media.fromMsmeType(mediaType);

        // Adds the reported type back, so the set only grows here and never holds duplicates.
        if (!media.contains(type)) {
            media.add(type);
        }
    }

    @Override
    public void onMediaPaused(M800Call call, EMsmeMediaType mediaType, long errorCode) {
        // Only logs; these callbacks change no state.
        Log.debug(logTag, "callMediaRemoved: media = " + mediaType + ", code = " + errorCode);
    }

    @Override
    public void onCallMuted(M800Call m800Call) {
        Log.debug(logTag, "callMuted");
    }

    @Override
    public void onCallUnmuted(M800Call m800Call) {
        Log.debug(logTag, "callUnmuted");
    }

    @Override
    public void onMediaResumed(M800Call call, EMsmeMediaType mediaType, long errorCode) {
        Log.debug(logTag, "callMediaError: media = " + mediaType + ", code = " + errorCode);
    }

    @Override
    public void onMediaMuted(M800Call call, EMsmeMediaType mediaType, long errorCode) {
        Log.debug(logTag, "callMediaStreamLost: media = " + mediaType + ", code = " + errorCode);

        // Posts onMediaAdded with the mapped type to the media listener on the main thread, if one
        // is set.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mediaListener != null) {
                    mediaListener.onMediaAdded(getCallId(), ICallSession.Media.fromMsmeType(mediaType));
                }
            }
        });
    }

    @Override
    public void onMediaUnmuted(M800Call call, EMsmeMediaType mediaType, long errorCode) {
        Log.debug(logTag, "callMediaStreamResumed: media = " + mediaType + ", code = " + errorCode);

        // Posts onMediaRemoved with the mapped type to the media listener on the main thread, if
        // one is set.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mediaListener != null) {
                    mediaListener.onMediaRemoved(getCallId(), ICallSession.Media.fromMsmeType(mediaType));
                }
            }
        });
    }

    @Override
    public void onCameraSelectionChanged(M800Call call, MSMEVideoCameraSelection selection) {
        Log.debug(logTag, "callPeerCameraStatusChange: media = " + selection);
        // Camera selection changes are passed to the controller only for video calls.
        if (media.contains(Media.VIDEO)) {
            videoController.setCameraSelection(selection);
        }
    }

    /**
     * Casts the call to M800IncomingCall, so it must only run for incoming calls. It answers when
     * the SDK call reports not connected or when the manager can answer. Otherwise it only logs an
     * error and leaves the call unanswered.
     */
    final void answerWhenRingingStopped() {
        String id = getCallId();
        M800IncomingCall incomingCall = (M800IncomingCall) m800Call;

        soundManager.setCommunicationMode(id);

        Log.debug(logTag, "onRingingStoppedInAnswering: answer incoming call, id = " + id);
        if (!m800Call.isConnected()) {
            answerIncomingCall(incomingCall);
        } else if (CallManager.getInstance().canAnswerCall()) {
            answerIncomingCall(incomingCall);
        } else {
            Log.error(logTag, "onRingingStoppedInAnswering: M800Client is not ready to answer push call, will answer when would be ready");
        }
    }

    final void notifyOutgoingCallLost() {
        Log.debug(logTag, "onOutgoingCallLost");
        // Sends a fixed message text with true through setRecipientWithVideo.
        m800Call.setRecipientWithVideo("Outgoing call is lost", true);
    }

    private void playConnectedTone() {
        soundManager.playTone(Tone.CONNECTED);
    }

    /**
     * Runs on every tick. If the SDK already reports Terminated, it forces an end with the
     * reconnection-failed code. Because that code is not -1000, the first such tick ends the
     * session and onCallEnded then stops the ticker.
     */
    final void checkCallTermination() {
        CallState state = getCallState();
        if (state == CallState.Terminated) {
            Log.warn(logTag, "checkCallTermination: was not notified about termination, do it manually");
            updateStatus(state, TerminateCodeEnum.M800CallEndedCauseCallReconnectionFailed.getCode());
        }
    }

    private boolean dial() {

        // Only outgoing calls can dial; for any other direction it logs and returns false before
        // touching the SDK.
        if (getCallDirection() != CallDirection.Outgoing) {
            Log.error(logTag, "dial: wrong call direction = " + getCallDirection() + ", call id = " + getCallId());
            return false;
        }

        soundManager.setCommunicationMode(getCallId());

        ((M800OutgoingCall) m800Call).connect();

        // connect() runs on every dial, but the -1000 sentinel makes only the first dial record a
        // start time and schedule the timeout. Redials do not restart the 120-second window.
        if (dialStartTime == -1000) {
            dialStartTime = System.currentTimeMillis();
            Log.debug(logTag, "dial: call start dial time = " + dialStartTime);

            TimerTask dialTask = new TimerTask() {
                @Override
                public void run() {
                    // Clears the field before cancelling, so onCallEnded will not cancel this
                    // timer again. Cancelling from inside the task ends the timer's thread once
                    // this run returns.
                    Timer firedTimer = dialTimer;
                    dialTimer = null;
                    if (firedTimer != null) {
                        firedTimer.cancel();
                    }
                    // If talking has begun by the time the timer fires, the call is left alone.
                    // Otherwise the outgoing call is reported as lost.
                    if (talkStarted) {
                        Log.debug(logTag, "dial: talk have been started, do nothing");
                        return;
                    }

                    notifyOutgoingCallLost();
                }
            };
            dialTimer = new Timer();
            dialTimer.schedule(dialTask, TIMEOUT_DIAL_CALL_SECONDS * 1000);
        }

        return true;
    }

    private void answerIncomingCall(M800IncomingCall incomingCall) {
        // Enables each media type in the session's set that the incoming call does not carry yet,
        // logging each result, before answering.
        for (Media item : media) {
            EMsmeMediaType type = item.toMsmeType();
            if (!incomingCall.hasMediaType(type)) {
                boolean result = incomingCall.setMediaEnabled(type, true);
                Log.info(logTag, "onCanAnswer: enable media = " + item + ", result = " + result);
            }
        }

        incomingCall.answerWithVideo();
        // Refreshes with -1000 after answering, so the UI reflects the new SDK state.
        updateStatus(getCallState(), -1000);
    }

    /**
     * The state argument is only logged; the runnable reads the live state when it runs. A call
     * ends here when it has not ended yet and either a real code arrives or a hangup was recorded.
     * For example, resolveEndCode with -1000 and no end cause only refreshes the UI.
     */
    private synchronized void updateStatus(CallState state, int code) {
        Log.debug(logTag, "updateStatus: " + reportedState + " --> " + state);

        // Check conditions to finish call
        if (!callEnded && (code != -1000 || endCallResult == EndCallResult.HangUp)) {
            callEnded = true;
            onCallEnded(code);
        } else {
            Log.debug(logTag, "updateStatus: update UI");
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    reportedState = getCallState();
                    if (callListener != null) {
                        // On a non-ending update, the listener's onCallHeld is the UI-refresh
                        // signal, sent with this call id.
                        callListener.onCallHeld(getCallId());
                    }
                }
            });
        }
    }

    private void onCallEnded(int code) {
        String callId = getCallId();

        Log.debug(logTag, "onCallEnded: id = " + callId + ", code = " + code);

        // The duration is the talk time measured from onCallIdle, so a call that never connected
        // has zero duration.
        long duration = callTimeInfo.getDuration();
        CallResult result = getCallResult(TerminateCodeEnum.fromCode(code), duration);

        Log.debug(logTag, "onCallEnded: result = " + result);

        // The report is built before logCall and the listener notification, because both read from
        // it.
        endReport = createCallReport(callId, result, code, duration);

        // Cancels a pending dial timeout so an ended outgoing call is not later reported as lost.
        if (getCallDirection() == CallDirection.Outgoing && dialTimer != null) {
            Log.debug(logTag, "onCallEnded: cancel dial out timer");
            dialTimer.cancel();
            dialTimer = null;
        }

        logCall(endReport);
        // Stops the per-second ticker so it no longer polls or refreshes an ended call.
        stopTicker();

        CallManager.getInstance().respondToIncomingCall();

        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                reportedState = getCallState();
                if (callListener != null) {
                    // The listener's onCallFailed is the end-of-call signal for every ending,
                    // including a normal hangup.
                    callListener.onCallFailed(callId);
                } else {
                    Log.error(logTag, "onCallEnded: no call listener");
                }
            }
        });
    }

    private CallReport createCallReport(String callId, CallResult result, int code, long duration) {
        // CallReport captures callTimeInfo, so its create time and duration come from the marks
        // set during the call.
        CallReport report = new CallReport(callId, getParticipant(), callTimeInfo);
        report.setCallResult(result);
        report.setCallMedia(CallMedia.fromMediaSet(media));
        report.setTerminateCode(code);
        report.setOutgoing(getCallDirection() == CallDirection.Outgoing);
        report.setOffnet(getCallType() == CallType.Offnet);
        report.setServerAddress(CallManager.getInstance().getSbcServerAddress(m800Call.isConnected()));
        // The duration is in milliseconds and is cut to whole seconds for the estimate. For
        // example, 65400 ms becomes 65 s, with the remainder dropped.
        report.setCreditUsed(RateTableManager.estimateCharge(chargingRates, duration / 1000));

        return report;
    }

    private void notifyListenerTalking(final long initDuration) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (callListener != null) {
                    callListener.onCallResumed(getCallId());
                }
            }
        });
    }

    private void startTicker() {
        // The guard keeps a second start from creating a second interval.
        if (tickSubscription != null) {
            return;
        }

        // A zero initial delay makes the first tick fire at once. Ticks are delivered on the main
        // thread, where each one checks for termination and calls the listener's onCallConnected
        // as a per-second refresh.
        tickSubscription = Observable.interval(0, 1, TimeUnit.SECONDS)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Long>() {
                    @Override
                    public void accept(Long aLong) throws Exception {
                        checkCallTermination();
                        if (callListener != null) {
                            callListener.onCallConnected(getCallId());
                        }
                    }
                });
    }

    private void stopTicker() {
        if (tickSubscription != null) {
            tickSubscription.dispose();
        }
        // Clears the field even when it was already null, so a later startTicker can start a new
        // one.
        tickSubscription = null;
    }

    private void refreshStatus(M800Call call) {
        // -1000 means no end code, so a refresh alone never ends the call unless a hangup was
        // already recorded.
        updateStatusWithCode(call, -1000);
    }

    private void updateStatusWithCode(M800Call call, int code) {
        resolveEndCode(call, code, (String) null);
    }

    /**
     * Once endCallResult is set, later calls do nothing at all, not even a UI refresh. The first
     * non-sentinel code fixes the result: NO_ERROR records HangUp, and any other code records
     * SipError. Then the code may be remapped before updateStatus.
     */
    private synchronized void resolveEndCode(M800Call call, int code, final String reason) {
        Log.debug(logTag, "updateStatus: call = " + call.getCallId() + ", code = " + code + ", reason = " + reason);

        if (endCallResult == null) {
            if (code == TerminateCodeEnum.NO_ERROR.getCode()) {
                endCallResult = EndCallResult.HangUp;
            } else if (code != -1000) {
                endCallResult = EndCallResult.SipError;
                boolean isIncoming = call.getDirection() == M800Call.M800CallDirection.Incoming;
                // The timeout and terminated codes are outgoing by default and switched to their
                // incoming variants by direction. For example, Request_timeout_CANNOT_FIND_USER on
                // an incoming call becomes Request_timeout_CANNOT_ANSWER_CALL.
                if (code == TerminateCodeEnum.Request_terminated_outgoing.getCode()) {
                    code = isIncoming ? TerminateCodeEnum.Request_terminated_incoming.getCode() : code;
                } else if (code == TerminateCodeEnum.Outgoing_call_Application_uninstalled.getCode()) {
                    if (isIncoming) {
                        code = TerminateCodeEnum.Incoming_call_Caller_has_gone.getCode();
                    } else if (ElvavoCallLogHelper.getContactId(participant.getAvatarUrl()) <= 0) {
                        code = TerminateCodeEnum.Outgoing_call_Application_uninstalled_not_native.getCode();
                    }
                } else if (code == TerminateCodeEnum.Request_timeout_CANNOT_FIND_USER.getCode()) {
                    code = isIncoming ? TerminateCodeEnum.Request_timeout_CANNOT_ANSWER_CALL.getCode() : code;
                } else if (code == TerminateCodeEnum.Payment_required.getCode()) {
                    // Payment_required is refined in order: a reason naming the credit limit keeps
                    // the code, a reason naming rating failure becomes Diameter_Rating_Failed, and
                    // otherwise an inactive balance becomes Payment_required_Credit_Expired. If
                    // none of these match, the code stays as it is.
                    if (!TextUtils.isEmpty(reason) && reason.contains(TerminateCodeEnum.Payment_required.getTerminateReason())) {
                        Log.debug(logTag, "updateStatus: Diameter_Credit_Limit_Reached");
                        code = TerminateCodeEnum.Payment_required.getCode();
                    } else if (!TextUtils.isEmpty(reason) && reason.contains(TerminateCodeEnum.Diameter_Rating_Failed.getTerminateReason())) {
                        Log.debug(logTag, "updateStatus: Diameter_Rating_Failed");
                        code = TerminateCodeEnum.Diameter_Rating_Failed.getCode();
                    } else if (!ElvavoDatabase$UserCredit.isBalanceStateActive()) {
                        Log.debug(logTag, "updateStatus: Credit expired");
                        code = TerminateCodeEnum.Payment_required_Credit_Expired.getCode();
                    }

                } else if (code == TerminateCodeEnum.Service_unavailable.getCode()) {
                    // Service_unavailable becomes the unsupported-destination code when no rate
                    // table exists for the remote number.
                    if (!ElvavoOutHelper.hasRateTable(call.getRemoteNumber())) {
                        Log.debug(logTag, "updateStatus: Cannot found rate table : destination not support");
                        code = TerminateCodeEnum.Service_unavailable_not_supported_destination.getCode();
                    }
                }
            }
            // -1000 also reaches this line while no end cause exists, so plain refreshes still
            // update the UI.
            updateStatus(getCallState(), code);
        } else {
            Log.debug(logTag, "The call result is already handled, no need to anything.");
        }
    }

    private CallResult getCallResult(TerminateCodeEnum tce, long duration) {
        Log.debug(logTag, "getCallSessionResult: terminateReason = " + tce + ", duration = " + duration);

        CallResult callResult = CallResult.fromTerminateCode(tce);
        // A Normal result with zero duration means talking never began. It is recorded as Canceled
        // for outgoing calls and Missed for incoming ones.
        if (0 == duration && CallResult.Normal == callResult) {
            if (getCallDirection() == CallDirection.Outgoing) {
                callResult = CallResult.Canceled;
            } else {
                callResult = CallResult.Missed;
            }
        }

        return callResult;
    }

    private void logCall(CallReport report) {
        // Uses the SDK call id and converts the report duration from milliseconds to seconds for
        // the call log.
        ElvavoCallLogHelper.logCall(
                m800Call.getCallId(),
                report.getRemoteDisplayName(),
                report.getRemotePhoneNumber(),
                m800Call.getRemoteName(),
                report.getCreateTime(),
                report.getDuration() / 1000,
                report.getCallResult(),
                getCallDirection() == CallDirection.Incoming,
                report.getParticipant().getSocialNetworkType(),
                report.getRemoteSocialId(),
                report.getCreditUsed(),
                "",
                report.getCallMedia()
        );
    }

    private boolean isActiveState() {
        switch (getCallState()) {
            case Talking:
            case LocalHeld:
            case RemoteHeld:
                return true;
            default:
                return false;
        }
    }

    final String getCallId() {
        // The session id is the SDK call's local number, so matching, listeners and CallManager
        // lookups all key on it.
        return m800Call.getLocalNumber();
    }

    private CallType getCallType() {
        return CallType.fromCode(m800Call.getType());
    }

    private CallDirection getCallDirection() {
        return CallDirection.fromCode(m800Call.getDirection());
    }

    final CallState getCallState() {
        // Maps the SDK state on every call rather than caching it, so each status query reflects
        // the live call.
        return CallState.fromCode(m800Call.getState());
    }

    private ICallParticipant getParticipant() {
        return participant;
    }

    private NetworkStateEnum getNetworkState() {
        // Reports voice quality only; video quality lives in videoNetworkState.
        return voiceNetworkState;
    }

    private long getTalkDuration() {
        return callTimeInfo.getDuration();
    }

    private void checkOffnetRate() {
        // Rates are looked up only for outgoing offnet calls.
        if ((getCallType() == CallType.Onnet) || (getCallDirection() == CallDirection.Incoming)) {
            return;
        } else {
            // The participant's avatar URL is parsed as a phone number. If parsing gives null or
            // libphonenumber finds no region, chargingRates stays null.
            Phonenumber.PhoneNumber number = ElvavoPhoneUtil.parseNumber(participant.getAvatarUrl());

            if (number == null) {
                return;
            }

            if (PhoneNumberUtil.getInstance().getRegionCodeForNumber(number) != null) {
                chargingRates = RateTableManager.getRateData(participant.getAvatarUrl(), ChargingRateType.OFFNET_CALL);
            }
        }
    }

    private boolean answer() {
        CallManager manager = CallManager.getInstance();
        // The proximity screen lock is enabled before the direction check, so it also happens on
        // the error path.
        manager.toggleProximityScreenLock(true);

        if (getCallDirection() != ICallSession.CallDirection.Incoming) {
            Log.error(logTag, "answer: try to answer on outgoing call, call id = " + getCallId());
            return false;
        } else {
            // The actual answer is deferred to answerWhenRingingStopped, which the manager runs
            // when the user's response is handled. The return value only says whether answering
            // can proceed now.
            manager.onUserResponseToIncomingCall(new Runnable() {
                @Override
                public void run() {
                    answerWhenRingingStopped();
                }
            });

            return m800Call.isConnected() || manager.canAnswerCall();
        }
    }

    private boolean hangupCall() {
        // Only the first call proceeds. The flag is set before any SDK action so that a repeated
        // tap returns false.
        if (hangupInProgress.get()) {
            Log.debug(logTag, "hangup: already doing the hangup");
            return false;
        }

        Log.debug(logTag, "hangup: no hangup action is ongoing, continue to end the call");

        hangupInProgress.set(true);

        boolean result;
        // If session is incoming and not talking it's a real hang up
        if ((getCallDirection() == CallDirection.Incoming) && (!talkStarted)) {
            if ((endCallResult == EndCallResult.HangUp) || (endCallResult == EndCallResult.SipError)) {
                Log.debug(logTag, "hangup: this call has been hang up: " + getCallId());
                result = false;
            } else {
                Log.debug(logTag, "hangup: reject incoming call");
                M800IncomingCall incomingCall = (M800IncomingCall) m800Call;
                incomingCall.forwardTo("USER REJECT");
                result = true;
            }

            CallManager.getInstance().respondToIncomingCall();
        } else {
            Log.debug(logTag, "hangup: call");
            // Any other call, meaning outgoing or already talking, calls accept() on the SDK call.
            m800Call.accept();
            result = true;
        }

        // HangUp replaces any earlier cause. updateStatus with NO_ERROR then ends the session,
        // unless callEnded is already set.
        endCallResult = EndCallResult.HangUp;

        Log.debug(logTag, "hangup: update call state to = " + endCallResult);
        updateStatus(CallState.Terminated, TerminateCodeEnum.NO_ERROR.getCode());

        return result;
    }

    private IVoipCallPresenter.CallStatus getTerminatedStatus() {
        // Without a report, the status is plain TERMINATED.
        if (endReport == null) {
            return IVoipCallPresenter.CallStatus.TERMINATED;
        }

        // Only Declined, busy and the cannot-find-user timeout get their own statuses; every other
        // code gives TERMINATED.
        TerminateCodeEnum tce = TerminateCodeEnum.fromCode(endReport.getTerminateCode());
        switch (tce) {
            case Declined:
                return IVoipCallPresenter.CallStatus.TERMINATED_DECLINED;
            case The_number_was_busy:
                return IVoipCallPresenter.CallStatus.TERMINATED_BUSY;
            case Request_timeout_CANNOT_FIND_USER:
                return IVoipCallPresenter.CallStatus.TERMINATED_NO_ANSWER;
            default:
                return IVoipCallPresenter.CallStatus.TERMINATED;
        }
    }

    /**
     * Stored in endCallResult by resolveEndCode and hangupCall. Any non-null value stops
     * resolveEndCode from handling later codes.
     */
    enum EndCallResult {
        HangUp,         // Normal hangup from device
        SipError,       // End call from sip layer  (Error)
        NetworkError    // Network error
    }
}

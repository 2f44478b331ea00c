/*
 * Contract for a single call session. It has listeners for call lifecycle events and media
 * changes, and queries and controls for hold, mute, media, merge, DTMF, reports and view bundles.
 * Its nested enums convert engine call values into app values. The Media conversions go both ways,
 * and any value without a match maps to a fallback rather than failing, except CallState.
 */
package com.elvavo.elvavo.call;

import com.m800.msme.api.M800Call;
import com.m800.msme.api.M800MergedCall;
import com.m800.msme.jni.EMsmeMediaType;
import com.elvavo.chat.ElvavoChatRoom;
import com.elvavo.elvavo.call.balance.BalanceCallInfoBundle;
import com.elvavo.elvavo.notification.call.ongoingcall.OngoingCallHolder;
import com.elvavo.elvavo.ui.call.voip.IVoipCallView;

import java.util.List;

public interface ICallSession {

    interface IListener {
        void onCallConnected(String callId);

        @Deprecated
        void onCallEnded(String callId);

        void onCallHeld(String callId);

        void onCallResumed(String callId);

        void onCallFailed(String callId);

        void onCallTerminated(String callId);
    }

    interface IMediaListener {
        void onCallStarted(String callId);

        void onMediaAdded(String callId, Media media);

        void onMediaStateChanged(String callId, Media media, NetworkStateEnum state);

        void onMediaRemoved(String callId, Media media);
    }

    enum Media {
        AUDIO,
        VIDEO,
        UNKNOWN;

        /**
         * Matches constant names ignoring case, so "video" gives VIDEO; null or any other text
         * gives UNKNOWN.
         */
        public static Media fromString(String value) {
            for (Media media : Media.values()) {
                if (media.toString().equalsIgnoreCase(value)) {
                    return media;
                }
            }

            return UNKNOWN;
        }

        /**
         * Only the audio and video engine types are mapped; every other type, and null, gives
         * UNKNOWN.
         */
        public static Media fromMsmeType(EMsmeMediaType type) {
            if (EMsmeMediaType.eMSME_MEDIA_AUDIO == type) {
                return AUDIO;
            } else if (EMsmeMediaType.eMSME_MEDIA_VIDEO == type) {
                return VIDEO;
            } else {
                return UNKNOWN;
            }
        }

        /**
         * UNKNOWN has no engine counterpart and maps to eMSME_MEDIA_LAST.
         */
        public EMsmeMediaType toMsmeType() {
            switch (this) {
                case AUDIO:
                    return EMsmeMediaType.eMSME_MEDIA_AUDIO;
                case VIDEO:
                    return EMsmeMediaType.eMSME_MEDIA_VIDEO;
            }

            return EMsmeMediaType.eMSME_MEDIA_LAST;
        }
    }

    enum CallDirection {
        Incoming,
        Outgoing;

        static CallDirection fromCode(M800Call.M800CallDirection direction) {
            // Anything other than Outgoing, including null, is treated as Incoming.
            return direction == M800Call.M800CallDirection.Outgoing ? Outgoing : Incoming;
        }
    }

    /**
     * Onnet calls go to app users, offnet calls to phone numbers (paid). The order is stored in
     * call log items, so it must not change.
     */
    enum CallType {
        Onnet,
        Offnet;

        static CallType fromCode(M800Call.M800CallType type) {
            // Only Offnet maps to Offnet; every other value, including null, gives Onnet.
            return type == M800Call.M800CallType.Offnet ? Offnet : Onnet;
        }
    }

    /**
     * The engine's call state, one to one.
     */
    enum CallState {
        Idle,
        Outgoing,
        Incoming,
        Ringing,
        Answering,
        Talking,
        LocalHeld,
        RemoteHeld,
        Terminated,
        Reconnecting;

        static CallState fromCode(M800Call.M800CallState state) {
            // Conversion works by constant name, so null gives Idle and any engine name missing
            // here makes valueOf throw IllegalArgumentException.
            return state == null ? Idle : valueOf(state.name());
        }
    }

    /**
     * Passed to the getNetworkInfo, getStateInfo, getDurationInfo and getInitInfo queries to pick
     * the bundles for one focus state.
     */
    enum FocusState {
        FOCUSED_IN,
        FOCUSED_OUT
    }

    void addListener(final IListener listener);

    void removeListener(final IListener listener);

    void addMediaListener(IMediaListener mediaListener);

    void addReports(List<CallReport> reports);

    void setBalanceInfo(List<BalanceCallInfoBundle> balanceInfoList);

    /**
     * Both merge operations report their outcome as an IMergedCall.MergedCallError value rather
     * than throwing.
     */
    IMergedCall.MergedCallError mergeCall(M800MergedCall call);

    IMergedCall.MergedCallError unmergeCall(M800MergedCall call);

    boolean isOnHold();

    boolean isMediaHeld();

    boolean isActive();

    boolean isOutgoing();

    boolean isIncoming();

    boolean isRinging();

    boolean isTerminated();

    boolean isMuted();

    boolean isConference();

    void setMuted(boolean isMuted);

    void setSoundManager(SoundManager soundManager);

    boolean hasMedia(ICallSession.Media media);

    boolean attachTo(CallManager callManager);

    IVoipCallView.CallNetworkBundle[] getNetworkInfo(FocusState focusIn);

    int getCallDuration();

    boolean matchesParticipant(String participantId, String participantName);

    void sendDtmf(String value);

    IVoipCallView.CallStateBundle[] getStateInfo(FocusState focusIn);

    boolean matchesNumber(String number);

    void sendReports(List<CallReport> reports);

    IVoipCallView.CallDurationBundle[] getDurationInfo(FocusState focusIn);

    void setRoomId(String id);

    void updateParticipant(String participantId, String participantName);

    IVoipCallView.IVoipCallPresenter.CallStatus getCallStatus();

    IVoipCallView.CallInitInfoBundle[] getInitInfo(FocusState focusIn);

    ICallVideoController.ISurfaceRenderer getSurfaceRenderer();

    ElvavoChatRoom getChatRoom();

    OngoingCallHolder getOngoingCallHolder();
}

package com.elvavo.elvavo.ui.call.voip;

import android.view.ViewGroup;

import com.elvavo.chat.ElvavoChatRoom;
import com.elvavo.elvavo.call.DTMFEnum;
import com.elvavo.elvavo.call.ICallParticipant;
import com.elvavo.elvavo.call.ICallSession;
import com.elvavo.elvavo.call.ICallVideoController;
import com.elvavo.elvavo.call.NetworkStateEnum;
import com.elvavo.elvavo.ui.call.voip.action.ICallAction;
import com.elvavo.elvavo.utils.permissions.PermissionRequestAction;

import java.util.Collection;
import java.util.List;

/**
 * A screen that shows calls: the call screen fragment or the floating video window. The active
 * call strategy drives it through these methods and gets user input back through the
 * {@link IVoipCallPresenter} that CallManager.attachView returns.
 */
public interface IVoipCallView {

    /**
     * Panels of the call screen that can be shown or hidden.
     */
    enum PanelType {
        KEYPAD,
        SFX,
        CALL_ACTIONS,
        CALL_FLOW_ACTIONS
    }

    /**
     * User input from the call screen, handled by the current call strategy.
     */
    interface IVoipCallPresenter {

        enum CallStatus {
            INCOMING_CALL_WAITING_TO_ANSWER,
            OUTGOING_CALL_WAITING_TO_ANSWER,
            ANSWERING_INCOMING,
            ANSWERING_OUTGOING,
            RINGING,
            TALKING,
            LOCAL_HELD,
            REMOTE_HELD,
            TERMINATED,
            TERMINATED_BUSY,
            TERMINATED_DECLINED,
            TERMINATED_NO_ANSWER
        }

        /**
         * The screen goes to the background while the call goes on.
         */
        void addCall();

        /**
         * Swaps the local and remote video holders.
         */
        void toggleAudioRoute();

        /**
         * Sends a keypad tone; soundPath is the tone's sound file, or null.
         */
        void sendDtmf(DTMFEnum dtmf, String soundPath);

        /**
         * Opens the chat room with the focused participant.
         */
        void answerCall();

        /**
         * The user tapped the error message.
         */
        void declineCall();
    }

    /**
     * Who takes part in a call, how the call goes, and whether it is shown in or out of focus.
     */
    class CallInitInfoBundle {
        public final ICallSession.FocusState focusState;
        public final ICallSession.CallDirection direction;
        public final ICallSession.CallType callType;
        public final ICallParticipant participant;

        public CallInitInfoBundle(ICallSession.FocusState focusState, ICallSession.CallDirection direction,
                                  ICallSession.CallType callType, ICallParticipant participant) {
            this.focusState = focusState;
            this.direction = direction;
            this.callType = callType;
            this.participant = participant;
        }

        /**
         * Only an outgoing call to a phone number is charged.
         */
        public boolean isOffnetOutgoing() {
            return direction == ICallSession.CallDirection.Outgoing && callType == ICallSession.CallType.Offnet;
        }
    }

    class CallStateBundle {
        public final ICallSession.FocusState focusState;
        public final ICallParticipant participant;
        public final IVoipCallPresenter.CallStatus callStatus;

        public CallStateBundle(ICallSession.FocusState focusState, ICallParticipant participant,
                               IVoipCallPresenter.CallStatus callStatus) {
            this.focusState = focusState;
            this.participant = participant;
            this.callStatus = callStatus;
        }
    }

    /**
     * duration is the talk time in milliseconds.
     */
    class CallDurationBundle {
        public final ICallSession.FocusState focusState;
        public final ICallParticipant participant;
        public final long duration;

        public CallDurationBundle(ICallSession.FocusState focusState, ICallParticipant participant, long duration) {
            this.focusState = focusState;
            this.participant = participant;
            this.duration = duration;
        }
    }

    class CallNetworkBundle {
        public final ICallSession.FocusState focusState;
        public final ICallParticipant participant;
        public final NetworkStateEnum networkState;

        public CallNetworkBundle(ICallSession.FocusState focusState, ICallParticipant participant,
                                 NetworkStateEnum networkState) {
            this.focusState = focusState;
            this.participant = participant;
            this.networkState = networkState;
        }
    }

    /**
     * Where a video stream is drawn. A holder that is not enabled gets its surface drawn as a
     * media overlay above the other one.
     */
    class CallVideoHolder {
        public final ICallVideoController.VideoCaptureType captureType;
        public final ViewGroup viewGroup;
        public final boolean enabled;

        public CallVideoHolder(ICallVideoController.VideoCaptureType captureType, ViewGroup viewGroup, boolean enabled) {
            this.captureType = captureType;
            this.viewGroup = viewGroup;
            this.enabled = enabled;
        }
    }

    /**
     * Flashes the given drawable over the call screen.
     */
    void setCallTimerText(int textRes);

    void initCall(CallInitInfoBundle... infoBundles);

    void setCallActions(Collection<ICallAction> actions);

    /**
     * Shows or hides the minimize button.
     */
    void setCameraPreview(boolean visible);

    /**
     * Shows or hides the chat (IM) button.
     */
    void setMuted(boolean visible);

    void updateCallDuration(CallDurationBundle... durationBundles);

    /**
     * Clears the flags that keep the call screen over the lock screen.
     */
    void onAudioRouteClicked();

    void updateNetworkState(CallNetworkBundle... networkBundles);

    void updateCallState(CallStateBundle... stateBundles);

    void onCallStatusChanged(IVoipCallPresenter.CallStatus status);

    void hideKeypad();

    boolean isVideoEnabled();

    void setChatRoom(ElvavoChatRoom chatRoom);

    void setPanelVisible(PanelType type, boolean visible);

    /**
     * Shows a message (string resource) instead of the call controls.
     */
    void showStatusText(int messageRes);

    /**
     * The user tapped the error message.
     */
    void showKeypad();

    /**
     * Returns where to draw the given video stream, or null when this screen does not show it.
     */
    CallVideoHolder createVideoHolder(ICallVideoController.VideoCaptureType type);

    void checkParticipantPermissions(List<ICallParticipant> participants, PermissionRequestAction action);

    /**
     * The call strategy changed: detach and attach again to get the new presenter.
     */
    void dismiss();

    /**
     * No call is left to show.
     */
    void onCallEnded();

    /**
     * Opens the screen to pick a person to add to the call.
     */
    void addCall();
}

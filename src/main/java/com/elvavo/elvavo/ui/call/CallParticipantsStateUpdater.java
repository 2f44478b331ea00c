/*
 * Turns call-session updates into status text on a name/status view and visibility changes on an
 * optional network-quality view. updateParticipants keeps only bundles whose focusState is
 * FOCUSED_IN and hands the same CallUser list to both views. updateCallState maps each focused-in
 * status to a status string and records it per participant in callStatusByParticipant.
 * updateCallDuration reads that map and writes a formatted duration only for participants last
 * recorded as TALKING, so a state update must arrive before duration ticks can show.
 * networkQualityView may be null and every use of it is guarded, while nameStatusView is used
 * without a check.
 */
package com.elvavo.elvavo.ui.call;

import android.content.res.Resources;

import com.elvavo.Log;
import com.elvavo.elvavo.call.ICallParticipant;
import com.elvavo.elvavo.call.ICallSession.FocusState;
import com.elvavo.elvavo.main.ApplicationClass;
import com.elvavo.elvavo.ui.call.voip.IVoipCallView;
import com.elvavo.elvavo.utils.DateUtil;
import com.welvetra.wispiapp.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class CallParticipantsStateUpdater {

    private static final String tag = CallParticipantsStateUpdater.class.getSimpleName();

    /**
     * Strings are resolved through the application-wide Resources captured when the instance is
     * built.
     */
    private final Resources resources = ApplicationClass.getInstance().getResources();

    /**
     * Holds the last focused-in status per participant; entries are never removed, so a
     * participant keeps its last status until a new one arrives.
     */
    private final Map<ICallParticipant, IVoipCallView.IVoipCallPresenter.CallStatus> callStatusByParticipant;

    private final NameStatusUserInCallView nameStatusView;

    private final ICallNetworkQualityView networkQualityView;

    public CallParticipantsStateUpdater(NameStatusUserInCallView nameStatusView,
                                        ICallNetworkQualityView networkQualityView) {

        this.nameStatusView = nameStatusView;
        this.networkQualityView = networkQualityView;

        this.callStatusByParticipant = new HashMap<>();
    }

    public void updateParticipants(IVoipCallView.CallInitInfoBundle... callInitInfoBundles) {

        List<CallUser> callUsers = new ArrayList<>();
        for (IVoipCallView.CallInitInfoBundle bundle : callInitInfoBundles) {
            // Unfocused participants are left out of both views; with no focused bundle an empty
            // list is passed.
            if (bundle.focusState == FocusState.FOCUSED_IN) {
                callUsers.add(new CallUser(bundle.participant, bundle.isOffnetOutgoing()));
            }
        }

        nameStatusView.setUsers(callUsers);

        if (networkQualityView != null) {
            networkQualityView.setUsers(callUsers);
        }
    }

    public void updateCallState(IVoipCallView.CallStateBundle stateBundle) {

        // States for participants not in focus are dropped entirely, including the cache update
        // below, so no duration is shown from them.
        if (stateBundle.focusState != FocusState.FOCUSED_IN) {
            return;
        }
        IVoipCallView.IVoipCallPresenter.CallStatus status = stateBundle.callStatus;
        Log.debug(tag, "updateCallState: cached = " + callStatusByParticipant + ", new = " + status);

        // CALLING is the fallback text: ANSWERING_OUTGOING and OUTGOING_CALL_WAITING_TO_ANSWER
        // keep it, and ANSWERING_OUTGOING also leaves the quality visibility unchanged.
        int statusResource = R.string.CALLING;

        switch (status) {
            case ANSWERING_INCOMING:
                setQualityShowState(true);
                statusResource = R.string.ANSWERING;
                break;
            case ANSWERING_OUTGOING:
                break;
            case RINGING:
                setQualityShowState(false);
                statusResource = R.string.call_status_ringing;
                break;
            case LOCAL_HELD:
            case REMOTE_HELD:
                setQualityShowState(true);
                statusResource = R.string.HOLD_TXT;
                break;
            case INCOMING_CALL_WAITING_TO_ANSWER:
                setQualityShowState(false);
                statusResource = R.string.ss_incoming_calls;
                break;
            case OUTGOING_CALL_WAITING_TO_ANSWER:
                setQualityShowState(false);
                break;
            case TALKING:
                setQualityShowState(true);
                // the status text is replaced by the call duration while talking
                statusResource = 0;
                break;
            case TERMINATED:
                setQualityShowState(false);
                statusResource = R.string.CALL_ENDED;
                break;
            case TERMINATED_BUSY:
                setQualityShowState(false);
                statusResource = R.string.call_state_busy;
                break;
            case TERMINATED_DECLINED:
                setQualityShowState(false);
                statusResource = R.string.call_state_decline;
                break;
            case TERMINATED_NO_ANSWER:
                setQualityShowState(false);
                statusResource = R.string.call_state_no_answer;
                break;
            default:
                statusResource = 0;
                break;
        }

        // Zero means no text is set here; for TALKING the previous text stays until
        // updateCallDuration overwrites it.
        if (statusResource > 0) {
            nameStatusView.setUserStatus(stateBundle.participant, resources.getString(statusResource));
        }

        // Example: TALKING stored here for participant P lets a later duration bundle for P pass
        // the TALKING check in updateCallDuration.
        if (status != callStatusByParticipant.get(stateBundle.participant)) {
            callStatusByParticipant.put(stateBundle.participant, status);
        }
    }

    public void updateNetworkQuality(IVoipCallView.CallNetworkBundle... networkBundles) {
        if (networkQualityView != null) {
            for (IVoipCallView.CallNetworkBundle bundle : networkBundles) {
                networkQualityView.updateNetworkState(bundle.networkState, bundle.participant);
            }
        }
    }

    public void updateCallDuration(IVoipCallView.CallDurationBundle... callDurationBundles) {

        for (IVoipCallView.CallDurationBundle bundle : callDurationBundles) {
            // A participant whose cached status is missing or not TALKING gets no text, so
            // durations arriving while ringing or held are ignored.
            if (callStatusByParticipant.get(bundle.participant) == IVoipCallView.IVoipCallPresenter.CallStatus.TALKING) {

                String durationText = DateUtil.formatDurationMillis(bundle.duration);

                nameStatusView.setUserStatus(bundle.participant, durationText);
            }
        }
    }

    /**
     * Affects the whole quality view, not one participant; without a view it does nothing.
     */
    private void setQualityShowState(boolean visible) {
        if (networkQualityView != null) {
            networkQualityView.setShowState(visible);
        }
    }
}

/*
 * Wraps an M800MergedCall from the msme API and presents it as one conference session built from
 * several ICallSession members. Members join through addSession, which asks each session to merge
 * itself into the wrapped call and then listens to it; they leave through removeSession, or
 * through removeSessionById when the API reports that a member call exited or failed. API
 * callbacks arrive on the delegate methods, are posted to the main thread, and are passed to the
 * single callListener under the merged call's own id, which is its start time as a string. Queries
 * and commands such as matchesNumber, hasMedia, sendDtmf and the UI info bundles fan out over the
 * active members, while call reports come only from members that were dropped.
 */
package com.elvavo.elvavo.call;

import android.text.TextUtils;

import com.google.common.collect.Lists;
import com.google.common.collect.ObjectArrays;
import com.google.common.collect.Sets;
import com.m800.msme.api.M800Call;
import com.m800.msme.api.M800MergedCall;
import com.m800.msme.api.M800MergedCallDelegate;
import com.m800.msme.api.M800MergedCallDelegate.M800CallEvent;
import com.m800.msme.api.M800MergedCallDelegate.M800MergedCallEvent;
import com.elvavo.Log;
import com.elvavo.chat.ElvavoChatRoom;
import com.elvavo.elvavo.call.balance.BalanceCallInfoBundle;
import com.elvavo.elvavo.notification.call.ongoingcall.OngoingCallHolder;
import com.elvavo.elvavo.ui.call.voip.IVoipCallView.CallDurationBundle;
import com.elvavo.elvavo.ui.call.voip.IVoipCallView.CallInitInfoBundle;
import com.elvavo.elvavo.ui.call.voip.IVoipCallView.CallNetworkBundle;
import com.elvavo.elvavo.ui.call.voip.IVoipCallView.CallStateBundle;
import com.elvavo.elvavo.ui.call.voip.IVoipCallView.IVoipCallPresenter.CallStatus;
import com.elvavo.utils.ElvavoServiceExecutor;

import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Also implements ICallSession.IListener, because addSession registers this object on each member
 * so that member callbacks are relayed under the merged id.
 */
class MergedCallSession implements M800MergedCallDelegate, ICallSession.IListener, IMergedCall {

    /**
     * The constructor makes this object the call's delegate, so every merged-call and member-call
     * event from the API comes to onMergedCallEvent or onCallEvent.
     */
    private final M800MergedCall mergedCall;

    /**
     * Set by endMergedCall; once true, later calls log and return false without ending the API
     * call again.
     */
    private final AtomicBoolean endCalled = new AtomicBoolean();
    /**
     * Includes the start time so log lines from different merged calls can be told apart, e.g. a
     * start time of 12345 gives "MergedCallSession[12345]".
     */
    private final String logTag;

    private final Set<ICallSession> activeSessions; // Calls currently making up this merged call
    /**
     * Nothing in this class removes entries from this set, and it is the only source used by
     * addReports and sendReports.
     */
    private final Set<ICallSession> removedSessions; // A set of dropped calls
    /**
     * Holds at most one listener: addListener overwrites it and removeListener clears it to null.
     */
    ICallSession.IListener callListener;

    /*package*/ MergedCallSession(M800MergedCall mergedCall) {
        this.mergedCall = mergedCall;
        // Registered before the sets are created.
        this.mergedCall.setDelegate(this);
        this.activeSessions = Sets.newHashSet();
        this.removedSessions = Sets.newHashSet();
        this.logTag = MergedCallSession.class.getSimpleName() + "[" + mergedCall.getStartTime() + "]";
    }

    public IMergedCall.MergedCallState getMergedCallState() {
        return IMergedCall.MergedCallState.fromApi(mergedCall.getState());
    }

    /**
     * The same id is given to callListener for every event and is accepted as an address by
     * matchesNumber.
     */
    final String getCallId() {
        return String.valueOf(mergedCall.getStartTime());
    }

    @Override
    public boolean isMediaHeld() {
        // True when there are fewer active members than CallConfiguration.getCallModeFallback()
        // and none has video, e.g. a fallback of 2 with one audio-only member gives true.
        return activeSessions.size() < CallConfiguration.getCallModeFallback() && !hasMedia(ICallSession.Media.VIDEO);
    }

    @Override
    public boolean isOnHold() {
        Log.error(logTag, "startCall: unsupported operation");
        return false;
    }

    @Override
    public boolean isActive() {
        return endMergedCall();
    }

    @Override
    public boolean isTerminated() {
        return false;
    }

    @Override
    public boolean isRinging() {
        return false;
    }

    @Override
    public boolean isIncoming() {
        return getSingleSession() != null;
    }

    @Override
    public boolean isConference() {
        return true;
    }

    @Override
    public boolean isMuted() {
        return getSessions().size() > 0;
    }

    @Override
    public boolean isOutgoing() {
        // True if any active member is outgoing; with no members the loop does not run and the
        // result is false.
        for (ICallSession activeSession : getSessions()) {
            if (activeSession.isOutgoing()) {
                return true;
            }
        }
        return false;
    }

    private Set<ICallSession> getSessions() {
        return activeSessions;
    }

    @Override
    public boolean addSession(ICallSession session) {
        // Adding this object to itself counts as success and changes nothing.
        if (session.equals(this)) {
            Log.debug(logTag, "add: session = " + session+ ", try to add itself");
            return true;
        }

        // Re-adding a member returns true without merging it again, so repeated calls do no harm.
        if (getSessions().contains(session)) {
            Log.debug(logTag, "add: session = " + session + ", already added");
            return true;
        }

        // The member merges itself into the API call; only MergedCallErrorNone leads to tracking
        // and listening, and any other result leaves both sets unchanged and returns false.
        IMergedCall.MergedCallError result = session.mergeCall(mergedCall);
        Log.debug(logTag, "add: session = " + session + ", result = " + result);
        switch (result) {
            case MergedCallErrorNone:
                activeSessions.add(session);
                session.addListener(this);
                return true;
            default:
                return false;
        }
    }

    @Override
    public boolean removeSession(ICallSession session) {
        if (session.equals(this)) {
            Log.debug(logTag, "remove: session = " + session + ", try to remove itself");
            return true;
        }

        // A session that is not a member counts as removed and returns true.
        if (!getSessions().contains(session)) {
            Log.debug(logTag, "remove: session = " + session + ", was not found");
            return true;
        }

        // On success the session leaves activeSessions but is not added to removedSessions, so it
        // gives no reports through this object; only sessions dropped by removeById do.
        IMergedCall.MergedCallError result = session.unmergeCall(mergedCall);
        Log.debug(logTag, "remove: session = " + session + ", result = " + result);
        switch (result) {
            case MergedCallErrorNone:
                activeSessions.remove(session);
                session.removeListener(this);
                return true;
            default:
                return false;
        }
    }

    /**
     * Invoke merge/swap for call merge according to the mute state.
     */
    @Override
    public void setMuted(boolean mute) {
        // true calls merge() and false calls swap() on the API call.
        if (mute) {
            mergedCall.merge();
        } else {
            mergedCall.swap();
        }
    }

    /**
     * Returns true only for the first call, after ending the API call; the flag is set before
     * end() runs.
     */
    public boolean endMergedCall() {
        if (endCalled.get()) {
            Log.error(logTag, "endCall: is already invoked");
            return false;
        }

        Log.debug(logTag, "endCall: " + mergedCall );
        endCalled.set(true);
        mergedCall.end();

        return true;
    }

    @Override
    public boolean matchesNumber(String address) {
        // TextUtils.equals also treats two nulls as equal; after the merged id, each member is
        // asked in turn.
        if (TextUtils.equals(address, getCallId())) {
            return true;
        }

        for (ICallSession session : getSessions()) {
            if (session.matchesNumber(address)) {
                return true;
            }
        }

        return false;
    }

    @Override
    public boolean attachTo(CallManager manager) {
        // Passes the start time, narrowed from long to int, as the index to switch to.
        return manager.swapToCallByIndex((int) mergedCall.getStartTime());
    }

    @Override
    public IMergedCall.MergedCallError mergeCall(M800MergedCall call) {
        Log.error(logTag, "addToMergedCall: unsupported, merged call = " + call);
        return IMergedCall.MergedCallError.MergedCallErrorAddInexistCallSession;
    }

    @Override
    public IMergedCall.MergedCallError unmergeCall(M800MergedCall call) {
        Log.error(logTag, "removeFromMergedCall: unsupported, merged call = " + call);
        return IMergedCall.MergedCallError.MergedCallErrorRemoveNotPartOfMergedCall;
    }

    @Override
    public void setSoundManager(SoundManager sManager) {
        for (ICallSession session : getSessions()) {
            session.setSoundManager(sManager);
        }
    }

    @Override
    public boolean matchesParticipant(String roomId, String conferenceId) {
        for (ICallSession session : getSessions()) {
            if (session.matchesParticipant(roomId, conferenceId)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void updateParticipant(String localId, String conferenceId) {
        for (ICallSession session : getSessions()) {
            session.updateParticipant(localId, conferenceId);
        }
    }

    @Override
    public void setRoomId(String roomId) {
        for (ICallSession session : getSessions()) {
            session.setRoomId(roomId);
        }
    }

    @Override
    public void sendDtmf(final String sfx) {
        for (ICallSession session : getSessions()) {
            session.sendDtmf(sfx);
        }
    }

    @Override
    public OngoingCallHolder getOngoingCallHolder() {
        // Collects one holder per active member and wraps them in a single composite holder.
        List<OngoingCallHolder> ongoingCallHolderList = Lists.newArrayList();
        for (ICallSession session : getSessions()) {
            ongoingCallHolderList.add(session.getOngoingCallHolder());
        }
        return new OngoingCallHolder(ongoingCallHolderList);
    }

    @Override
    public void addListener(ICallSession.IListener listener) {
        // Re-adding the same listener only logs; a different listener silently replaces the
        // previous one.
        if (callListener == listener) {
            Log.error(logTag, "setCallChangesListener: already set = " + listener);
        }
        callListener = listener;
    }

    @Override
    public void removeListener(ICallSession.IListener listener) {
        // The field is cleared even when a different listener is passed in.
        if (callListener != listener) {
            Log.error(logTag, "removeCallChangesListener: this listener was not set = " + listener);
        }

        callListener = null;
    }

    @Override
    public void onCallConnected(String callId) {
        if (callListener != null) {
            // The member's own callId is replaced by the merged id before forwarding.
            callListener.onCallConnected(getCallId());
        }
    }

    @Override
    public void onCallEnded(String callId) {
        if (callListener != null) {
            callListener.onCallEnded(getCallId());
        }
    }

    @Override
    public void onCallHeld(String callId) {
        if (callListener != null) {
            callListener.onCallHeld(getCallId());
        }
    }

    @Override
    public void onCallResumed(String callId) {
        if (callListener != null) {
            callListener.onCallResumed(getCallId());
        }
    }

    @Override
    public void onCallFailed(String callId) {
        // A failed member is dropped, and if it was the last one the whole merged call ends.
        removeSessionById(callId);
    }

    @Override
    public void onCallTerminated(String callId) {
        if (callListener != null) {
            callListener.onCallTerminated(getCallId());
        }
    }

    @Override
    public CallStatus getCallStatus() {
        // Merged_onhold maps to LOCAL_HELD, Terminating to TERMINATED, and every other state to
        // TALKING.
        IMergedCall.MergedCallState state = getMergedCallState();

        switch (state) {

            case Merged_onhold:
                return CallStatus.LOCAL_HELD;

            case Terminating:
                return CallStatus.TERMINATED;

            default:
                return CallStatus.TALKING;

        }
    }

    @Override
    public String toString() {
        return logTag + "{ id = " + getCallId() + ", calls = " + mergedCall.getCallIds() + "}";
    }

    @Override
    public CallInitInfoBundle[] getInitInfo(FocusState focus) {
        // Starts from an empty array and appends each member's array, so with no members the
        // result is a zero-length array rather than null.
        CallInitInfoBundle[] infoList = new CallInitInfoBundle[0];

        for (ICallSession session : getSessions()) {
            infoList = ObjectArrays.concat(infoList, session.getInitInfo(focus), CallInitInfoBundle.class);
        }

        return infoList;
    }

    @Override
    public CallDurationBundle[] getDurationInfo(FocusState focus) {
        // Same accumulation as getInitInfo, over duration bundles.
        CallDurationBundle[] infoList = new CallDurationBundle[0];

        for (ICallSession session : getSessions()) {
            infoList = ObjectArrays.concat(infoList, session.getDurationInfo(focus), CallDurationBundle.class);
        }

        return infoList;
    }

    @Override
    public CallNetworkBundle[] getNetworkInfo(FocusState focus) {
        // Same accumulation as getInitInfo, over network bundles.
        CallNetworkBundle[] infoList = new CallNetworkBundle[0];

        for (ICallSession session : getSessions()) {
            infoList = ObjectArrays.concat(infoList, session.getNetworkInfo(focus), CallNetworkBundle.class);
        }

        return infoList;
    }

    @Override
    public CallStateBundle[] getStateInfo(FocusState focus) {
        // Same accumulation as getInitInfo, over state bundles.
        CallStateBundle[] infoList = new CallStateBundle[0];

        for (ICallSession session : getSessions()) {
            infoList = ObjectArrays.concat(infoList, session.getStateInfo(focus), CallStateBundle.class);
        }

        return infoList;
    }

    @Override
    public ElvavoChatRoom getChatRoom() {
        // A chat room exists only when exactly one member is left; with zero or two or more
        // members this logs the count and returns null.
        ICallSession singleSession = getSingleSession();

        if (singleSession == null) {
            Log.error(logTag, "getChatRoom: unsupported for non single call mode, calls count = " + getSessions().size());
            return null;
        }

        return singleSession.getChatRoom();
    }

    @Override
    public void setBalanceInfo(List<BalanceCallInfoBundle> balanceInfoList) {
        for (ICallSession session : getSessions()) {
            session.setBalanceInfo(balanceInfoList);
        }
    }

    @Override
    // Only attempt to track the end state of session that are pull out from merged call.
    public void addReports(List<CallReport> reportList) {
        for (ICallSession session : removedSessions) {
            session.addReports(reportList);
        }
    }

    @Override
    public void sendReports(List<CallReport> reportList) {
        // As in addReports, members still in the merged call send nothing.
        for (ICallSession session : removedSessions) {
            session.sendReports(reportList);
        }
    }

    @Override
    public int getCallDuration() {
        return TerminateCodeEnum.UNDEFINED.getCode();
    }

    @Override
    public boolean hasMedia(Media media) {

        // Any one of the sessions holding media is assumed to mean mergedcall holds media
        for (ICallSession session : getSessions()) {
           if(session.hasMedia(media)) {
               return true;
           }
        }

        return false;
    }

    @Override
    public void addMediaListener(IMediaListener listener) {
        Log.error(logTag, "setMediaListener: is not supported at the moment");
    }

    @Override
    public ICallVideoController.ISurfaceRenderer getSurfaceRenderer() {
        Log.error(logTag, "getSurfaceRender: is not supported at the moment");
        return null;
    }

    /**
     * Null unless there is exactly one active member.
     */
    private ICallSession getSingleSession() {
        Set<ICallSession> sessions = getSessions();
        if (sessions.size() != 1) {
            return null;
        }

        return sessions.iterator().next();
    }

    @Override
    public void onMergedCallEvent(final M800MergedCall m800MergedCall, final M800MergedCallEvent event, final long startTime) {
        Log.debug(logTag, "onMergedCallEvent: event = " + event);
        // The switch runs later on the main thread, so the listener call and any reads of the sets
        // happen there and not on the API's callback thread.
        ElvavoServiceExecutor.postToMainThread(new Runnable() {
            @Override
            public void run() {
                switch (event) {

                    case M800MergedCallEventStarted:
                    case M800MergedCallEventSwapIn:
                    case M800MergedCallEventSwapOut:
                        if (callListener != null) {
                            callListener.onCallTerminated(getCallId());
                        }
                        break;

                    case M800MergedCallEventEnded:
                        if (callListener != null) {
                            callListener.onCallFailed(String.valueOf(getCallId()));
                        }
                }
            }
        });
    }

    @Override
    public void onCallEvent(final M800MergedCall m800MergedCall, final M800CallEvent event, final M800Call m800Call, final long startTime) {
        Log.debug(logTag, "onCallEvent: event = " + event + ", call = " + m800Call);
        ElvavoServiceExecutor.postToMainThread(new Runnable() {
            @Override
            public void run() {
                switch (event) {

                    case M800CallEventHold:
                        if (callListener != null) {
                            callListener.onCallHeld(getCallId());
                        }
                        break;

                    case M800CallEventUnhold:
                        if (callListener != null) {
                            callListener.onCallHeld(getCallId());
                        }
                        break;

                    case M800CallEventExited:
                        // The member to drop is found by the call's local number, which removeById
                        // matches against each session with matchesNumber.
                        removeSessionById(m800Call.getLocalNumber());
                        break;

                    case M800CallEventAdded:
                        if (callListener != null) {
                            callListener.onCallTerminated(getCallId());
                        }
                        break;
                }
            }
        });
    }

    // Removes the call from the merged call and moves its session to the removed set
    private boolean removeById(String callId) {
        // fromApi turns the API's removal code into this project's error enum.
        IMergedCall.MergedCallError result = IMergedCall.MergedCallError.fromApi(mergedCall.removeCall(callId));
        Log.debug(logTag, "removeById: call = " + callId + ", result = " + result);

        switch (result) {
            case MergedCallErrorNone:
                break;
            // A call that the API says is already gone still counts as success, so the local
            // session is still moved out.
            case MergedCallErrorRemoveNotPartOfMergedCall:
                Log.warn(logTag, "removeById: user is not in merged call already");
                break;
            // Any other error returns false before either set is touched.
            default:
                return false;
        }

        // Only the first matching member is moved; the break right after removing it from
        // activeSessions stops the for-each from stepping on in a set that was just changed, which
        // would throw ConcurrentModificationException.
        for (ICallSession session : activeSessions) {
            if (!session.matchesNumber(callId)) {
                continue;
            }

            session.removeListener(this);
            activeSessions.remove(session);
            removedSessions.add(session);

            // The disconnect tone plays once per dropped member.
            SoundManager.getInstance().playTone(SoundManager.Tone.DISCONNECTED);
            break;
        }

        // Returns true even when no member matched the id.
        return true;
    }

    /*package*/ final void removeSessionById(String callId) {
        // The result is ignored, so the member count below is checked whether or not the removal
        // worked.
        removeById(callId);

        // With no members left the API call is ended and the listener gets onCallFailed under the
        // merged id; otherwise it gets onCallTerminated while the merged call keeps running.
        if (activeSessions.size() == 0) {
            endMergedCall();

            // Terminate this call session!
            if (callListener != null) {
                callListener.onCallFailed(getCallId());
            }
        } else {
            if (callListener != null) {
                callListener.onCallTerminated(getCallId());
            }
        }
    }

}

// Stand-in for MSMECall, a call of the native MSME media engine (libmsmeVie), which cannot be loaded here.
package com.m800.msme.jni;

import java.io.File;
import java.util.EnumSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * One call and its states. Outgoing: Idle, dial gives Outgoing then Ringing (progress 180, the
 * ringback tone plays) until the far end answers (peerAnswer: Talking) or the call is hung up.
 * Incoming (from a push): Incoming until answer (Answering, then Talking; a talking call is held)
 * or reject. Hold moves
 * Talking to LocalHold and back. Every ending goes through Terminating with its code, after which
 * the call leaves its client. Events reach the delegates on the main looper.
 */
public class MSMECall {
    private static final AtomicInteger nextId = new AtomicInteger(1);

    private final MSMEClient client;
    private final MSMECallRef ref = new MSMECallRef(this);
    private final List<MSMECallDelegate> delegates = new CopyOnWriteArrayList<MSMECallDelegate>();
    private final String callId;
    private final MSMECallDirection direction;
    private final MSMECallType type;
    private final String remoteUsername;
    private final String remoteCarrier;
    private final Set<EMsmeMediaType> offeredMedia = EnumSet.of(EMsmeMediaType.eMSME_MEDIA_AUDIO);
    private final Set<EMsmeMediaType> enabledMedia = EnumSet.of(EMsmeMediaType.eMSME_MEDIA_AUDIO);
    private final StringBuilder dtmfSent = new StringBuilder();
    private String pushCallId;
    private MSMECallState state = MSMECallState.Idle;
    private boolean ended;
    private String playbackFile;
    private Object localSurface;
    private Object remoteSurface;

    MSMECall(MSMEClient client, MSMECallDirection direction, MSMECallType type, String remoteUsername,
             String remoteCarrier) {
        this.client = client;
        this.callId = "call-" + nextId.getAndIncrement();
        this.direction = direction;
        this.type = type;
        this.remoteUsername = remoteUsername;
        this.remoteCarrier = remoteCarrier;
    }

    /**
     * A pushed incoming call from a JID (the caller's number, then its carrier after the '@'); video
     * is offered when the push's media list names it.
     */
    static MSMECall incoming(MSMEClient client, String pushCallId, String from, String media) {
        int at = from == null ? -1 : from.indexOf('@');
        MSMECall call = new MSMECall(client, MSMECallDirection.Incoming, MSMECallType.Onnet,
                at < 0 ? from : from.substring(0, at), at < 0 ? null : from.substring(at + 1));
        call.pushCallId = pushCallId;
        call.state = MSMECallState.Incoming;
        if (media != null && media.toLowerCase().contains("video")) {
            call.offeredMedia.add(EMsmeMediaType.eMSME_MEDIA_VIDEO);
        }
        return call;
    }

    public String callId() {
        return callId;
    }

    public boolean isPushCall() {
        return pushCallId != null;
    }

    public String pushCallId() {
        return pushCallId;
    }

    public MSMECallDirection direction() {
        return direction;
    }

    public MSMECallType callType() {
        return type;
    }

    public String remoteUsername() {
        return remoteUsername;
    }

    public String remoteCarrier() {
        return remoteCarrier;
    }

    public synchronized MSMECallState state() {
        return state;
    }

    synchronized boolean isActive() {
        return !ended && state != MSMECallState.Idle && state != MSMECallState.Incoming;
    }

    public void addCallDelegate(MSMECallDelegate delegate) {
        if (!delegates.contains(delegate)) {
            delegates.add(delegate);
        }
    }

    /**
     * Dials an Idle outgoing call. Without a registered client it ends with
     * MSMECallEndedCauseEngineNotRegistered, past the call limit with MSMECallEndedCauseBusy.
     */
    public void dial() {
        synchronized (this) {
            if (ended || direction != MSMECallDirection.Outgoing || state != MSMECallState.Idle) {
                return;
            }
        }
        if (!client.isRegistered()) {
            terminate(MSMEStatusCode.MSMECallEndedCauseEngineNotRegistered, "Not registered");
            return;
        }
        if (!client.hasRoomFor(this)) {
            terminate(MSMEStatusCode.MSMECallEndedCauseBusy, "Busy");
            return;
        }
        MSMEClient.post(new Runnable() {
            @Override
            public void run() {
                if (!moveTo(MSMECallState.Outgoing)) {
                    return;
                }
                for (MSMECallDelegate delegate : delegates) {
                    delegate.callDial(ref, 0);
                    delegate.callEstablishing(ref, 0);
                }
                if (!moveTo(MSMECallState.Ringing)) {
                    return;
                }
                MSMEAndroidAudioDirector director = client.audioDirector();
                if (director != null) {
                    director.playRingback();
                }
                StringMap progress = new StringMap();
                progress.set("Reason", "Ringing");
                for (MSMECallDelegate delegate : delegates) {
                    delegate.callProgress(ref, 180, progress);
                }
            }
        });
    }

    /**
     * The far end answers this outgoing call: the ringback stops and the call starts talking.
     */
    public void peerAnswer() {
        synchronized (this) {
            if (ended || direction != MSMECallDirection.Outgoing || state == MSMECallState.Idle) {
                return;
            }
        }
        MSMEClient.post(new Runnable() {
            @Override
            public void run() {
                if (!moveTo(MSMECallState.Answering)) {
                    return;
                }
                MSMEAndroidAudioDirector director = client.audioDirector();
                if (director != null) {
                    director.stop();
                }
                for (MSMECallDelegate delegate : delegates) {
                    delegate.callAnswered(ref, 0);
                }
                startTalking();
            }
        });
    }

    /**
     * The far end hangs up.
     */
    public void peerHangup() {
        terminate(MSMEStatusCode.MSMECallEndedCauseHungup, "Remote hangup");
    }

    /**
     * Answers an Incoming call; past the call limit it ends as busy instead.
     */
    public void answer() {
        synchronized (this) {
            if (ended || state != MSMECallState.Incoming) {
                return;
            }
        }
        if (!client.hasRoomFor(this)) {
            terminate(MSMEStatusCode.MSMECallEndedCauseBusy, "Busy");
            return;
        }
        // A call answered while another talks (a waiting call) puts the talking one on hold.
        for (MSMECall other : client.liveCalls()) {
            if (other != this && other.state() == MSMECallState.Talking) {
                other.hold();
            }
        }
        MSMEClient.post(new Runnable() {
            @Override
            public void run() {
                if (!moveTo(MSMECallState.Answering)) {
                    return;
                }
                for (MSMECallDelegate delegate : delegates) {
                    delegate.callAnswering(ref, 0);
                }
                startTalking();
            }
        });
    }

    private void startTalking() {
        for (MSMECallDelegate delegate : delegates) {
            delegate.callWillStartMedia(ref, 0);
        }
        if (!moveTo(MSMECallState.Talking)) {
            return;
        }
        MSMEAndroidAudioDirector director = client.audioDirector();
        if (director != null) {
            director.setActive(true);
        }
        for (MSMECallDelegate delegate : delegates) {
            delegate.callBeginTalking(ref, 0);
            delegate.callMediaRouteChanged(ref, EMsmeMediaRouteType.eMSME_MEDIA_ROUTE_SBC);
        }
    }

    /**
     * Declines an Incoming call with the given reason.
     */
    public void reject(String reason) {
        synchronized (this) {
            if (ended || state != MSMECallState.Incoming) {
                return;
            }
        }
        terminate(MSMEStatusCode.MSMECallEndedCauseDenied, reason);
    }

    /**
     * Ends the call from this side: a call not yet answered is cancelled, any other is hung up.
     */
    public void hangup() {
        hangup(null);
    }

    public void hangup(String reason) {
        hangup(reason, false);
    }

    /**
     * abnormal marks an ending the app did not choose, reported as MSMECallEndedCauseError.
     */
    public void hangup(String reason, boolean abnormal) {
        MSMEStatusCode code;
        synchronized (this) {
            if (ended) {
                return;
            }
            boolean answered = state == MSMECallState.Talking || state == MSMECallState.LocalHold
                    || state == MSMECallState.RemoteHold || state == MSMECallState.Answering;
            code = abnormal ? MSMEStatusCode.MSMECallEndedCauseError
                    : answered ? MSMEStatusCode.MSMECallEndedCauseHungup : MSMEStatusCode.MSMECallEndedCauseCancelled;
        }
        terminate(code, reason == null ? "Hangup" : reason);
    }

    /**
     * Ends the call once with this code; the reason goes to the delegates under "Reason".
     */
    void terminate(MSMEStatusCode code, String reason) {
        synchronized (this) {
            if (ended) {
                return;
            }
            ended = true;
            state = MSMECallState.Terminating;
        }
        client.removeCall(this);
        final long statusCode = code.swigValue();
        final StringMap reasonMap = new StringMap();
        if (reason != null) {
            reasonMap.set("Reason", reason);
        }
        MSMEClient.post(new Runnable() {
            @Override
            public void run() {
                MSMEAndroidAudioDirector director = client.audioDirector();
                if (director != null) {
                    director.stop();
                    if (client.liveCalls().isEmpty()) {
                        director.setActive(false);
                    }
                }
                for (MSMECallDelegate delegate : delegates) {
                    delegate.callTerminated(ref, statusCode, reasonMap);
                }
                for (MSMECallDelegate delegate : delegates) {
                    delegate.callWillDestroy(ref, 0);
                }
            }
        });
    }

    public void hold() {
        changeHold(MSMECallState.Talking, MSMECallState.LocalHold);
    }

    public void unhold() {
        changeHold(MSMECallState.LocalHold, MSMECallState.Talking);
    }

    private void changeHold(MSMECallState from, final MSMECallState to) {
        synchronized (this) {
            if (ended || state != from) {
                return;
            }
            state = to;
        }
        MSMEClient.post(new Runnable() {
            @Override
            public void run() {
                for (MSMECallDelegate delegate : delegates) {
                    if (to == MSMECallState.LocalHold) {
                        delegate.callHoldByLocal(ref, 0);
                    } else {
                        delegate.callUnholdByLocal(ref, 0);
                    }
                }
            }
        });
    }

    /**
     * Moves to the next state unless the call has ended meanwhile.
     */
    private synchronized boolean moveTo(MSMECallState next) {
        if (ended) {
            return false;
        }
        state = next;
        return true;
    }

    /** The Java engine connects no media over a network, so it has no ICE to turn on or off. */
    public synchronized void enableICE(boolean enabled) {
    }

    /**
     * Tones are sent only while talking.
     */
    public synchronized void sendDTMF(String digits) {
        if (state == MSMECallState.Talking && digits != null) {
            dtmfSent.append(digits);
        }
    }

    public synchronized String dtmfSent() {
        return dtmfSent.toString();
    }

    /**
     * Plays a sound file into the call: reported as started (restarted when the same file is
     * played again with restart), or as failed when the file does not exist.
     */
    public void startFilePlayback(final String path, boolean sendToPeer, int length, final boolean restart, long times) {
        final boolean exists = path != null && new File(path).isFile();
        final boolean again;
        synchronized (this) {
            again = restart && path != null && path.equals(playbackFile);
            if (exists) {
                playbackFile = path;
            }
        }
        MSMEClient.post(new Runnable() {
            @Override
            public void run() {
                for (MSMECallDelegate delegate : delegates) {
                    if (!exists) {
                        delegate.callFailedToPlayFilePlayback(ref, 0);
                    } else if (again) {
                        delegate.callRestartPlayingFilePlayback(ref, 0);
                    } else {
                        delegate.callStartPlayingFilePlayback(ref, 0);
                    }
                }
            }
        });
    }

    /**
     * Video needs a client configured for video calls. A change while talking is reported as the
     * media accepted or removed.
     */
    public EMsmeMediaError enableMedia(final EMsmeMediaType mediaType, final boolean enable) {
        if (mediaType == EMsmeMediaType.eMSME_MEDIA_LAST) {
            return EMsmeMediaError.eMSME_MEDIA_ERROR_NOT_SUPPORTED;
        }
        if (enable && mediaType == EMsmeMediaType.eMSME_MEDIA_VIDEO && !client.videoSupported()) {
            return EMsmeMediaError.eMSME_MEDIA_ERROR_NOT_SUPPORTED;
        }
        final boolean talking;
        synchronized (this) {
            if (ended) {
                return EMsmeMediaError.eMSME_MEDIA_ERROR_INVALID_STATE;
            }
            boolean changed = enable ? enabledMedia.add(mediaType) : enabledMedia.remove(mediaType);
            talking = changed && state == MSMECallState.Talking;
        }
        if (talking) {
            MSMEClient.post(new Runnable() {
                @Override
                public void run() {
                    for (MSMECallDelegate delegate : delegates) {
                        if (enable) {
                            delegate.callMediaAccepted(ref, mediaType, 0);
                        } else {
                            delegate.callMediaRemoved(ref, mediaType, 0);
                        }
                    }
                }
            });
        }
        return EMsmeMediaError.eMSME_MEDIA_ERROR_NONE;
    }

    public synchronized boolean isMediaEnabled(EMsmeMediaType mediaType) {
        return enabledMedia.contains(mediaType);
    }

    public synchronized boolean isMediaOffered(EMsmeMediaType mediaType) {
        return offeredMedia.contains(mediaType);
    }

    /** Renders into the given view and, as the engine does, reports it created to the delegates. */
    public synchronized void setVideoRenderSurface(final Object surfaceView, EMsmeVideoRenderSurface target, long srcX, long srcY,
                                                   long srcW, long srcH, long dstZ, EVideoScalingMode scalingMode) {
        final boolean local = target == EMsmeVideoRenderSurface.eMSME_VRS_LOCAL_CAMERA_CAPTURE;
        if (local) {
            localSurface = surfaceView;
        } else {
            remoteSurface = surfaceView;
        }
        MSMEClient.post(new Runnable() {
            @Override
            public void run() {
                for (MSMECallDelegate delegate : delegates) {
                    if (local) {
                        delegate.callEvLocalSurfaceViewCreated(ref, surfaceView);
                    } else {
                        delegate.callEvRemoteSurfaceViewCreated(ref, surfaceView);
                    }
                }
            }
        });
    }

    public synchronized Object renderSurface(EMsmeVideoRenderSurface target) {
        return target == EMsmeVideoRenderSurface.eMSME_VRS_LOCAL_CAMERA_CAPTURE ? localSurface : remoteSurface;
    }

    MSMECallRef ref() {
        return ref;
    }
}

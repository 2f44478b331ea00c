/*
 * Holds the target and requested media of an on-net call and forwards them to the CallManager
 * singleton, counting attempts. Whether VIDEO is in the media set decides both isVideoRequested
 * and which permission is asked for.
 */
package com.elvavo.elvavo.call;

import com.google.common.collect.Sets;
import com.elvavo.elvavo.utils.permissions.PermissionRequestAction;

import java.util.Set;

class OnnetCallRequest implements ICallRequest {

    private final String jid;
    private final String number;
    private final boolean videoCall;

    private Set<ICallSession.Media> media;
    private int attemptCount;

    OnnetCallRequest(String jid, String number, boolean videoCall, ICallSession.Media... media) {
        this.jid = jid;
        this.number = number;
        this.videoCall = videoCall;
        // A null varargs array yields an empty set, and duplicates collapse, so VIDEO passed twice
        // counts once.
        this.media = media == null ? Sets.<ICallSession.Media>newHashSet() : Sets.newHashSet(media);
    }

    @Override
    public CallRequestResult getResult() {
        // After five getResult calls isAudioRequested returns false, as in the off-net request.
        ++attemptCount;
        // The set is turned into an array in hash-set order, so the engine sees no fixed media
        // order.
        return CallManager.getInstance().makeOnNetCall(jid, videoCall, media.toArray(new ICallSession.Media[media.size()]));
    }

    @Override
    public boolean isAudioRequested() {
        return attemptCount < 5;
    }

    @Override
    public boolean isVideoRequested() {
        return media.contains(ICallSession.Media.VIDEO);
    }

    @Override
    public PermissionRequestAction getPermissionAction() {
        return media != null && media.contains(ICallSession.Media.VIDEO) ? PermissionRequestAction.VideoCall : PermissionRequestAction.UseMicrophone;
    }
}

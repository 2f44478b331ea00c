/*
 * Outcome of asking to place a call: the requested media, the permission action involved, and
 * SUCCESS or the specific reason it failed.
 */
package com.elvavo.elvavo.call;

import com.elvavo.elvavo.utils.permissions.PermissionRequestAction;

public interface ICallRequest {

    enum CallRequestResult {
        SUCCESS,
        FAIL_M800ClientUnavailable,
        FAIL_M800ClientNotReady,
        FAIL_havingActiveCallSession,
        FAIL_havingActiveNativeCall,
        FAIL_networkUnavailable,
        FAIL_cannotCreateM800Call,
    };

    PermissionRequestAction getPermissionAction();
    boolean isVideoRequested();
    boolean isAudioRequested();
    CallRequestResult getResult();

}

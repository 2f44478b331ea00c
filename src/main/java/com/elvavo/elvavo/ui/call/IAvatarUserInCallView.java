/*
 * Defines the contract for a view that shows the avatars and per-participant call status of the
 * users in a call. getType reports which layout variant an implementation is, and
 * getRootAvatarView returns the view to place on screen.
 */
package com.elvavo.elvavo.ui.call;

import android.net.Uri;
import android.view.View;

import com.elvavo.elvavo.call.ICallParticipant;
import com.elvavo.elvavo.ui.call.voip.IVoipCallView.IVoipCallPresenter.CallStatus;

import java.util.List;

public interface IAvatarUserInCallView {

    void reset();

    /**
     * Returns whether the users were applied; MultiUserAvatarsInCallView returns false for an
     * empty list and leaves its old cells.
     */
    boolean setUsers(List<CallUser> users);

    void setVideoAndStart(Uri uri);

    void setVisibleAndStart(boolean show);

    void updateStatus(ICallParticipant participant, CallStatus status, String statusString);

    void release();

    ViewType getType();

    View getRootAvatarView();

    /**
     * MultiUserAvatarsInCallView reports MULTI.
     */
    enum ViewType {
        SINGLE, MULTI, UNKNOWN
    }
}

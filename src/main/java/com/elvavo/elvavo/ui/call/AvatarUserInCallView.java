/*
 * Frame that hosts one inner avatar view and forwards calls to it, choosing a single-user view for
 * one participant and a multi-user view for more. setUsers decides which inner view to use,
 * reusing the current one when its type still fits, then makes it the frame's only child. Most
 * other methods forward to the inner view and do nothing while none exists. getType reports
 * UNKNOWN until then.
 */
package com.elvavo.elvavo.ui.call;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.elvavo.elvavo.call.ICallParticipant;
import com.elvavo.elvavo.ui.call.voip.IVoipCallView.IVoipCallPresenter.CallStatus;

import java.util.List;

/**
 * Avatar view wrapper, selecting correct view for one or multiple call participants.
 */

public class AvatarUserInCallView extends FrameLayout implements IAvatarUserInCallView{

    /**
     * Inner view chosen by the last non-empty setUsers; null until then.
     */
    private IAvatarUserInCallView wrapped;

    public AvatarUserInCallView(Context context) {
        super(context);
        initLayoutParams();
    }

    public AvatarUserInCallView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initLayoutParams();
    }

    public AvatarUserInCallView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initLayoutParams();
    }

    public AvatarUserInCallView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initLayoutParams();
    }

    @Override
    public View getRootAvatarView() {
        return this;
    }

    @Override
    public boolean setUsers(List<CallUser> users) {
        // An empty list leaves the current inner view and children untouched and reports false.
        if (users.size() == 0) return false;

        if (users.size() == 1) {
            wrapped = obtainSingleView(getContext());
        } else {
            wrapped = obtainMultiView(getContext());
        }

        wrapped.setUsers(users);

        // Clearing first keeps at most one child, even when a reused inner view is added again.
        removeAllViews();
        addView(wrapped.getRootAvatarView());

        return true;
    }

    @Override
    public void reset() {
        if (wrapped != null) {
            wrapped.reset();
        }
    }

    @Override
    public void setVideoAndStart(Uri uri) {
        if (wrapped != null) {
            wrapped.setVideoAndStart(uri);
        }
    }

    @Override
    public void updateStatus(ICallParticipant user, CallStatus callStatus, String callStatusMessage) {
        // Unlike the other forwarding methods, this one expects setUsers to have succeeded
        // already.
        wrapped.updateStatus(user, callStatus, callStatusMessage);
    }

    @Override
    public void release() {
        if (wrapped != null) {
            wrapped.release();
        }
    }

    /**
     * Sets visibility on both this frame and the inner view.
     */
    public void setAvatarVisible(boolean visible) {
        setVisibleAndStart(visible);
        if (wrapped != null) {
            wrapped.setVisibleAndStart(visible);
        }
    }

    @Override
    public void setVisibleAndStart(boolean visible) {
        // INVISIBLE rather than GONE keeps the frame's space in the layout.
        setVisibility(visible ? VISIBLE : INVISIBLE);
    }

    @Override
    public ViewType getType() {
        return wrapped != null ? wrapped.getType() : ViewType.UNKNOWN;
    }

    private void initLayoutParams() {
        this.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    private IAvatarUserInCallView obtainSingleView(Context context) {
        // Reuses an inner view of type SINGLE or UNKNOWN; only a MULTI view is replaced by a new
        // single view.
        if (wrapped != null && wrapped.getType() != ViewType.MULTI) {
            return wrapped;
        } else {
            return new SingleAvatarUserInCallView(context);
        }
    }

    private IAvatarUserInCallView obtainMultiView(Context context) {
        // Mirror of obtainSingleView: anything but a SINGLE view is reused for several users.
        if (wrapped != null && wrapped.getType() != ViewType.SINGLE) {
            return wrapped;
        } else {
            return new MultiUserAvatarsInCallView(context);
        }
    }
}

/*
 * Lays out one avatar cell per call user in a horizontal row, each with a hidden status message
 * overlay. setUsers rebuilds all cells and stores each cell's holder under its participant's
 * avatar URL. updateStatus later uses that URL to find the cell and show an on-hold or error
 * message. Cells get equal widths through weights. reset, release and setVideoAndStart do nothing
 * in this view.
 */
package com.elvavo.elvavo.ui.call;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elvavo.elvavo.call.ICallParticipant;
import com.elvavo.elvavo.ui.call.voip.IVoipCallView.IVoipCallPresenter.CallStatus;
import com.elvavo.elvavo.utils.image.ImageManager;
import com.elvavo.elvavo.widget.ElvavoImageView;
import com.welvetra.wispiapp.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MultiUserAvatarsInCallView extends LinearLayout implements IAvatarUserInCallView {

    /**
     * The key is the participant's avatar URL; if two users share a URL, both cells are added but
     * only the later one is reachable for status updates.
     */
    private final Map<String, ViewHolder> viewHolders = new HashMap<>();

    public MultiUserAvatarsInCallView(Context context) {
        super(context);
        initView();
    }

    @Override
    public void reset() {
    }

    @Override
    public boolean setUsers(List<CallUser> users) {
        // An empty list keeps the current cells and returns false. users must not be null, since
        // size() is called on it.
        if (users.size() == 0) {
            return false;
        }

        // Old cells and their index are dropped together, so the map never points at views that
        // are no longer shown.
        removeAllViews();
        viewHolders.clear();

        for (CallUser user : users) {
            View view = getView();
            ViewHolder holder = new ViewHolder(this, view);
            bindUser(user, holder, users.size());
            viewHolders.put(user.getParticipant().getAvatarUrl(), holder);
            addView(view);
        }
        // Each cell has weight 1, so with 3 users the weight sum is 3 and each cell gets a third
        // of the width.
        setWeightSum(users.size());
        return true;
    }

    @Override
    public void release() {
    }

    @Override
    public void setVideoAndStart(Uri uri) {
    }

    @Override
    public void updateStatus(ICallParticipant participant, CallStatus status, String statusString) {

        // Participants that have no cell are ignored silently.
        ViewHolder holder = viewHolders.get(participant.getAvatarUrl());

        if (holder == null) {
            return;
        }

        int statusText = 0;
        int statusImg = 0;
        // Only the two hold states and TERMINATED map to a message. Every other status leaves
        // statusImg at 0, which hides the overlay below.
        switch (status) {
            case LOCAL_HELD:
            case REMOTE_HELD:
                statusText = R.string.On_hold;
                statusImg = R.drawable.dial_hold;
                break;
            case TERMINATED:
                statusText = R.string.ERROR;
                statusImg = R.drawable.call_error;
                break;
        }
        if (statusImg == 0) {
            holder.messageLayout.setVisibility(View.GONE);
            return;
        }
        holder.messageLayout.setVisibility(View.VISIBLE);
        // The status icon is drawn above the text.
        holder.messageView.setCompoundDrawablesWithIntrinsicBounds(0, statusImg, 0, 0);
        // A non-empty caller-supplied string overrides the default label; null or empty falls back
        // to the resource chosen above.
        if (!TextUtils.isEmpty(statusString))
            holder.messageView.setText(statusString);
        else
            holder.messageView.setText(statusText);
    }

    @Override
    public void setVisibleAndStart(boolean show) {
        // INVISIBLE rather than GONE keeps the row's space in the layout while it is hidden.
        setVisibility(show ? View.VISIBLE : View.INVISIBLE);
    }

    @Override
    public ViewType getType() {
        return ViewType.MULTI;
    }

    @Override
    public View getRootAvatarView() {
        return this;
    }

    private void initView() {
        setOrientation(LinearLayout.HORIZONTAL);
        setLayoutParams(new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    private View getView() {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.multi_user_avatar_in_call, this, false);
        // Width weight 1 makes the cells share the row equally together with the weight sum set in
        // setUsers.
        view.setLayoutParams(new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        return view;
    }

    private void bindUser(CallUser user, ViewHolder holder, int count) {
        FrameLayout.LayoutParams avatarParams = new FrameLayout.LayoutParams(
                avatarSize(count), avatarSize(count));
        avatarParams.gravity = Gravity.CENTER;
        holder.avatarView.setLayoutParams(avatarParams);
        ImageManager.getInstance().loadCallUserAvatar(holder.avatarView, user);
    }

    private int avatarSize(int count) {
        // The same size is used whatever the count
        return getResources().getDimensionPixelOffset(R.dimen.participant_in_call_avatar_size);
    }

    /**
     * Holds the widgets of one avatar cell, looked up once from the inflated layout.
     */
    static class ViewHolder {

        final MultiUserAvatarsInCallView parent;
        final ElvavoImageView avatarView;
        final TextView messageView;
        final View messageLayout;

        ViewHolder(MultiUserAvatarsInCallView parent, View itemView) {
            this.parent = parent;
            this.avatarView = (ElvavoImageView) itemView.findViewById(R.id.participant_in_call_avatar);
            this.messageView = (TextView) itemView.findViewById(R.id.participant_in_call_message);
            this.messageLayout = itemView.findViewById(R.id.participant_in_call_message_layout);
        }
    }
}

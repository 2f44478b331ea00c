/*
 * Shows a horizontal row with one name-and-status cell per call user. setUsers rebuilds the cells,
 * stores each cell's ViewHolder as its tag and indexes the cells by participant avatar URL.
 * setUserStatus uses that index to change one cell's status text. The name text shrinks as the
 * user count grows. Cells get a top margin only when there is more than one user. The status
 * colour depends on whether the user is focused.
 */
package com.elvavo.elvavo.ui.call;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elvavo.Log;
import com.elvavo.elvavo.call.ICallParticipant;
import com.elvavo.elvavo.main.ApplicationClass;
import com.elvavo.elvavo.widget.ElvavoTextView;
import com.welvetra.wispiapp.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NameStatusUserInCallView extends LinearLayout {

    private static final String logTag = NameStatusUserInCallView.class.getSimpleName();

    /**
     * The key is the participant's avatar URL; it must match the value setUserStatus looks up.
     */
    private Map<String, View> viewsByUserId = new HashMap<>();

    public NameStatusUserInCallView(Context context) {
        super(context);
        initView();
    }

    public NameStatusUserInCallView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public NameStatusUserInCallView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public NameStatusUserInCallView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView();
    }

    public void setUsers(List<CallUser> users) {
        // A null or empty list leaves the existing cells and index unchanged.
        if (users == null || users.isEmpty()) {
            return;
        }

        // The index and the child views are cleared together, so no key points at a removed cell.
        viewsByUserId.clear();
        removeAllViews();


        for (CallUser user : users) {
            // The count is passed in because the cell's top margin depends on the total number of
            // users.
            View view = createItemView(users.size());
            viewsByUserId.put(user.getParticipant().getAvatarUrl(), view);
            // The holder comes from the tag set in createItemView, which avoids a second
            // findViewById.
            bindUser(user, (ViewHolder) view.getTag(), users.size());
            addView(view);
        }
        // Each cell has weight 1, so two users split the width in half.
        setWeightSum(users.size());
    }

    public boolean setUserStatus(ICallParticipant participant, String status) {
        // Returns false when the participant has no cell, for example before setUsers or after a
        // list without them.
        View view = viewsByUserId.get(participant.getAvatarUrl());
        if (view == null) {
            return false;
        }

        ViewHolder holder = (ViewHolder) view.getTag();
        holder.statusView.setText(status);
        return true;
    }

    public void setShowState(boolean show) {
        setVisibility(show ? View.VISIBLE : View.INVISIBLE);
    }

    private void initView() {
        setOrientation(LinearLayout.HORIZONTAL);
        setLayoutParams(new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    private View createItemView(int count) {

        // Inflation uses the application instance, not this view's context; attachToRoot is false
        // because the cell is added in setUsers.
        LayoutInflater layoutInflater = LayoutInflater.from(ApplicationClass.getInstance());
        View view = layoutInflater.inflate(R.layout.user_name_status_in_call, this, false);
        view.setTag(new ViewHolder(this, view));

        LayoutParams params = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, 1);
        // Shifts each cell down when several users are shown; with one user there is no margin.
        params.topMargin = topMargin(count);
        view.setLayoutParams(params);

        return view;
    }

    private void bindUser(CallUser user, ViewHolder holder, int count) {
        // The name cell shows the participant's phone number, not a display name.
        holder.nameView.setText(user.getParticipant().getPhoneNumber());
        holder.nameView.setTextSize(TypedValue.COMPLEX_UNIT_PX, nameTextSize(count));
        holder.statusView.setTextSize(TypedValue.COMPLEX_UNIT_PX, statusTextSize(count));
        // A focused user gets one status colour, every other user gets the other.
        int statusTextColor = user.isFocused() ? R.color.call_status_color_elvavo_out : R.color.call_status_color_free;
        holder.statusView.setTextColor(ContextCompat.getColor(getContext(), statusTextColor));
        Log.error(logTag, "setItemUserData");
    }

    private int nameTextSize(int count) {
        // A count below 1 gives size 0; 1 user gives keyline_24, 2 gives keyline_16, and 3 or more
        // give keyline_12, so 4 users get keyline_12.
        if (count < 1) {
            return 0;
        }
        if (count == 1) {
            return getResources().getDimensionPixelOffset(R.dimen.keyline_24);
        }
        if (count == 2) {
            return getResources().getDimensionPixelOffset(R.dimen.keyline_16);
        }
        return getResources().getDimensionPixelOffset(R.dimen.keyline_12);
    }

    private int statusTextSize(int count) {
        // The same size is used whatever the count
        return getResources().getDimensionPixelOffset(R.dimen.keyline_14);
    }

    private int topMargin(int count) {
        return count == 1 ? 0 : getResources()
                .getDimensionPixelOffset(R.dimen.call_screen_caller_name_textview_margin_top);
    }

    /**
     * Holds the name and status widgets of one cell; it is stored as the cell's tag.
     */
    static class ViewHolder {
        final NameStatusUserInCallView parent;
        ElvavoTextView nameView;
        TextView statusView;
        private View itemView;

        ViewHolder(NameStatusUserInCallView parent, View itemView) {
            this.parent = parent;
            this.itemView = itemView;
            nameView = (ElvavoTextView) itemView.findViewById(R.id.caller_name);
            statusView = (TextView) itemView.findViewById(R.id.caller_status);
        }
    }
}

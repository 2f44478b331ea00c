/*
 * Shows a vertical list of call participants and their hold state, using a LinearLayout that holds
 * one RecyclerView built in code. Callers send the whole list through setWaitCallUsers or one
 * changed entry through updateUser. Both go through HoldOnAdapter, which keeps its own list and
 * sends fine-grained change notifications. Except for an empty full list, both then recompute
 * whether the custom layout manager may scroll. Each row is inflated from user_on_hold_item, and
 * its state block is shown or hidden according to the WaitCallState.
 */
package com.elvavo.elvavo.ui.call;

import android.content.Context;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elvavo.elvavo.call.ICallParticipant;
import com.elvavo.elvavo.utils.image.ImageManager;
import com.elvavo.elvavo.widget.ElvavoImageView;
import com.elvavo.elvavo.widget.ElvavoTextView;
import com.welvetra.wispiapp.R;

import java.util.ArrayList;
import java.util.List;

public class UserOnHoldCallView extends LinearLayout {
    private CustomLinearLayoutManager layoutManager;
    private RecyclerView recyclerView;
    private HoldOnAdapter adapter;

    /**
     * Every constructor ends in initView, so the RecyclerView and adapter exist before any setter
     * can be called, whether the view is built in code or inflated from XML.
     */
    public UserOnHoldCallView(Context context) {
        super(context);
        initView();
    }

    public UserOnHoldCallView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public UserOnHoldCallView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    public UserOnHoldCallView(Context context, AttributeSet attrs, int defStyleAttr,
            int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView();
    }

    /**
     * Replaces the list: the adapter's list is cleared first, then each user is inserted in turn.
     * Because insertUser puts each later user at the front, input [A, B, C] is shown as C, B, A. A
     * user equal to one already inserted replaces that entry in place instead of adding a row.
     */
    public void setWaitCallUsers(List<HoldCallUser> users) {
        adapter.users.clear();

        // An empty input only needs a full refresh after the clear; scrolling is not recomputed on
        // this path, so the layout manager keeps its previous setting.
        if (users.isEmpty()) {
            adapter.notifyDataSetChanged();

        } else {
            for (HoldCallUser user : users) {
                adapter.insertUser(user);
            }
            updateScrollable();
        }
    }

    /**
     * Replaces the row whose user equals the given one; an unknown user leaves the list unchanged,
     * though scrolling is still recomputed.
     */
    public void updateUser(HoldCallUser user) {
        adapter.updateUser(user);
        updateScrollable();
    }

    public void setPanelVisible(boolean isVisible) {
        setVisibility(isVisible ? View.VISIBLE : View.GONE);
    }

    private void initView() {
        setOrientation(VERTICAL);
        createViews();
    }

    /**
     * Scrolling is allowed from two rows up: one row gives false, and two or more give true.
     */
    private void updateScrollable() {
        layoutManager.setScrollEnabled(adapter.getItemCount() >= 2);
    }

    private void createViews() {
        recyclerView = new RecyclerView(getContext());
        // Fixed size tells RecyclerView that adapter changes do not alter its own size, so item
        // changes need no full relayout of this view.
        recyclerView.setHasFixedSize(true);
        layoutManager = new CustomLinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        adapter = new HoldOnAdapter(getContext());
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutParams(new LinearLayoutCompat.LayoutParams(
                LinearLayoutCompat.LayoutParams.MATCH_PARENT,
                LinearLayoutCompat.LayoutParams.MATCH_PARENT));
        addView(recyclerView);
    }

    /**
     * Layout manager whose vertical scrolling can be switched off; it starts enabled, and
     * canScrollVertically reports true only when the flag is set and the base class also allows
     * vertical scrolling.
     */
    private static class CustomLinearLayoutManager extends LinearLayoutManager {
        private boolean scrollEnabled = true;

        CustomLinearLayoutManager(Context context) {
            super(context);
        }

        private void setScrollEnabled(boolean scrollEnabled) {
            this.scrollEnabled = scrollEnabled;
        }

        @Override
        public boolean canScrollVertically() {
            return scrollEnabled && super.canScrollVertically();
        }
    }

    /**
     * Owns the displayed list of HoldCallUser; users is package-visible so the outer view can
     * clear it directly, which changes the data without any notification until the next notify
     * call.
     */
    private static class HoldOnAdapter extends RecyclerView.Adapter<WaitCallUserViewHolder> {
        final List<HoldCallUser> users = new ArrayList<>();
        private final Context context;

        @Override
        public void onBindViewHolder(WaitCallUserViewHolder holder, int position) {
            bindItem(holder, position);
        }

        @Override
        public WaitCallUserViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createItemHolder(parent, viewType);
        }

        HoldOnAdapter(Context context) {
            this.context = context;
        }

        public WaitCallUserViewHolder createItemHolder(final ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(context).inflate(R.layout.user_on_hold_item,
                    parent, false);
            WaitCallUserViewHolder holder = new WaitCallUserViewHolder(itemView);
            return holder;
        }

        public void bindItem(WaitCallUserViewHolder holder, int position) {
            final HoldCallUser user = users.get(position);
            final ICallParticipant participant = user.getParticipant();
            // The name field shows the participant's phone number, while the avatar loader is
            // given both the name and the phone number.
            holder.nameView.setText(participant.getPhoneNumber());
            ImageManager.getInstance().loadParticipantAvatar(holder.avatarView,
                    participant.getName(), user.getParticipant().getPhoneNumber());
            bindCallState(holder, user.getWaitState());
        }

        @Override
        public int getItemCount() {
            return users.size();
        }

        /**
         * Inserting into an empty list appends and refreshes everything. Otherwise an existing
         * equal user is replaced in place, and a new one goes to index 0 with a single-item insert
         * notification that the item animator can animate.
         */
        final void insertUser(HoldCallUser user) {
            // First element on list
            if (users.size() == 0) {
                users.add(user);
                notifyDataSetChanged();
                return;
            }

            if (containsUser(user)) {
                updateUser(user);

            } else {
                users.add(0, user);
                // put latest user in front
                notifyItemInserted(0);
            }
        }

        /**
         * Uses equals, the same test indexOf relies on in updateUser, so a user found here is
         * always found there.
         */
        private boolean containsUser(HoldCallUser user) {
            for (HoldCallUser u : users) {
                if (u.equals(user)) {
                    return true;
                }
            }
            return false;
        }

        final void updateUser(HoldCallUser user) {
            // indexOf returns -1 when no entry equals the user, so updates for unknown users are
            // dropped without any notification.
            int index = users.indexOf(user);
            if (index < 0) {
                return;
            }

            users.set(index, user);
            notifyItemChanged(index);
        }

        private void bindCallState(WaitCallUserViewHolder holder,
                                                                        WaitCallState state) {
            // Zero means there is no state to show; ACTIVE and any unmatched value keep it at
            // zero, so the state block is hidden for them.
            int textId = 0;
            int resId = 0;
            switch (state) {
                case ACTIVE:
                    // No icon for active state
                    break;
                case HOLD:
                    textId = R.string.On_hold;
                    resId = R.drawable.call_hold_small;
                    break;
                case ERROR:
                    textId = R.string.ERROR;
                    // ERROR reuses the hold icon; only the text differs from HOLD.
                    resId = R.drawable.call_hold_small;
                    break;
                default:
                    break;
            }

            // Both branches set visibility because holders are recycled: a row bound as HOLD may
            // later be rebound as ACTIVE and must lose its state block.
            if (textId == 0) {
                holder.stateView.setVisibility(View.GONE);
            } else {
                holder.stateView.setVisibility(View.VISIBLE);
                holder.stateTextView.setText(textId);
                holder.stateIconView.setImageResource(resId);
            }
        }

    }

    /**
     * Looks up the row's child views once, when the holder is created, so binding does not repeat
     * findViewById; the casts assume user_on_hold_item holds views of these types under these ids.
     */
    private static class WaitCallUserViewHolder extends RecyclerView.ViewHolder {
        final ElvavoTextView nameView;
        final ElvavoImageView avatarView;
        final View stateView;
        final TextView stateTextView;
        final ImageView stateIconView;

        WaitCallUserViewHolder(View itemView) {
            super(itemView);
            nameView = (ElvavoTextView) itemView
                    .findViewById(R.id.user_wait_call_name);
            avatarView = (ElvavoImageView) itemView
                    .findViewById(R.id.user_wait_call_avatar);
            stateView = itemView.findViewById(R.id.user_wait_call_state);
            stateTextView = (TextView) itemView
                    .findViewById(R.id.user_wait_call_state_text);
            stateIconView = (ImageView) itemView
                    .findViewById(R.id.user_wait_call_state_icon);
        }
    }
}

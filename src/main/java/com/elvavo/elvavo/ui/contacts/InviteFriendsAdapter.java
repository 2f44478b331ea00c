/*
 * Keeps a list of Friend entries and a set of selected numbers. setFriends replaces the list and
 * drops any selection whose number is no longer listed. The select and deselect calls change only
 * the set and do not notify, so rows show a change only when they are bound again. A row tap goes
 * to the listener with the tapped holder, whose phoneNumber tells the caller which entry to
 * toggle.
 */
package com.elvavo.elvavo.ui.contacts;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.elvavo.elvavo.ui.addfriends.Friend;
import com.elvavo.elvavo.utils.image.ImageManager;
import com.elvavo.elvavo.widget.ElvavoImageView;
import com.welvetra.wispiapp.R;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * The phone contacts of the invite screen, one row per number (or e-mail address for the e-mail
 * invite), each with a check box. Selection is kept by number, so it survives row recycling.
 */
public class InviteFriendsAdapter extends RecyclerView.Adapter<InviteFriendsAdapter.FriendsViewHolder> {

    public interface OnItemClickListener {
        void onItemClick(FriendsViewHolder viewHolder);
    }

    private final Context context;
    /** The invite type of the screen (20 for e-mail); e-mail rows show no avatar lookup by number. */
    private final int inviteType;
    private final List<Friend> friends = new ArrayList<>();
    /**
     * The set keeps numbers in the order they were added, which is the order
     * getSelectedPhoneNumbers returns. Rows that share a number share one selection entry.
     */
    private final Set<String> selected = new LinkedHashSet<>();
    private OnItemClickListener listener;

    public InviteFriendsAdapter(Context context, int inviteType) {
        this.context = context;
        this.inviteType = inviteType;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    public void setFriends(List<Friend> newFriends) {
        friends.clear();
        friends.addAll(newFriends);
        // This runs before the notify, so bound rows never show a dropped number as checked. For
        // example, a selection {A, B} with a new list [B, C] becomes {B}.
        selected.retainAll(allNumbers());
        notifyDataSetChanged();
    }

    public boolean hasSelection() {
        return !selected.isEmpty();
    }

    public Set<String> getSelectedPhoneNumbers() {
        return new LinkedHashSet<>(selected);
    }

    public boolean isAllSelected() {
        // An empty list never counts as all selected, even though containsAll of an empty set
        // would be true.
        return !friends.isEmpty() && selected.containsAll(allNumbers());
    }

    public void selectAll(boolean select) {
        // Clearing first makes selectAll(true) hold exactly the listed numbers. Any number added
        // earlier through selectPhoneNumber that is not in the list is dropped.
        selected.clear();
        if (select) {
            selected.addAll(allNumbers());
        }
    }

    public void selectPhoneNumber(String phoneNumber) {
        selected.add(phoneNumber);
    }

    public void deselectPhoneNumber(String phoneNumber) {
        selected.remove(phoneNumber);
    }

    /**
     * A new set is built on each call with one pass over the list. Duplicate numbers collapse into
     * one entry.
     */
    private Set<String> allNumbers() {
        Set<String> numbers = new HashSet<>();
        for (Friend friend : friends) {
            numbers.add(friend.getPhoneNumber());
        }
        return numbers;
    }

    @Override
    public FriendsViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new FriendsViewHolder(LayoutInflater.from(context).inflate(R.layout.invite_friends_item, parent, false));
    }

    @Override
    public void onBindViewHolder(FriendsViewHolder holder, int position) {
        Friend friend = friends.get(position);
        // The holder keeps the number so a tap identifies the bound entry even after the row has
        // been recycled for another one.
        holder.phoneNumber = friend.getPhoneNumber();
        holder.nameView.setText(friend.getName());
        holder.numberView.setText(friend.getPhoneNumber());
        // The check state is set on every bind from the set, because a recycled row would
        // otherwise keep the previous entry's check.
        holder.checkBox.setChecked(selected.contains(friend.getPhoneNumber()));
        if (inviteType != 20) {
            ImageManager.getInstance().loadUserImage(holder.avatarView, friend.getPhoneNumber(), friend.getName());
        }
    }

    @Override
    public int getItemCount() {
        return friends.size();
    }

    public class FriendsViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public final CheckBox checkBox;
        final TextView nameView;
        final TextView numberView;
        final ElvavoImageView avatarView;
        public String phoneNumber;

        FriendsViewHolder(View itemView) {
            super(itemView);
            checkBox = (CheckBox) itemView.findViewById(R.id.invite_check_box);
            nameView = (TextView) itemView.findViewById(R.id.name);
            numberView = (TextView) itemView.findViewById(R.id.number);
            avatarView = (ElvavoImageView) itemView.findViewById(R.id.avatar_image_view);
            // The row handles taps; the check box only shows the state.
            checkBox.setClickable(false);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // Until setOnItemClickListener is called, taps are ignored.
            if (listener != null) {
                listener.onItemClick(this);
            }
        }
    }
}

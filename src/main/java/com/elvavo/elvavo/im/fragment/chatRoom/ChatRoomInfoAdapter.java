/*
 * Backs a RecyclerView with one fixed header holder followed by member rows, and keeps a jid-keyed
 * map of pending actions that decides each row's dimming. The header is inflated once in the
 * constructor and handed back whenever the header view type is requested. Members are replaced
 * wholesale through setMembers or updateMembers, which both end in notifyDataSetChanged. Callers
 * record and clear pending actions with putMemberAction and removeMemberAction.
 * HeaderViewHolder.refresh counts shared media on a background executor and posts the number back
 * on the UI thread.
 */
package com.elvavo.elvavo.im.fragment.chatRoom;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.elvavo.chat.ElvavoChatMember;
import com.elvavo.chat.ElvavoChatType;
import com.elvavo.elvavo.utils.SharedMediaUtils;
import com.elvavo.elvavo.utils.image.ImageManager;
import com.elvavo.elvavo.widget.ElvavoImageView;
import com.elvavo.utils.ElvavoServiceExecutor;
import com.welvetra.wispiapp.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The list of a group's info screen: the settings header (notification switches, theme, shared
 * media, invite) at position 0, then one row per member. A member with a kick, promote or demote
 * request in flight is shown dimmed until the request is answered (a removed member leaves the list).
 */
public class ChatRoomInfoAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Position 0 is always the header, so a member's list position is its index plus one
     * everywhere.
     */
    private static final int TYPE_HEADER = 0;
    private static final int TYPE_MEMBER = 1;

    private final Activity activity;
    private final String chatRoomId;
    private final HeaderViewHolder headerViewHolder;
    private final List<ChatRoomInfoFragment.MemberInfo> members = new ArrayList<>();
    /**
     * The map is keyed by jid rather than by MemberInfo, so a mark survives a reload that builds
     * new MemberInfo objects.
     */
    private final Map<String, LoadGroupMemberInfoTask.Action> memberActions = new HashMap<>();

    public ChatRoomInfoAdapter(Activity activity, String chatRoomId) {
        this.activity = activity;
        this.chatRoomId = chatRoomId;
        // The layout is inflated with a null parent, which drops the XML root's layout params, so
        // full width and wrap height are set by hand.
        View header = LayoutInflater.from(activity).inflate(R.layout.chat_room_info_settings_layout, null, false);
        header.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        // One holder exists for the adapter's lifetime, so callers can wire its switches through
        // getHeaderViewHolder as soon as the adapter exists.
        headerViewHolder = new HeaderViewHolder(header);
    }

    public HeaderViewHolder getHeaderViewHolder() {
        return headerViewHolder;
    }

    @Override
    public int getItemViewType(int position) {
        return position == 0 ? TYPE_HEADER : TYPE_MEMBER;
    }

    @Override
    public int getItemCount() {
        // The count is one more than the members for the header, so an empty member list still
        // gives a count of 1.
        return members.size() + 1;
    }

    /**
     * The member at this list position, or null for the header and positions past the end.
     */
    public Object getItem(int position) {
        // For example, position 1 gives index 0, the first member; position 0 gives -1 and returns
        // null.
        int index = position - 1;
        return index >= 0 && index < members.size() ? members.get(index) : null;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_HEADER) {
            // The same instance is reused rather than inflated again, so listeners set on its
            // views persist.
            return headerViewHolder;
        }
        return new MemberViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.group_chat_one_member_layout, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Nothing is bound for the header here; its content is driven through its public fields
        // and refresh().
        if (holder instanceof MemberViewHolder) {
            ((MemberViewHolder) holder).bind((ChatRoomInfoFragment.MemberInfo) getItem(position));
        }
    }

    public void setMembers(List<ChatRoomInfoFragment.MemberInfo> newMembers) {
        // The elements are copied into the adapter's own list, so later changes to the caller's
        // list don't alter the rows; null empties the list.
        members.clear();
        if (newMembers != null) {
            members.addAll(newMembers);
        }
        // The whole list is redrawn, including the header, with no per-item change events.
        notifyDataSetChanged();
    }

    /**
     * A copy of the members shown now.
     */
    public List<ChatRoomInfoFragment.MemberInfo> getMembers() {
        return new ArrayList<>(members);
    }

    /**
     * Shows a reloaded member list. A reload after a membership change drops the pending marks of
     * members who are gone.
     */
    public void updateMembers(List<ChatRoomInfoFragment.MemberInfo> newMembers, LoadGroupMemberInfoTask.Action action) {
        // Only MemberChanged prunes the map; any other action keeps every mark, even for jids not
        // in newMembers.
        if (action == LoadGroupMemberInfoTask.Action.MemberChanged) {
            Map<String, LoadGroupMemberInfoTask.Action> kept = new HashMap<>();
            // newMembers must be non-null on this path, while setMembers alone accepts null. For
            // example, marks for a and b with a new list of b and c leave only b's mark.
            for (ChatRoomInfoFragment.MemberInfo info : newMembers) {
                String jid = info.member.getJid();
                if (memberActions.containsKey(jid)) {
                    kept.put(jid, memberActions.get(jid));
                }
            }
            memberActions.clear();
            memberActions.putAll(kept);
        }
        setMembers(newMembers);
    }

    public LoadGroupMemberInfoTask.Action getMemberAction(ElvavoChatMember member) {
        // The result is null when no request is pending for this jid.
        return memberActions.get(member.getJid());
    }

    public void putMemberAction(ElvavoChatMember member, LoadGroupMemberInfoTask.Action action) {
        // A later put for the same jid replaces the earlier action. None of these three methods
        // notify the adapter, so the dimming changes at the next bind.
        memberActions.put(member.getJid(), action);
    }

    public void removeMemberAction(ElvavoChatMember member) {
        memberActions.remove(member.getJid());
    }

    /**
     * The settings part of the screen. refresh() recounts the room's shared media.
     */
    public class HeaderViewHolder extends RecyclerView.ViewHolder {
        public final SwitchCompat muteSwitch;
        public final SwitchCompat alertSoundsSwitch;
        public final SwitchCompat smartNotificationSwitch;
        public final ImageView themeButton;
        public final TextView addParticipantsText;
        final TextView sharedMediaCounter;

        HeaderViewHolder(View view) {
            super(view);
            muteSwitch = (SwitchCompat) view.findViewById(R.id.chat_room_settings_mute);
            alertSoundsSwitch = (SwitchCompat) view.findViewById(R.id.chat_room_settings_alert_sounds);
            smartNotificationSwitch = (SwitchCompat) view.findViewById(R.id.chat_room_settings_smart_notification);
            themeButton = (ImageView) view.findViewById(R.id.chat_room_settings_theme);
            addParticipantsText = (TextView) view.findViewById(R.id.chat_room_settings_add_participants_text);
            sharedMediaCounter = (TextView) view.findViewById(R.id.shared_media_counter);
        }

        public void refresh() {
            // Counting runs on the shared executor, off the main thread, and the TextView is
            // touched only inside runOnUiThread.
            ElvavoServiceExecutor.submit(new Runnable() {
                @Override
                public void run() {
                    final int count = SharedMediaUtils.getSharedMediaCount(chatRoomId);
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            sharedMediaCounter.setText(String.valueOf(count));
                        }
                    });
                }
            });
        }
    }

    private class MemberViewHolder extends RecyclerView.ViewHolder {
        private final ElvavoImageView avatarView;
        private final TextView nameView;
        private final TextView statusView;

        MemberViewHolder(View view) {
            super(view);
            avatarView = (ElvavoImageView) view.findViewById(R.id.member_avatar);
            nameView = (TextView) view.findViewById(R.id.member_name);
            statusView = (TextView) view.findViewById(R.id.member_status);
        }

        void bind(ChatRoomInfoFragment.MemberInfo info) {
            // The current user's row shows the YOU string, but the avatar is still loaded with
            // info.name.
            String name = info.isSelf ? activity.getString(R.string.YOU) : info.name;
            nameView.setText(name);
            ImageManager.getInstance().loadAvatarByType(avatarView, ElvavoChatType.NATIVE, info.member.getJid(), info.name);
            // A member with a request in flight is dimmed until it completes or fails.
            itemView.setAlpha(memberActions.containsKey(info.member.getJid()) ? 0.5f : 1f);
            // Admins and creators both get the administrator label; any other role sets the status
            // to GONE, which removes it from the layout.
            if (info.role == ElvavoChatMember.Role.Admin || info.role == ElvavoChatMember.Role.Creator) {
                statusView.setVisibility(View.VISIBLE);
                statusView.setText(R.string.channel_administrator);
            } else {
                statusView.setVisibility(View.GONE);
            }
        }
    }
}

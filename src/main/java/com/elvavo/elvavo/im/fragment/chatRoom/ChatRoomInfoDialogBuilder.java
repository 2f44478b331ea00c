/*
 * Builds and shows a list dialog of actions for one member, and routes the tapped entry to a
 * Callback. buildOptions chooses option codes from the viewer's role (currentMember), the target's
 * role and whether a room is present. show turns each code into a label and keeps the same list,
 * so the tapped index maps back to its code. onOption then calls the matching Callback method.
 */
package com.elvavo.elvavo.im.fragment.chatRoom;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;

import com.elvavo.chat.ElvavoChatMember;
import com.elvavo.chat.ElvavoChatRoom;
import com.welvetra.wispiapp.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The options for one member of a group, shown when the member is tapped on the group's info
 * screen: call, chat and info for everyone; remove and make/remove admin only for an admin, and
 * never against the group's creator.
 */
public class ChatRoomInfoDialogBuilder {

    public interface Callback {
        void onCall(ElvavoChatMember member);

        void onChat(ElvavoChatMember member);

        void onInfo(ElvavoChatMember member);

        void onRemove(ElvavoChatMember member);

        void onMakeAdmin(ElvavoChatMember member);

        void onRemoveAdmin(ElvavoChatMember member);
    }

    /**
     * The list holds these codes rather than dialog positions, because which entries appear varies
     * and the dialog index must be translated.
     */
    private static final int OPTION_CALL = 0;
    private static final int OPTION_CHAT = 1;
    private static final int OPTION_INFO = 2;
    private static final int OPTION_REMOVE = 3;
    private static final int OPTION_MAKE_ADMIN = 4;
    private static final int OPTION_REMOVE_ADMIN = 5;

    private final Context context;
    private final ElvavoChatRoom chatRoom;
    private final ElvavoChatMember currentMember;
    private final ElvavoChatMember member;
    private final Callback callback;

    public ChatRoomInfoDialogBuilder(Context context, ElvavoChatRoom chatRoom, ElvavoChatMember currentMember,
                                     ElvavoChatMember member, Callback callback) {
        this.context = context;
        this.chatRoom = chatRoom;
        this.currentMember = currentMember;
        this.member = member;
        this.callback = callback;
    }

    public void show() {
        // This list is final so the click listener can read it; labels[i] and options.get(i)
        // always describe the same entry.
        final List<Integer> options = buildOptions();
        CharSequence[] labels = new CharSequence[options.size()];
        for (int i = 0; i < options.size(); i++) {
            labels[i] = context.getString(labelOf(options.get(i)));
        }
        new AlertDialog.Builder(context)
                .setTitle(member.getCurrentUserDisplayName())
                .setItems(labels, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        onOption(options.get(which));
                    }
                })
                .show();
    }

    /**
     * The order is fixed. For example, a creator viewing an ordinary member gets 0,1,2,3,4, and
     * viewing an admin gets 0,1,2,3,5; a non-admin viewer gets only 0,1,2.
     */
    List<Integer> buildOptions() {
        List<Integer> options = new ArrayList<>();
        options.add(OPTION_CALL);
        options.add(OPTION_CHAT);
        options.add(OPTION_INFO);
        // A null currentMember counts as not an admin, so only the three basic options are shown.
        boolean isAdmin = currentMember != null && (currentMember.getRole() == ElvavoChatMember.Role.Admin
                || currentMember.getRole() == ElvavoChatMember.Role.Creator);
        // The management options also require a non-null chatRoom; without one, even an admin sees
        // only call, chat and info.
        if (isAdmin && member.getRole() != ElvavoChatMember.Role.Creator && chatRoom != null) {
            options.add(OPTION_REMOVE);
            // Exactly one admin toggle is offered, chosen by the target's current role.
            options.add(member.getRole() == ElvavoChatMember.Role.Admin ? OPTION_REMOVE_ADMIN : OPTION_MAKE_ADMIN);
        }
        return options;
    }

    private static int labelOf(int option) {
        switch (option) {
            case OPTION_CALL:
                return R.string.group_member_option_call;
            case OPTION_CHAT:
                return R.string.group_member_option_chat;
            case OPTION_INFO:
                return R.string.group_member_option_info;
            case OPTION_REMOVE:
                return R.string.group_member_option_remove;
            case OPTION_MAKE_ADMIN:
                return R.string.group_member_option_make_admin;
            // default covers OPTION_REMOVE_ADMIN and any unknown code alike.
            default:
                return R.string.group_member_option_remove_admin;
        }
    }

    private void onOption(int option) {
        switch (option) {
            case OPTION_CALL:
                callback.onCall(member);
                break;
            case OPTION_CHAT:
                callback.onChat(member);
                break;
            case OPTION_INFO:
                callback.onInfo(member);
                break;
            case OPTION_REMOVE:
                callback.onRemove(member);
                break;
            case OPTION_MAKE_ADMIN:
                callback.onMakeAdmin(member);
                break;
            // As in labelOf, default handles OPTION_REMOVE_ADMIN, so any unlisted code also ends
            // up calling onRemoveAdmin.
            default:
                callback.onRemoveAdmin(member);
                break;
        }
    }
}

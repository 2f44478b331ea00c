/*
 * Row holder for the member list on the group name screen. bind takes the member at a position
 * from the fragment's list, looks the user up by jid on a background executor, and posts the name,
 * status and avatar back to the main thread. Holders are recycled, so each posted update is
 * checked against the jid most recently bound and dropped if the row now shows someone else.
 */
package com.elvavo.elvavo.im.fragment.create;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.elvavo.Log;
import com.elvavo.chat.ElvavoChatMember;
import com.elvavo.database.DBElvavoUser;
import com.elvavo.database.ManagedObjectFactory$ElvavoUser;
import com.elvavo.elvavo.utils.image.ImageManager;
import com.elvavo.elvavo.widget.ElvavoImageView;
import com.elvavo.elvavo.widget.recycleview.AbsRecyclerViewAdapter;
import com.elvavo.utils.ElvavoServiceExecutor;
import com.welvetra.wispiapp.R;

class MemberHolder extends AbsRecyclerViewAdapter.AbsViewHolder {
    final MembersAdapter adapter;

    private final ElvavoImageView avatarView;
    private final TextView statusView;
    private final TextView nameView;
    /**
     * Written in bind and read in the posted update to detect a row that was rebound while a
     * lookup was pending.
     */
    private String boundJid;

    public MemberHolder(MembersAdapter adapter, View itemView) {
        super(itemView);
        this.adapter = adapter;

        avatarView = (ElvavoImageView) itemView.findViewById(R.id.member_avatar);
        nameView = (TextView) itemView.findViewById(R.id.member_name);
        statusView = (TextView) itemView.findViewById(R.id.member_status);
    }

    @Override
    public void bind(int position) {
        final ElvavoChatMember member = adapter.fragment.members.get(position);
        final String jid = member.getJid();
        // Set before the lookup is submitted. If the holder binds jid A, then is rebound to jid B,
        // the late result for A fails the equality check and is discarded.
        boundJid = jid;

        ElvavoServiceExecutor.submit(() -> {
            // The database lookup stays off the main thread. If no user is found, an error is
            // logged and the row falls back to showing the jid.
            DBElvavoUser user = ManagedObjectFactory$ElvavoUser.findByJid(jid);
            if (user != null) {
                bindUser(jid, user.getDisplayName(), user.getStatus());
            } else {
                Log.error(CreateGroupNameFragment.logTag, "No elvavo user found for jid: " + jid);
                bindUser(jid, jid, null);
            }
        });
    }

    private void bindUser(String jid, String displayName, String status) {
        ElvavoServiceExecutor.postToMainThread(() -> {
            // Updates are also dropped once the fragment is no longer visible, so no view is
            // touched after the screen is gone.
            if (!adapter.fragment.isVisible() || !TextUtils.equals(jid, boundJid)) {
                return;
            }

            nameView.setText(displayName);
            // A null or empty status hides the view, so a recycled row does not keep showing the
            // previous member's status.
            if (!TextUtils.isEmpty(status)) {
                statusView.setVisibility(View.VISIBLE);
                statusView.setText(status);
            } else {
                statusView.setVisibility(View.GONE);
            }

            // The avatar is loaded from both the jid and the display name. For an unknown user,
            // the display name is the jid itself.
            ImageManager.getInstance().loadAltAvatar(avatarView, jid, displayName);
        });
    }
}

/*
 * Finishes opening a profile screen on the main thread, using the fragment and tag that
 * ChatRoomFragment$55 prepared. If either the activity or the prepared fragment is null it logs
 * and does nothing. Otherwise it asks the navigation manager for a fragment of the same kind under
 * the same tag. If none exists, it commits a new transaction that adds the prepared fragment to
 * the back stack. If one exists with a non-empty tag, it updates the user id for user-info kinds
 * and pops back to that fragment instead of stacking a duplicate.
 */
package com.elvavo.elvavo.im.fragment.chatRoom;

import android.support.v4.app.Fragment;
import android.text.TextUtils;

import com.elvavo.Log;
import com.elvavo.elvavo.main.FragmentInfo;
import com.elvavo.elvavo.main.FragmentNavigationManager;
import com.elvavo.elvavo.ui.contacts.UnitedUserFragment;

class ChatRoomFragment$55$1 implements Runnable {
    final ChatRoomFragment$55 profileTask;
    /**
     * Passed separately from profileTask so an already open user-info screen can be pointed at
     * this user.
     */
    final String userId;

    ChatRoomFragment$55$1(ChatRoomFragment$55 task, String id) {
        this.profileTask = task;
        this.userId = id;
    }

    @Override
    public void run() {
        // Both fields are read from profileTask, which set them before posting this runnable.
        if (this.profileTask.mainActivity == null || this.profileTask.profileFragment == null) {
            Log.e(ChatRoomFragment.logTag, "MainActivity or InfoFragment is empty!");
            return;
        }
        FragmentNavigationManager manager = this.profileTask.mainActivity.getNavigationManager();
        // The kind of screen is derived from the prepared fragment's class, so a UserInfoFragment
        // and an UnknownUserInfoFragment with the same tag are looked up as different entries.
        FragmentInfo fragmentInfo = FragmentInfo.fromFragmentClass(this.profileTask.profileFragment.getClass());
        Fragment fragment = manager.findFragment(fragmentInfo, this.profileTask.profileTag);
        if (fragment == null) {
            // ADD keeps the chat room in the back stack below the new profile, so back returns to
            // it.
            manager.newTransaction().setTag(this.profileTask.profileTag).setBackStackStrategy(FragmentInfo.BackStackStrategy.ADD).setFragment(this.profileTask.profileFragment).commit();
        } else {
            String backTag = fragment.getTag();
            // A found fragment with an empty tag leads to no navigation at all.
            if (!TextUtils.isEmpty(backTag)) {
                // Only these two kinds are cast to UnitedUserFragment; other kinds are popped to
                // without updating the user id.
                if (FragmentInfo.USER_INFO == fragmentInfo || FragmentInfo.UNKNOWN_USER_INFO == fragmentInfo) {
                    ((UnitedUserFragment) fragment).updateUserId(this.userId);
                }
                Log.info(ChatRoomFragment.logTag, "Profile already in backStack. Popping back.");
                // Pops back to the existing entry by tag, which makes it visible again with the
                // updated user id.
                manager.popBackStack(backTag);
            }
        }
    }
}

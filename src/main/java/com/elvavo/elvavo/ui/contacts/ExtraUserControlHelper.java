package com.elvavo.elvavo.ui.contacts;

import com.elvavo.elvavo.main.FragmentInfo;
import com.elvavo.elvavo.utils.ConfigUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Decides which extra actions a profile screen offers in its options menu, from the numbers shown
 * (UserInfo rows), whether the person is a known app user and whether they are blocked.
 */
public final class ExtraUserControlHelper {

    public enum Action {
        FREE_CALL, VIDEO_CALL, CHAT, BLOCK, UNBLOCK, REPORT, REMOVE_FRIEND
    }

    private ExtraUserControlHelper() {
    }

    /**
     * Profile of a contact: calls and chat for a verified app user that is not blocked, block or
     * unblock and report for any app user.
     */
    public static Builder buildUserControlOptions(List<UserInfo> userInfos, boolean verified, boolean blocked,
                                                  UserContactType contactType) {
        Builder builder = new Builder();
        boolean appUser = contactType != null && contactType.isElvavoUser() && hasAppUser(userInfos);
        if (appUser && verified && !blocked) {
            builder.add(Action.FREE_CALL);
            if (hasVideoCall(userInfos)) {
                builder.add(Action.VIDEO_CALL);
            }
            builder.add(Action.CHAT);
        }
        if (appUser) {
            builder.add(blocked ? Action.UNBLOCK : Action.BLOCK);
            builder.add(Action.REPORT);
        }
        return builder;
    }

    /**
     * Profile of a person who may not be a contact: a free call unless blocked, block or unblock,
     * report, and removing them when they were added as a friend.
     */
    public static Builder buildUserControlOptionsWithCall(List<UserInfo> userInfos, boolean added, boolean blocked) {
        Builder builder = new Builder();
        if (!userInfos.isEmpty() && !blocked) {
            builder.add(Action.FREE_CALL);
        }
        builder.add(blocked ? Action.UNBLOCK : Action.BLOCK);
        builder.add(Action.REPORT);
        if (added && ConfigUtils.isFragmentEnabled(FragmentInfo.FIND_FRIENDS)) {
            builder.add(Action.REMOVE_FRIEND);
        }
        return builder;
    }

    private static boolean hasAppUser(List<UserInfo> userInfos) {
        for (UserInfo info : userInfos) {
            if (info.isVerified()) {
                return true;
            }
        }
        return false;
    }

    private static boolean hasVideoCall(List<UserInfo> userInfos) {
        for (UserInfo info : userInfos) {
            if (info.isVerified() && info.isVideoCall()) {
                return true;
            }
        }
        return false;
    }

    public static class Builder {
        private final List<Action> actions = new ArrayList<>();

        Builder add(Action action) {
            if (!actions.contains(action)) {
                actions.add(action);
            }
            return this;
        }

        public List<Action> build() {
            return Collections.unmodifiableList(new ArrayList<>(actions));
        }

        public List<Action> getActions() {
            return build();
        }
    }
}

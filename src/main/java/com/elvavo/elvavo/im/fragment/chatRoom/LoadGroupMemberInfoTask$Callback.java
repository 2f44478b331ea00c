package com.elvavo.elvavo.im.fragment.chatRoom;

import java.util.List;

interface LoadGroupMemberInfoTask$Callback {
        /**
         * Receives the patched or rebuilt member list together with the action behind it.
         */
        void onMembersLoaded(List<ChatRoomInfoFragment.MemberInfo> result, LoadGroupMemberInfoTask$Action action);
    }

package com.elvavo.elvavo.im.fragment.chatRoom;

import java.util.List;

interface LoadGroupMemberInfoTask$InformationProvider {
        /**
         * The provider will give us a mutable list of members
         */
        List<ChatRoomInfoFragment.MemberInfo> getMembers(LoadGroupMemberInfoTask$Action pendingAction);
    }

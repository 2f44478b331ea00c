package com.elvavo.elvavo.im.fragment.chatRoom;

// for room changes sub actions
public enum LoadGroupMemberInfoTask$Action {
        /**
         * This task itself only ever produces MemberChanged and ProfileChanged.
         */
        MemberChanged,
        ProfileChanged,
        PendingAddMember,
        PendingRemoveMember,
        PendingPromoteMember,
        PendingDemoteMember,
    }

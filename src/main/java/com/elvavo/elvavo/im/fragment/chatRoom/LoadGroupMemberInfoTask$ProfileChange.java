package com.elvavo.elvavo.im.fragment.chatRoom;

// for profile change sub action
    public enum LoadGroupMemberInfoTask$ProfileChange {
        /**
         * Block only notifies, Unblock reloads the room, and Status rereads the status.
         */
        Name,
        Image,
        Block,
        Unblock,
        Status
    }

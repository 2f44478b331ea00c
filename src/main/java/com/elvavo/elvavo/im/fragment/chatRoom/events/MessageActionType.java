package com.elvavo.elvavo.im.fragment.chatRoom.events;

/**
 * The actions a message can offer, as the int ids the room passes around (ChatRoomUtil's action
 * labels, the action mode toolbar and the presenter's pending actions all use these numbers).
 */
public final class MessageActionType {

    public static final int REPLY = 0;
    public static final int COPY = 1;
    public static final int RETRY = 2;
    public static final int FORWARD = 3;
    public static final int DELETE = 4;
    public static final int STORE = 5;
    public static final int BUY_CREDIT = 6;
    public static final int EDIT = 7;
    public static final int SAVE = 8;
    public static final int SHARE = 9;
    public static final int COPY_LINK = 10;

    /**
     * Every action id, in id order.
     */
    public static final int[] ALL_ACTIONS = {REPLY, COPY, RETRY, FORWARD, DELETE, STORE, BUY_CREDIT, EDIT,
            SAVE, SHARE, COPY_LINK};

    private MessageActionType() {
    }
}

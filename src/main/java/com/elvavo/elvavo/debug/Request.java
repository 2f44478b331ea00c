package com.elvavo.elvavo.debug;

/**
 * Message codes handled by {@link AutoCallMessageCallback}.
 */
final class Request {
    /**
     * These are sent as Message.what and must stay distinct.
     */
    static final int CALL_REQUEST = 1;
    static final int HANGUP_REQUEST = 2;

    private Request() {
    }
}

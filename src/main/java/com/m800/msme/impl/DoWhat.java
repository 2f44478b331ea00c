package com.m800.msme.impl;

/**
 * Used for communication with {@link com.m800.msme.impl.ToneHandler}
 */
enum DoWhat {
    /**
     * ToneHandler decodes msg.what with values(), so only ordinals of this enum may be sent.
     */
    PLAY_DTMF,
    STOP_DTMF,
    PLAY_CALLING,
    STOP_CALLING,
    PLAY_SECOND_CALL,
    STOP_SECOND_CALL,
    PLAY_CONNECTED,
    PLAY_HOLDING_TONE,
    STOP_HOLDING_TONE
}

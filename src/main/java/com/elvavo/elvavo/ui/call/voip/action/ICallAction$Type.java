package com.elvavo.elvavo.ui.call.voip.action;

/**
     * Call action type
     */
    public enum ICallAction$Type {
        /**
         * One value per action kind; getType reports which one applies.
         */
        MUTE,
        HOLD,
        KEYPAD,
        AUDIO_ROUTE,
        AUDIO_EFFECT,
        ADD_CALL,
        SWAP,
        MERGE,
        ANSWER,
        DECLINE,
        END_ACCEPT,
        HOLD_ACCEPT,
        SWITCH_CAMERA,
        MESSAGE,
    }

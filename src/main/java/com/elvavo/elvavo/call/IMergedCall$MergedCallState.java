package com.elvavo.elvavo.call;

import com.m800.msme.api.M800MergedCall.M800MergedCallState;

public enum IMergedCall$MergedCallState {
    Unknown,
    Idle,
    Merged,
    Merged_onhold,
    Terminating;

    /**
     * Maps by name. An unmatched value returns Unknown, and null throws NullPointerException from
     * the switch.
     */
    static IMergedCall$MergedCallState fromApi(final M800MergedCallState state) {
        switch (state) {
            case Unknown:
                return Unknown;
            case Idle:
                return Idle;
            case Merged:
                return Merged;
            case Merged_onhold:
                return Merged_onhold;
            case Terminating:
                return Terminating;
        }
        return Unknown;
    }
}

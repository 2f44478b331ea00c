package com.elvavo.elvavo.call;

import com.m800.msme.api.M800MergedCall.M800MergedCallError;

public enum IMergedCall$MergedCallError {
    MergedCallErrorNone,
    MergedCallErrorUnspecified,
    MergedCallErrorEmptyCallId,
    MergedCallErrorAddInexistCallSession,
    MergedCallErrorRemoveNotPartOfMergedCall;

    /**
     * Maps native errors by name. An unmatched value falls through to Unspecified rather than
     * throwing. A null argument throws NullPointerException from the switch.
     */
    static IMergedCall$MergedCallError fromApi(final M800MergedCallError error) {
        switch (error) {
            case MSMEMergedCallErrorNone:
                return MergedCallErrorNone;
            case MSMEMergedCallErrorUnspecified:
                return MergedCallErrorUnspecified;
            case MSMEMergedCallErrorEmptyCallId:
                return MergedCallErrorEmptyCallId;
            case MSMEMergedCallErrorAddInexistCallSession:
                return MergedCallErrorAddInexistCallSession;
            case MSMEMergedCallErrorRemoveNotPartOfMergedCall:
                return MergedCallErrorRemoveNotPartOfMergedCall;
        }
        return MergedCallErrorUnspecified; // default
    }
}

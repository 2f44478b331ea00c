/*
 * Describes a call session that groups other sessions, with add and remove reporting success as a
 * boolean. The nested enums mirror the MSME merged-call error and state values under the same
 * names without the API prefix.
 */
package com.elvavo.elvavo.call;

import com.m800.msme.api.M800MergedCall.M800MergedCallError;
import com.m800.msme.api.M800MergedCall.M800MergedCallState;

interface IMergedCall extends ICallSession{
    boolean addSession(ICallSession session);

    boolean removeSession(ICallSession session);

    public enum MergedCallError {
        MergedCallErrorNone,
        MergedCallErrorUnspecified,
        MergedCallErrorEmptyCallId,
        MergedCallErrorAddInexistCallSession,
        MergedCallErrorRemoveNotPartOfMergedCall;

        /**
         * Each API error maps to the constant with the same name minus the MSME prefix. Any value
         * not matched falls through to MergedCallErrorUnspecified instead of throwing, and a null
         * argument makes the switch throw NullPointerException.
         */
        static MergedCallError fromApi(final M800MergedCallError error) {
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

    public enum MergedCallState {
        Unknown,
        Idle,
        Merged,
        Merged_onhold,
        Terminating;

        /**
         * States map by identical name. An unmatched value falls back to Unknown, and a null
         * argument throws NullPointerException in the switch.
         */
        static MergedCallState fromApi(final M800MergedCallState state) {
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
}

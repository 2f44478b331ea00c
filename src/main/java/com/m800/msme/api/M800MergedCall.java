package com.m800.msme.api;

import java.util.List;

/**
 * Several calls joined into one conference. Its id is the start time, by which delegates are kept.
 */
public interface M800MergedCall {
    enum M800MergedCallState {
        Unknown,
        Idle,
        Merged,
        Merged_onhold,
        Terminating
    }

    enum M800MergedCallError {
        MSMEMergedCallErrorNone,
        MSMEMergedCallErrorUnspecified,
        MSMEMergedCallErrorEmptyCallId,
        MSMEMergedCallErrorAddInexistCallSession,
        MSMEMergedCallErrorRemoveNotPartOfMergedCall
    }

    M800MergedCallState getState();

    long getStartTime();

    List<String> getCallIds();

    M800MergedCallError merge();

    M800MergedCallError swap();

    M800MergedCallError addCall(String callId);

    M800MergedCallError removeCall(String callId);

    void end();

    void setDelegate(M800MergedCallDelegate delegate);
}

/*
 * Wraps each native MSMEStatusCode in a public constant, one to one and with matching names.
 * Constants are grouped into engine, call and M5T engine blocks, each opened by a Base entry and
 * closed by a Last entry. getRawCode exposes the native integer, and there is no reverse lookup
 * from integer to constant.
 */
package com.m800.msme.api;

import com.m800.msme.jni.MSMEStatusCode;

public enum M800Code {
    /**
     * M800OK.getRawCode() returns MSMEStatusCode.MSMEOK.swigValue().
     */
    M800OK(MSMEStatusCode.MSMEOK),
    M800EngineCodeBase(MSMEStatusCode.MSMEEngineCodeBase),
    M800EngineNotReady(MSMEStatusCode.MSMEEngineNotReady),
    M800EngineFailToRegister(MSMEStatusCode.MSMEEngineFailToRegister),
    M800EngineFailToConfigurate(MSMEStatusCode.MSMEEngineFailToConfigurate),
    M800EngineCodeLast(MSMEStatusCode.MSMEEngineCodeLast),
    /**
     * Call codes follow the same Base-to-Last layout as the engine codes above.
     */
    M800CallCodeBase(MSMEStatusCode.MSMECallCodeBase),
    M800CallEndedCauseRecipientNotValid(MSMEStatusCode.MSMECallEndedCauseRecipientNotValid),
    M800CallEndedCauseEngineNotInitialized(MSMEStatusCode.MSMECallEndedCauseEngineNotInitialized),
    M800CallEndedCauseEngineNotReady(MSMEStatusCode.MSMECallEndedCauseEngineNotReady),
    M800CallEndedCauseEngineNotRegistered(MSMEStatusCode.MSMECallEndedCauseEngineNotRegistered),
    M800CallEndedCauseConfigurationNotSupport(MSMEStatusCode.MSMECallEndedCauseConfigurationNotSupport),
    M800CallEndedCauseFailedToRegister(MSMEStatusCode.MSMECallEndedCauseFailedToRegister),
    M800CallEndedCauseBusy(MSMEStatusCode.MSMECallEndedCauseBusy),
    M800CallEndedCauseMissed(MSMEStatusCode.MSMECallEndedCauseMissed),
    M800CallEndedCauseNoNetwork(MSMEStatusCode.MSMECallEndedCauseNoNetwork),
    M800CallEndedCausePoorNetwork(MSMEStatusCode.MSMECallEndedCausePoorNetwork),
    M800CallEndedCauseNetworkChangedToCellular(MSMEStatusCode.MSMECallEndedCauseNetworkChangedToCellular),
    M800CallEndedCauseNetworkChangedToWiFi(MSMEStatusCode.MSMECallEndedCauseNetworkChangedToWiFi),
    M800CallEndedCauseNetworkChangedToUnknown(MSMEStatusCode.MSMECallEndedCauseNetworkChangedToUnknown),
    M800CallEndedCauseTimeout(MSMEStatusCode.MSMECallEndedCauseTimeout),
    M800CallEndedCauseNotAnswered(MSMEStatusCode.MSMECallEndedCauseNotAnswered),
    M800CallEndedCauseCancelled(MSMEStatusCode.MSMECallEndedCauseCancelled),
    M800CallEndedCauseDenied(MSMEStatusCode.MSMECallEndedCauseDenied),
    M800CallEndedCauseHungup(MSMEStatusCode.MSMECallEndedCauseHungup),
    M800CallEndedCauseNetworkChanged(MSMEStatusCode.MSMECallEndedCauseNetworkChanged),
    M800CallEndedCauseError(MSMEStatusCode.MSMECallEndedCauseError),
    M800CallCodeLast(MSMEStatusCode.MSMECallCodeLast),
    /**
     * The M5T engine block has only its Base and Last entries.
     */
    M800_M5T_ENGINE_BASE(MSMEStatusCode.MSME_M5T_ENGINE_BASE),
    M800_M5T_ENGINE_LAST(MSMEStatusCode.MSME_M5T_ENGINE_LAST);
    
    /**
     * Final, so each constant keeps the native code it was built with.
     */
    private final MSMEStatusCode nativeCode;

    private M800Code(MSMEStatusCode nativeCode) {
        this.nativeCode = nativeCode;
    }

    /**
     * Converting a raw integer back requires scanning values() and comparing getRawCode.
     */
    public int getRawCode() {
        return this.nativeCode.swigValue();
    }
}

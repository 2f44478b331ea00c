// Stand-in for MSMEJNI, the JNI entry points of the native MSME media engine (libmsmeVie), which cannot be loaded here.
package com.m800.msme.jni;

/**
 * The numeric values the engine's enums take. Call codes run from 20000 in the order MSMEStatusCode
 * declares them, the numbering the app's TerminateCodeEnum uses (20001 recipient not valid ...
 * 20022 incoming call rejected ... 20027 reconnection failed).
 */
public final class MSMEJNI {
    private MSMEJNI() {
    }

    /**
     * Every getter in this stub returns a constant written into the code, unlike the engine's own
     * JNI class, whose getters are native methods that read each value from the loaded native
     * library.
     */
    public static int MSMEOK_get() {
        return 0;
    }

    public static int MSMEStatusCodeBase_get() {
        return 10000;
    }

    public static int MSMEEngineCodeBase_get() {
        return 10000;
    }

    public static int MSMEEngineCodeLast_get() {
        return 10004;
    }

    public static int MSMECallCodeBase_get() {
        return 20000;
    }

    public static int MSMECallEndedCauseRecipientNotValid_get() {
        return 20001;
    }

    public static int MSMECallEndedCauseEngineNotInitialized_get() {
        return 20002;
    }

    public static int MSMECallEndedCauseEngineNotReady_get() {
        return 20003;
    }

    public static int MSMECallEndedCauseEngineNotRegistered_get() {
        return 20004;
    }

    public static int MSMECallEndedCauseConfigurationNotSupport_get() {
        return 20005;
    }

    public static int MSMECallEndedCauseFailedToRegister_get() {
        return 20006;
    }

    public static int MSMECallEndedCauseBusy_get() {
        return 20007;
    }

    public static int MSMECallEndedCauseMissed_get() {
        return 20008;
    }

    public static int MSMECallEndedCauseNoNetwork_get() {
        return 20009;
    }

    public static int MSMECallEndedCausePoorNetwork_get() {
        return 20010;
    }

    public static int MSMECallEndedCauseNetworkChangedToCellular_get() {
        return 20011;
    }

    public static int MSMECallEndedCauseNetworkChangedToWiFi_get() {
        return 20012;
    }

    public static int MSMECallEndedCauseNetworkChangedToUnknown_get() {
        return 20013;
    }

    public static int MSMECallEndedCauseTimeout_get() {
        return 20014;
    }

    public static int MSMECallEndedCauseNotAnswered_get() {
        return 20015;
    }

    public static int MSMECallEndedCauseCancelled_get() {
        return 20016;
    }

    public static int MSMECallEndedCauseDenied_get() {
        return 20017;
    }

    public static int MSMECallEndedCauseHungup_get() {
        return 20018;
    }

    public static int MSMECallEndedCauseNetworkChanged_get() {
        return 20019;
    }

    public static int MSMECallEndedCauseError_get() {
        return 20020;
    }

    public static int MSMECallEndedCauseFailedToReject_get() {
        return 20021;
    }

    public static int MSMECallProgressIncomingCallRejected_get() {
        return 20022;
    }

    public static int MSMECallEndedCauseAbortedByUser_get() {
        return 20023;
    }

    public static int MSMECallProgressUpdateResumeSessionId_get() {
        return 20024;
    }

    public static int MSMECallEndedCauseCallReconnection_get() {
        return 20025;
    }

    public static int MSMECallBeingReconnectedByPeer_get() {
        return 20026;
    }

    public static int MSMECallEndedCauseCallReconnectionFailed_get() {
        return 20027;
    }

    public static int MSMECallProvisionalResponseTimeout_get() {
        return 20028;
    }

    public static int MSMECallEndedSbcFailoverFailed_get() {
        return 20029;
    }

    public static int MSMECallEndedReconcilePending_get() {
        return 20030;
    }

    public static int MSMECallEndedReconcileCompleted_get() {
        return 20031;
    }

    public static int MSMECallEndedAudioUnitFailedToStart_get() {
        return 20032;
    }

    public static int MSMECallCodeLast_get() {
        return 20033;
    }

    public static int MSMEStatusCodeLast_get() {
        return 20034;
    }

    public static int MSME_M5T_ENGINE_BASE_get() {
        return 30000;
    }

    public static int MSME_M5T_ENGINE_LAST_get() {
        return 39999;
    }

    public static int MSMEMergedCallEventType_Started_get() {
        return 0;
    }

    public static int MSMEMergedCallState_Unknown_get() {
        return 0;
    }

    public static int MSMEMergedSingleCallEventType_Added_get() {
        return 0;
    }
}

/*
 * Mirrors the native status codes as Java constants, each holding the integer native code uses and
 * the name toString returns. Most constants read their integer from an MSMEJNI getter when the
 * class is initialized, so first use of the class runs all of those calls. Three engine codes have
 * no getter and are numbered on from MSMEEngineCodeBase. swigValues lists all 44 constants in
 * declaration order, and swigToEnum searches it to turn a code coming back from native code into
 * its constant.
 */
package com.m800.msme.jni;

public final class MSMEStatusCode {
  /**
   * Constants built with an explicit value also set the shared counter to that value plus one. The
   * name-only constants right after a base rely on this.
   */
  public final static MSMEStatusCode MSMEOK = new MSMEStatusCode("MSMEOK", MSMEJNI.MSMEOK_get());
  public final static MSMEStatusCode MSMEStatusCodeBase = new MSMEStatusCode("MSMEStatusCodeBase", MSMEJNI.MSMEStatusCodeBase_get());
  public final static MSMEStatusCode MSMEEngineCodeBase = new MSMEStatusCode("MSMEEngineCodeBase", MSMEJNI.MSMEEngineCodeBase_get());
  /**
   * Numbered from the counter, so these three become MSMEEngineCodeBase plus 1, plus 2 and plus 3.
   * Moving them elsewhere in the list would change their codes.
   */
  public final static MSMEStatusCode MSMEEngineNotReady = new MSMEStatusCode("MSMEEngineNotReady");
  public final static MSMEStatusCode MSMEEngineFailToRegister = new MSMEStatusCode("MSMEEngineFailToRegister");
  public final static MSMEStatusCode MSMEEngineFailToConfigurate = new MSMEStatusCode("MSMEEngineFailToConfigurate");
  /**
   * Ends the run of counter-numbered codes. Its value comes from MSMEJNI, and the counter restarts
   * one past it.
   */
  public final static MSMEStatusCode MSMEEngineCodeLast = new MSMEStatusCode("MSMEEngineCodeLast", MSMEJNI.MSMEEngineCodeLast_get());
  /**
   * From here on every constant has its own MSMEJNI getter. Declaration order therefore sets no
   * value, only each constant's position in swigValues.
   */
  public final static MSMEStatusCode MSMECallCodeBase = new MSMEStatusCode("MSMECallCodeBase", MSMEJNI.MSMECallCodeBase_get());
  public final static MSMEStatusCode MSMECallEndedCauseRecipientNotValid = new MSMEStatusCode("MSMECallEndedCauseRecipientNotValid", MSMEJNI.MSMECallEndedCauseRecipientNotValid_get());
  public final static MSMEStatusCode MSMECallEndedCauseEngineNotInitialized = new MSMEStatusCode("MSMECallEndedCauseEngineNotInitialized", MSMEJNI.MSMECallEndedCauseEngineNotInitialized_get());
  public final static MSMEStatusCode MSMECallEndedCauseEngineNotReady = new MSMEStatusCode("MSMECallEndedCauseEngineNotReady", MSMEJNI.MSMECallEndedCauseEngineNotReady_get());
  public final static MSMEStatusCode MSMECallEndedCauseEngineNotRegistered = new MSMEStatusCode("MSMECallEndedCauseEngineNotRegistered", MSMEJNI.MSMECallEndedCauseEngineNotRegistered_get());
  public final static MSMEStatusCode MSMECallEndedCauseConfigurationNotSupport = new MSMEStatusCode("MSMECallEndedCauseConfigurationNotSupport", MSMEJNI.MSMECallEndedCauseConfigurationNotSupport_get());
  public final static MSMEStatusCode MSMECallEndedCauseFailedToRegister = new MSMEStatusCode("MSMECallEndedCauseFailedToRegister", MSMEJNI.MSMECallEndedCauseFailedToRegister_get());
  public final static MSMEStatusCode MSMECallEndedCauseBusy = new MSMEStatusCode("MSMECallEndedCauseBusy", MSMEJNI.MSMECallEndedCauseBusy_get());
  public final static MSMEStatusCode MSMECallEndedCauseMissed = new MSMEStatusCode("MSMECallEndedCauseMissed", MSMEJNI.MSMECallEndedCauseMissed_get());
  public final static MSMEStatusCode MSMECallEndedCauseNoNetwork = new MSMEStatusCode("MSMECallEndedCauseNoNetwork", MSMEJNI.MSMECallEndedCauseNoNetwork_get());
  public final static MSMEStatusCode MSMECallEndedCausePoorNetwork = new MSMEStatusCode("MSMECallEndedCausePoorNetwork", MSMEJNI.MSMECallEndedCausePoorNetwork_get());
  public final static MSMEStatusCode MSMECallEndedCauseNetworkChangedToCellular = new MSMEStatusCode("MSMECallEndedCauseNetworkChangedToCellular", MSMEJNI.MSMECallEndedCauseNetworkChangedToCellular_get());
  public final static MSMEStatusCode MSMECallEndedCauseNetworkChangedToWiFi = new MSMEStatusCode("MSMECallEndedCauseNetworkChangedToWiFi", MSMEJNI.MSMECallEndedCauseNetworkChangedToWiFi_get());
  public final static MSMEStatusCode MSMECallEndedCauseNetworkChangedToUnknown = new MSMEStatusCode("MSMECallEndedCauseNetworkChangedToUnknown", MSMEJNI.MSMECallEndedCauseNetworkChangedToUnknown_get());
  public final static MSMEStatusCode MSMECallEndedCauseTimeout = new MSMEStatusCode("MSMECallEndedCauseTimeout", MSMEJNI.MSMECallEndedCauseTimeout_get());
  public final static MSMEStatusCode MSMECallEndedCauseNotAnswered = new MSMEStatusCode("MSMECallEndedCauseNotAnswered", MSMEJNI.MSMECallEndedCauseNotAnswered_get());
  public final static MSMEStatusCode MSMECallEndedCauseCancelled = new MSMEStatusCode("MSMECallEndedCauseCancelled", MSMEJNI.MSMECallEndedCauseCancelled_get());
  public final static MSMEStatusCode MSMECallEndedCauseDenied = new MSMEStatusCode("MSMECallEndedCauseDenied", MSMEJNI.MSMECallEndedCauseDenied_get());
  public final static MSMEStatusCode MSMECallEndedCauseHungup = new MSMEStatusCode("MSMECallEndedCauseHungup", MSMEJNI.MSMECallEndedCauseHungup_get());
  public final static MSMEStatusCode MSMECallEndedCauseNetworkChanged = new MSMEStatusCode("MSMECallEndedCauseNetworkChanged", MSMEJNI.MSMECallEndedCauseNetworkChanged_get());
  public final static MSMEStatusCode MSMECallEndedCauseError = new MSMEStatusCode("MSMECallEndedCauseError", MSMEJNI.MSMECallEndedCauseError_get());
  public final static MSMEStatusCode MSMECallEndedCauseFailedToReject = new MSMEStatusCode("MSMECallEndedCauseFailedToReject", MSMEJNI.MSMECallEndedCauseFailedToReject_get());
  public final static MSMEStatusCode MSMECallProgressIncomingCallRejected = new MSMEStatusCode("MSMECallProgressIncomingCallRejected", MSMEJNI.MSMECallProgressIncomingCallRejected_get());
  public final static MSMEStatusCode MSMECallEndedCauseAbortedByUser = new MSMEStatusCode("MSMECallEndedCauseAbortedByUser", MSMEJNI.MSMECallEndedCauseAbortedByUser_get());
  public final static MSMEStatusCode MSMECallProgressUpdateResumeSessionId = new MSMEStatusCode("MSMECallProgressUpdateResumeSessionId", MSMEJNI.MSMECallProgressUpdateResumeSessionId_get());
  public final static MSMEStatusCode MSMECallEndedCauseCallReconnection = new MSMEStatusCode("MSMECallEndedCauseCallReconnection", MSMEJNI.MSMECallEndedCauseCallReconnection_get());
  public final static MSMEStatusCode MSMECallBeingReconnectedByPeer = new MSMEStatusCode("MSMECallBeingReconnectedByPeer", MSMEJNI.MSMECallBeingReconnectedByPeer_get());
  public final static MSMEStatusCode MSMECallEndedCauseCallReconnectionFailed = new MSMEStatusCode("MSMECallEndedCauseCallReconnectionFailed", MSMEJNI.MSMECallEndedCauseCallReconnectionFailed_get());
  public final static MSMEStatusCode MSMECallProvisionalResponseTimeout = new MSMEStatusCode("MSMECallProvisionalResponseTimeout", MSMEJNI.MSMECallProvisionalResponseTimeout_get());
  public final static MSMEStatusCode MSMECallEndedSbcFailoverFailed = new MSMEStatusCode("MSMECallEndedSbcFailoverFailed", MSMEJNI.MSMECallEndedSbcFailoverFailed_get());
  public final static MSMEStatusCode MSMECallEndedReconcilePending = new MSMEStatusCode("MSMECallEndedReconcilePending", MSMEJNI.MSMECallEndedReconcilePending_get());
  public final static MSMEStatusCode MSMECallEndedReconcileCompleted = new MSMEStatusCode("MSMECallEndedReconcileCompleted", MSMEJNI.MSMECallEndedReconcileCompleted_get());
  public final static MSMEStatusCode MSMECallEndedAudioUnitFailedToStart = new MSMEStatusCode("MSMECallEndedAudioUnitFailedToStart", MSMEJNI.MSMECallEndedAudioUnitFailedToStart_get());
  public final static MSMEStatusCode MSMECallCodeLast = new MSMEStatusCode("MSMECallCodeLast", MSMEJNI.MSMECallCodeLast_get());
  /**
   * Like the other Base and Last markers, this takes its value from MSMEJNI and is a regular
   * member of swigValues, so swigToEnum can return it.
   */
  public final static MSMEStatusCode MSMEStatusCodeLast = new MSMEStatusCode("MSMEStatusCodeLast", MSMEJNI.MSMEStatusCodeLast_get());
  public final static MSMEStatusCode MSME_M5T_ENGINE_BASE = new MSMEStatusCode("MSME_M5T_ENGINE_BASE", MSMEJNI.MSME_M5T_ENGINE_BASE_get());
  public final static MSMEStatusCode MSME_M5T_ENGINE_LAST = new MSMEStatusCode("MSME_M5T_ENGINE_LAST", MSMEJNI.MSME_M5T_ENGINE_LAST_get());

  /**
   * Returns the stored integer, the same one swigToEnum matches on.
   */
  public final int swigValue() {
    return swigValue;
  }

  public String toString() {
    return swigName;
  }

  public static MSMEStatusCode swigToEnum(int swigValue) {
    // The index shortcut applies only where a code equals its position among the 44 entries, as
    // MSMEOK at index 0 would if its code were 0. Otherwise the loop compares every entry in
    // order.
    if (swigValue < swigValues.length && swigValue >= 0 && swigValues[swigValue].swigValue == swigValue)
      return swigValues[swigValue];
    // When two constants share a code, the earlier one in swigValues wins, and toString then
    // reports that earlier name.
    for (int i = 0; i < swigValues.length; i++)
      if (swigValues[i].swigValue == swigValue)
        return swigValues[i];
    // Codes that no constant carries, including negatives, end here rather than returning null.
    throw new IllegalArgumentException("No enum " + MSMEStatusCode.class + " with value " + swigValue);
  }

  /**
   * All constructors are private, so the 44 constants are the only instances and identity
   * comparison with == is enough.
   */
  private MSMEStatusCode(String swigName) {
    this.swigName = swigName;
    // Reads and bumps the counter. When this runs for the three engine codes, the counter still
    // holds the value the preceding explicit constructor left.
    this.swigValue = swigNext++;
  }

  private MSMEStatusCode(String swigName, int swigValue) {
    this.swigName = swigName;
    this.swigValue = swigValue;
    swigNext = swigValue+1;
  }

  /**
   * Copies another constant's code so an alias shares its value, and the counter continues after
   * it.
   */
  private MSMEStatusCode(String swigName, MSMEStatusCode swigEnum) {
    this.swigName = swigName;
    this.swigValue = swigEnum.swigValue;
    swigNext = this.swigValue+1;
  }

  /**
   * Declared after the constants because static fields initialize in textual order. Placed
   * earlier, it would capture nulls.
   */
  private static MSMEStatusCode[] swigValues = { MSMEOK, MSMEStatusCodeBase, MSMEEngineCodeBase, MSMEEngineNotReady, MSMEEngineFailToRegister, MSMEEngineFailToConfigurate, MSMEEngineCodeLast, MSMECallCodeBase, MSMECallEndedCauseRecipientNotValid, MSMECallEndedCauseEngineNotInitialized, MSMECallEndedCauseEngineNotReady, MSMECallEndedCauseEngineNotRegistered, MSMECallEndedCauseConfigurationNotSupport, MSMECallEndedCauseFailedToRegister, MSMECallEndedCauseBusy, MSMECallEndedCauseMissed, MSMECallEndedCauseNoNetwork, MSMECallEndedCausePoorNetwork, MSMECallEndedCauseNetworkChangedToCellular, MSMECallEndedCauseNetworkChangedToWiFi, MSMECallEndedCauseNetworkChangedToUnknown, MSMECallEndedCauseTimeout, MSMECallEndedCauseNotAnswered, MSMECallEndedCauseCancelled, MSMECallEndedCauseDenied, MSMECallEndedCauseHungup, MSMECallEndedCauseNetworkChanged, MSMECallEndedCauseError, MSMECallEndedCauseFailedToReject, MSMECallProgressIncomingCallRejected, MSMECallEndedCauseAbortedByUser, MSMECallProgressUpdateResumeSessionId, MSMECallEndedCauseCallReconnection, MSMECallBeingReconnectedByPeer, MSMECallEndedCauseCallReconnectionFailed, MSMECallProvisionalResponseTimeout, MSMECallEndedSbcFailoverFailed, MSMECallEndedReconcilePending, MSMECallEndedReconcileCompleted, MSMECallEndedAudioUnitFailedToStart, MSMECallCodeLast, MSMEStatusCodeLast, MSME_M5T_ENGINE_BASE, MSME_M5T_ENGINE_LAST };
  /**
   * This initializer runs only after every constant above is built, so the constants never see
   * this assignment. They read the counter's default zero or a value set by an explicit
   * constructor.
   */
  private static int swigNext = 0;
  /**
   * Fixed at construction, from an MSMEJNI getter or from the counter, and never changed
   * afterwards.
   */
  private final int swigValue;
  private final String swigName;
}

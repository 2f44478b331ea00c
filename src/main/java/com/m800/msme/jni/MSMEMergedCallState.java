/*
 * Gives the merged-call states fixed constants tied to native integers. Unknown reads its value
 * from MSMEJNI, then Idle, Merged, Merged_onhold and Terminating take Unknown plus 1 through plus
 * 4. swigToEnum maps an integer from native code back to one of these five instances.
 */
package com.m800.msme.jni;

public final class MSMEMergedCallState {
  public final static MSMEMergedCallState Unknown = new MSMEMergedCallState("Unknown", MSMEJNI.MSMEMergedCallState_Unknown_get());
  public final static MSMEMergedCallState Idle = new MSMEMergedCallState("Idle");
  public final static MSMEMergedCallState Merged = new MSMEMergedCallState("Merged");
  public final static MSMEMergedCallState Merged_onhold = new MSMEMergedCallState("Merged_onhold");
  public final static MSMEMergedCallState Terminating = new MSMEMergedCallState("Terminating");

  public final int swigValue() {
    return swigValue;
  }

  public String toString() {
    return swigName;
  }

  public static MSMEMergedCallState swigToEnum(int swigValue) {
    if (swigValue < swigValues.length && swigValue >= 0 && swigValues[swigValue].swigValue == swigValue)
      return swigValues[swigValue];
    for (int i = 0; i < swigValues.length; i++)
      if (swigValues[i].swigValue == swigValue)
        return swigValues[i];
    throw new IllegalArgumentException("No enum " + MSMEMergedCallState.class + " with value " + swigValue);
  }

  private MSMEMergedCallState(String swigName) {
    this.swigName = swigName;
    // Only constants without an explicit value use this. Each receives the counter that the
    // previous constructor left one past its own value.
    this.swigValue = swigNext++;
  }

  private MSMEMergedCallState(String swigName, int swigValue) {
    this.swigName = swigName;
    this.swigValue = swigValue;
    swigNext = swigValue+1;
  }

  private MSMEMergedCallState(String swigName, MSMEMergedCallState swigEnum) {
    // Gives an alias the same value as an existing constant and moves the counter past it. If both
    // were listed in swigValues, swigToEnum would return the earlier one.
    this.swigName = swigName;
    this.swigValue = swigEnum.swigValue;
    swigNext = this.swigValue+1;
  }

  private static MSMEMergedCallState[] swigValues = { Unknown, Idle, Merged, Merged_onhold, Terminating };
  private static int swigNext = 0;
  private final int swigValue;
  private final String swigName;
}

/*
 * Represents merged-call events as constants whose integers line up with native code. Started
 * takes its value from MSMEJNI when the class is initialized, and each later constant follows by
 * one, so SwapOut is Started plus 3.
 */
package com.m800.msme.jni;

public final class MSMEMergedCallEventType {
  public final static MSMEMergedCallEventType Started = new MSMEMergedCallEventType("Started", MSMEJNI.MSMEMergedCallEventType_Started_get());
  public final static MSMEMergedCallEventType Ended = new MSMEMergedCallEventType("Ended");
  public final static MSMEMergedCallEventType SwapIn = new MSMEMergedCallEventType("SwapIn");
  public final static MSMEMergedCallEventType SwapOut = new MSMEMergedCallEventType("SwapOut");

  public final int swigValue() {
    return swigValue;
  }

  public String toString() {
    return swigName;
  }

  public static MSMEMergedCallEventType swigToEnum(int swigValue) {
    // The index shortcut hits only if Started is 0. For any other base, the loop below still finds
    // the constant by comparing each stored value.
    if (swigValue < swigValues.length && swigValue >= 0 && swigValues[swigValue].swigValue == swigValue)
      return swigValues[swigValue];
    for (int i = 0; i < swigValues.length; i++)
      if (swigValues[i].swigValue == swigValue)
        return swigValues[i];
    throw new IllegalArgumentException("No enum " + MSMEMergedCallEventType.class + " with value " + swigValue);
  }

  private MSMEMergedCallEventType(String swigName) {
    this.swigName = swigName;
    this.swigValue = swigNext++;
  }

  private MSMEMergedCallEventType(String swigName, int swigValue) {
    this.swigName = swigName;
    this.swigValue = swigValue;
    // Sets the counter past the explicit value, so the next name-only constant, Ended, continues
    // from it.
    swigNext = swigValue+1;
  }

  private MSMEMergedCallEventType(String swigName, MSMEMergedCallEventType swigEnum) {
    this.swigName = swigName;
    this.swigValue = swigEnum.swigValue;
    swigNext = this.swigValue+1;
  }

  private static MSMEMergedCallEventType[] swigValues = { Started, Ended, SwapIn, SwapOut };
  private static int swigNext = 0;
  private final int swigValue;
  private final String swigName;
}

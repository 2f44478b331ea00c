/*
 * Maps the client states exchanged with native code to fixed Java constants. Each constant takes
 * the next integer in declaration order, so Finialized is 0 and Registered is 5. swigToEnum turns
 * an integer from native code back into the matching constant.
 */
package com.m800.msme.jni;

public final class MSMEClientState {
  public final static MSMEClientState Finialized = new MSMEClientState("Finialized");
  public final static MSMEClientState Initializing = new MSMEClientState("Initializing");
  public final static MSMEClientState Initialized = new MSMEClientState("Initialized");
  public final static MSMEClientState Configurating = new MSMEClientState("Configurating");
  public final static MSMEClientState Ready = new MSMEClientState("Ready");
  public final static MSMEClientState Registered = new MSMEClientState("Registered");

  public final int swigValue() {
    return swigValue;
  }

  public String toString() {
    return swigName;
  }

  public static MSMEClientState swigToEnum(int swigValue) {
    // Fast path: when the constants are numbered 0 upward, a value doubles as its array index, so
    // 3 picks Configurating. Any other value falls to the scan, and an unknown one such as 6 or -1
    // throws below.
    if (swigValue < swigValues.length && swigValue >= 0 && swigValues[swigValue].swigValue == swigValue)
      return swigValues[swigValue];
    for (int i = 0; i < swigValues.length; i++)
      if (swigValues[i].swigValue == swigValue)
        return swigValues[i];
    throw new IllegalArgumentException("No enum " + MSMEClientState.class + " with value " + swigValue);
  }

  private MSMEClientState(String swigName) {
    this.swigName = swigName;
    this.swigValue = swigNext++;
  }

  private MSMEClientState(String swigName, int swigValue) {
    this.swigName = swigName;
    this.swigValue = swigValue;
    swigNext = swigValue+1;
  }

  private MSMEClientState(String swigName, MSMEClientState swigEnum) {
    this.swigName = swigName;
    this.swigValue = swigEnum.swigValue;
    swigNext = this.swigValue+1;
  }

  /**
   * Must follow the constants, because static fields are set in textual order and an earlier array
   * would hold nulls.
   */
  private static MSMEClientState[] swigValues = { Finialized, Initializing, Initialized, Configurating, Ready, Registered };
  private static int swigNext = 0;
  private final int swigValue;
  private final String swigName;
}

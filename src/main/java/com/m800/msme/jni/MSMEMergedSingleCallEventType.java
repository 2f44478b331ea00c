/*
 * Lists the per-participant events of a merged call as constants with native integer codes. Added
 * reads its value from MSMEJNI when the class is first initialized, and Removed, Hold, Unhold and
 * Exited follow as Added plus 1 to plus 4. swigValue gives a constant's code, and swigToEnum
 * returns the constant for a code received from native code.
 */
package com.m800.msme.jni;

public final class MSMEMergedSingleCallEventType {
  public final static MSMEMergedSingleCallEventType Added = new MSMEMergedSingleCallEventType("Added", MSMEJNI.MSMEMergedSingleCallEventType_Added_get());
  public final static MSMEMergedSingleCallEventType Removed = new MSMEMergedSingleCallEventType("Removed");
  public final static MSMEMergedSingleCallEventType Hold = new MSMEMergedSingleCallEventType("Hold");
  public final static MSMEMergedSingleCallEventType Unhold = new MSMEMergedSingleCallEventType("Unhold");
  public final static MSMEMergedSingleCallEventType Exited = new MSMEMergedSingleCallEventType("Exited");

  public final int swigValue() {
    return swigValue;
  }

  public String toString() {
    return swigName;
  }

  public static MSMEMergedSingleCallEventType swigToEnum(int swigValue) {
    // With Added at, say, 10, a code of 12 fails the index check because 12 is past the five
    // entries, and the loop then returns Hold. A code of 15 matches nothing and throws.
    if (swigValue < swigValues.length && swigValue >= 0 && swigValues[swigValue].swigValue == swigValue)
      return swigValues[swigValue];
    for (int i = 0; i < swigValues.length; i++)
      if (swigValues[i].swigValue == swigValue)
        return swigValues[i];
    throw new IllegalArgumentException("No enum " + MSMEMergedSingleCallEventType.class + " with value " + swigValue);
  }

  private MSMEMergedSingleCallEventType(String swigName) {
    this.swigName = swigName;
    this.swigValue = swigNext++;
  }

  private MSMEMergedSingleCallEventType(String swigName, int swigValue) {
    this.swigName = swigName;
    this.swigValue = swigValue;
    swigNext = swigValue+1;
  }

  private MSMEMergedSingleCallEventType(String swigName, MSMEMergedSingleCallEventType swigEnum) {
    this.swigName = swigName;
    this.swigValue = swigEnum.swigValue;
    swigNext = this.swigValue+1;
  }

  private static MSMEMergedSingleCallEventType[] swigValues = { Added, Removed, Hold, Unhold, Exited };
  private static int swigNext = 0;
  private final int swigValue;
  private final String swigName;
}

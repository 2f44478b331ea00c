/*
 * Names where native logging goes, with an integer code per constant that swigValue reports and
 * swigToEnum maps back. Codes run 0 to 3 in declaration order, from MSME_LOGS_DISABLED to
 * MSME_LOGS_STDOUT_AND_FILE.
 */
package com.m800.msme.jni;

public final class MSMELogsDestination {
  public final static MSMELogsDestination MSME_LOGS_DISABLED = new MSMELogsDestination("MSME_LOGS_DISABLED");
  public final static MSMELogsDestination MSME_LOGS_STDOUT = new MSMELogsDestination("MSME_LOGS_STDOUT");
  public final static MSMELogsDestination MSME_LOGS_FILE = new MSMELogsDestination("MSME_LOGS_FILE");
  public final static MSMELogsDestination MSME_LOGS_STDOUT_AND_FILE = new MSMELogsDestination("MSME_LOGS_STDOUT_AND_FILE");

  public final int swigValue() {
    return swigValue;
  }

  public String toString() {
    return swigName;
  }

  public static MSMELogsDestination swigToEnum(int swigValue) {
    if (swigValue < swigValues.length && swigValue >= 0 && swigValues[swigValue].swigValue == swigValue)
      return swigValues[swigValue];
    for (int i = 0; i < swigValues.length; i++)
      if (swigValues[i].swigValue == swigValue)
        return swigValues[i];
    // Any code outside 0 to 3 ends here instead of returning null.
    throw new IllegalArgumentException("No enum " + MSMELogsDestination.class + " with value " + swigValue);
  }

  private MSMELogsDestination(String swigName) {
    this.swigName = swigName;
    // Takes the shared counter and advances it. The constants read the counter before its own
    // initializer below has run, so they start from the default zero. That later initializer only
    // resets it after all four constants exist.
    this.swigValue = swigNext++;
  }

  private MSMELogsDestination(String swigName, int swigValue) {
    this.swigName = swigName;
    this.swigValue = swigValue;
    swigNext = swigValue+1;
  }

  private MSMELogsDestination(String swigName, MSMELogsDestination swigEnum) {
    this.swigName = swigName;
    this.swigValue = swigEnum.swigValue;
    swigNext = this.swigValue+1;
  }

  private static MSMELogsDestination[] swigValues = { MSME_LOGS_DISABLED, MSME_LOGS_STDOUT, MSME_LOGS_FILE, MSME_LOGS_STDOUT_AND_FILE };
  private static int swigNext = 0;
  private final int swigValue;
  private final String swigName;
}

/*
 * Typesafe constants for a camera choice (back, front, unspecified), each pairing a name with an
 * int value. The constants take 0, 1 and 2 in declaration order from the shared swigNext counter.
 * swigToEnum maps an int back to its constant, and toString returns the name.
 */
package com.m800.msme.jni;

public final class MSMEVideoCameraSelection
{
    public final static MSMEVideoCameraSelection eMSME_VC_BACK =
                                  new MSMEVideoCameraSelection("eMSME_VC_BACK");
    public final static MSMEVideoCameraSelection eMSME_VC_FRONT =
                                  new MSMEVideoCameraSelection("eMSME_VC_FRONT");
    public final static MSMEVideoCameraSelection eMSME_VC_UNSPECIFIED =
                                  new MSMEVideoCameraSelection("eMSME_VC_UNSPECIFIED");

    public final int swigValue()
    {
        return swigValue;
    }

    public String toString()
    {
        return swigName;
    }
    
    /**
     * Tries the value as an array index first, then scans every constant. swigToEnum(1) hits
     * eMSME_VC_FRONT directly, while 3 or -1 falls through to the exception.
     */
    public static MSMEVideoCameraSelection swigToEnum(int swigValue)
    {
        if (swigValue < swigValues.length && swigValue >= 0 &&
            swigValues[swigValue].swigValue == swigValue)
        {
            return swigValues[swigValue];
        }
        for (int i = 0; i < swigValues.length; i++)
        {
            if (swigValues[i].swigValue == swigValue)
            {
                return swigValues[i];
            }
        }
        throw new IllegalArgumentException("No enum " +
                                            MSMEVideoCameraSelection.class +
                                            " with value " + swigValue);
    }

    private MSMEVideoCameraSelection(String swigName)
    {
        this.swigName = swigName;
        // Static fields initialize in textual order, so eMSME_VC_BACK takes 0, eMSME_VC_FRONT 1
        // and eMSME_VC_UNSPECIFIED 2.
        this.swigValue = swigNext++;
    }

    private MSMEVideoCameraSelection(String swigName, int swigValue)
    {
        this.swigName = swigName;
        this.swigValue = swigValue;
        // Any later constant that is numbered implicitly continues from one past this explicit
        // value.
        swigNext = swigValue+1;
    }

    private MSMEVideoCameraSelection(String swigName,
                                     MSMEVideoCameraSelection swigEnum)
    {
        this.swigName = swigName;
        this.swigValue = swigEnum.swigValue;
        swigNext = this.swigValue+1;
    }

    private final int swigValue;

    private final String swigName;

    private static MSMEVideoCameraSelection[] swigValues = 
                        { eMSME_VC_BACK, 
                          eMSME_VC_FRONT,
                          eMSME_VC_UNSPECIFIED 
                        };

    /**
     * It has no initializer, so class initialization keeps the counts left by the earlier constant
     * constructors instead of resetting them to 0.
     */
    private static int swigNext;
}

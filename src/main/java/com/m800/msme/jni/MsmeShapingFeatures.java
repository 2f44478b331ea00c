/*
 * Typesafe constants Header and Padding, each holding a name and an int value. Static initializers
 * run in order, so Header gets 0 and Padding gets 1 from the swigNext counter. swigToEnum maps an
 * int back to its constant, and toString returns the name.
 */
package com.m800.msme.jni;

public final class MsmeShapingFeatures
{
    public final static MsmeShapingFeatures Header =
                                new MsmeShapingFeatures("Header");
    public final static MsmeShapingFeatures Padding =
                                new MsmeShapingFeatures("Padding");

    public final int swigValue()
    {
        return swigValue;
    }

    public String toString()
    {
        return swigName;
    }
    
    /**
     * Index lookup comes first, with a linear scan as fallback. swigToEnum(0) returns Header, and
     * swigToEnum(2) throws IllegalArgumentException.
     */
    public static MsmeShapingFeatures swigToEnum(int swigValue)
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
                                            MsmeShapingFeatures.class +
                                            " with value " + swigValue);
    }

    private MsmeShapingFeatures(String swigName)
    {
        this.swigName = swigName;
        this.swigValue = swigNext++;
    }

    private MsmeShapingFeatures(String swigName, int swigValue)
    {
        this.swigName = swigName;
        this.swigValue = swigValue;
        // Moves the counter so that the next implicitly numbered constant follows this value.
        swigNext = swigValue+1;
    }

    private MsmeShapingFeatures(String swigName,
                                     MsmeShapingFeatures swigEnum)
    {
        this.swigName = swigName;
        this.swigValue = swigEnum.swigValue;
        swigNext = this.swigValue+1;
    }

    private final int swigValue;

    private final String swigName;

    private static MsmeShapingFeatures[] swigValues = 
                        { Header, Padding };

    /**
     * It has no initializer, so class initialization does not zero it after Header and Padding
     * have already used it.
     */
    private static int swigNext;
}

/*
 * Formats the message with String.format and throws the result as an IllegalArgumentException.
 */
package com.elvavo.okhttp.okhttputils.utils;

public class Exceptions
{
    public static void throwIllegalArgument(String errorMsg, Object... params)
    {
        throw new IllegalArgumentException(String.format(errorMsg, params));
    }
}

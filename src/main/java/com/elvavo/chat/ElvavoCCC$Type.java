/*
 * The two kinds of channel: Public or Private.
 */
package com.elvavo.chat;

public enum ElvavoCCC$Type
{
    Public, 
    Private;
}

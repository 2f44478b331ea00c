/*
 * Subscription states of a channel; channel creation sets its sync patch to Subscribed.
 */
package com.elvavo.chat;

public enum ElvavoCCC$SubscribeStatus
{
    Subscribed, 
    Unsubscribed, 
    Deleted;
}

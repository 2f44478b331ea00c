/*
 * Three read states for control messages: default, read or unread.
 */
package com.elvavo.chat;

public enum ElvavoChatRoom$ControlMessageReadStatus
{
  Default,
  Read,
  Unread
}

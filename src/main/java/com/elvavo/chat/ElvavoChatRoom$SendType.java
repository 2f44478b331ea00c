/*
 * Ways a message goes out: first send, resend or forward.
 */
package com.elvavo.chat;

public enum ElvavoChatRoom$SendType
{
  SEND,
  RESEND,
  FORWARD
}

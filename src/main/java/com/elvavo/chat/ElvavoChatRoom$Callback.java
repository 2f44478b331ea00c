/*
 * Callback that reports whether a chat room operation succeeded, or the error and message it
 * failed with.
 */
package com.elvavo.chat;

import com.elvavo.type.ElvavoError;

public abstract interface ElvavoChatRoom$Callback
{
  public abstract void onSuccess();
  
  public abstract void onError(ElvavoError error, String message);
}

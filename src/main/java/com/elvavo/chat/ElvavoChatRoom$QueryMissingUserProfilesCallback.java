/*
 * Receives whether a missing-profile query succeeded and the jids it found.
 */
package com.elvavo.chat;

public abstract interface ElvavoChatRoom$QueryMissingUserProfilesCallback
{
  public abstract void onResult(boolean success, String[] jids);
}

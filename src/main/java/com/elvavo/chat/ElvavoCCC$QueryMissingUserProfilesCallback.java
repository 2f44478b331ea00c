/*
 * Reports whether the lookup of missing user profiles succeeded, for the given user ids.
 */
package com.elvavo.chat;

public interface ElvavoCCC$QueryMissingUserProfilesCallback
{
    void onProfilesQueried(final boolean success, final String[] userIds);
}

/*
 * Deprecated categories of social users, carried in the socialUserType field of contact requests.
 */
package com.elvavo.management.messages.enums;

@Deprecated
public enum SocialUserType {
  APPLICATION_USER,
  CONNECTED_USER,
  PENDING_USER,
  BLOCKED_USER,
  UNCONNECTED_USER,
  NON_APPLICATION_USER,
  ALL_USER
}

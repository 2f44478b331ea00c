package com.elvavo.account;

/**
 * NONE holds until the first roster callback. Polling stops only on COMPLETED or repeated FAILED.
 */
enum ContactSyncAdapter$RosterListener$State { NONE, STARTED, COMPLETED, FAILED }

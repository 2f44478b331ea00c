/*
 * Contract for an object that is offered the home press and answers with a boolean.
 */
package com.elvavo.elvavo.main;

public interface MainActivity$IOnHomePressedInterceptor {
    boolean onHomePressed();
}

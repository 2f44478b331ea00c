/*
 * Contract for an object that is offered the back press and answers with a boolean.
 */
package com.elvavo.elvavo.main;

public interface MainActivity$IOnBackPressedInterceptor {
    boolean onBackPressed();
}

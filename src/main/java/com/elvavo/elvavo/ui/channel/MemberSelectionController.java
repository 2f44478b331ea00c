/*
 * Callback the member list exposes for acting on one user id.
 */
package com.elvavo.elvavo.ui.channel;

public interface MemberSelectionController {

    void select(String userId);
}

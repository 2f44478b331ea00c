package com.elvavo.elvavo.call;

/**
 * A merged call is itself a session and holds other sessions.
 */
interface IMergedCall extends ICallSession{
    boolean addSession(ICallSession session);

    boolean removeSession(ICallSession session);
}

package com.elvavo.connect;

import com.elvavo.connect.listener.IElvavoRosterListener;

/**
 * The user's contact list as the server keeps it.
 */
public interface ElvavoRoster {

    void addListener(IElvavoRosterListener listener);

    void removeListener(IElvavoRosterListener listener);

    /**
     * Asks the server for the roster again; listeners hear the result.
     */
    void refresh();
}

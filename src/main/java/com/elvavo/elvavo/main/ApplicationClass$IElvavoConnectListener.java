/*
 * Callbacks about the client's lifecycle: creation, connection with the client instance, and
 * disconnection.
 */
package com.elvavo.elvavo.main;

import com.elvavo.connect.IElvavoConnect;

public interface ApplicationClass$IElvavoConnectListener {
    void onServiceCreated();

    void onServiceConnected(IElvavoConnect connect);

    void onServiceDisconnected();
}

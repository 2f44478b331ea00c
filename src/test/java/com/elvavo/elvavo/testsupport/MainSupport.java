package com.elvavo.elvavo.testsupport;

import com.elvavo.elvavo.main.MainActivity;

import standin.server.StandInServer;

/**
 * Support for tests of screens shown in MainActivity: a signed-up account on the stand-in server,
 * the app started through its launcher to MainActivity.
 */
public final class MainSupport {

    private MainSupport() {
    }

    /** Starts the stand-in server and stores a signed-up account; stop the server when done. */
    public static StandInServer signedUp() throws Exception {
        StandInServer server = StandIn.startServer();
        StandIn.signUp(server, "+85291234567", "Alice", "HK");
        return server;
    }

    /** The app started through its launcher, as far as MainActivity. */
    public static MainActivity launchMain() throws Exception {
        AppCoreSupport.bindMediaService();
        return (MainActivity) StandIn.launch();
    }
}

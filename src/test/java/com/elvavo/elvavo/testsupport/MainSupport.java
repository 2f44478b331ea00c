package com.elvavo.elvavo.testsupport;

import com.elvavo.database.ElvavoDatabase$System;
import com.elvavo.elvavo.main.MainActivity;
import com.elvavo.management.messages.dto.MUMSAttribute;
import com.elvavo.management.messages.dto.MUMSInstanceAllocation;

import java.util.Arrays;
import java.util.Collections;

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
        // Sign-up's answer also carries the provisional information (the server allocations), which
        // the sign-up callback stores; several screens read it.
        ElvavoDatabase$System.updateAllocatedResources(Arrays.asList(
                allocation(MUMSInstanceAllocation.Type.IM, server.domain(), server.xmppPort(), "xmpp"),
                allocation(MUMSInstanceAllocation.Type.FS, server.domain(), server.httpPort(), "http")));
        return server;
    }

    private static MUMSInstanceAllocation allocation(MUMSInstanceAllocation.Type type, String host, int port, String protocol) {
        MUMSInstanceAllocation allocation = new MUMSInstanceAllocation();
        allocation.setType(type.getName());
        allocation.setHost(host);
        allocation.setPort(String.valueOf(port));
        allocation.setProtocol(protocol);
        MUMSAttribute priority = new MUMSAttribute();
        priority.setName("com.elvavo.resource.priority");
        priority.setValue(MUMSInstanceAllocation.Priority.MAIN.name());
        allocation.setAttributes(Collections.singletonList(priority));
        return allocation;
    }

    /** The app started through its launcher, as far as MainActivity. */
    public static MainActivity launchMain() throws Exception {
        AppCoreSupport.bindMediaService();
        return (MainActivity) StandIn.launch();
    }
}

/*
 * Drives one outgoing call through the M800 client from registration to its end on Robolectric's
 * main looper: configure and register, start and connect, have the engine-side call answer, then
 * end it from the app. After each step the main looper is idled so posted work runs before the
 * state is read. A dynamic proxy stands in for the call delegate and logs each callback's name,
 * adding the end cause for onCallEnded.
 */
package com.m800.msme.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.m800.msme.api.M800Call;
import com.m800.msme.api.M800Client;
import com.m800.msme.api.M800ClientConfiguration;
import com.m800.msme.api.M800OutgoingCall;
import com.m800.msme.jni.MSMEStatusCode;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CallSessionTest {

    @Test
    public void outgoingCallRingsTalksWhenAnsweredAndEndsWhenHungUp() {
        M800Client client = M800Factory.createClient(RuntimeEnvironment.getApplication());
        M800ClientConfiguration configuration = M800Factory.createClientConfiguration();
        configuration.setUsername("alice");
        configuration.setPassword("alice@example");
        client.configure(configuration);
        // Registration finishes through work posted to the main looper; idling runs it so
        // getState2 already reads Registered.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(M800Client.M800ClientState.Registered, client.getState2());

        M800OutgoingCall call = client.startCall("bob", "", "carrier.example", null, "");
        assertNotNull(call);
        final List<String> events = new ArrayList<>();
        call.addDelegate((com.m800.msme.api.M800CallDelegate) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{com.m800.msme.api.M800CallDelegate.class}, (proxy, method, args) -> {
                    // The proxy also receives Object's own methods, for example hashCode when the
                    // delegate is kept in a hashed collection; they are answered here and kept out
                    // of the event log, and hashCode gets the identity hash because an int return
                    // can't be null.
                    if (method.getDeclaringClass() == Object.class) {
                        return method.getName().equals("hashCode") ? System.identityHashCode(proxy) : null;
                    }
                    // The second argument of onCallEnded is the end cause, logged as
                    // "onCallEnded:" followed by its number.
                    events.add(method.getName() + (method.getName().equals("onCallEnded") ? ":" + args[1] : ""));
                    return null;
                }));

        call.connect();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(M800Call.M800CallState.Ringing, call.getState());

        ((CallSession) call).msmeCall.peerAnswer();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(M800Call.M800CallState.Talking, call.getState());

        // The app ends a call through accept(), which the wrapper maps to the engine's hangup.
        ((M800Call) call).accept();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(M800Call.M800CallState.Terminated, call.getState());
        // onCallEnded must be the next-to-last event, so exactly one callback follows it;
        // onCallIdle is only required to occur somewhere in the log.
        assertEquals("onCallEnded:" + MSMEStatusCode.MSMECallEndedCauseHungup.swigValue(),
                events.get(events.size() - 2));
        assertEquals(true, events.contains("onCallIdle"));
    }
}

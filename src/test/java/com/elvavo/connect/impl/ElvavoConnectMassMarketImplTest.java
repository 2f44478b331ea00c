package com.elvavo.connect.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.elvavo.channel.ChannelConfiguration;
import com.elvavo.channel.ElvavoChannel;
import com.elvavo.channel.packet.ElvavoIQ;
import com.elvavo.channel.packet.ElvavoJsonResponseIQ;
import com.elvavo.channel.packet.ElvavoResponse;
import com.elvavo.database.ElvavoDatabase$User;
import com.elvavo.elvavo.testsupport.ConnectSupport;
import com.elvavo.elvavo.testsupport.StandIn;
import com.elvavo.management.messages.MUMSNumberValidationResponse;
import com.elvavo.management.messages.MUMSUserSignupResponse;
import com.elvavo.management.messages.MUSSFindSingleUserRequest;
import com.elvavo.management.messages.MUSSFindSingleUserResponse;
import com.elvavo.management.messages.enums.ValidationType;
import com.elvavo.database.ElvavoDB;
import com.elvavo.database.ElvavoDatabase$System;
import com.elvavo.type.ElvavoError;
import com.elvavo.utils.ElvavoServiceExecutor;


import org.jivesoftware.smack.MaaiiConnectionConfiguration;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.tcp.ElvavoXMPPTCPConnection;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.server.StandInServer;

/**
 * A request whose answer is an error IQ: the reply goes through the channel's packet listener and
 * reaches the caller's onError, after the connect layer has undone what the request stands for.
 */
@RunWith(RobolectricTestRunner.class)
public class ElvavoConnectMassMarketImplTest {

    /** A signed-in connection whose server refuses every request with the given error. */
    static class RefusingConnection extends ElvavoXMPPTCPConnection {
        /**
         * The error that every reply from this connection carries.
         */
        private final ElvavoError error;

        RefusingConnection(ElvavoError error) {
            // The host and port are needed only to construct the connection, because sendPacket is
            // overridden and never reaches a network.
            super(new MaaiiConnectionConfiguration("carrier.test", 5222));
            this.error = error;
        }

        @Override
        public boolean isConnected() {
            // Always true, so any caller that checks sees a live connection.
            return true;
        }

        @Override
        public boolean isAuthenticated() {
            return true;
        }

        @Override
        public void sendPacket(Packet request) {
            // The reply reuses the request's packet id, so a listener that filters on that id
            // takes it as the answer to this request.
            ElvavoIQ reply = ElvavoIQ.newIQError(error);
            reply.setPacketID(request.getPacketID());
            processPacket(reply);
        }
    }

    static class RefusingChannel extends ElvavoChannel {
        private RefusingConnection connection;

        RefusingChannel() {
            // Built with a default configuration and the other three arguments null; getConnection
            // is overridden, so no real connection is made.
            super(new ChannelConfiguration(), null, null, null);
        }

        @Override
        protected ElvavoXMPPTCPConnection getConnection() {
            // Created on first use and reused afterwards, so every request from this channel meets
            // the same FORBIDDEN refusal.
            if (connection == null) {
                connection = new RefusingConnection(ElvavoError.FORBIDDEN);
            }
            return connection;
        }

        @Override
        public boolean isAuthenticated() {
            return true;
        }
    }

    @After
    public void tearDown() {
        // Runs after every test, the server-based ones included.
        ElvavoConnectImpl.destroy();
    }

    @Test
    public void refusedPushTokenUpdateClearsTheStoredTokenAndReportsTheServerError() throws Exception {
        ElvavoDB.reopen(RuntimeEnvironment.getApplication());
        ElvavoServiceExecutor.init(RuntimeEnvironment.getApplication());
        ElvavoConnectMassMarketImpl connect =
                new ElvavoConnectMassMarketImpl(new ElvavoConnectConfiguration(RuntimeEnvironment.getApplication()));
        // Assigning the channel field directly routes this client's requests to the refusing
        // connection.
        connect.channel = new RefusingChannel();
        // The stored token that the refused update is expected to clear.
        ElvavoDatabase$System.gcmPushToken.setString("token-1");

        ConnectSupport.Answer answer = new ConnectSupport.Answer();
        int sent = connect.updatePushToken("alice", "token-2", answer);

        // The call itself reports no error, because the refusal arrives later through the answer.
        assertEquals(ElvavoError.NO_ERROR.getCode(), sent);
        assertSame(ElvavoError.FORBIDDEN, answer.take());
        // After the refusal the stored token is the empty string, neither token-1 nor token-2.
        assertEquals("", ElvavoDatabase$System.gcmPushToken.getString());
    }

    // The app's client validates a phone number, signs up with the code the server sent
    // and stores the account it answers.
    @Test
    public void validatedNumberSignsUpAndStoresTheAccount() throws Exception {
        StandInServer server = StandIn.startServer();
        try {
            // The client is taken before any account exists, so validation and sign-up run without
            // a logged-in user.
            ElvavoConnectMassMarketImpl client = StandIn.client();
            ConnectSupport.Answer validation = new ConnectSupport.Answer();
            assertEquals(ElvavoError.NO_ERROR.getCode(),
                    client.validatePhoneNumber("+85291230002", "HK", "en", ValidationType.SMS, validation));
            Object validated = validation.take();
            assertTrue("validation answered, got " + validated, validated instanceof ElvavoResponse);
            String requestId = ((ElvavoResponse) validated).readAs(MUMSNumberValidationResponse.class)
                    .getValidationRequestId();

            ConnectSupport.Answer signUp = new ConnectSupport.Answer();
            client.signUpWithCarrier("+85291230002", "HK", requestId, server.validationCode("+85291230002"),
                    "en", "Dave", signUp);
            Object signedUp = signUp.take();
            assertTrue("sign-up answered, got " + signedUp, signedUp instanceof ElvavoResponse);
            String username = ((ElvavoResponse) signedUp).readAs(MUMSUserSignupResponse.class).getUsername();
            // The stored current user must be the answered username joined to the server's domain.
            assertEquals(username + "@" + server.domain(), ElvavoDatabase$User.currentUser.getString());
        } finally {
            server.stop();
        }
    }

    // The app's client finds another user by phone number.
    @Test
    public void findSingleUserByPhoneNumber() throws Exception {
        StandInServer server = StandIn.startServer();
        try {
            StandIn.connect(server, "+85291230005", "Gina");
            // The first element of the returned array is the username that the search must find.
            String hank = server.createAccount("+85291230006", "Hank", "hank-device")[0];

            ConnectSupport.Answer answer = new ConnectSupport.Answer();
            StandIn.client().findSingleUser(MUSSFindSingleUserRequest.SearchAttributeType.PHONE_NUMBER,
                    "+85291230006", answer);
            Object found = answer.take();
            // Unlike validation and sign-up, the search answers with a typed JSON response IQ,
            // whose payload is read as the find-user response.
            assertTrue("found, got " + found, found instanceof ElvavoJsonResponseIQ);
            Object payload = ((ElvavoJsonResponseIQ<?>) found).getPayload();
            assertEquals(hank, ((MUSSFindSingleUserResponse) payload).getResult().getUsername());
        } finally {
            server.stop();
        }
    }

    // Error path: a wrong validation code is refused and no account is stored.
    @Test
    public void signUpWithAWrongCodeIsRefusedAndStoresNoAccount() throws Exception {
        StandInServer server = StandIn.startServer();
        try {
            ElvavoConnectMassMarketImpl client = StandIn.client();
            ConnectSupport.Answer validation = new ConnectSupport.Answer();
            client.validatePhoneNumber("+85291230010", "HK", "en", ValidationType.SMS, validation);
            String requestId = ((ElvavoResponse) validation.take()).readAs(MUMSNumberValidationResponse.class)
                    .getValidationRequestId();
            // Picks a code that differs from the issued one: 0000 is used unless that is the
            // issued code, in which case 1111 is used.
            String wrong = "0000".equals(server.validationCode("+85291230010")) ? "1111" : "0000";

            ConnectSupport.Answer signUp = new ConnectSupport.Answer();
            client.signUpWithCarrier("+85291230010", "HK", requestId, wrong, "en", "Liz", signUp);
            Object refused = signUp.take();
            assertTrue("refused, got " + refused, refused instanceof ElvavoError);
            // No current user may be stored after the refusal.
            assertNull(ElvavoDatabase$User.currentUser.getString());
        } finally {
            server.stop();
        }
    }
}

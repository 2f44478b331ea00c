package com.elvavo.connect.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.elvavo.channel.packet.ElvavoIQ;
import com.elvavo.channel.packet.ElvavoResponse;
import com.elvavo.database.ElvavoDatabase$System;
import com.elvavo.database.ElvavoDatabase$User;
import com.elvavo.database.ElvavoDatabase$UserVerify;
import com.elvavo.database.ManagedObjectFactory$UserProfile;
import com.elvavo.elvavo.testsupport.ConnectSupport;
import com.elvavo.elvavo.testsupport.StandIn;
import com.elvavo.type.UserProfile;

import java.time.Duration;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.server.StandInServer;

/** The client the app created, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class ElvavoConnectImplTest {

    private StandInServer server;

    @Before
    public void startServer() throws Exception {
        server = StandIn.startServer();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * StandIn.connect returns while the login's answer is still handled: it then commits the
     * notification preferences through the pending values every commit shares (an unanswered one
     * clears them at its timeout, in a later test too). Done when the server accepted them.
     */
    private void connectAndFinishLogin(String e164, String name) {
        StandIn.connect(server, e164, name);
        assertTrue("the login's preference commit", StandIn.waitFor(
                () -> ElvavoDatabase$User.resetPushSettings.getBooleanOrDefault(false), 20_000));
    }

    // The client connects and logs in, drops the connection a while after going to the
    // background and connects again when it comes back to the foreground.
    @Test
    public void clientConnectsLeavesInBackgroundAndReconnectsInForeground() {
        connectAndFinishLogin("+85291230001", "Carol");
        ElvavoConnectMassMarketImpl client = StandIn.client();

        client.onPause();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ApplicationDaemon.BACKGROUND_DISCONNECT_DELAY_MS));
        assertTrue("disconnected in the background", StandIn.waitFor(() -> !client.isConnected(), 10_000));
        // The channel keeps its connect lock a moment after a disconnect.
        StandIn.waitFor(() -> !client.getChannel().isConnecting(), 5_000);

        client.onResume(RuntimeEnvironment.getApplication());
        assertTrue("reconnected in the foreground", StandIn.waitFor(client::isConnected, 20_000));
    }

    // The app's client updates its own profile on the server, then queries its own and
    // another user's profile, which it keeps in the profile cache.
    @Test
    public void profileUpdateReachesTheServerAndQueriedProfilesAreCached() throws Exception {
        String me = StandIn.connect(server, "+85291230003", "Frank").jid;
        String erin = server.createAccount("+85291230004", "Erin", "erin-device")[0] + "@" + server.domain();
        ElvavoConnectMassMarketImpl client = StandIn.client();

        UserProfile profile = new UserProfile();
        profile.setName("Frank Two");
        ConnectSupport.Answer update = new ConnectSupport.Answer();
        client.updateUserProfile(profile, update);
        Object updated = update.take();
        assertTrue("update answered, got " + updated, updated instanceof ElvavoIQ);

        ConnectSupport.Answer query = new ConnectSupport.Answer();
        client.queryUserProfiles(new String[] {me, erin}, query);
        Object queried = query.take();
        assertTrue("query answered, got " + queried, queried instanceof ElvavoResponse);
        assertEquals("Frank Two", ManagedObjectFactory$UserProfile.findByJid(me).getName());
        assertEquals("Erin", ManagedObjectFactory$UserProfile.findByJid(erin).getName());
    }

    // The app's client uploads its push token; the token the server confirms is stored.
    @Test
    public void pushTokenUploadStoresTheConfirmedToken() throws Exception {
        StandIn.Account me = StandIn.connect(server, "+85291230007", "Ivy");
        ConnectSupport.Answer answer = new ConnectSupport.Answer();
        StandIn.client().updatePushToken(me.jid, "push-token-ivy", answer);
        Object confirmed = answer.take();
        assertTrue("confirmed, got " + confirmed, confirmed instanceof ElvavoResponse);
        assertEquals("push-token-ivy", ElvavoDatabase$System.gcmPushToken.getString());
    }

    // A client preference is written locally only once the server accepted the commit.
    @Test
    public void committedPreferenceIsStoredAfterTheServerAccepts() throws Exception {
        connectAndFinishLogin("+85291230008", "Jack");
        ElvavoConnectMassMarketImpl.ClientPreference.excludeSearchDirectPhone.setEnabled(true);
        assertFalse(ElvavoConnectMassMarketImpl.ClientPreference.excludeSearchDirectPhone.isEnabled());

        BlockingQueue<Boolean> result = new ArrayBlockingQueue<>(1);
        ElvavoConnectMassMarketImpl.ClientPreference.commit(result::add);
        assertTrue(StandIn.waitFor(() -> !result.isEmpty(), 40_000));
        assertEquals(Boolean.TRUE, result.poll());
        assertTrue(ElvavoConnectMassMarketImpl.ClientPreference.excludeSearchDirectPhone.isEnabled());
    }

    // Branch: a stored sign-in token the server no longer takes falls back to the
    // password (DIGEST-MD5); the client still signs in and runs the login after it.
    @Test
    public void expiredTokenFallsBackToThePassword() {
        StandIn.signUp(server, "+85291230011", "Mia", "HK");
        ElvavoConnectMassMarketImpl client = StandIn.client();
        client.getConfiguration().setUserSecret("expired-token");

        client.onResume(RuntimeEnvironment.getApplication());
        assertTrue("logged in", StandIn.waitFor(() -> client.isConnected()
                && ElvavoDatabase$UserVerify.verifyCapsig.getString() != null, 20_000));
    }
}

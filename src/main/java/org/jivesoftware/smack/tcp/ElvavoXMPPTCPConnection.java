package org.jivesoftware.smack.tcp;

import android.os.SystemClock;
import android.util.Log;

import de.nortaria.smack.AndroidDebugger;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.lang.reflect.Constructor;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.Collection;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.MaaiiConnectionConfiguration;
import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.SASLAuthentication;
import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.debugger.ConsoleDebugger;
import org.jivesoftware.smack.debugger.SmackDebugger;
import org.jivesoftware.smack.filter.OrFilter;
import org.jivesoftware.smack.filter.PacketTypeFilter;
import org.jivesoftware.smack.maaii.MaaiiAndroidDebugger;
import org.jivesoftware.smack.maaii.MaaiiObservableSlimWriter;
import org.jivesoftware.smack.maaii.MaaiiSlimXMPPMap;
import org.jivesoftware.smack.packet.MaaiiSSOPacket;
import org.jivesoftware.smack.packet.MaaiiSSOPacket$SSOResult;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.sasl.ElvavoSASLDigestMD5Mechanism;
import org.jivesoftware.smack.sasl.ElvavoSASLErrorException;
import org.jivesoftware.smack.sasl.SASLErrorException;
import org.jivesoftware.smack.sasl.SASLMechanism;
import org.jivesoftware.smack.util.ObservableReader;

/**
 * Connection that uses only DIGEST-MD5, sends output through a slim XMPP map, and reports SASL and
 * SSO results to a connection listener.
 */
public class ElvavoXMPPTCPConnection extends XMPPTCPConnection {

    private static final String logTag = ElvavoXMPPTCPConnection.class.getSimpleName();

    private boolean ssoAuthenticated = false;
    private PacketListener ssoPacketListener = null;
    private PacketListener saslPacketListener = null;
    private ElvavoXMPPTCPConnection$ElvavoXMPPTCPConnectionListener connectionListener = null;
    private ElvavoXMPPTCPConnection$ElvavoUserPresenceSyncListener userPresenceSyncListener = null;

    private MaaiiSlimXMPPMap slimXMPPMap = null;

    static {
        // Use the Elvavo implementation for the DIGEST-MD5 mechanism
        SASLAuthentication.a("DIGEST-MD5", ElvavoSASLDigestMD5Mechanism.class);
    }

    @Override
    public ConnectionConfiguration a() {

        return getConfiguration();
    }

    public ElvavoXMPPTCPConnection(MaaiiConnectionConfiguration configuration, MaaiiSlimXMPPMap slimXMPPMap) {
        super(configuration);
        this.slimXMPPMap = slimXMPPMap;

        // Mechanisms and listeners are set up in the constructor, so they are in place before any
        // other method can run.
        configureSaslMechanisms();

        registerSsoListener();
        registerSaslListener();
    }

    public ElvavoXMPPTCPConnection(MaaiiConnectionConfiguration configuration) {
        // The default map returns every string unchanged.
        this(configuration,
                new MaaiiSlimXMPPMap() {
                    // Instantiate an empty slimMap
                    @Override
                    public String a(String s) {
                        return s;
                    }

                    @Override
                    public String b(String s) {
                        return s;
                    }

                    @Override
                    public String c(String s) {
                        return s;
                    }

                    @Override
                    public String d(String s) {
                        return s;
                    }

                    @Override
                    public String e(String s) {
                        return s;
                    }

                    @Override
                    public String f(String s) {
                        return s;
                    }

                    @Override
                    public String g(String s) {
                        return s;
                    }

                    @Override
                    public String h(String s) {
                        return s;
                    }

                    @Override
                    public boolean c() {
                        return true;
                    }
                }
        );
    }

    public MaaiiConnectionConfiguration getConfiguration() {
        // The cast holds because both constructors only accept a MaaiiConnectionConfiguration.
        return (MaaiiConnectionConfiguration)super.a();
    }

    @Override
    protected void v() {
        // Both streams must already be set. E() assigns them before calling this.
        if (g == null || h == null) {
            throw new NullPointerException("Reader or writer isn't initialized.");
        }
        // If debugging is enabled, wrap the reader and writer with a debugger.
        if (k.i()) {
            if (f == null) {
                // Detect the debugger class to use
                Class<?> debuggerClass = null;
                try {
                    debuggerClass = MaaiiAndroidDebugger.class;
                } catch (Exception e) {
                    try {
                        debuggerClass = AndroidDebugger.class;
                    } catch (Exception ee) {
                        try {
                            debuggerClass = ConsoleDebugger.class;
                        } catch (Exception exc) {
                            exc.printStackTrace();
                        }
                    }
                }

                // Create a new debugger instance. If an exception occurs then fail with an IllegalArgumentException
                try {
                    // The debugger class needs a public (XMPPConnection, Writer, Reader)
                    // constructor. Note that the writer comes before the reader. Any failure here
                    // becomes an IllegalArgumentException.
                    Constructor<?> constructor = debuggerClass.getConstructor(
                            XMPPConnection.class, Writer.class, Reader.class);
                    f = (SmackDebugger) constructor.newInstance(this, h, g);
                    // Only the Elvavo debugger gets the slim map. Other debuggers are used as they
                    // are.
                    if (f instanceof MaaiiAndroidDebugger) {
                        ((MaaiiAndroidDebugger) f).setSlimMap(slimXMPPMap);
                    }
                    // The reader is taken from the debugger, while the writer is wrapped around
                    // the current one.
                    g = f.getReader();
                    h = f.newConnectionWriter(h);
                }
                catch (Exception e) {
                    throw new IllegalArgumentException("Can't initialize the configured debugger!", e);
                }
            } else {
                // Obtain new reader and writer from the existing debugger
                g = f.newConnectionReader(g);
                h = f.newConnectionWriter(h);
            }
        }
    }


    @Override
    protected void E() throws IOException {
        // Set the reader and writer instance variables
        BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(o.getOutputStream(), "UTF-8"));
        BufferedReader reader = new BufferedReader(new InputStreamReader(o.getInputStream(), "UTF-8"));
        try {
            // Initialize the reader and writer with an observer that will collect the reported packets.
            g = new ObservableReader(reader);
            // Output goes through MaaiiObservableSlimWriter with the connection's slim map.
            h = new MaaiiObservableSlimWriter(writer, slimXMPPMap);
        } catch (Exception e) {
            // If wrapping fails, the plain buffered streams are used. Debugger wrapping in v()
            // still applies to them.
            l = null;
            g = reader;
            h = writer;
        }
        // Must run after the reader and writer are assigned, or v() throws NullPointerException.
        v();
    }

    public void setConnectionListener(ElvavoXMPPTCPConnection$ElvavoXMPPTCPConnectionListener connectionListener) {
        this.connectionListener = connectionListener;
    }

    public void setUserPresenceSyncListener(ElvavoXMPPTCPConnection$ElvavoUserPresenceSyncListener userPresenceSyncListener) {
        this.userPresenceSyncListener = userPresenceSyncListener;
    }

    private void configureSaslMechanisms() {
        Collection<String> saslMechanisms = new ArrayList<String>();
        // DIGEST-MD5 is the only mechanism passed on.
        saslMechanisms.add("DIGEST-MD5");
        p().a(saslMechanisms);
    }

    /**
     * Only the SSO success path calls this. A SASL success packet does not.
     */
    final private void markLoggedIn() {

        m.set(true);

        if (k.i()) {
            if (f != null)
                f.userHasLogged(getConfiguration().x());
        }
    }

    public boolean isSsoAuthenticated() {
        return ssoAuthenticated;
    }

    public void setSsoAuthenticated(boolean ssoAuthenticated) {

        this.ssoAuthenticated = ssoAuthenticated;
    }

    /**
     * Returns true when more than the timeout has passed since the stored time. elapsedRealtime
     * counts deep sleep. For example, with a stored time of 10000, now at 40000 and a timeout of
     * 20000, 30000 > 20000 gives true. An exact match gives false.
     */
    public boolean isTimedOut(long timeoutInMilliceonds){

        // elapsedRealtime() returns the number of milliseconds since system boot, including sleep.
        long now = SystemClock.elapsedRealtime();
        long last = this.s;

        if((SystemClock.elapsedRealtime() - this.s) > timeoutInMilliceonds) {
            return true;
        }
        else return false;

    }

    public MaaiiSlimXMPPMap getSlimXMPPMap() {
        return slimXMPPMap;
    }

    private void registerSaslListener() {

        if (saslPacketListener == null) {
            saslPacketListener = new PacketListener() {
                @Override
                public void a_(Packet packet) {
                    handleSaslPacket(packet);
                }
            };
        }

        // Only SASL failure and success stanzas reach handleSaslPacket.
        PacketTypeFilter filterFailure = new PacketTypeFilter(SASLMechanism.SASLFailure.class);
        PacketTypeFilter filterSuccess = new PacketTypeFilter(SASLMechanism.Success.class);
        OrFilter filter = new OrFilter(filterFailure, filterSuccess);

        a(saslPacketListener, filter);
    }

    private void handleSaslPacket(Packet packet) {
        if (packet instanceof SASLMechanism.SASLFailure) {
            SASLMechanism.SASLFailure failure = (SASLMechanism.SASLFailure) packet;
            logDebug("failed to connect with error:" + failure.getSASLErrorString());

            // The failure is only reported to the listener. The connection is not closed here.
            notifyConnectionError(new ElvavoSASLErrorException("DIGEST-MD5", failure));
        } else if (packet instanceof SASLMechanism.Success) {
            logDebug("success to connect:" + packet.toXML());
            // Let packet listener to handle or ignored, no other actions required at this moment
        } else {
            logDebug("SASL connecting failed by timeout, notify result");

            // This is suppose to be a SASL error
            notifyConnectionError(
                    new SocketTimeoutException("SASLMechanism.Failure condition:TIMEOUT"));
        }
    }

    private void registerSsoListener() {

        if (ssoPacketListener == null) {
            ssoPacketListener = new PacketListener() {
                @Override
                public void a_(Packet packet) {
                    handleSsoPacket(packet);
                }
            };
        }

        PacketTypeFilter filter = new PacketTypeFilter(MaaiiSSOPacket.class);
        a(ssoPacketListener, filter);
    }

    private void handleSsoPacket(Packet packet) {

        // Success marks the connection logged in and hands on the token. Error is reported.
        // auth_required or a null packet falls back to SASL, unless the error text mentions a
        // device.
        MaaiiSSOPacket ssoPacket = (MaaiiSSOPacket) packet;

        // A result that is not success, error or auth_required, or a null result, is silently
        // ignored.
        if (packet != null && !MaaiiSSOPacket$SSOResult.auth_required.equals(ssoPacket.b())) {
            if (MaaiiSSOPacket$SSOResult.success.equals(ssoPacket.b())) {
                String newToken = ssoPacket.e();
                logDebug("New sso token:" + newToken);
                String sort = ssoPacket.f();
                logDebug("time:" + sort);

                // Mark as logged in
                markLoggedIn();

                notifySsoSuccess(newToken, sort);
            } else if (MaaiiSSOPacket$SSOResult.error.equals(ssoPacket.b())) {
                notifyConnectionError(new ElvavoSASLErrorException("DIGEST-MD5", ssoPacket));
            }
        } else {
            //SSO sent again with "auth_required", re-try SASL or disconnect
            if (ssoPacket != null) {
                String errorText = ssoPacket.h();
                // A case-insensitive match on "device" stops the retry and reports not-authorized.
                if (errorText != null && errorText.toLowerCase().contains("device")) {
                    logError("SSO auth_required CANNOT due of XMPPError: " + errorText);
                    notifyConnectionError(new SASLErrorException("DIGEST-MD5",
                            new SASLMechanism.SASLFailure("not-authorized")));

                    return;
                } else {
                    // re-try with SASL
                    logError("SSO connect failed as token expired, Restart SASL connection");
                }
            } else {
                // re-try with SASL
                logError("SSO connect failed as timeout, Restart SASL connecting");
            }

            try {
                MaaiiConnectionConfiguration config = getConfiguration();
                String username = config.n();
                String password = config.o();
                String resource = config.p();

                // All three values are required. The password is masked in the message.
                if (username == null || password == null || resource == null) {
                    String errMsg =  "SSO auth_required, CANNOT start SASL, username:" + username
                            + " resource:" + resource + " password:" + (password == null ? null : "***");
                    logError(errMsg);

                    notifyConnectionError(new NullPointerException(errMsg));
                }
                else {
                    b(username, password, resource);
                }
            }
            catch (Exception e) {

                logException(e.getMessage(), e);
                try {
                    // The original exception is reported even if q() throws.
                    q();
                } catch (SmackException.NotConnectedException e1) {
                    logException("Error on disconnect", e1);
                }
                notifyConnectionError(e);
            }
        }
    }

    private void notifySsoSuccess(String newToken, String sort) {
        if (connectionListener != null) {
            connectionListener.onSsoSuccess(this, newToken, sort);
        }
    }

    /**
     * Errors are dropped when no listener is set.
     */
    private void notifyConnectionError(Exception e) {
        if (connectionListener != null) {
            connectionListener.onConnectionError(this, e);
        }
    }

    @Override
    protected String a(String resourceString) throws XMPPException.XMPPErrorException, SmackException.ResourceBindingNotOfferedException, SmackException.NoResponseException, SmackException.NotConnectedException {
        //Skip resource binding
        return null;
    }

    /**
     * Logging follows the same flag that enables the debugger in v().
     */
    private void logDebug(String msg) {
        if(k.i()) {
            Log.d(logTag, msg);
        }
    }

    private void logError(String msg) {
        logException(msg, null);
    }

    private void logException(String msg, Exception e) {
        if(k.i()) {
            if (msg != null) {
                Log.e(logTag, msg);
            }
            if (e != null) {
                e.printStackTrace();
            }
        }
    }

    // User presence APIs
    public boolean isUserPresent() {
        // Without a presence listener, the user counts as absent and setUserPresence does nothing.
        if (userPresenceSyncListener != null) {
            return userPresenceSyncListener.isPresent();
        }

        return false;
    }

    public void setUserPresence(boolean isPresent) {
        if (userPresenceSyncListener != null) {
            userPresenceSyncListener.setPresence(isPresent);
        }
    }
}

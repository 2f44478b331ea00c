package org.jivesoftware.smack.tcp;

import android.os.SystemClock;
import android.util.Log;

import de.nortaria.smack.AndroidDebugger;

import java.io.FilterReader;
import java.io.FilterWriter;
import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;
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
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.sasl.ElvavoSASLDigestMD5Mechanism;
import org.jivesoftware.smack.sasl.ElvavoSASLErrorException;
import org.jivesoftware.smack.sasl.SASLErrorException;
import org.jivesoftware.smack.sasl.SASLMechanism;
import org.jivesoftware.smack.util.ElvavoPacketParserUtils;
import org.jivesoftware.smack.util.ObservableReader;
import org.jivesoftware.smack.util.PacketParserUtils;
import org.jivesoftware.smack.util.ReaderListener;
import org.jivesoftware.smack.util.XmlStringBuilder;
import org.xmlpull.v1.XmlPullParser;

/**
 * Connection that uses only DIGEST-MD5, sends output through a slim XMPP map, and reports SASL and
 * SSO results to a connection listener.
 */
public class ElvavoXMPPTCPConnection extends XMPPTCPConnection {

    private static final String logTag = ElvavoXMPPTCPConnection.class.getSimpleName();

    /**
     * Smack parses every jabber:iq:roster query itself (into its RosterPacket) before it asks the
     * IQ providers, so received roster queries are renamed to this namespace, under which
     * ElvavoRosterProvider is registered and keeps the Elvavo item details.
     */
    public static final String ROSTER_NAMESPACE_ALIAS = "jabber:iq:roster#elvavo";

    private boolean ssoAuthenticated = false;
    private PacketListener ssoPacketListener = null;
    private PacketListener saslPacketListener = null;
    private ElvavoXMPPTCPConnectionListener connectionListener = null;
    private ElvavoUserPresenceSyncListener userPresenceSyncListener = null;

    private MaaiiSlimXMPPMap slimXMPPMap = null;

    /** elapsedRealtime() of the last text received from the server. */
    private volatile long lastReceivedTime = 0;
    /** The SSO answer read from the server's stream header, handled once connect() is done. */
    private volatile MaaiiSSOPacket ssoAnswer = null;
    /** True while connect() reads the first stream header, whose SSO answer connectInternal handles. */
    private volatile boolean firstStreamHeader = false;
    private final StringBuilder pendingStreamHeader = new StringBuilder();

    private final ReaderListener streamHeaderListener = new ReaderListener() {
        @Override
        public void read(String str) {
            lastReceivedTime = SystemClock.elapsedRealtime();
            scanForStreamHeader(str);
        }
    };

    static {
        // Use the Elvavo implementation for the DIGEST-MD5 mechanism
        SASLAuthentication.registerSASLMechanism("DIGEST-MD5", ElvavoSASLDigestMD5Mechanism.class);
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
                    public String slimElement(String s) {
                        return s;
                    }

                    @Override
                    public String expandElement(String s) {
                        return s;
                    }

                    @Override
                    public String slimAttribute(String s) {
                        return s;
                    }

                    @Override
                    public String expandAttribute(String s) {
                        return s;
                    }

                    @Override
                    public String slimNamespace(String s) {
                        return s;
                    }

                    @Override
                    public String expandNamespace(String s) {
                        return s;
                    }

                    @Override
                    public String slimValue(String s) {
                        return s;
                    }

                    @Override
                    public String expandValue(String s) {
                        return s;
                    }

                    @Override
                    public boolean isEmpty() {
                        return true;
                    }
                }
        );
    }

    @Override
    public MaaiiConnectionConfiguration getConfiguration() {
        // The cast holds because both constructors only accept a MaaiiConnectionConfiguration.
        return (MaaiiConnectionConfiguration)super.getConfiguration();
    }

    @Override
    protected void initDebugger() {
        // Both streams must already be set. Smack's initReaderAndWriter() assigns them before
        // calling this; they are wrapped here first.
        wrapReaderAndWriter();
        if (reader == null || writer == null) {
            throw new NullPointerException("Reader or writer isn't initialized.");
        }
        // If debugging is enabled, wrap the reader and writer with a debugger.
        if (config.isDebuggerEnabled()) {
            if (debugger == null) {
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
                    debugger = (SmackDebugger) constructor.newInstance(this, writer, reader);
                    // Only the Elvavo debugger gets the slim map. Other debuggers are used as they
                    // are.
                    if (debugger instanceof MaaiiAndroidDebugger) {
                        ((MaaiiAndroidDebugger) debugger).setSlimMap(slimXMPPMap);
                    }
                    // The reader is taken from the debugger, while the writer is wrapped around
                    // the current one.
                    reader = debugger.getReader();
                    writer = debugger.newConnectionWriter(writer);
                }
                catch (Exception e) {
                    throw new IllegalArgumentException("Can't initialize the configured debugger!", e);
                }
            } else {
                // Obtain new reader and writer from the existing debugger
                reader = debugger.newConnectionReader(reader);
                writer = debugger.newConnectionWriter(writer);
            }
        }
    }


    /**
     * Wraps the reader and writer that Smack's initReaderAndWriter() has just made from the
     * socket; it runs again for each new socket stream (TLS).
     */
    private void wrapReaderAndWriter() {
        Writer writer = this.writer;
        Reader reader = this.reader;
        try {
            // Initialize the reader and writer with an observer that will collect the reported packets.
            ObservableReader observableReader = new ObservableReader(new RosterNamespaceReader(reader));
            observableReader.addReaderListener(streamHeaderListener);
            this.reader = observableReader;
            // Output goes through MaaiiObservableSlimWriter with the connection's slim map; the
            // first stream header on it carries the SSO attributes.
            this.writer = new SsoStreamHeaderWriter(new MaaiiObservableSlimWriter(writer, slimXMPPMap));
        } catch (Exception e) {
            // If wrapping fails, the plain buffered streams are used. Debugger wrapping in
            // initDebugger() still applies to them.
            this.reader = reader;
            this.writer = writer;
        }
    }

    /**
     * Connects; with SSO on, the server's SSO answer (or its absence, which falls back to SASL)
     * is handled once the stream is up, since the SASL fallback needs a connected stream.
     */
    @Override
    protected void connectInternal() throws SmackException, IOException, XMPPException {
        ssoAnswer = null;
        firstStreamHeader = true;
        try {
            super.connectInternal();
        } finally {
            firstStreamHeader = false;
        }
        if (ssoAuthenticated && isConnected() && !isAuthenticated()) {
            MaaiiSSOPacket answer = ssoAnswer;
            ssoAnswer = null;
            if (answer != null) {
                processPacket(answer);
            } else {
                handleSsoPacket(null);
            }
        }
    }

    /**
     * Finds the server's stream header in the received text, which may arrive cut in pieces, and
     * keeps it as the SSO answer when its version marks one ("1.0.SSO").
     */
    private void scanForStreamHeader(String str) {
        synchronized (pendingStreamHeader) {
            pendingStreamHeader.append(str);
            int start = pendingStreamHeader.indexOf("<stream:stream");
            if (start < 0) {
                // Keep a tail that may hold the beginning of a header cut by the read.
                pendingStreamHeader.delete(0, Math.max(0, pendingStreamHeader.length() - 13));
                return;
            }
            int end = pendingStreamHeader.indexOf(">", start);
            if (end < 0) {
                pendingStreamHeader.delete(0, start);
                return;
            }
            String header = pendingStreamHeader.substring(start, end + 1);
            pendingStreamHeader.setLength(0);
            try {
                XmlPullParser parser = PacketParserUtils.newXmppParser();
                parser.setInput(new StringReader(header + "</stream:stream>"));
                parser.next();
                if (ElvavoPacketParserUtils.isSSOPacket(parser)) {
                    MaaiiSSOPacket answer = (MaaiiSSOPacket) ElvavoPacketParserUtils.parseSSOPacket(parser);
                    if (firstStreamHeader) {
                        ssoAnswer = answer;
                    } else {
                        // A later header (the stream restarted after the SASL fallback) carries the
                        // SSO result of that sign-in: it reaches the SSO packet listener as a packet.
                        processPacket(answer);
                    }
                }
            } catch (Exception e) {
                logException("Unreadable stream header: " + header, e);
            }
        }
    }

    /**
     * Adds the SSO data of the configuration to a stream header: the user's full JID and the
     * token with its signature, capabilities, expiry, capability signature, nonce and
     * application key.
     */
    String addSsoAttributes(String streamHeader) {
        MaaiiConnectionConfiguration config = getConfiguration();
        int end = streamHeader.lastIndexOf('>');
        if (end < 0) {
            return streamHeader;
        }
        XmlStringBuilder attributes = new XmlStringBuilder();
        attributes.optAttribute("from", config.getFullJid());
        attributes.optAttribute("token", config.getSsoToken());
        attributes.optAttribute("signature", config.getSignature());
        attributes.optAttribute("capabilities", config.getCapabilities());
        attributes.optAttribute("expires", config.getExpires());
        attributes.optAttribute("capsig", config.getCapsig());
        attributes.optAttribute("nonce", config.getNonce());
        attributes.optAttribute("appkey", config.getApplicationKey());
        return streamHeader.substring(0, end) + attributes + streamHeader.substring(end);
    }

    /**
     * Renames the roster namespace in the received text (the quoted attribute value
     * "jabber:iq:roster"), holding back a tail that may be the start of one cut by the read.
     */
    static class RosterNamespaceReader extends FilterReader {
        private static final String[] NAMESPACES = {"\"jabber:iq:roster\"", "'jabber:iq:roster'"};
        private final StringBuilder pending = new StringBuilder();
        private boolean ended = false;

        RosterNamespaceReader(Reader in) {
            super(in);
        }

        @Override
        public int read(char[] cbuf, int off, int len) throws IOException {
            int ready = readyLength();
            while (ready == 0 && !ended) {
                char[] buffer = new char[Math.max(len, 1024)];
                int n = in.read(buffer, 0, buffer.length);
                if (n < 0) {
                    ended = true;
                } else {
                    pending.append(buffer, 0, n);
                    for (String namespace : NAMESPACES) {
                        String alias = namespace.charAt(0) + ROSTER_NAMESPACE_ALIAS + namespace.charAt(0);
                        for (int i = pending.indexOf(namespace); i >= 0; i = pending.indexOf(namespace, i + alias.length())) {
                            pending.replace(i, i + namespace.length(), alias);
                        }
                    }
                }
                ready = readyLength();
            }
            if (ready == 0) {
                return -1;
            }
            int n = Math.min(len, ready);
            pending.getChars(0, n, cbuf, off);
            pending.delete(0, n);
            return n;
        }

        @Override
        public int read() throws IOException {
            char[] one = new char[1];
            return read(one, 0, 1) < 0 ? -1 : one[0];
        }

        @Override
        public boolean ready() throws IOException {
            return readyLength() > 0 || in.ready();
        }

        /** What can be handed out: all of it at the end, else up to a possible cut namespace. */
        private int readyLength() {
            if (ended) {
                return pending.length();
            }
            int keep = 0;
            for (String namespace : NAMESPACES) {
                for (int k = Math.min(namespace.length() - 1, pending.length()); k > keep; k--) {
                    if (pending.substring(pending.length() - k).equals(namespace.substring(0, k))) {
                        keep = k;
                        break;
                    }
                }
            }
            return pending.length() - keep;
        }
    }

    /** Puts the SSO attributes on the first stream header written to a new socket stream. */
    private class SsoStreamHeaderWriter extends FilterWriter {
        private boolean headerWritten = false;

        SsoStreamHeaderWriter(Writer out) {
            super(out);
        }

        @Override
        public void write(String str, int off, int len) throws IOException {
            String text = str.substring(off, off + len);
            if (!headerWritten && text.startsWith("<stream:stream")) {
                headerWritten = true;
                if (ssoAuthenticated) {
                    text = addSsoAttributes(text);
                }
            }
            out.write(text);
        }
    }

    public void setConnectionListener(ElvavoXMPPTCPConnectionListener connectionListener) {
        this.connectionListener = connectionListener;
    }

    public void setUserPresenceSyncListener(ElvavoUserPresenceSyncListener userPresenceSyncListener) {
        this.userPresenceSyncListener = userPresenceSyncListener;
    }

    private void configureSaslMechanisms() {
        Collection<String> saslMechanisms = new ArrayList<String>();
        // DIGEST-MD5 is the only mechanism passed on.
        saslMechanisms.add("DIGEST-MD5");
        getSASLAuthentication().setAvailableSASLMethods(saslMechanisms);
    }

    /**
     * Only the SSO success path calls this. A SASL success packet does not.
     */
    final private void markLoggedIn() {

        authenticated = true;

        if (config.isDebuggerEnabled()) {
            if (debugger != null)
                debugger.userHasLogged(getConfiguration().getFullJid());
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
        long last = this.lastReceivedTime;

        if((SystemClock.elapsedRealtime() - this.lastReceivedTime) > timeoutInMilliceonds) {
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
                public void processPacket(Packet packet) {
                    handleSaslPacket(packet);
                }
            };
        }

        // Only SASL failure and success stanzas reach handleSaslPacket.
        PacketTypeFilter filterFailure = new PacketTypeFilter(SASLMechanism.SASLFailure.class);
        PacketTypeFilter filterSuccess = new PacketTypeFilter(SASLMechanism.Success.class);
        OrFilter filter = new OrFilter(filterFailure, filterSuccess);

        addPacketListener(saslPacketListener, filter);
    }

    private void handleSaslPacket(Packet packet) {
        if (packet instanceof SASLMechanism.SASLFailure) {
            SASLMechanism.SASLFailure failure = (SASLMechanism.SASLFailure) packet;
            logDebug("failed to connect with error:" + failure.getSASLErrorString());

            // The failure is only reported to the listener. The connection is not closed here.
            reportConnectionError(new ElvavoSASLErrorException("DIGEST-MD5", failure));
        } else if (packet instanceof SASLMechanism.Success) {
            logDebug("success to connect:" + packet.toXML());
            // Let packet listener to handle or ignored, no other actions required at this moment
        } else {
            logDebug("SASL connecting failed by timeout, notify result");

            // This is suppose to be a SASL error
            reportConnectionError(
                    new SocketTimeoutException("SASLMechanism.Failure condition:TIMEOUT"));
        }
    }

    private void registerSsoListener() {

        if (ssoPacketListener == null) {
            ssoPacketListener = new PacketListener() {
                @Override
                public void processPacket(Packet packet) {
                    handleSsoPacket(packet);
                }
            };
        }

        PacketTypeFilter filter = new PacketTypeFilter(MaaiiSSOPacket.class);
        addPacketListener(ssoPacketListener, filter);
    }

    private void handleSsoPacket(Packet packet) {

        // Success marks the connection logged in and hands on the token. Error is reported.
        // auth_required or a null packet falls back to SASL, unless the error text mentions a
        // device.
        MaaiiSSOPacket ssoPacket = (MaaiiSSOPacket) packet;

        // A result that is not success, error or auth_required, or a null result, is silently
        // ignored.
        if (packet != null && !MaaiiSSOPacket.SSOResult.auth_required.equals(ssoPacket.getResult())) {
            if (MaaiiSSOPacket.SSOResult.success.equals(ssoPacket.getResult())) {
                String newToken = ssoPacket.getToken();
                logDebug("New sso token:" + newToken);
                String sort = ssoPacket.getTime();
                logDebug("time:" + sort);

                // Mark as logged in
                markLoggedIn();

                notifySsoSuccess(newToken, sort);
            } else if (MaaiiSSOPacket.SSOResult.error.equals(ssoPacket.getResult())) {
                reportConnectionError(new ElvavoSASLErrorException("DIGEST-MD5", ssoPacket));
            }
        } else {
            //SSO sent again with "auth_required", re-try SASL or disconnect
            if (ssoPacket != null) {
                String errorText = ssoPacket.getErrorMessage();
                // A case-insensitive match on "device" stops the retry and reports not-authorized.
                if (errorText != null && errorText.toLowerCase().contains("device")) {
                    logError("SSO auth_required CANNOT due of XMPPError: " + errorText);
                    reportConnectionError(new SASLErrorException("DIGEST-MD5",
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
                String username = config.getUsername();
                String password = config.getPassword();
                String resource = config.getResource();

                // All three values are required. The password is masked in the message.
                if (username == null || password == null || resource == null) {
                    String errMsg =  "SSO auth_required, CANNOT start SASL, username:" + username
                            + " resource:" + resource + " password:" + (password == null ? null : "***");
                    logError(errMsg);

                    reportConnectionError(new NullPointerException(errMsg));
                }
                else {
                    login(username, password, resource);
                }
            }
            catch (Exception e) {

                logException(e.getMessage(), e);
                try {
                    // The original exception is reported even if disconnect() throws.
                    disconnect();
                } catch (SmackException.NotConnectedException disconnectError) {
                    logException("Error on disconnect", disconnectError);
                }
                reportConnectionError(e);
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
    private void reportConnectionError(Exception e) {
        if (connectionListener != null) {
            connectionListener.onConnectionError(this, e);
        }
    }

    @Override
    protected String bindResourceAndEstablishSession(String resourceString) throws XMPPException.XMPPErrorException, SmackException.ResourceBindingNotOfferedException, SmackException.NoResponseException, SmackException.NotConnectedException {
        //Skip resource binding
        return null;
    }

    /**
     * Logging follows the same flag that enables the debugger in initDebugger().
     */
    private void logDebug(String msg) {
        if(config.isDebuggerEnabled()) {
            Log.d(logTag, msg);
        }
    }

    private void logError(String msg) {
        logException(msg, null);
    }

    private void logException(String msg, Exception e) {
        if(config.isDebuggerEnabled()) {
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

    /**
     * Backs isUserPresent and setUserPresence. The connection keeps no presence state of its own.
     */
    public interface ElvavoUserPresenceSyncListener {
        void setPresence(boolean toPresent);
        boolean isPresent();
    }

    /**
     * Called from the connection's SASL and SSO packet handlers. In onSsoSuccess, sort is the packet
     * value the connection logs as time.
     */
    public interface ElvavoXMPPTCPConnectionListener {

        void onConnectionError(ElvavoXMPPTCPConnection connection, Exception e);

        void onSsoSuccess(ElvavoXMPPTCPConnection connection, String newToken, String sort);
    }
}

/*
 * Logs one XMPP connection's traffic. The constructor builds four listeners, then wraps the given
 * streams so that every string read or written is logged, tagged with the connection's hashCode.
 * Smack's connection calls newConnectionReader and newConnectionWriter again when it replaces its
 * streams, and each call moves the listener onto the new wrapper. userHasLogged then adds the
 * connection-event listener. Parsed incoming packets are logged through getReaderListener;
 * outgoing traffic is logged only as raw text.
 */
package de.nortaria.smack;

import java.io.Reader;
import java.io.Writer;

import org.jivesoftware.smack.ConnectionListener;
import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.debugger.SmackDebugger;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.util.ObservableReader;
import org.jivesoftware.smack.util.ObservableWriter;
import org.jivesoftware.smack.util.ReaderListener;
import org.jivesoftware.smack.util.WriterListener;

/**
 * Smack debugger that writes the raw traffic and the connection events of a connection to the
 * log (de.nortaria.smack.Log).
 */
public class AndroidDebugger implements SmackDebugger {

    protected static final String TAG = "SMACK";

    /**
     * Its hashCode tags each line, so traffic from several connections in one log can be told
     * apart.
     */
    protected final XMPPConnection connection;
    private Writer writer;
    private Reader reader;
    private final ReaderListener readerListener;
    private final WriterListener writerListener;
    private final PacketListener packetListener;
    private final ConnectionListener connectionListener;

    public AndroidDebugger(XMPPConnection connection, Writer writer, Reader reader) {
        this.connection = connection;
        readerListener = new ReaderListener() {
            public void read(String str) {
                // Only incoming text passes through received; sent text is logged unchanged.
                Log.d(TAG, "RCV  (" + AndroidDebugger.this.connection.hashCode() + "): " + received(str));
            }
        };
        writerListener = new WriterListener() {
            public void write(String str) {
                Log.d(TAG, "SENT (" + AndroidDebugger.this.connection.hashCode() + "): " + str);
            }
        };
        packetListener = new PacketListener() {
            public void processPacket(Packet packet) {
                Log.d(TAG, "RCV PKT (" + AndroidDebugger.this.connection.hashCode() + "): " + packet.toXML());
            }
        };
        connectionListener = new ConnectionListener() {
            public void connected(XMPPConnection xmppConnection) {
                Log.d(TAG, "XMPPConnection connected (" + xmppConnection.hashCode() + ")");
            }

            public void authenticated(XMPPConnection xmppConnection) {
                Log.d(TAG, "XMPPConnection authenticated (" + xmppConnection.hashCode() + ")");
            }

            public void connectionClosed() {
                Log.d(TAG, "XMPPConnection closed (" + AndroidDebugger.this.connection.hashCode() + ")");
            }

            public void connectionClosedOnError(Exception e) {
                Log.e(TAG, "XMPPConnection closed due to an exception (" + AndroidDebugger.this.connection.hashCode() + ")", e);
            }

            public void reconnectingIn(int seconds) {
                Log.d(TAG, "XMPPConnection (" + AndroidDebugger.this.connection.hashCode() + ") will reconnect in " + seconds);
            }

            public void reconnectionSuccessful() {
                Log.d(TAG, "XMPPConnection reconnected (" + AndroidDebugger.this.connection.hashCode() + ")");
            }

            public void reconnectionFailed(Exception e) {
                Log.e(TAG, "Reconnection failed due to an exception (" + AndroidDebugger.this.connection.hashCode() + ")", e);
            }
        };
        // Done last because newConnectionReader adds readerListener, which must already be
        // assigned; the fields are still null here, so nothing is removed.
        this.reader = newConnectionReader(reader);
        this.writer = newConnectionWriter(writer);
    }

    /** The received text as it is logged; subclasses may translate it. */
    protected String received(String str) {
        return str;
    }

    public Reader newConnectionReader(Reader newReader) {
        // Detaching from the previous wrapper keeps a replaced stream from logging the same data a
        // second time.
        if (reader instanceof ObservableReader) {
            ((ObservableReader) reader).removeReaderListener(readerListener);
        }
        ObservableReader debugReader = new ObservableReader(newReader);
        debugReader.addReaderListener(readerListener);
        reader = debugReader;
        return reader;
    }

    public Writer newConnectionWriter(Writer newWriter) {
        if (writer instanceof ObservableWriter) {
            ((ObservableWriter) writer).removeWriterListener(writerListener);
        }
        ObservableWriter debugWriter = new ObservableWriter(newWriter);
        debugWriter.addWriterListener(writerListener);
        writer = debugWriter;
        return writer;
    }

    public void userHasLogged(String user) {
        Log.d(TAG, "User logged (" + connection.hashCode() + "): " + user + " on " + connection.getHost() + ":" + connection.getPort());
        // Connection events are logged only from login on, since the listener is added here rather
        // than in the constructor.
        connection.addConnectionListener(connectionListener);
    }

    public Reader getReader() {
        return reader;
    }

    public Writer getWriter() {
        return writer;
    }

    public PacketListener getReaderListener() {
        return packetListener;
    }

    public PacketListener getWriterListener() {
        // No outgoing packet listener is supplied.
        return null;
    }
}

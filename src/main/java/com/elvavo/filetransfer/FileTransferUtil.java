/*
 * Builds an HTTP 1.1 client with a thread-safe connection manager. The manager knows the standard
 * http and https schemes plus any extra protocol and port pairs found in the stored file-server
 * allocations.
 */
package com.elvavo.filetransfer;

import com.elvavo.Log;
import com.elvavo.database.ElvavoDatabase;
import com.elvavo.management.messages.dto.MUMSInstanceAllocation;

import java.util.List;

import org.apache.http.HttpVersion;
import org.apache.http.client.HttpClient;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.HTTP;
import com.elvavo.database.ElvavoDatabase$System;

public class FileTransferUtil {
    public static HttpClient createHttpClient(HttpParams params) {
        HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
        HttpProtocolParams.setContentCharset(params, HTTP.ISO_8859_1);
        // Expect: 100-continue lets the server turn down an upload before the body is sent.
        HttpProtocolParams.setUseExpectContinue(params, true);

        //To support ClientConnectionManager, we need to register HTTP & HTTPS Schemas
        SchemeRegistry schemeRegistry = new SchemeRegistry();
        List<MUMSInstanceAllocation> allocations = ElvavoDatabase$System.getAllocations2(MUMSInstanceAllocation.Type.FS);
        schemeRegistry.register(
                new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
        schemeRegistry.register(
                new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));

        // Each allocation adds a scheme unless it matches a default already registered above. For
        // example, https on 8443 registers an SSL scheme under the allocation's protocol string on
        // port 8443, while https on 443 adds nothing.
        for (MUMSInstanceAllocation allocation: allocations) {
            String protocol = allocation.getProtocol();
            if (protocol == null) {
                Log.error("A MFS allocation with null protocol!!!");
                continue;
            }
            // A missing or non-numeric port falls back to 443 for https and 80 otherwise.
            int port = "https".equalsIgnoreCase(protocol) ? 443 : 80;
            try {
                // Integer.valueOf throws on a null or non-numeric port, so the protocol default
                // chosen above stays in place.
                port = Integer.valueOf(allocation.getPort());
            } catch (Exception e) {
                Log.error("Error on parse allocation port : " + allocation.getPort(), e);
            }

            if ("https".equalsIgnoreCase(protocol)) {
                if (port != 443) {
                    schemeRegistry.register(
                            new Scheme(protocol, SSLSocketFactory.getSocketFactory(), port));
                }
            } else if ("http".equalsIgnoreCase(protocol) && port == 80) {
                continue;
            } else {
                // Any other protocol, and http on a port other than 80, gets a plain socket
                // scheme. For example, http with port "8080" registers on 8080, while http with
                // port "abc" falls back to 80 and is skipped.
                schemeRegistry.register(
                        new Scheme(protocol, PlainSocketFactory.getSocketFactory(), port));
            }
        }

        // A thread-safe manager lets a single client run several transfers at once on pooled
        // connections.
        ClientConnectionManager cm = new ThreadSafeClientConnManager(params,
                schemeRegistry);
        return new DefaultHttpClient(cm, params);
    }
}

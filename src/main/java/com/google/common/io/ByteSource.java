package com.google.common.io;

import java.io.IOException;
import java.io.InputStream;

public abstract class ByteSource {
    private static final byte[] a = new byte[4096];

    protected ByteSource() {
    }

    // Opens a new stream over this source
    public abstract InputStream a() throws IOException;

    // Reads the whole content of this source
    public byte[] b() throws IOException {
        // The Closer closes the opened stream in every case. rethrow passes the original exception
        // on, and an exception from close is then only suppressed.
        Closer closer = Closer.create();
        try {
            byte[] bytes = ByteStreams.toByteArray(closer.register(a()));
            return bytes;
        } catch (Throwable e) {
            throw closer.rethrow(e);
        } finally {
            closer.close();
        }
    }
}

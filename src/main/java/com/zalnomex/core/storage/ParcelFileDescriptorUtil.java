package com.zalnomex.core.storage;

import android.os.ParcelFileDescriptor;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.OkHttpClient;

public class ParcelFileDescriptorUtil {

    /**
     * Copy data from a source stream into a pipe.
     * Return the read side of the pipe.
     *
     * @throws IOException
     */
    public static ParcelFileDescriptor pipeFrom(InputStream in) throws IOException {
        // createPipe returns the read side at index 0 and the write side at index 1.
        ParcelFileDescriptor[] pipe = ParcelFileDescriptor.createPipe();
        ParcelFileDescriptor readSide = pipe[0];
        ParcelFileDescriptor writeSide = pipe[1];
        // The copy runs on its own thread because a pipe holds only a limited amount of data.
        // Writing and reading it on one thread could block forever once it fills.
        new ParcelFileDescriptorUtil$TransferThread(in, new ParcelFileDescriptor.AutoCloseOutputStream(writeSide)).start();
        return readSide;
    }

    /**
     * Copy data from readSide FD to an OutputStream.
     * Return the write side of the pipe.
     *
     * @throws IOException
     */
    public static ParcelFileDescriptor pipeTo(OutputStream out) throws IOException {
        ParcelFileDescriptor[] pipe = ParcelFileDescriptor.createPipe();
        ParcelFileDescriptor readSide = pipe[0];
        ParcelFileDescriptor writeSide = pipe[1];
        // The caller writes into the returned side, and the thread copies what arrives into out.
        new ParcelFileDescriptorUtil$TransferThread(new ParcelFileDescriptor.AutoCloseInputStream(readSide), out).start();
        return writeSide;
    }

    /**
     * Copy data from an URL to a writeSide FD.
     * Return the read side of the pipe.
     *
     * @throws IOException
     */
    public static ParcelFileDescriptor pipeFrom(OkHttpClient client, String urlString) throws IOException {
        ParcelFileDescriptor[] pipe = ParcelFileDescriptor.createPipe();
        ParcelFileDescriptor readSide = pipe[0];
        ParcelFileDescriptor writeSide = pipe[1];
        // The HTTP request is made on the transfer thread, so this returns before any response
        // arrives.
        new ParcelFileDescriptorUtil$UrlTransferThread(client, urlString, new ParcelFileDescriptor.AutoCloseOutputStream(writeSide)).start();
        return readSide;
    }
}

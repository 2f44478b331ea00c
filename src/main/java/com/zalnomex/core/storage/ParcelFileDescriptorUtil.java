/*
 * Turns an InputStream, an OutputStream or an HTTP download into an Android pipe file descriptor.
 * Each factory creates a pipe and gives one end, wrapped in an auto-closing stream, to a
 * background daemon thread that copies the bytes across. It returns the other end at once, so the
 * caller reads or writes while the copy is still running. TransferThread copies and then closes
 * both streams, and UrlTransferThread uses the prepare hook to run an OkHttp request and take its
 * body as the input.
 */
package com.zalnomex.core.storage;

import android.os.ParcelFileDescriptor;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.OkHttpClient;
import com.zalnomex.common.utils.Logging;
import org.apache.commons.io.IOUtils;
import okhttp3.Request;
import okhttp3.Response;

public class ParcelFileDescriptorUtil {

    /**
     * Copy data from a source stream into a pipe.
     * Return the read side of the pipe.
     *
     * @throws IOException
     */
    public static ParcelFileDescriptor pipeFrom(InputStream in) throws IOException {
        ParcelFileDescriptor[] pipe = ParcelFileDescriptor.createPipe();
        ParcelFileDescriptor readSide = pipe[0];
        ParcelFileDescriptor writeSide = pipe[1];
        // The copy has to run on its own thread, because writing here would block once the pipe
        // buffer fills with nobody reading yet.
        new TransferThread(in, new ParcelFileDescriptor.AutoCloseOutputStream(writeSide)).start();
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
        // Same shape reversed: the caller writes into the returned end while the thread drains the
        // read end into out.
        new TransferThread(new ParcelFileDescriptor.AutoCloseInputStream(readSide), out).start();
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
        new UrlTransferThread(client, urlString, new ParcelFileDescriptor.AutoCloseOutputStream(writeSide)).start();
        return readSide;
    }

    static class TransferThread extends Thread {
        private static final String TAG = "ParcelFileDescriptorUtil$TransferThread";
        protected InputStream input;
        protected OutputStream output;

        TransferThread(InputStream in, OutputStream out) {
            this();
            input = in;
            output = out;
        }

        public TransferThread() {
            super("TransferThread");
            // As a daemon thread, a stalled copy does not keep the process from exiting.
            setDaemon(true);
        }

        @Override
        public void run() {
            Logging.d(TAG, "run()");

            try {

                // prepare runs on this background thread, so UrlTransferThread's network request
                // never blocks the caller.
                prepare();

                IOUtils.copy(input, output);

                Logging.d(TAG, "writing() end");
            } catch (IOException io) {
                // Errors are only logged, and the finally block still closes the pipe, so the
                // other end just sees the data stop early.
                Logging.e(TAG, "writing failed");
            } finally {
                IOUtils.closeQuietly(input);
                IOUtils.closeQuietly(output);
            }
        }

        // Hook for subclasses to open the input stream before copying starts.
        void prepare() throws IOException {}
    }

    static class UrlTransferThread extends TransferThread {

        final String url;
        private final OkHttpClient client;

        UrlTransferThread(OkHttpClient client, String urlString, OutputStream out) {
            // Input stays null until prepare replaces it with the response body stream.
            super(null, out);
            this.url = urlString;
            this.client = client;
        }

        @Override
        void prepare() throws IOException {

            Request request = new Request.Builder()
                    .url(url)
                    .build();

            Response response = client.newCall(request).execute();
            // A non-successful response is closed and turned into an IOException. run logs it and
            // closes the pipe, so the reader gets an empty stream.
            if (!response.isSuccessful()) {
                int code = response.code();
                response.close();
                throw new IOException("Unexpected HTTP status " + code);
            }

            // The body stream becomes the copy source and is closed by run's finally block.
            input = response.body().byteStream();
        }
    }
}

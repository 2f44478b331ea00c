package com.zalnomex.core.storage;

import com.zalnomex.common.utils.Logging;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.commons.io.IOUtils;

class ParcelFileDescriptorUtil$TransferThread extends Thread {
    private static final String TAG = "ParcelFileDescriptorUtil$TransferThread";
    protected InputStream input;
    protected OutputStream output;

    ParcelFileDescriptorUtil$TransferThread(InputStream in, OutputStream out) {
        this();
        input = in;
        output = out;
    }

    public ParcelFileDescriptorUtil$TransferThread() {
        super("TransferThread");
        // As a daemon, an unfinished copy does not keep the process alive.
        setDaemon(true);
    }

    @Override
    public void run() {
        Logging.d(TAG, "run()");

        try {

            // prepare sits inside the try, so an IOException from it is logged like a copy failure
            // and the finally block still runs.
            prepare();

            IOUtils.copy(input, output);

            Logging.d(TAG, "writing() end");
        } catch (IOException io) {
            Logging.e(TAG, "writing failed");
        } finally {
            IOUtils.closeQuietly(input);
            IOUtils.closeQuietly(output);
        }
    }

    // Hook for subclasses to open the input stream before copying starts.
    void prepare() throws IOException {}
}

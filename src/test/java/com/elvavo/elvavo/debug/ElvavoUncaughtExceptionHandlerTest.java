package com.elvavo.elvavo.debug;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

@RunWith(RobolectricTestRunner.class)
public class ElvavoUncaughtExceptionHandlerTest {

    // The handler the app installs at start hands a crash on to the previous handler (here the
    // thread group, which prints it) once; a repeated delivery of the same crash is dropped
    @Test
    public void crashIsChainedOnce() {
        Thread.UncaughtExceptionHandler installed = Thread.currentThread().getUncaughtExceptionHandler();
        assertTrue(installed instanceof ElvavoUncaughtExceptionHandler);
        RuntimeException crash = new IllegalStateException("boom-141");
        Thread thread = new Thread(() -> { });
        ByteArrayOutputStream err = new ByteArrayOutputStream();
        PrintStream saved = System.err;
        System.setErr(new PrintStream(err, true));
        try {
            installed.uncaughtException(thread, crash);
            installed.uncaughtException(thread, crash);
        } finally {
            System.setErr(saved);
        }
        assertEquals(1, err.toString().split("boom-141", -1).length - 1);
    }
}

package com.elvavo.elvavo.testsupport;

import com.elvavo.connect.impl.ElvavoConnectImpl;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;

import java.util.Arrays;

/**
 * Robolectric keeps the app's statics and threads from test to test of a class, and each test's
 * app start opens, resets and reopens the one database: an earlier test's client (its sync, the
 * rate table's update, its packets' handling) and start-up work still writing there made that
 * start fail. Before each test's app is created (a Robolectric plugin, so every class has it; a
 * test may stop the server and go on offline), the earlier test's client is stopped as the app's
 * service stops it, and the threads still running the app's code are waited for. A thread that
 * waits (for its next task, or for an answer the stopped client will not get) writes nothing.
 */
public final class EarlierClientStop implements TestEnvironmentLifecyclePlugin {

    @Override
    public void onSetupApplicationState() {
        if (RuntimeEnvironment.application == null) {
            return;
        }
        ElvavoConnectImpl.destroy();
        try {
            StandIn.waitWhileAnyThread((thread, stack) -> thread != Thread.currentThread() && runsApp(thread, stack));
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    private static boolean runsApp(Thread thread, StackTraceElement[] stack) {
        return (thread.getState() == Thread.State.RUNNABLE || thread.getState() == Thread.State.BLOCKED)
                && Arrays.stream(stack).anyMatch(frame -> frame.getClassName().startsWith("com.elvavo.")
                        && !frame.getClassName().startsWith(EarlierClientStop.class.getPackage().getName()));
    }
}

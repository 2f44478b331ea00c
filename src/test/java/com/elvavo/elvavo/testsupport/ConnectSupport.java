package com.elvavo.elvavo.testsupport;

import com.elvavo.channel.packet.ElvavoIQ;
import com.elvavo.connect.object.ElvavoIQCallback;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;

/** Shared support for requests sent through the app's client. */
public final class ConnectSupport {

    private ConnectSupport() {
    }

    /** Collects the answer of one request: the result IQ, or the error IQ's ElvavoError. */
    public static final class Answer implements ElvavoIQCallback {
        private final BlockingQueue<Object> answers = new ArrayBlockingQueue<Object>(2);

        @Override
        public void onResult(String id, ElvavoIQ iq) {
            answers.add(iq);
        }

        @Override
        public void onError(ElvavoIQ iq) {
            answers.add(iq.getPacketError().getError());
        }

        /** The answer, or null when none came (StandIn.waitFor, the main looper running meanwhile). */
        public Object take() {
            StandIn.waitFor(() -> !answers.isEmpty(), 20_000);
            return answers.poll();
        }
    }
}

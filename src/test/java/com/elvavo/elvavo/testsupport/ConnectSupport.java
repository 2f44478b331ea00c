package com.elvavo.elvavo.testsupport;

import com.elvavo.channel.packet.ElvavoIQ;
import com.elvavo.connect.object.ElvavoIQCallback;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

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

        /** The answer, or null when none came within 40 s. */
        public Object take() throws InterruptedException {
            return answers.poll(40, TimeUnit.SECONDS);
        }
    }
}

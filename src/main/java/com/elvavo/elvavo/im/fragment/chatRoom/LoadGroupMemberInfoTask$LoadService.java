package com.elvavo.elvavo.im.fragment.chatRoom;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;

class LoadGroupMemberInfoTask$LoadService {
        final ExecutorService executor;
        /**
         * Volatile so that setting, counting down and clearing the latch are seen by tasks on
         * other threads.
         */
        volatile CountDownLatch loadLatch;

        LoadGroupMemberInfoTask$LoadService(ExecutorService service) {
            this.executor = service;
        }
    }

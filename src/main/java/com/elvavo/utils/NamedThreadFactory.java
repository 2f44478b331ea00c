/*
 * Creates threads named from a prefix and a running count, so the third thread from prefix
 * "ElvavoIOExecutorThread" is named "ElvavoIOExecutorThread[2]".
 */
package com.elvavo.utils;

import java.util.concurrent.ThreadFactory;

class NamedThreadFactory implements ThreadFactory {

    private int threadCount = 0;
    private final String namePrefix;

    public NamedThreadFactory(String namePrefix) {
        this.namePrefix = namePrefix;
    }

    @Override
    public Thread newThread(Runnable r) {
        Thread thread = new Thread(r, namePrefix + "[" + threadCount++ + "]");
        return thread;
    }
}

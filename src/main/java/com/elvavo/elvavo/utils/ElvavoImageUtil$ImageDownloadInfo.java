/*
 * Shared state for one in-flight URL download: the latest requester's callback and cancel flag.
 */
package com.elvavo.elvavo.utils;

import java.lang.ref.WeakReference;
import java.util.concurrent.atomic.AtomicBoolean;

public class ElvavoImageUtil$ImageDownloadInfo {
    public WeakReference<ElvavoImageUtil$ImageUtilCallback> callbackRef;
    public AtomicBoolean cancelFlag;
}

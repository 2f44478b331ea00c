/*
 * Links MediaSession and MediaController objects through static tables keyed by the session token.
 * A controller joins the table when it is constructed; a session joins only when it sets a
 * callback. Each shadowed session setter first runs the real MediaSession method, then posts one
 * task per controller with an equal token to the main looper, which updates that controller's
 * shadow state and calls its callbacks. A controller's media button goes the other way, to the
 * registered session. Entries are added here but only a queue is ever removed, so they outlive the
 * objects they describe.
 */
package com.elvavo.elvavo.testsupport;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.content.Context;
import android.content.Intent;
import android.media.MediaMetadata;
import android.media.session.MediaController;
import android.media.session.MediaSession;
import android.media.session.MediaSessionManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Process;
import android.view.KeyEvent;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowMediaController;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

/**
 * The device's media session service (host part): the metadata, extras and queue a media session sets
 * and the events it sends reach the controllers of that session and their callbacks, and a controller's
 * media button reaches the
 * session's callback, on the main thread, as the system's session service hands them on
 * (Robolectric's controllers keep their own state and reach no session). Register both classes
 * with {@code @Config(shadows = ...)}.
 */
public final class DeviceMediaSessions {

    /**
     * Copy-on-write, so toControllers can iterate while another thread adds a controller.
     */
    private static final List<MediaController> controllers = new CopyOnWriteArrayList<>();
    /**
     * Only sessions that called setCallback; a controller whose session is missing here cannot
     * send media buttons.
     */
    private static final Map<MediaSession.Token, MediaSession> sessions = new ConcurrentHashMap<>();
    /**
     * Holds a copy per session token, taken when the session sets its queue.
     */
    private static final Map<MediaSession.Token, List<MediaSession.QueueItem>> queues = new ConcurrentHashMap<>();

    private DeviceMediaSessions() {
    }

    /** A controller, known to the service from its creation. */
    @Implements(MediaController.class)
    public static class Controller extends ShadowMediaController {
        @RealObject
        private MediaController controller;

        @Override
        @Implementation
        protected void __constructor__(Context context, MediaSession.Token token) {
            // The superclass sets up the shadow's state first, so the controller is usable before
            // it becomes reachable from a session.
            super.__constructor__(context, token);
            controllers.add(controller);
        }

        @Implementation
        protected boolean dispatchMediaButtonEvent(KeyEvent event) {
            // Looks up the session by this controller's token; if none is registered, the event is
            // dropped and false is returned.
            MediaSession session = sessions.get(controller.getSessionToken());
            if (session != null) {
                // Passes the key event to the session wrapped in an ACTION_MEDIA_BUTTON intent,
                // with the caller identified by the controller's package and this process's pid
                // and uid.
                reflector(SessionReflector.class, session).dispatchMediaButton(new MediaSessionManager.RemoteUserInfo(
                        controller.getPackageName(), Process.myPid(), Process.myUid()),
                        new Intent(Intent.ACTION_MEDIA_BUTTON).putExtra(Intent.EXTRA_KEY_EVENT, event));
            }
            return session != null;
        }

        @Implementation
        protected List<MediaSession.QueueItem> getQueue() {
            // Returns the stored copy itself, or null if the session never set a queue or cleared
            // it.
            return queues.get(controller.getSessionToken());
        }
    }

    /** A session, whose metadata, extras, queue and events go to its controllers. */
    @Implements(MediaSession.class)
    public static class Session {
        @RealObject
        private MediaSession session;

        @Implementation
        protected void setCallback(MediaSession.Callback callback, Handler handler) {
            // The session is registered even when the callback passed is null.
            reflector(SessionReflector.class, session).setCallback(callback, handler);
            sessions.put(session.getSessionToken(), session);
        }

        @Implementation
        protected void setMetadata(MediaMetadata metadata) {
            reflector(SessionReflector.class, session).setMetadata(metadata);
            toControllers(shadow -> {
                // Each controller's stored metadata is set before its onMetadataChanged callback
                // runs, both within one posted task.
                shadow.setMetadata(metadata);
                shadow.executeOnMetadataChanged(metadata);
            });
        }

        @Implementation
        protected void setExtras(Bundle extras) {
            reflector(SessionReflector.class, session).setExtras(extras);
            // Copied once at call time, so later edits to the caller's bundle do not reach
            // controllers; every controller gets that same copy.
            Bundle copy = extras == null ? null : new Bundle(extras);
            toControllers(shadow -> {
                shadow.setExtras(copy);
                shadow.getCallbacks().forEach(callback -> callback.onExtrasChanged(copy));
            });
        }

        @Implementation
        protected void setQueue(List<MediaSession.QueueItem> queue) {
            reflector(SessionReflector.class, session).setQueue(queue);
            // A null queue removes the session's entry, so getQueue on its controllers returns
            // null again.
            List<MediaSession.QueueItem> copy = queue == null ? null : new ArrayList<>(queue);
            if (copy == null) {
                queues.remove(session.getSessionToken());
            } else {
                queues.put(session.getSessionToken(), copy);
            }
            toControllers(shadow -> shadow.getCallbacks().forEach(callback -> callback.onQueueChanged(copy)));
        }

        @Implementation
        protected void sendSessionEvent(String event, Bundle extras) {
            reflector(SessionReflector.class, session).sendSessionEvent(event, extras);
            // Unlike setExtras, the extras bundle is handed on as given, not copied.
            toControllers(shadow -> shadow.getCallbacks().forEach(callback -> callback.onSessionEvent(event, extras)));
        }

        private void toControllers(Consumer<ShadowMediaController> handOn) {
            for (MediaController controller : controllers) {
                // Sessions are matched by token equality, not by object identity.
                if (controller.getSessionToken().equals(session.getSessionToken())) {
                    ShadowMediaController shadow = Shadow.extract(controller);
                    // Each controller's update runs on the main looper, whichever thread made the
                    // change, and only once that looper is idled.
                    new Handler(Looper.getMainLooper()).post(() -> handOn.accept(shadow));
                }
            }
        }
    }

    @ForType(MediaSession.class)
    interface SessionReflector {
        @Direct
        void setMetadata(MediaMetadata metadata);

        @Direct
        void setExtras(Bundle extras);

        @Direct
        void sendSessionEvent(String event, Bundle extras);

        @Direct
        void setQueue(List<MediaSession.QueueItem> queue);

        @Direct
        void setCallback(MediaSession.Callback callback, Handler handler);

        void dispatchMediaButton(MediaSessionManager.RemoteUserInfo caller, Intent button);
    }
}

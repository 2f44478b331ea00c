package com.elvavo.elvavo.testsupport;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.IBinder;

import com.elvavo.elvavo.mediaplayer.MediaPlaybackService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Host setup the app-core tests share. */
public final class AppCoreSupport {

    private AppCoreSupport() {
    }

    /**
     * Lets MainActivity's media browser bind the app's real MediaPlaybackService, as a device does;
     * Robolectric otherwise hands every bind a null binder.
     */
    public static void bindMediaService() {
        Application app = RuntimeEnvironment.getApplication();
        ComponentName component = new ComponentName(app, MediaPlaybackService.class);
        Intent bind = new Intent("android.media.browse.MediaBrowserService").setComponent(component);
        IBinder binder = Robolectric.setupService(MediaPlaybackService.class).onBind(bind);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind, component, binder);
    }
}

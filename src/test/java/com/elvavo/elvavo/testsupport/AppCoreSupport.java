package com.elvavo.elvavo.testsupport;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.IBinder;

import com.elvavo.elvavo.mediaplayer.MediaPlaybackService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;

import standin.server.StandInServer;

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

    /**
     * Writes the server's values into the app's manifest meta-data, as a build made for that
     * server carries them: code that re-reads the meta-data (LoginRequestHelper.configure) then
     * reaches the server's free ports too.
     */
    public static void manifestPointsAt(StandInServer server) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Bundle metaData = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.metaData;
        for (Map.Entry<String, String> setting : server.metaData().entrySet()) {
            metaData.putString(setting.getKey(), setting.getValue());
        }
    }
}

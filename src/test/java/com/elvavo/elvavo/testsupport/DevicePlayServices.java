package com.elvavo.elvavo.testsupport;

import static org.robolectric.Shadows.shadowOf;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;

import com.google.android.gms.common.GoogleApiAvailability;

import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * The device's Google Play services and Play Store, the host's part: Robolectric's device has no
 * packages besides the app, so the served GoogleApiAvailability check finds none. install() puts
 * them on the device as a phone has them: com.google.android.gms at the version the app requires
 * and com.android.vending, enabled and signed with Google's release certificate (the one the served
 * play-services-basement keeps to recognise Google-signed packages). The check itself runs unchanged.
 */
public final class DevicePlayServices {

    private DevicePlayServices() {
    }

    public static void install() throws Exception {
        Signature google = new Signature(googleCertificate());
        for (String name : new String[] {"com.google.android.gms", "com.android.vending"}) {
            PackageInfo info = new PackageInfo();
            info.packageName = name;
            info.versionCode = GoogleApiAvailability.GOOGLE_PLAY_SERVICES_VERSION_CODE;
            info.signatures = new Signature[] {google};
            info.applicationInfo = new ApplicationInfo();
            info.applicationInfo.packageName = name;
            info.applicationInfo.enabled = true;
            shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
        }
    }

    /** The first of the certificates that the served GoogleSignatureVerifier accepts: Google's release key. */
    private static byte[] googleCertificate() throws Exception {
        Field known = Class.forName("com.google.android.gms.common.zzd").getDeclaredField("zzbg");
        known.setAccessible(true);
        Object release = ((Object[]) known.get(null))[0];
        Method bytes = Class.forName("com.google.android.gms.common.GoogleCertificates$CertData").getDeclaredMethod("getBytes");
        bytes.setAccessible(true);
        return (byte[]) bytes.invoke(release);
    }
}

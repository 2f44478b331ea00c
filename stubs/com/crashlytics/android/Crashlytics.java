// Stand-in for the Crashlytics kit (com.crashlytics.android, not served by any registry): crash reporting is a
// service that is not rebuilt here; the kit only logs what it is handed.
package com.crashlytics.android;

import io.fabric.sdk.android.Kit;

public class Crashlytics extends Kit {
}

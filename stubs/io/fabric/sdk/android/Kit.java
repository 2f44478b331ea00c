// Stand-in for Fabric's Kit (io.fabric.sdk.android, not served by any registry): a component started by Fabric.with.
package io.fabric.sdk.android;

import android.content.Context;

public abstract class Kit {
    private Context context;

    /** Called once by Fabric.with with the application context. */
    protected void onStart(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }
}

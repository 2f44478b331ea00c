/*
 * Opens a URL in a custom tab that uses the app's action-bar color and shows the page title. The
 * boolean result tells the caller whether an activity could handle the request.
 */
package com.elvavo.elvavo.utils;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.net.Uri;
import android.support.customtabs.CustomTabsIntent;
import android.support.v4.content.ContextCompat;

import com.elvavo.Log;
import com.welvetra.wispiapp.R;

public class BrowserUtils {

    private static final String logTag = BrowserUtils.class.getSimpleName();

    public static boolean openUrlInCustomTab(Context context, String url)
    {
        // The color is resolved against the context passed in, so it follows that context's
        // resources.
        final int headerColor = ContextCompat.getColor(context, R.color.actionbar_color);

        CustomTabsIntent customTabsIntent = new CustomTabsIntent.Builder()
                .setToolbarColor(headerColor)
                .setShowTitle(true)
                .build();
        try
        {
            // If no activity can handle the intent, ActivityNotFoundException is caught, the
            // intent is logged at warn level and false is returned; any other exception
            // propagates.
            customTabsIntent.launchUrl(context, Uri.parse(url));

            return true;
        }
        catch (ActivityNotFoundException ex)
        {
            Log.warn(logTag, "Activity was not found for intent: " + customTabsIntent.intent.toString());

            return false;
        }
    }
}

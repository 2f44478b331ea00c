/*
 * Reports the pixel size of the default display.
 */
package com.elvavo.elvavo.launch;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.elvavo.elvavo.main.ApplicationClass;

public class AndroidSystemInfo {
    private static final String TAG = "AndroidSystemInfo";    
    
    /**
     * Returns {width, height} in pixels, read from the default display through the application
     * context rather than an Activity.
     */
    public int[] getScreenSize() {        
        DisplayMetrics dm = new DisplayMetrics();
        WindowManager wm = (WindowManager) ApplicationClass.getInstance().getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(dm);
        int[] size = new int[]{dm.widthPixels, dm.heightPixels};          

        return size;
    }
}

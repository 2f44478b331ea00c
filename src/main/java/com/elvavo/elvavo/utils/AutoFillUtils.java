/*
 * Marks a window's root view with a fixed autofill-importance value through reflection, but only
 * on API levels above N_MR1, since older levels lack the method. Each step logs its outcome, and
 * any lookup or call failure is logged and swallowed rather than thrown to the caller.
 */
package com.elvavo.elvavo.utils;

import android.annotation.SuppressLint;
import android.os.Build;
import android.view.View;
import android.view.Window;

import com.elvavo.Log;

import java.lang.reflect.Method;

public class AutoFillUtils {

    @SuppressLint("WrongConstant")
    public static void disableAutoFill(Window window)
    {
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N_MR1)
        {
            Log.error("Trying to Prevent AutoFill Manager!");
            @SuppressWarnings({"unchecked","JavaReflectionMemberAccess"})
            Method setImportantForAutoFill;
            try
            {
                // The method is looked up by reflection with one int parameter; if the lookup
                // throws, the window is left untouched and the method returns.
                setImportantForAutoFill = View.class.getMethod("setImportantForAutofill", new Class[] { int.class });
            }
            catch (Exception e)
            {
                Log.error("Error looking for AutoFill Manager method!", e);
                return;
            }
            if (setImportantForAutoFill != null)
            {
                Log.debug("Found AutoFill Method! Calling...");
                // The value is applied to the decor view, the root of the window's view hierarchy,
                // so it covers every view inside that window; invocation errors are only logged.
                try
                {
                    // 8: IMPORTANT_FOR_AUTOFILL_NO_EXCLUDE_DESCENDANTS
                    setImportantForAutoFill.invoke(window.getDecorView(), new Object[] { 8 });
                    Log.debug("Disabling was successful!");
                }
                catch (Exception e)
                {
                    Log.error("Error Calling AutoFill Manager method!", e);
                }
            }
        }
        else
        {
            Log.error("Device doesn't have AutoFill Manager!");
        }
    }

}

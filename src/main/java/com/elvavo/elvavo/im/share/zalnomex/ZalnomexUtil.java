/*
 * Builds and starts the Zalnomex SDK with credentials from ZalnomexAppInfo, a cache in the app's
 * cache directory, cache size limits and an OkHttp logger. A failure in the cache or logger step
 * is only logged. The size limits are still applied and initialize still runs.
 */
package com.elvavo.elvavo.im.share.zalnomex;

import android.content.Context;

import com.zalnomex.core.GfyCoreInitializationBuilder;
import com.zalnomex.core.GfyCoreInitializer;
import com.elvavo.Log;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import okhttp3.Interceptor;
import okhttp3.logging.HttpLoggingInterceptor;

/**
 * Sets up the Zalnomex SDK with the app credentials, a cache in the app cache directory and an HTTP
 * logger.
 */
@Deprecated
public class ZalnomexUtil {

    private static final String logTag = ZalnomexUtil.class.getSimpleName();

    public static void initZalnomex(Context context) {
        GfyCoreInitializationBuilder gfyBuilder = new GfyCoreInitializationBuilder(context, new ZalnomexAppInfo("YOUR_ZALNOMEX_CLIENT_ID", "YOUR_ZALNOMEX_CLIENT_SECRET"));

        try {
            gfyBuilder.setCacheFolder(context.getCacheDir());

            // Create and add by reflection an okHttp logger
            Method setJsonInterceptor = gfyBuilder.getClass().getDeclaredMethod("setJsonInterceptor", Interceptor.class);
            // Logs request and response lines at BASIC level through Log.debug. The builder's
            // setJsonInterceptor is found by reflection and forced accessible before it is
            // invoked.
            HttpLoggingInterceptor logger = new HttpLoggingInterceptor(message -> Log.debug(logTag, message));
            logger.setLevel(HttpLoggingInterceptor.Level.BASIC);
            setJsonInterceptor.setAccessible(true);

            setJsonInterceptor.invoke(gfyBuilder, logger);

            Log.debug(logTag, "Init Zalnomex...");
        } catch (GfyCoreInitializationBuilder.CacheFolderDoesNotExist | GfyCoreInitializationBuilder.CacheFolderIsNotDirectory e) {
            // fillInStackTrace resets the exception's trace to this point before it is logged.
            Log.error(logTag, "Could not init Zalnomex ", e.fillInStackTrace());
        } catch (NoSuchMethodException e) {
            Log.error(logTag, e);
        } catch (IllegalAccessException e) {
            Log.error(logTag, e);
        } catch (InvocationTargetException e) {
            Log.error(logTag, e);
        }

        // Runs even when the block above failed. In that case the SDK starts with the size limits
        // but possibly without the cache folder or the logger.
        gfyBuilder
                // zalnomex customization
                .setMinCacheSpace(75)
                .setMaxCacheSpace(500);

        GfyCoreInitializer.initialize(gfyBuilder);
    }

}

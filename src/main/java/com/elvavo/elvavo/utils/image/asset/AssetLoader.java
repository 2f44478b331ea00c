/*
 * Binds an asset download listener to an ImageView and ProgressBar for one asset URL, and shows a
 * loading state while the asset is not ready. loadAsset reuses a listener that AssetUtils finds
 * for the type and URL, or else builds one through the Adapter and asks AssetUtils to load with
 * it. In both cases the views and scale are bound to the listener.
 */
package com.elvavo.elvavo.utils.image.asset;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.elvavo.Log;
import com.elvavo.elvavo.utils.asset.AssetUtils;

public class AssetLoader<T extends AssetBubbleDownloadListener> {

    private static final String TAG = AssetLoader.class.getSimpleName();

    private ImageView imageView;
    private ProgressBar progressBar;
    private double scale;
    private AssetUtils.AssetType assetType;
    private Adapter<T> adapter;

    public AssetLoader(ImageView imageView, ProgressBar progressBar, double scale,
                       AssetUtils.AssetType assetType, Adapter<T> adapter) {
        this.imageView = imageView;
        this.progressBar = progressBar;
        this.scale = scale;
        this.assetType = assetType;
        this.adapter = adapter;
    }

    public void loadAsset(String assetServerUrl, Class<T> expectedClass) {
        // Stays true for a null URL and for a reused listener, so both cases show the progress bar
        // and hide the image.
        boolean needToDownload = true;

        if (assetServerUrl != null) {
            AssetBubbleDownloadListener bubbleDownloadListener = AssetUtils.getDownloadListener(assetType, assetServerUrl, expectedClass);

            if (bubbleDownloadListener == null) {
                T downloadListener = adapter.createListener(assetServerUrl);
                // Binding comes first, so the new listener already holds the views and scale when
                // it is handed to AssetUtils.loadAsset.
                downloadListener.bind(imageView, progressBar, scale);

                // The loading state below is shown only when loadAsset returns false.
                needToDownload = !AssetUtils.loadAsset(assetType, assetServerUrl, downloadListener);
            } else {
                Log.debug(TAG, "Found a reusable listener. - " + assetServerUrl);
                bubbleDownloadListener.bind(imageView, progressBar, scale);
            }
        }

        if (needToDownload) {
            Log.debug(TAG, "Start download the asset:" + assetServerUrl);

            progressBar.setVisibility(View.VISIBLE);

            // Resource id 0 removes the current drawable, so an earlier asset is not left in the
            // hidden view.
            imageView.setImageResource(0);
            imageView.setVisibility(View.GONE);
        }
    }

    /**
     * Supplies a new listener of type T for a URL when no reusable one is found.
     */
    public interface Adapter<T extends AssetBubbleDownloadListener> {
        T createListener(String serverUrl);
    }
}

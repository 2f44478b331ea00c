/*
 * Adapts ProgressListener so subclasses handle both progress and completion in the single
 * onProgress callback.
 */
package com.elvavo.asset;

import com.elvavo.filetransfer.ProgressListener;

import java.util.Map;

public abstract class AssetProgressListener implements ProgressListener
{
    public abstract void onProgress(int status, String assetId, String filePath, int kilobytesDone, int totalKilobytes, Map<String, String> extras);
    
    @Override
    public final void onComplete(int status, String assetId, String filePath, Map<String, String> extras)
    {
        // Completion arrives as a progress call with 0 done and 0 total; onComplete is final, so
        // subclasses cannot split it back out.
        onProgress(status, assetId, filePath, 0, 0, extras);
    }
}

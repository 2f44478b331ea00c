package com.elvavo.elvavo.ui.call;

import android.os.Message;

import com.elvavo.Log;
import com.elvavo.elvavo.utils.asset.IAssetDownloadListener;
import com.elvavo.elvavo.utils.asset.VoiceSticker;

import java.lang.ref.WeakReference;

/**
 * Download callback for one asset id, created per click. Results are posted to the page fragment's
 * handler, so buttons are only touched on that handler's looper thread.
 */
class SfxPanelController$AssetDownloadListener implements
        IAssetDownloadListener<VoiceSticker> {
    final String assetId;
    String assetPath = null;
    private long durationMs = 1000; //default: 1 second
    private final WeakReference<SfxPanelController$SfxPageFragment> fragmentRef;


    SfxPanelController$AssetDownloadListener(SfxPanelController$SfxPageFragment fragment, String assetId) {
        this.fragmentRef = new WeakReference<SfxPanelController$SfxPageFragment>(fragment);
        this.assetId = assetId;
    }

    @Override
    public void transferFinished(VoiceSticker asset) {
		Log.debug(SfxPanelController.TAG, "toggleFinished");
        SfxPanelController$SfxPageFragment fragment = fragmentRef.get();
        // The fragment may have been collected, or its handler nulled in onDestroy. In that case
        // the result is dropped.
        if (fragment == null || fragment.handler == null)
			return;

        this.assetPath = asset.getRawAudioFileUrl();
        if (asset.getAudioDuration() == null) {
            this.durationMs = 1000; //fallback: 1 second
        } else {
            // The duration is in seconds, so 2.5 becomes 2500 ms. Fractional milliseconds are
            // truncated.
            this.durationMs = (long) (asset.getAudioDuration() * 1000);
        }
        Message msg = fragment.handler.obtainMessage(SfxPanelController$MHandlerEnum.PROGRESS_FINISHED.ordinal());
        // The handler reads assetId and assetPath from this listener.
        msg.obj = this;
        fragment.handler.sendMessage(msg);
    }

    @Override
    public void transferProgress(long data) {
    }

    @Override
    public void transferStarted(String formatGuid, long binarySize) {
    }

    @Override
    public void transferFailed(int errorCode, String errorMessage) {
        Log.debug(SfxPanelController.TAG, "transferFailed");
        SfxPanelController$SfxPageFragment fragment = fragmentRef.get();
        if (fragment == null || fragment.handler == null)
            return;
        Message msg = fragment.handler.obtainMessage(SfxPanelController$MHandlerEnum.PROGRESS_ERROR.ordinal());
        msg.obj = assetId;
        fragment.handler.sendMessage(msg);
        // On failure the listener is removed here. On success the handler removes it.
        fragment.pendingListeners.remove(this);
    }
}

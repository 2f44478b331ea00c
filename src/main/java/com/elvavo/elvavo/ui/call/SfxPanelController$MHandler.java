package com.elvavo.elvavo.ui.call;

import android.os.Handler;
import android.os.Message;

import com.elvavo.Log;
import com.elvavo.elvavo.call.CallManager;

import java.lang.ref.WeakReference;

/**
 * Applies download results to the page's buttons. It holds the fragment weakly, so queued messages
 * do not keep a destroyed page alive.
 */
class SfxPanelController$MHandler extends Handler {
    private WeakReference<SfxPanelController$SfxPageFragment> fragmentRef;


    public SfxPanelController$MHandler(SfxPanelController$SfxPageFragment fragment) {
        super();
        fragmentRef = new WeakReference<SfxPanelController$SfxPageFragment>(fragment);
    }

    @Override
    public void handleMessage(Message msg) {
        SfxPanelController$SfxPageFragment fragment = fragmentRef.get();
        if (fragment == null)
            return;
        // msg.what is an MHandlerEnum ordinal. Reordering the enum changes what queued messages
        // mean, and a value out of range throws.
        SfxPanelController$MHandlerEnum operation = SfxPanelController$MHandlerEnum.values()[msg.what];
        switch (operation) {
            // buttons is null only after onDestroy; then no button is updated.
            case PROGRESS_FINISHED:
                //SFX loaded, and play
                if (fragment.buttons == null) {
                    Log.error(SfxPanelController.TAG, "SfxPanelController is released.");
                    msg.obj = null;
                    return;
                }
				SfxPanelController$AssetDownloadListener assetDownloadListen = (SfxPanelController$AssetDownloadListener) msg.obj;
                // Untagged buttons are skipped, and only the first button tagged with the
                // listener's asset id is handled.
                for (SfxButton button1 : fragment.buttons) {
                    Object tagObj = button1.getTag();
                    if (tagObj == null)
                        continue;
                    String assetId = (String) tagObj;

                    if (assetDownloadListen == null) {
                        Log.wtf(SfxPanelController.TAG, "AssetDownloadListener is null!!!");
                        continue;
                    }
                    if (assetDownloadListen.assetId.equals(assetId)) {
                        if (SfxPanelController.isVoiceStickerDownloaded(assetDownloadListen.assetId)) {
                            CallManager.getInstance().sendDtmfTone(assetDownloadListen.assetPath);
                            button1.setLoading(false);
                        }
                        break;
                    }
                }
                // Runs whether or not a button matched, so a finished listener does not stay
                // pending.
                fragment.pendingListeners.remove(assetDownloadListen);
                break;
            case PROGRESS_ERROR:
                String failedAssetId = (String) msg.obj;
                Log.verbose(SfxPanelController.TAG, "Download Asset Error, ID:" + failedAssetId);

                // Only the first button with the failed id is reset. A null id matches no button.
                for (SfxButton button : fragment.buttons) {
                    Object tagObj = button.getTag();
                    if(tagObj != null) {
                        String assetId = (String) tagObj;
                        if (failedAssetId == null || !failedAssetId.equals(assetId))
                            continue;
                        button.setLoading(false);
                        break;
                    }
                }
                break;

        }

    }
}

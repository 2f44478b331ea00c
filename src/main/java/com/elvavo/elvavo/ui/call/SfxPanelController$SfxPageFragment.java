package com.elvavo.elvavo.ui.call;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.elvavo.Log;
import com.elvavo.asset.dto.IAssetPackage;
import com.elvavo.elvavo.utils.ImageUtils;
import com.elvavo.elvavo.utils.asset.AssetUtils;
import com.elvavo.elvavo.utils.asset.AssetUtils.AssetType;
import com.welvetra.wispiapp.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * One pager page of up to nine voice-sticker buttons. It tracks the downloads started from this
 * page and routes their results through its handler.
 */
public class SfxPanelController$SfxPageFragment extends Fragment implements View.OnClickListener {
    /**
     * Must equal the nine buttons bound in bindButtons. The controller splits the packages into
     * pages of this size.
     */
    static int buttonsPerPage = 9;
    private SfxButton button1, button2, button3,
            button4, button5, button6, button7, button8, button9;
    List<SfxButton> buttons;
    private List<IAssetPackage> assetPackages;

    private int pageNumber = -1;
    int placeholderResId = -1;

    List<SfxPanelController$AssetDownloadListener> pendingListeners = new ArrayList<SfxPanelController$AssetDownloadListener>();
    /**
     * Created along with the fragment, so it uses the looper of the thread that constructs the
     * fragment.
     */
    SfxPanelController$MHandler handler = new SfxPanelController$MHandler(this);

    public static SfxPanelController$SfxPageFragment newInstance(int pageNumber) {
        SfxPanelController$SfxPageFragment fragment = new SfxPanelController$SfxPageFragment();
        Bundle args = new Bundle();
        args.putInt("SFX_PAGE_NUMBER_KEY", pageNumber);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // -1 marks a missing argument. Pager positions start at 0, so -1 is never a real page, and
        // a missing key fails here.
        pageNumber = getArguments().getInt("SFX_PAGE_NUMBER_KEY", -1);
        if (pageNumber == -1) {
            throw new IllegalArgumentException(" Wrong page number");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.sfx_page_layout, null);
        bindButtons(root);
        buttons = Arrays.asList(button1, button2, button3,
                button4, button5, button6, button7, button8, button9);
        // Same page size as the controller's list (nine), so pageNumber picks the package for this
        // pager position.
        assetPackages = AssetUtils.getVoiceStickerPages(buttons.size());
        populateButtons();

        return root;
    }

    private void bindButtons(View root) {
        button1 = (SfxButton) root.findViewById(R.id.sfx_1);
        button2 = (SfxButton) root.findViewById(R.id.sfx_2);
        button3 = (SfxButton) root.findViewById(R.id.sfx_3);
        button4 = (SfxButton) root.findViewById(R.id.sfx_4);
        button5 = (SfxButton) root.findViewById(R.id.sfx_5);
        button6 = (SfxButton) root.findViewById(R.id.sfx_6);
        button7 = (SfxButton) root.findViewById(R.id.sfx_7);
        button8 = (SfxButton) root.findViewById(R.id.sfx_8);
        button9 = (SfxButton) root.findViewById(R.id.sfx_9);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.sfx_1) {
            playSfx(this.button1);
        } else if (id == R.id.sfx_2) {
            playSfx(this.button2);
        } else if (id == R.id.sfx_3) {
            playSfx(this.button3);
        } else if (id == R.id.sfx_4) {
            playSfx(this.button4);
        } else if (id == R.id.sfx_5) {
            playSfx(this.button5);
        } else if (id == R.id.sfx_6) {
            playSfx(this.button6);
        } else if (id == R.id.sfx_7) {
            playSfx(this.button7);
        } else if (id == R.id.sfx_8) {
            playSfx(this.button8);
        } else if (id == R.id.sfx_9) {
            playSfx(this.button9);
        }
    }

    private void populateButtons() {

        if(assetPackages == null || assetPackages.size() < 1)
            return;

        IAssetPackage aPack = assetPackages.get(this.pageNumber);
        for(int i = 0; i < buttons.size(); i++) {
            SfxButton button = buttons.get(i);
            try {
                if(aPack.size() <= i) {
                    button.setVisibility(View.GONE);
                } else {
                    button.setVisibility(View.VISIBLE);
                    ImageUtils.setTintedImage(aPack.getPreviewIconPath(i), button.getImageView(), placeholderResId);
                    // Shows loading for any id that still has a listener in pendingListeners.
                    button.setLoading(hasPendingDownload(aPack.getAssetId(i)));
                    button.setTag(aPack.getAssetId(i));
                    button.setVisibility(View.VISIBLE);
                    button.setOnClickListener(this);
                }
            }catch (Exception exc) {
                Log.error("fillSFXPage error ", exc);
                button.setVisibility(View.GONE);
                button.setImage(null);
                button.setLoading(false);
                button.setTag(null);
            }
        }
    }

    private void playSfx(SfxButton button) {
        Log.debug(SfxPanelController.TAG, "sendSFX");
        String assetId = (String) button.getTag();
        if (assetId == null)
            return;
        if (hasPendingDownload(assetId)) {
            Log.debug(SfxPanelController.TAG, "SFX is loading , will not start again.");
            return;
        }

        SfxPanelController$AssetDownloadListener assetDownloadListen = new SfxPanelController$AssetDownloadListener(this, assetId);
        // Added before the download starts, so hasPendingDownload sees it and the result path can
        // remove it.
        pendingListeners.add(assetDownloadListen);

        boolean isDuplicated = AssetUtils.loadAsset(AssetUtils.AssetType.VoiceSticker, assetId, assetDownloadListen);
        if (!isDuplicated) {
            button.setLoading(true);
        }
    }

    private boolean hasPendingDownload(String assetId){

        for (SfxPanelController$AssetDownloadListener listener : pendingListeners){
            if(listener.assetId.equals(assetId))
                return true;
        }
        return false;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Log.debug(SfxPanelController.TAG, "onDestroyView");
        // Drops pending listeners and queued results for the old view. Results posted after this
        // still reach the handler.
        if (null != pendingListeners)
            pendingListeners.clear();
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Nulled so late callbacks find a null handler or button list and return early.
        assetPackages = null;
        pendingListeners = null;
        handler = null;
        buttons = null;
    }
}

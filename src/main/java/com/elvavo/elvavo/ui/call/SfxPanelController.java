/*
 * Builds a swipeable panel of sound-effect buttons. The controller asks AssetUtils for
 * voice-sticker packages split nine per page, and gives a FragmentStatePagerAdapter one page per
 * package, with a dot row that follows the selected page. Each page fragment shows its package's
 * icons on up to nine buttons, and tags each button with its asset id. A tap starts loading that
 * asset through an AssetDownloadListener kept in pendingListeners, which blocks repeat taps. When
 * the transfer ends, the listener posts to the page's MHandler. The handler finds the button by
 * tag, passes the audio path to CallManager's sendDtmfTone and clears the loading state. Listener
 * and handler hold the fragment weakly, and onDestroyView drops pending listeners and queued
 * messages.
 */
package com.elvavo.elvavo.ui.call;

import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;

import com.google.common.collect.Lists;
import com.elvavo.asset.dto.IAssetPackage;
import com.elvavo.elvavo.utils.asset.AssetUtils;
import com.elvavo.elvavo.utils.asset.AssetUtils.AssetType;
import com.welvetra.wispiapp.R;

import java.lang.ref.WeakReference;
import java.util.List;
import android.os.Message;
import com.elvavo.Log;
import com.elvavo.elvavo.utils.asset.IAssetDownloadListener;
import com.elvavo.elvavo.utils.asset.VoiceSticker;
import android.os.Handler;
import com.elvavo.elvavo.call.CallManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import com.elvavo.elvavo.utils.ImageUtils;
import java.util.ArrayList;
import java.util.Arrays;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

/**
 * Fills the given view's pager with SFX page fragments and keeps its dot indicator in step with the selected page.
 */
public class SfxPanelController {
    final static String TAG = SfxPanelController.class
            .getSimpleName();

    /**
     * One entry per pager page; the adapter's getCount reads this list's size, so it must be
     * filled before the adapter is asked for pages.
     */
    List<IAssetPackage> packages = Lists.newArrayList();
    ViewPager pager;
    LinearLayout dotsLayout;
    private ViewPager.OnPageChangeListener pageChangeListener;
    private WeakReference<Fragment> fragmentRef;

    /* package */ static boolean isVoiceStickerDownloaded(String assetId) {
        return AssetUtils.hasAsset(AssetUtils.AssetType.VoiceSticker, assetId);
    }

    /**
     * SfxPanelController constructor
     * @param root View that contains the pager and the dots
     * @param fragment fragment hosting the SFX pages
     */
    public SfxPanelController(View root, Fragment fragment) {
        // Both views are looked up inside root, so the given layout must contain the pager and the
        // dot row.
        pager = (ViewPager) root.findViewById(R.id.sfx_effects_pager);
        dotsLayout = (LinearLayout) root.findViewById(R.id.sfx_effects_viewpager_dots);
        fragmentRef = new WeakReference<>(fragment);

        // Passing buttonsPerPage (9) makes each package hold at most one page's worth of stickers,
        // so the package count is the page count.
        this.packages = AssetUtils.getVoiceStickerPages(SfxPageFragment.buttonsPerPage);

        // The child fragment manager keeps the page fragments inside the hosting fragment's
        // lifecycle.
        SfxPagesAdapter adapter = new SfxPagesAdapter(this, fragment.getChildFragmentManager());
        pager.setAdapter(adapter);

        pageChangeListener = new ViewPager.OnPageChangeListener() {
                    @Override
                    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) { }
                    @Override
                    public void onPageSelected(int position) { UiHelper.selectDot(pager.getContext(), dotsLayout, position); }
                    @Override
                    public void onPageScrollStateChanged(int state) { }
                };

        pager.addOnPageChangeListener(pageChangeListener);
        // Dots are built once here, from the adapter's count at construction. The current item is
        // then highlighted, so the first page shows as selected before any swipe.
        UiHelper.addDots(root.getContext(), dotsLayout, adapter);
        UiHelper.selectDot(root.getContext(), dotsLayout, pager.getCurrentItem());
    }

    /**
     * Created per tap, one per asset id. It carries the id and, once the transfer finishes, the
     * audio path and duration to the page's handler through the message object.
     */
    static class AssetDownloadListener implements
            IAssetDownloadListener<VoiceSticker> {
        final String assetId;
        String assetPath = null;
        /**
         * Duration in milliseconds, kept at 1000 when the asset reports none.
         */
        private long durationMs = 1000; //default: 1 second
        private final WeakReference<SfxPageFragment> fragmentRef;


        AssetDownloadListener(SfxPageFragment fragment, String assetId) {
            this.fragmentRef = new WeakReference<SfxPageFragment>(fragment);
            this.assetId = assetId;
        }

        @Override
        public void transferFinished(VoiceSticker asset) {
    		Log.debug(SfxPanelController.TAG, "toggleFinished");
            SfxPageFragment fragment = fragmentRef.get();
            // A collected fragment, or one past onDestroy (handler set to null), means there is no
            // page left to update, so the result is dropped.
            if (fragment == null || fragment.handler == null)
    			return;

            this.assetPath = asset.getRawAudioFileUrl();
            if (asset.getAudioDuration() == null) {
                this.durationMs = 1000; //fallback: 1 second
            } else {
                // The reported duration is scaled by 1000 and truncated by the cast, e.g. 2.5
                // becomes 2500 ms.
                this.durationMs = (long) (asset.getAudioDuration() * 1000);
            }
            // Posting to the fragment's handler moves the button update onto that handler's
            // thread, whatever thread delivered this callback.
            Message msg = fragment.handler.obtainMessage(MHandlerEnum.PROGRESS_FINISHED.ordinal());
            // The listener itself travels with the message so the handler can match its asset id
            // and remove it from pendingListeners.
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
            SfxPageFragment fragment = fragmentRef.get();
            if (fragment == null || fragment.handler == null)
                return;
            Message msg = fragment.handler.obtainMessage(MHandlerEnum.PROGRESS_ERROR.ordinal());
            // On failure only the asset id is sent, since there is no path or duration to pass on.
            msg.obj = assetId;
            fragment.handler.sendMessage(msg);
            // Removing the listener here lets the same button be tapped again to retry; on success
            // the handler does the removal instead.
            fragment.pendingListeners.remove(this);
        }
    }

    /**
     * Runs on the thread that built the fragment, because the no-argument Handler constructor
     * binds to the current thread's looper. It holds the fragment weakly and dispatches on the
     * enum ordinal carried in msg.what.
     */
    static class MHandler extends Handler {
        private WeakReference<SfxPageFragment> fragmentRef;


        public MHandler(SfxPageFragment fragment) {
            super();
            fragmentRef = new WeakReference<SfxPageFragment>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            SfxPageFragment fragment = fragmentRef.get();
            if (fragment == null)
                return;
            // msg.what must be a valid MHandlerEnum ordinal; any other value throws when indexing
            // values().
            MHandlerEnum operation = MHandlerEnum.values()[msg.what];
            switch (operation) {
                case PROGRESS_FINISHED:
                    //SFX loaded, and play
                    if (fragment.buttons == null) {
                        Log.error(SfxPanelController.TAG, "SfxPanelController is released.");
                        msg.obj = null;
                        return;
                    }
    				AssetDownloadListener assetDownloadListen = (AssetDownloadListener) msg.obj;
                    for (SfxButton button : fragment.buttons) {
                        Object tagObj = button.getTag();
                        if (tagObj == null)
                            continue;
                        String assetId = (String) tagObj;

                        if (assetDownloadListen == null) {
                            Log.wtf(SfxPanelController.TAG, "AssetDownloadListener is null!!!");
                            continue;
                        }
                        // Only the first button whose tag equals the listener's id is handled; the
                        // loop stops there.
                        if (assetDownloadListen.assetId.equals(assetId)) {
                            // The sound is sent and the spinner cleared only if the asset is now
                            // stored; otherwise the button is left as it is.
                            if (SfxPanelController.isVoiceStickerDownloaded(assetDownloadListen.assetId)) {
                                CallManager.getInstance().sendDtmfTone(assetDownloadListen.assetPath);
                                button.setLoading(false);
                            }
                            break;
                        }
                    }
                    // The listener is removed even when no button matched, so hasPendingDownload
                    // no longer blocks that id.
                    fragment.pendingListeners.remove(assetDownloadListen);
                    break;
                case PROGRESS_ERROR:
                    String failedAssetId = (String) msg.obj;
                    Log.verbose(SfxPanelController.TAG, "Download Asset Error, ID:" + failedAssetId);

                    for (SfxButton button : fragment.buttons) {
                        Object tagObj = button.getTag();
                        if(tagObj != null) {
                            String assetId = (String) tagObj;
                            // A null failed id never matches, so no button changes.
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

    /**
     * The ordinals of these constants are used as message what codes by the listener and the
     * handler.
     */
    enum MHandlerEnum {
        PROGRESS_FINISHED,
        PROGRESS_ERROR
    }

    public static class SfxPageFragment extends Fragment implements View.OnClickListener {
        /**
         * Matches the nine buttons bound in bindButtons; the controller also uses it to size the
         * pages.
         */
        static int buttonsPerPage = 9;
        private SfxButton button1, button2, button3,
                button4, button5, button6, button7, button8, button9;
        List<SfxButton> buttons;
        private List<IAssetPackage> assetPackages;

        /**
         * -1 marks "not set"; onCreate rejects a fragment whose arguments lack a page number.
         */
        private int pageNumber = -1;
        int placeholderResId = -1;

        /**
         * Holds one listener per asset id that is loading; hasPendingDownload scans it to block
         * repeat taps and to restore spinners.
         */
        List<AssetDownloadListener> pendingListeners = new ArrayList<AssetDownloadListener>();
        MHandler handler = new MHandler(this);

        /**
         * The page index goes into the arguments Bundle, so it is still present when the framework
         * rebuilds the fragment from saved state.
         */
        public static SfxPageFragment newInstance(int pageNumber) {
            SfxPageFragment fragment = new SfxPageFragment();
            Bundle args = new Bundle();
            args.putInt("SFX_PAGE_NUMBER_KEY", pageNumber);
            fragment.setArguments(args);
            return fragment;
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            pageNumber = getArguments().getInt("SFX_PAGE_NUMBER_KEY", -1);
            if (pageNumber == -1) {
                throw new IllegalArgumentException(" Wrong page number");
            }
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View root = inflater.inflate(R.layout.sfx_page_layout, null);
            bindButtons(root);
            // List order matters: button at index i shows item i of this page's package.
            buttons = Arrays.asList(button1, button2, button3,
                    button4, button5, button6, button7, button8, button9);
            // The fragment fetches the packages itself, split by its own button count (9), so this
            // gives the same split the controller used.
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

            // pageNumber indexes the package list directly, e.g. page 2 shows the package at index
            // 2.
            IAssetPackage aPack = assetPackages.get(this.pageNumber);
            for(int i = 0; i < buttons.size(); i++) {
                SfxButton button = buttons.get(i);
                try {
                    // For a package of 5 stickers, buttons 0 to 4 are shown and buttons 5 to 8 are
                    // hidden.
                    if(aPack.size() <= i) {
                        button.setVisibility(View.GONE);
                    } else {
                        button.setVisibility(View.VISIBLE);
                        ImageUtils.setTintedImage(aPack.getPreviewIconPath(i), button.getImageView(), placeholderResId);
                        // The loading state is restored from pendingListeners, so a rebuilt view
                        // still shows a spinner for a load in progress.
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
            // A second tap while the same asset is loading does nothing.
            if (hasPendingDownload(assetId)) {
                Log.debug(SfxPanelController.TAG, "SFX is loading , will not start again.");
                return;
            }

            AssetDownloadListener assetDownloadListen = new AssetDownloadListener(this, assetId);
            // The listener is listed before loadAsset runs, so a callback that arrives during the
            // call can still find it and remove it.
            pendingListeners.add(assetDownloadListen);

            // The spinner is turned on only when loadAsset returns false.
            boolean isDuplicated = AssetUtils.loadAsset(AssetUtils.AssetType.VoiceSticker, assetId, assetDownloadListen);
            if (!isDuplicated) {
                button.setLoading(true);
            }
        }

        private boolean hasPendingDownload(String assetId){

            for (AssetDownloadListener listener : pendingListeners){
                if(listener.assetId.equals(assetId))
                    return true;
            }
            return false;
        }

        @Override
        public void onDestroyView() {
            super.onDestroyView();
            Log.debug(SfxPanelController.TAG, "onDestroyView");
            // Clearing queued messages stops a late result from reaching this page's buttons after
            // its view is torn down.
            if (null != pendingListeners)
                pendingListeners.clear();
            if (handler != null) {
                handler.removeCallbacksAndMessages(null);
            }
        }

        @Override
        public void onDestroy() {
            super.onDestroy();
            // The listener and the handler check these fields for null, so later callbacks return
            // early.
            assetPackages = null;
            pendingListeners = null;
            handler = null;
            buttons = null;
        }
    }

    /**
     * Creates a fresh SfxPageFragment for each position; the page count comes from the
     * controller's package list.
     */
    static class SfxPagesAdapter extends FragmentStatePagerAdapter {
            final SfxPanelController controller;

            public SfxPagesAdapter(SfxPanelController controller, FragmentManager fm) {
                super(fm);
                this.controller = controller;
            }

            @Override
            public Fragment getItem(int position) {
                SfxPageFragment fragment;
                fragment = SfxPageFragment.newInstance(position);
                return fragment;
            }

            @Override
            public int getCount() {
                // A null package list yields an empty pager.
                return controller.packages == null ? 0 : controller.packages.size();
            }
        }
}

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

/**
 * Fills the given view's pager with SFX page fragments and keeps its dot indicator in step with the selected page.
 */
public class SfxPanelController {
    /**
     * Shared log tag; the page fragment, listener and handler all log under it.
     */
    final static String TAG = SfxPanelController.class
            .getSimpleName();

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
        pager = (ViewPager) root.findViewById(R.id.sfx_effects_pager);
        dotsLayout = (LinearLayout) root.findViewById(R.id.sfx_effects_viewpager_dots);
        // The weak reference alone does not keep the host fragment alive.
        fragmentRef = new WeakReference<>(fragment);

        // Must be assigned before the adapter is set, because getCount reads this list. A null
        // list gives zero pages and no dots.
        this.packages = AssetUtils.getVoiceStickerPages(SfxPanelController$SfxPageFragment.buttonsPerPage);

        SfxPanelController$SfxPagesAdapter adapter = new SfxPanelController$SfxPagesAdapter(this, fragment.getChildFragmentManager());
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
        // Dots are built from the adapter's page count. Then the current item is marked, so a dot
        // shows as selected before any swipe.
        UiHelper.addDots(root.getContext(), dotsLayout, adapter);
        UiHelper.selectDot(root.getContext(), dotsLayout, pager.getCurrentItem());
    }
}

/*
 * Fills a MultiTabHost with share panel tabs based on which SharePanelTypes ConfigUtils reports as
 * enabled. refreshTabs builds the tab list and hands it to setupLowerTabs, which installs the
 * content, an optional home tab, the store button and a tab-change listener that records
 * currentTabKey and sends analytics. Enabled non-emoticon types contribute one tab per asset
 * package, keyed "type|packageId". The tab factory captures itemClickListener at build time, so
 * the listener must be set before refreshTabs. release clears the listener, the key and the click
 * listeners of held tab views.
 */
package com.elvavo.elvavo.im.ui.sharepanel;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.elvavo.asset.dto.IAssetPackage;
import com.elvavo.elvavo.im.ui.MultiTabHost;
import com.elvavo.elvavo.im.ui.TabObjectBase;
import com.elvavo.elvavo.main.ApplicationClass;
import com.elvavo.elvavo.main.FragmentInfo;
import com.elvavo.elvavo.main.MainActivity;
import com.elvavo.elvavo.utils.ConfigUtils;
import com.elvavo.elvavo.utils.ImageUtils;
import com.elvavo.elvavo.utils.ResponsiveUiHelper;
import com.elvavo.elvavo.utils.analytics.GoogleAnalyticsEventCatagories;
import com.elvavo.elvavo.utils.analytics.GoogleAnalyticsManager;
import com.elvavo.elvavo.utils.asset.AssetUtils;
import com.welvetra.wispiapp.R;

import java.util.ArrayList;
import java.util.List;

public class ShareViewPanelController {
    private MultiTabHost tabHost;
    private Activity activity;
    private SharePanelOnItemClickListener itemClickListener;
    /**
     * Name of the panel type on the last selected tab, written by the tab-change listeners and
     * cleared by release.
     */
    private String currentTabKey;

    private View secondaryTabView;
    private View bottomTabView;

    public ShareViewPanelController(MultiTabHost tabHost, Activity activity) {
        this.tabHost = tabHost;
        this.activity = activity;
    }

    public void setItemClickListener(SharePanelOnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public void refreshTabs() {
        buildTabs(false);
    }

    private void buildTabs(boolean setUpperTabs) {
        // Tab views are sized for this count, raised by one when voice_sticker is enabled, which
        // is also when setupLowerTabs adds the home tab view.
        int secondaryPanelNum = ConfigUtils.countEnabledSharePanelTypes();
        boolean isReleaseAudioEffect = ConfigUtils.isSharePanelTypeEnabled(SharePanelType.voice_sticker);
        if (isReleaseAudioEffect) {
            secondaryPanelNum++;
        }
        // The factory takes the listener as it is now, so a listener set after this call does not
        // reach these tabs.
        ChatRoomSharePanelTabFactory factory = new ChatRoomSharePanelTabFactory(activity, itemClickListener);
        List<TabObjectBase> newTabObjects = new ArrayList<>();

        for (SharePanelType item : SharePanelType.values()) {
            // A TabObjectBase is made for every type, but it only joins the list in the emoticon
            // branch and the disabled-recent branch.
            TabObjectBase tabObjectBase = new TabObjectBase();
            tabObjectBase.setContentFactory(factory);
            if (ConfigUtils.isSharePanelTypeEnabled(item)) {
                // For enabled types other than emoticon this view is built but the tab object is
                // not added; only that type's asset packages become tabs.
                tabObjectBase.setView(createPanelTabView(item, secondaryPanelNum));
                if (item == SharePanelType.emoticon) {
                    tabObjectBase.setTag(item);
                    newTabObjects.add(tabObjectBase);
                } else {
                    tabObjectBase.setTag(item);
                    //Set Asset Screen
                    final List<IAssetPackage> packageList = AssetUtils.getAssetPackages(item.name());
                    if (!packageList.isEmpty()) {
                        for (IAssetPackage assetPackage : packageList) {
                            TabObjectBase assetTab = new TabObjectBase();
                            // Key such as "sticker|42", which the tab-change listener splits at
                            // the first '|' to get back "sticker".
                            assetTab.setTag(item.name() + "|" + assetPackage.getPackageId());
                            assetTab.setContentFactory(factory);
                            assetTab.setView(createAssetTabView(assetPackage.getPackageTabIconPath()));
                            newTabObjects.add(assetTab);
                        }
                    }
                }
            } else if (item == SharePanelType.recent) {
                tabObjectBase.setTag(item);
                tabObjectBase.setView(createPanelTabView(item, secondaryPanelNum));
                newTabObjects.add(tabObjectBase);
            }
        }

        // Tabs are not applied to a missing or finishing activity, and the built list is then
        // dropped.
        if (activity != null && !activity.isFinishing()) {
            if (setUpperTabs) {
                setupUpperTabs(newTabObjects);
            } else {
                setupLowerTabs(newTabObjects);
            }
        }
    }

    private void setupUpperTabs(List<TabObjectBase> newTabObjects) {
        // The upper tab index is saved before setupContent so it can be restored after the back
        // button's click resets the host.
        int currentTab = tabHost.getCurrentUpperTab();
        tabHost.setupContent(newTabObjects);

        tabHost.setMultiTabHostChangeListener(new MultiTabHost.MultiTabHostOnTabChangeListener() {
            @Override
            public void onTabSelected(TabObjectBase tobj) {
                Object key = tobj.getTag();

                if (key instanceof SharePanelType) {
                    SharePanelType type = (SharePanelType) key;
                    currentTabKey = type.name();
                    trackTabSelected(type);
                } else if (key instanceof String) {
                    String keyString = (String) key;
                    int k = keyString.indexOf('|');
                    // Keys with no '|' or ending in '|' are kept whole: "sticker|" stays
                    // "sticker|".
                    if (k == -1 || k == keyString.length() - 1) {
                        currentTabKey = keyString;
                    } else {
                        currentTabKey = keyString.substring(0, k);
                    }
                }
            }

            @Override
            public void onBackToFirst() {
                tabHost.setCurrentTab(0);
            }
        });

        //Trigger the back button, then restore the previous upper tab
        View backButton = tabHost.getBackButton();
        if (backButton != null) {
            backButton.callOnClick();
            tabHost.setCurrentTab(currentTab);
        }
    }

    private void setupLowerTabs(List<TabObjectBase> newTabObjects) {
        tabHost.setupContent(newTabObjects);

        // One colour is used both for the home tab's container and for the tab widget background.
        int backgroundColor = activity.getResources().getColor(R.color.chatroom_share_panel_bg);

        ResponsiveUiHelper.resizeBackButton(tabHost.getBackButton());

        tabHost.setStoreButtonClickListener(storeClickListener);

        final LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // The home tab exists only when voice_sticker is enabled. Clicking it replaces the current
        // fragment with CHATS.
        boolean isReleaseAudioEffect = ConfigUtils.isSharePanelTypeEnabled(SharePanelType.voice_sticker);
        if (isReleaseAudioEffect) {
            bottomTabView = inflater.inflate(R.layout.custom_tab_widget_bottom, null);
            bottomTabView.setBackgroundColor(Color.TRANSPARENT);
            ResponsiveUiHelper.resizeTabView(bottomTabView);
            bottomTabView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The host activity is cast to MainActivity to reach its navigation manager.
                    final MainActivity activity = (MainActivity) ShareViewPanelController.this.activity;
                    if (activity != null) {
                        activity.getNavigationManager().beginTransaction().replace(FragmentInfo.CHATS).commit();
                    }
                }
            });
            bottomTabView.findViewById(R.id.tab_divider).setVisibility(View.GONE);
            ImageView indicator = (ImageView) bottomTabView.findViewById(R.id.tabIndicator);
            indicator.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.store_tab_home));
            tabHost.addViewToContainer(R.id.lower_tab_scroll_linear, bottomTabView, backgroundColor);
        }

        tabHost.setMultiTabHostChangeListener(new MultiTabHost.MultiTabHostOnTabChangeListener() {
            @Override
            public void onTabSelected(TabObjectBase tobj) {
                Object key = tobj.getTag();

                if (key instanceof SharePanelType) {
                    SharePanelType type = (SharePanelType) key;
                    currentTabKey = type.name();
                    trackTabSelected(type);
                } else if (key instanceof String) {
                    String keyString = (String) key;
                    int k = keyString.indexOf('|');
                    if (k == -1 || k == keyString.length() - 1) {
                        currentTabKey = keyString;
                    } else {
                        currentTabKey = keyString.substring(0, k);
                    }
                }
            }

            @Override
            public void onBackToFirst() {
                tabHost.setCurrentTab(0);
            }
        });
        tabHost.setTabWidgetBgColor(backgroundColor);

        // With exactly one enabled type and voice_sticker off, the tab strip is hidden.
        if (ConfigUtils.countEnabledSharePanelTypes() == 1 && !ConfigUtils.isSharePanelTypeEnabled(SharePanelType.voice_sticker)) {
            tabHost.setTabsVisible(false);
        }
    }

    /**
     * Created with the controller and attached to the store button by setupLowerTabs. It navigates
     * to the STORE fragment.
     */
    View.OnClickListener storeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            final MainActivity mActivity = (MainActivity) activity;
            if (mActivity != null) {
                mActivity.getNavigationManager().beginTransaction().replace(FragmentInfo.STORE).commit();
            }
        }
    };

    private View createAssetTabView(String iconUrl) {
        View result;
        // Without an activity the tab gets a null view.
        if (null == activity) {
            result = null;
        } else {
            final LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            result = inflater.inflate(R.layout.custom_tab_widget_bottom, null);
            result.setBackgroundColor(Color.TRANSPARENT);
            ResponsiveUiHelper.resizeTabView(result);
            ImageView indicator = (ImageView) result.findViewById(R.id.tabIndicator);
            indicator.setImageDrawable(ImageUtils.createTabIconDrawable(iconUrl));
            View underLineView = result.findViewById(R.id.selector);
            underLineView.setBackground(ContextCompat.getDrawable(activity, R.drawable.tab_selected_under_line_blue_accent));
        }
        return result;
    }

    private View createPanelTabView(SharePanelType type, int secondaryPanelNum) {
        View result;
        if (null == activity) {
            result = null;
        } else {
            // Stays 0 for any type the switch does not list.
            int iconFileId = 0;

            final LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            result = inflater.inflate(R.layout.custom_tab_widget_bottom, null);
            result.setBackgroundColor(Color.TRANSPARENT);
            // Sized by the panel count, unlike asset tabs, which use resizeTabView.
            ResponsiveUiHelper.resizeTabViewForCount(result, secondaryPanelNum);

            switch (type) {
                case emoticon:
                    iconFileId = R.drawable.chat_smile_blue;
                    break;
                case voice_sticker:
                    iconFileId = R.drawable.store_tab_audioeffect;
                    break;
                case animation:
                    iconFileId = R.drawable.store_tab_animation;
                    break;
                case sticker:
                    iconFileId = R.drawable.store_tab_sticker;
                    break;
                case recent:
                    iconFileId = R.drawable.emoji_recent_active;
                    break;
            }

            ImageView indicator = (ImageView) result.findViewById(R.id.tabIndicator);

            if (activity != null) {
                indicator.setImageDrawable(ContextCompat.getDrawable(activity, iconFileId));
            }

            View underLineView = result.findViewById(R.id.selector);
            underLineView.setBackground(ContextCompat.getDrawable(activity, R.drawable.tab_selected_under_line_blue_accent));
        }
        return result;
    }

    /**
     * Only voice_sticker, animation and sticker selections are tracked, each as a single event
     * with value 1; emoticon, recent and null are not reported.
     */
    private void trackTabSelected(SharePanelType sharePanelType) {
        if (sharePanelType != null) {
            GoogleAnalyticsEventCatagories.EditMode.SingleEvents singleEvents = null;

            switch (sharePanelType) {
                case voice_sticker:
                    singleEvents = GoogleAnalyticsEventCatagories.EditMode.SingleEvents.editButtonVoiceEffects;
                    break;
                case animation:
                    singleEvents = GoogleAnalyticsEventCatagories.EditMode.SingleEvents.editButtonAnimations;
                    break;
                case sticker:
                    singleEvents = GoogleAnalyticsEventCatagories.EditMode.SingleEvents.editButtonStickers;
                    break;
            }

            if (singleEvents != null) {
                GoogleAnalyticsManager.getInstance(ApplicationClass.getInstance().getApplicationContext()).trackEvent(singleEvents, 1L);
            }
        }
    }

    /**
     * Drops the listener and tab key and detaches click handlers so the held views no longer call
     * back into this controller.
     */
    public void release() {
        itemClickListener = null;
        currentTabKey = null;

        if (secondaryTabView != null) {
            secondaryTabView.setOnClickListener(null);
        }
        secondaryTabView = null;

        if (bottomTabView != null) {
            bottomTabView.setOnClickListener(null);
        }
        bottomTabView = null;
    }
}

/*
 * Shows a fixed-height chat share panel whose tabs come from an insertion-ordered map. Fixed type
 * tabs are built at construction, and one tab per asset package follows once a future of packages
 * resolves. loadAssets applies the packages on the main thread, either at once or after a
 * background wait. The upper tab host is rebuilt from the map when the panel is shown with a stale
 * tab count, or when packages arrive while it is already showing. Two tab hosts share the area:
 * selecting an upper tab that has children swaps in the lower host, and the back button swaps
 * back. Item and store clicks go to the OnAssetsListener, which the store handlers call without a
 * null check.
 */
package com.elvavo.elvavo.im.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TabWidget;

import com.google.common.collect.Lists;
import com.elvavo.Log;
import com.elvavo.asset.dto.IAssetPackage;
import com.elvavo.elvavo.im.ui.sharepanel.ChatRoomSharePanelTabFactory;
import com.elvavo.elvavo.im.ui.sharepanel.SharePanelActionType;
import com.elvavo.elvavo.im.ui.sharepanel.SharePanelOnItemClickListener;
import com.elvavo.elvavo.im.ui.sharepanel.SharePanelType;
import com.elvavo.elvavo.utils.ConfigUtils;
import com.elvavo.elvavo.utils.ImageUtils;
import com.elvavo.elvavo.utils.ResponsiveUiHelper;
import com.elvavo.elvavo.utils.analytics.Analytics;
import com.elvavo.elvavo.utils.analytics.EventFactory;
import com.elvavo.utils.ElvavoServiceExecutor;
import com.welvetra.wispiapp.R;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

public class ShareAssetPanel extends FrameLayout {
    static final String TAG = MultiTabHost.class.getSimpleName();

    private View panelView;
    private TabHost upperTabHost;
    private TabHost lowerTabHost;

    private View upperTabScroll;
    private View lowerTabScroll;
    private View tabsScroller;
    private ImageView backButton;
    private ImageView storeButton;
    private View storeIndicator;
    private ChatRoomSharePanelTabFactory tabFactory;
    /**
     * Keyed by tag string: a type name such as recent, or type|packageId for asset tabs. Iteration
     * follows insertion order, and that order becomes the order of the upper tabs.
     */
    private LinkedHashMap<String, TabObjectBase> tabObjects;

    /**
     * Tabs currently in the upper host, used to resolve the selected tab by its tag.
     */
    List<TabObjectBase> upperTabs;
    /**
     * Children of the upper tab whose lower strip is open; null while no lower strip is open.
     */
    List<TabObjectBase> lowerTabs;
    /**
     * Replaced with null by setUpperTabs and with a new listener by setMultiTabHostChangeListener.
     * The tab change listeners and the back button check it for null before use.
     */
    MultiTabHostOnTabChangeListener tabChangeListener;
    OnAssetsListener assetsListener;

    /**
     * Last future passed to loadAssets; the background task reads this field when it runs, not the
     * argument.
     */
    private Future<LinkedHashMap<SharePanelType, List<IAssetPackage>>> assetsFuture;

    public ShareAssetPanel(Context context) {
        super(context);
        initView(context);
        initTabObjects();
    }

    public ShareAssetPanel(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
        initTabObjects();
    }

    public ShareAssetPanel(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
        initTabObjects();
    }

    public void setOnAssetsListener(OnAssetsListener listener) {
        assetsListener = listener;
    }

    /**
     * Showing requests focus and rebuilds the upper tabs only when the host's tab count differs
     * from the map size. For example, 2 type tabs on screen against 7 map entries after 5 packages
     * loaded gives 2 against 7, so all 7 are repopulated. On the first show the count is 0, so the
     * tabs are built. Hiding only sets GONE.
     */
    public void setPanelVisible(boolean b) {
        int visibility;
        if (b) {
            visibility = View.VISIBLE;
            panelView.requestFocus();

            if (upperTabHost.getTabWidget().getTabCount() != tabObjects.size()) {
                setupShareViewPanel(Lists.newArrayList(tabObjects.values()));
            }
        } else {
            visibility = View.GONE;
        }
        panelView.setVisibility(visibility);
    }

    public boolean isPanelVisible() {
        return panelView.getVisibility() == View.VISIBLE;
    }

    public void togglePanel() {
        if (isPanelVisible()) {
            setPanelVisible(false);
        } else {
            setPanelVisible(true);
        }
    }

    private void initView(Context context) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View panel = inflater.inflate(R.layout.multi_tabhost, null, true);
        tabsScroller = panel.findViewById(R.id.lyt_tabs_scroller);

        // Setup upper tab host
        upperTabHost = (TabHost) panel.findViewById(R.id.upper_tabhost);
        upperTabScroll = panel.findViewById(R.id.upper_tab_scroll);
        // A TabHost found in a layout needs setup() before any tab is added to it.
        upperTabHost.setup();
        upperTabHost.getTabWidget().setDividerDrawable(null);
        upperTabHost.setOnTabChangedListener(upperTabChangeListener);
        storeButton = (ImageView) panel.findViewById(R.id.btn_menu_store);

        // Setup lower tab host
        lowerTabHost = (TabHost) panel.findViewById(R.id.lower_tabhost);
        lowerTabScroll = panel.findViewById(R.id.lower_tab_scroll);
        lowerTabHost.setup();
        lowerTabHost.getTabWidget().setDividerDrawable(null);
        lowerTabHost.setOnTabChangedListener(lowerTabChangeListener);

        backButton = (ImageView) panel.findViewById(R.id.back_to_first);
        // Returns from the lower strip to the upper one. Clearing lowerTabs makes the lower
        // listener ignore later events. The onBackToRoot installed by setupShareViewPanel then
        // reselects upper tab 0, since the upper host is visible again.
        backButton.setOnClickListener(view -> {
            upperTabHost.setVisibility(View.VISIBLE);
            lowerTabHost.setVisibility(View.GONE);
            lowerTabs = null;
            if (tabChangeListener != null) {
                tabChangeListener.onBackToRoot();
            }
        });

        setBackgroundColor(ContextCompat.getColor(getContext(), R.color.white));
        // The panel starts hidden and is added at full width with a height from a dimension
        // resource; panelView keeps it for the visibility checks.
        panel.setVisibility(GONE);
        addView(panel, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                getResources().getDimensionPixelOffset(R.dimen.chat_input_shared_view_size))
        );
        panelView = panel;
    }

    /**
     * The column count sizes the type indicators. For example, 3 enabled types plus the store
     * gives 4 columns. Of the enabled types, only emoticon and recent are put into tabObjects
     * here.
     */
    private void initTabObjects() {
        int enabledTypeCount = ConfigUtils.countEnabledSharePanelTypes();
        // Add store fragment to the count
        if (ConfigUtils.isStoreFragmentEnabled()) {
            enabledTypeCount++;
        }

        tabFactory = new ChatRoomSharePanelTabFactory(getContext(), itemClickListener);
        tabObjects = new LinkedHashMap<>();
        // Iterating the enum in declaration order fixes the order of the type tabs in the map.
        // Indicators are built for every enabled type, but only emoticon and recent are stored;
        // objects for other enabled types are dropped.
        for (SharePanelType type : SharePanelType.values()) {
            TabObjectBase obj = new TabObjectBase();
            obj.setContentFactory(tabFactory);

            if (ConfigUtils.isSharePanelTypeEnabled(type)) {
                obj.setView(createTypeIndicator(type, enabledTypeCount));

                switch (type) {
                    case emoticon:
                    case recent:
                        obj.setTag(type);
                        tabObjects.put(type.name(), obj);
                        break;
                }
            } else if (type == SharePanelType.recent) { //Show the recent panel even disabled
                obj.setTag(type);
                // This indicator is sized with the enabled count, which here does not include
                // recent.
                obj.setView(createTypeIndicator(type, enabledTypeCount));
                tabObjects.put(type.name(), obj);
            }
        }
    }

    /**
     * Clicks are dropped while no assets listener is set. Emoticon clicks become delete or select,
     * depending on the action type. Other types become send or play, and any other action type is
     * ignored. Arguments are passed by position, so categoryName lands in the listener's second
     * parameter and assetName in its third.
     */
    private final SharePanelOnItemClickListener itemClickListener = new SharePanelOnItemClickListener() {
        @Override
        public void onItemClick(SharePanelType type, String categoryName, String assetName, int versionNo, SharePanelActionType actionType) {
            if (assetsListener == null) {
                return;
            }

            if (type == SharePanelType.emoticon) {
                if (actionType == SharePanelActionType.DeleteAsset) {
                    assetsListener.onEmoticonDeleted(type, categoryName, assetName, versionNo);
                } else {
                    assetsListener.onEmoticonSelected(type, categoryName, assetName, versionNo);
                }
                return;
            }

            switch (actionType) {
                case SendMessage:
                    assetsListener.onSendMessage(type, categoryName, assetName, versionNo);
                    break;
                case PlayAsset:
                    assetsListener.onPlayAsset(type, categoryName, assetName, versionNo);
                    break;
            }
        }
    };

    /**
     * A finished future is applied synchronously, so its failure is thrown to the caller.
     * Otherwise a background task blocks on get and posts the result to the main thread. A failure
     * there is only logged, and no asset tabs are added.
     */
    public void loadAssets(final Future<LinkedHashMap<SharePanelType, List<IAssetPackage>>> future) throws ExecutionException, InterruptedException {
        assetsFuture = future;

        if (assetsFuture.isDone()) {
            applyAssets(assetsFuture.get());
        } else {
            ElvavoServiceExecutor.submit(() -> {
                try {
                    final LinkedHashMap<SharePanelType, List<IAssetPackage>> asseList = assetsFuture.get();
                    ElvavoServiceExecutor.postToMainThread(() -> applyAssets(asseList));
                } catch (InterruptedException | ExecutionException e) {
                    Log.error(e.getMessage());
                }
            });
        }
    }

    /**
     * Tabs always go into the map, but the host is rebuilt now only while visible. Otherwise the
     * count check in setPanelVisible picks them up on the next show.
     */
    private void applyAssets(LinkedHashMap<SharePanelType, List<IAssetPackage>> assetsMap) {
        addAssetTabs(assetsMap);
        if (isPanelVisible()) {
            setupShareViewPanel(Lists.newArrayList(tabObjects.values()));
        }
    }

    /**
     * Each package becomes an upper tab tagged type|packageId, such as sticker|42, placed after
     * the existing entries. A repeated tag replaces the object but keeps its first position,
     * because LinkedHashMap keeps insertion order on re-insertion. Asset tabs have no children, so
     * selecting one never opens the lower strip.
     */
    private void addAssetTabs(LinkedHashMap<SharePanelType, List<IAssetPackage>> assetsMap) {
        for (Map.Entry<SharePanelType, List<IAssetPackage>> entry : assetsMap.entrySet()) {
            SharePanelType type = entry.getKey();
            List<IAssetPackage> packageList = entry.getValue();
            if (packageList.isEmpty()) continue;

            for (IAssetPackage assetPackage : packageList) {
                final TabObjectBase obj = new TabObjectBase();
                String tag = type.name() + "|" + assetPackage.getPackageId();

                obj.setTag(tag);
                obj.setContentFactory(tabFactory);
                obj.setView(createIconIndicator(assetPackage.getPackageTabIconPath()));
                tabObjects.put(tag, obj);
            }
        }
    }

    private void setupShareViewPanel(final List<TabObjectBase> tabs) { //NOSONAR
        // setupContent sets tabChangeListener to null before populating, so tab events fired
        // during the rebuild reach no listener. The analytics listener is installed only
        // afterwards.
        setupContent(tabs);

        int bgColor = getResources().getColor(R.color.chatroom_share_panel_bg);

        ResponsiveUiHelper.resizeBackButton(getBackButton());

        // The store button calls assetsListener directly, with no null check.
        setStoreButtonClickListener((view -> assetsListener.onStoreClicked()));
        final LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // The storeIndicator check adds the store tab to the lower strip's container only once
        // across repeated setups.
        if (ConfigUtils.isStoreFragmentEnabled() && storeIndicator == null) {
            // Add store to the last tab
            storeIndicator = inflater.inflate(R.layout.custom_tab_widget_bottom, null);
            storeIndicator.setBackgroundColor(Color.TRANSPARENT);
            ResponsiveUiHelper.resizeTabView(storeIndicator);
            storeIndicator.setOnClickListener(view -> assetsListener.onStoreClicked());
            addViewToContainer(R.id.lower_tab_scroll_linear, storeIndicator, bgColor);
        }

        setMultiTabHostChangeListener(new MultiTabHostOnTabChangeListener() {
            @Override
            public void onTabSelected(TabObjectBase obj) {
                Object tag = obj.getTag();
                // Only type tabs carry a SharePanelType tag and are logged; asset tabs carry
                // string tags.
                if (tag instanceof SharePanelType) {
                    Analytics.logEvent(EventFactory.Input.fromSharePanel((SharePanelType) tag));
                }
            }

            @Override
            public void onBackToRoot() {
                setCurrentTab(0);
            }
        });
        setTabWidgetBgColor(bgColor);

        // With exactly one enabled type and no store, the upper strip is collapsed to zero height.
        if (ConfigUtils.countEnabledSharePanelTypes() == 1 && !ConfigUtils.isStoreFragmentEnabled()) {
            hideUpperTabScroll();
        }
    }

    /**
     * Uses the same tab layout as the type indicators but is sized by resizeTabView rather than by
     * column count, and shows the package icon from the given path.
     */
    private View createIconIndicator(String imgUriStr) {
        final LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View iconIndicator = inflater.inflate(R.layout.custom_tab_widget_bottom, null);
        ResponsiveUiHelper.resizeTabView(iconIndicator);

        ImageView v = (ImageView) iconIndicator.findViewById(R.id.tabIndicator);
        v.setImageDrawable(ImageUtils.createTabIconDrawable(imgUriStr));

        View select = iconIndicator.findViewById(R.id.selector);
        select.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.tab_selected_under_line_blue_accent));
        return iconIndicator;
    }

    @SuppressLint("InflateParams")
    private View createTypeIndicator(SharePanelType type, int typeCount) {
        final LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View typeIndicator = inflater.inflate(R.layout.custom_tab_widget_bottom, null);
        ResponsiveUiHelper.resizeTabViewForCount(typeIndicator, typeCount);

        int resId = 0;
        switch (type) {
            case emoticon:
                resId = R.drawable.chat_smile_blue;
                break;
            case voice_sticker:
                resId = R.drawable.store_tab_audioeffect;
                break;
            case animation:
                resId = R.drawable.store_tab_animation;
                break;
            case sticker:
                resId = R.drawable.store_tab_sticker;
                break;
            case recent:
                resId = R.drawable.emoji_recent_active;
                break;
        }
        ((ImageView) typeIndicator.findViewById(R.id.tabIndicator)).setImageDrawable(ImageUtils.loadDrawable(getContext(), resId));
        typeIndicator.findViewById(R.id.selector).setBackground(ContextCompat.getDrawable(getContext(), R.drawable.tab_selected_under_line_blue_accent));

        return typeIndicator;
    }

    public void setStoreButtonClickListener(OnClickListener l) {
        storeButton.setOnClickListener(l);
    }

    /**
     * Installs the root tabs in the upper host and clears tabChangeListener as a side effect.
     */
    public void setupContent(List<TabObjectBase> rootTabs) {
        setUpperTabs(rootTabs, null);
    }

    public void setUpperTabs(List<TabObjectBase> tabs, MultiTabHostOnTabChangeListener listener) {
        tabChangeListener = listener;
        upperTabs = tabs;
        populateTabHost(upperTabHost, tabs);
    }

    public void setMultiTabHostChangeListener(MultiTabHostOnTabChangeListener l) {
        tabChangeListener = l;
    }

    public int getCurrentUpperTab() {
        // A negative index, as when no tab is current, is reported as 0.
        return upperTabHost.getCurrentTab() < 0 ? 0 : upperTabHost.getCurrentTab();
    }

    /**
     * Reads whichever host is visible, checking the upper one first. A negative index, or neither
     * host being visible, gives 0.
     */
    public int getCurrentTab() {
        if (upperTabHost.getVisibility() == View.VISIBLE) {
            return upperTabHost.getCurrentTab() >= 0 ? upperTabHost.getCurrentTab() : 0;
        } else if (lowerTabHost.getVisibility() == View.VISIBLE) {
            return lowerTabHost.getCurrentTab() >= 0 ? lowerTabHost.getCurrentTab() : 0;
        }
        return 0;
    }

    /**
     * Applies only to the visible host; if neither is visible, nothing changes.
     */
    public void setCurrentTab(int tabIndex) {
        if (upperTabHost.getVisibility() == View.VISIBLE) {
            upperTabHost.setCurrentTab(tabIndex);
        } else if (lowerTabHost.getVisibility() == View.VISIBLE) {
            lowerTabHost.setCurrentTab(tabIndex);
        }
    }

    /**
     * A null or empty list is logged and leaves the host's current tabs in place. Otherwise every
     * tab is cleared and re-added in list order. Each tab needs a tag, a content factory and an
     * indicator, or a NullPointerException is thrown. The tag's string form becomes the TabSpec id
     * that the change listeners receive.
     */
    private void populateTabHost(TabHost tabHost, List<TabObjectBase> tabs) {
        if (tabs == null || tabs.size() < 1) {
            Log.error(TAG, "Tab size invalid");
            return;
        }

        tabHost.setCurrentTab(0);
        tabHost.clearAllTabs();

        for (TabObjectBase obj : tabs) {
            String tag = obj.getTag().toString();
            TabHost.TabContentFactory factory = obj.getContentFactory();
            View indicator = obj.getView();

            if (tag == null || factory == null || indicator == null) {
                throw new NullPointerException("Tag || Factory || Indicator is null");
            }

            final TabHost.TabSpec tabSpec = tabHost.newTabSpec(tag).setContent(factory).setIndicator(indicator);
            tabHost.addTab(tabSpec);
        }
        setupTabWidth(tabHost);
    }

    /**
     * Gives every tab child the same width from a dimension resource, changing its existing layout
     * params object in place without calling setLayoutParams.
     */
    private void setupTabWidth(TabHost tabHost) {
        final TabWidget tabWidget = tabHost.getTabWidget();
        final int count = tabWidget.getTabCount();
        for (int i = 0; i < count; i++) {
            View vwTabWidget = tabWidget.getChildAt(i);
            final ViewGroup.LayoutParams params = vwTabWidget.getLayoutParams();
            params.width = (int) getResources().getDimension(R.dimen.emoji_tab_width);
        }
    }

    private TabHost.OnTabChangeListener upperTabChangeListener = new TabHost.OnTabChangeListener() {
        @Override
        public void onTabChanged(String tabName) {
            Log.debug(TAG, "tabId = " + tabName);
            TabObjectBase mTabObj = findTabByTag(upperTabs, tabName);
            // Only a tab with children opens the lower strip. lowerTabs is set first so that the
            // lower listener can resolve the events of the new strip.
            if (mTabObj != null && mTabObj.getChildren() != null && mTabObj.getChildren().size() > 0) {
                lowerTabs = mTabObj.getChildren();
                showLowerTabs(mTabObj);
            }

            if (tabChangeListener != null) {
                // The listener may receive null here when the tag is not found in upperTabs.
                tabChangeListener.onTabSelected(mTabObj);
            }

            // The type is the text before the first pipe, so recent|7 gives recent and plain
            // recent stays recent. A tag whose first pipe is its last character, such as recent|,
            // is kept whole and does not match.
            int endIndex = tabName.indexOf('|');
            String type = endIndex == -1 || endIndex == tabName.length() - 1 ?
                    tabName : tabName.substring(0, endIndex);
            // Every tab object uses tabFactory, so the cast holds; selecting a recent tab reloads
            // recents through it.
            if (type.equals(SharePanelType.recent.name())) {
                ((ChatRoomSharePanelTabFactory) mTabObj.getContentFactory()).loadRecents();
            }
        }
    };

    /**
     * Events are ignored unless a lower strip is open and the tag matches one of its children.
     */
    private TabHost.OnTabChangeListener lowerTabChangeListener = new TabHost.OnTabChangeListener() {
        @Override
        public void onTabChanged(String tabId) {
            Log.debug(TAG, "tabId = " + tabId);
            if (lowerTabs != null) {
                TabObjectBase mTabObj = findTabByTag(lowerTabs, tabId);
                if (mTabObj != null && tabChangeListener != null) {
                    tabChangeListener.onTabSelected(mTabObj);
                }
            }
        }
    };

    /**
     * Rebuilds the lower host from the parent's children and scrolls its strip back to the start.
     * It then swaps visibility so that only the lower host shows.
     */
    private void showLowerTabs(TabObjectBase parent) {
        if (lowerTabHost != null) {
            lowerTabHost.setCurrentTab(0);
            lowerTabHost.clearAllTabs();

            populateTabHost(lowerTabHost, parent.getChildren());

            HorizontalScrollView scrollView = (HorizontalScrollView) findViewById(R.id.lower_tab_scroll);
            scrollView.scrollTo(0, 0);

            lowerTabHost.setVisibility(View.VISIBLE);
            upperTabHost.setVisibility(View.GONE);
        }
    }

    /**
     * Compares the tag's string form ignoring case and returns the first match. A null or empty
     * list, a null or empty id, or no match gives null.
     */
    static TabObjectBase findTabByTag(List<TabObjectBase> tabs,
                                      String tabId) {
        if (tabs == null || tabs.size() == 0 ||
                tabId == null || tabId.equalsIgnoreCase("")) {
            return null;
        }

        for (TabObjectBase obj : tabs) {
            if (tabId.equalsIgnoreCase(obj.getTag().toString())) {
                return obj;
            }
        }
        return null;
    }

    public View getBackButton() {
        return backButton;
    }

    /**
     * The container is searched within this view. A colour of 0 is not applied.
     */
    public void addViewToContainer(int containerId, View view, int backgroundColor) {
        final View container = findViewById(containerId);
        if (container != null && container instanceof ViewGroup) {
            ((ViewGroup) container).addView(view);
            if (backgroundColor != 0) {
                view.setBackgroundColor(backgroundColor);
            }
        } else {
            Log.error(TAG, "Cannot find view with " + containerId + " or it is not a ViewGroup");
        }
    }

    /**
     * Colours both hosts, then through setTabWidgetBgColor their tab widgets and scroll strips.
     */
    public void setBgColor(int color) {
        upperTabHost.setBackgroundColor(color);
        lowerTabHost.setBackgroundColor(color);
        setTabWidgetBgColor(color);
    }

    public void setTabWidgetBgColor(int color) {
        upperTabHost.getTabWidget().setBackgroundColor(color);
        lowerTabHost.getTabWidget().setBackgroundColor(color);
        upperTabScroll.setBackgroundColor(color);
        lowerTabScroll.setBackgroundColor(color);
    }

    /**
     * The strip is looked up inside the upper host, and the cast requires its layout params to be
     * FrameLayout.LayoutParams. A height of 0 collapses the strip while it stays VISIBLE.
     */
    public void hideUpperTabScroll() {
        View view = upperTabHost.findViewById(R.id.upper_tab_scroll);
        final FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) view.getLayoutParams();
        params.height = 0;
        view.setLayoutParams(params);
    }

    /**
     * Shows or removes the tab scroller container without touching either tab host.
     */
    public void setTabsScrollerVisible(boolean b) {
        tabsScroller.setVisibility(b ? VISIBLE : GONE);
    }

    /**
     * onBackToRoot is called from the back button. onTabSelected is called from both change
     * listeners, and from the upper one it may get null.
     */
    public interface MultiTabHostOnTabChangeListener {
            void onBackToRoot();

            void onTabSelected(TabObjectBase obj);
        }

    /**
     * Emoticon clicks arrive as selected or deleted, and other types as send or play. The store
     * button and the store tab both call onStoreClicked.
     */
    public interface OnAssetsListener {
            void onSendMessage(SharePanelType type, String assetId, String packageId, int assetVersion);

            void onPlayAsset(SharePanelType type, String assetId, String packageId, int assetVersion);

            void onEmoticonSelected(SharePanelType type, String emoticonId, String name, int group);

            void onEmoticonDeleted(SharePanelType type, String emoticonId, String name, int group);

            void onStoreClicked();
        }
}

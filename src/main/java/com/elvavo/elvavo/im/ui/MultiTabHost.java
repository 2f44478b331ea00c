/*
 * Two-level tab strip: an upper TabHost built from a list of TabObjectBase entries, and a lower
 * TabHost that takes its place when an upper tab with children is picked. Picking such a tab
 * stores its children in lowerTabs, fills the lower host and hides the upper one; the back button
 * restores the upper host and clears lowerTabs. Both change listeners look the tab up by tag and
 * pass it to a single MultiTabHostOnTabChangeListener. Tabs are supplied through setTabObjects or
 * setupContent after construction, and release tears down listeners, tabs and content factories.
 */
package com.elvavo.elvavo.im.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TabWidget;

import com.elvavo.Log;
import com.elvavo.elvavo.im.ui.sharepanel.ChatRoomSharePanelTabFactory;
import com.elvavo.elvavo.im.ui.sharepanel.SharePanelType;
import com.welvetra.wispiapp.R;

import java.util.List;

@Deprecated
public class MultiTabHost extends RelativeLayout {
    static final String logTag = MultiTabHost.class.getSimpleName();

    TabHost upperTabHost;
    TabHost lowerTabHost;
    /**
     * upperTabs is the list the caller passed in; lowerTabs points at the children of the chosen
     * upper tab, or is null while the upper strip is in use.
     */
    List<TabObjectBase> upperTabs;
    List<TabObjectBase> lowerTabs;

    private View tabsScroller;
    private View upperTabScroll;
    private View lowerTabScroll;
    private ImageView storeButton;

    private ImageView backToFirstButton;

    MultiTabHostOnTabChangeListener tabChangeListener;

	private VisibilityChangeListener visibilityListener;

    private TabHost.OnTabChangeListener upperTabChangeListener = new TabHost.OnTabChangeListener() {

        @Override
        public void onTabChanged(String tabId) {
            Log.debug(logTag, "tabId = " + tabId);
            // tabObject is null when no upper tab carries this tag; the children step is then
            // skipped, but the listener still receives null.
            TabObjectBase tabObject = findTabObject(upperTabs, tabId);
            if (tabObject != null) {
                if ((tabObject.getChildren() != null) && (tabObject.getChildren().size() > 0)) {
                    lowerTabs = tabObject.getChildren();
                    showLowerTabs(tabObject);
                }
            }

            if (tabChangeListener != null) {
                tabChangeListener.onTabSelected(tabObject);
            }

            // The type is the part of the id before the first '|': "recent|3" gives "recent",
            // while an id with no '|' or ending in '|' is used whole.
            int index = tabId.indexOf('|');
            if (index == -1 || index == tabId.length() - 1) {
                index = tabId.length();
            }
            String tabType = tabId.substring(0, index);

            // Only the recent panel reloads when its tab is selected; its factory is cast to
            // ChatRoomSharePanelTabFactory.
            if (tabType.equals(SharePanelType.recent.name())) {
				((ChatRoomSharePanelTabFactory)tabObject.getContentFactory()).loadRecents();
			}
        }
    };

    private TabHost.OnTabChangeListener lowerTabChangeListener = new TabHost.OnTabChangeListener() {

        @Override
        public void onTabChanged(String tabId) {
            Log.debug(logTag, "tabId = " + tabId);
            // lowerTabs is null before any upper tab with children is picked and after the back
            // button, so lower changes are ignored then.
            if (lowerTabs == null) {
                return;
            }

            TabObjectBase tabObject = findTabObject(lowerTabs, tabId);

            if (tabObject != null) {
                if (tabChangeListener != null) {
                    tabChangeListener.onTabSelected(tabObject);
                }
            }
        }
    };

    public MultiTabHost(Context context) {
        super(context);
        initViews(context);
    }

    public MultiTabHost(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public MultiTabHost(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews(context);
    }

    public List<TabObjectBase> getTabObjectList() {
        return this.upperTabs;
    }

	public void setOnVisibilityChanged(VisibilityChangeListener listener) {
		visibilityListener = listener;
	}

    @SuppressWarnings("deprecation")
    private void initViews(Context context) {
        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = layoutInflater.inflate(R.layout.multi_tabhost, this, true);

        tabsScroller = view.findViewById(R.id.lyt_tabs_scroller);

        upperTabHost = (TabHost) view.findViewById(R.id.upper_tabhost);
        upperTabScroll = view.findViewById(R.id.upper_tab_scroll);
        upperTabHost.setup();

        upperTabHost.getTabWidget().setDividerDrawable(null);

        upperTabHost.setOnTabChangedListener(upperTabChangeListener);

        storeButton = (ImageView) view.findViewById(R.id.btn_menu_store);

        // lower
        lowerTabHost = (TabHost) view.findViewById(R.id.lower_tabhost);
        lowerTabScroll = view.findViewById(R.id.lower_tab_scroll);
        lowerTabHost.setup();

        lowerTabHost.getTabWidget().setDividerDrawable(null);

        lowerTabHost.setOnTabChangedListener(lowerTabChangeListener);
        backToFirstButton = (ImageView) view.findViewById(R.id.back_to_first);
        backToFirstButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View view) {
                // Returns to the upper strip; clearing lowerTabs makes lower tab changes be
                // dropped until new children are shown.
                upperTabHost.setVisibility(View.VISIBLE);
                lowerTabHost.setVisibility(View.GONE);
                lowerTabs = null;
				if (tabChangeListener != null) {
                    tabChangeListener.onBackToFirst();
                }
            }
        });
    }

    public void setStoreButtonClickListener(OnClickListener listener) {
        storeButton.setOnClickListener(listener);
    }

    public void setupContent(List<TabObjectBase> upperTabs) {
        setTabObjects(upperTabs, null);
    }

    /**
     * Also replaces the listener, so setupContent clears any listener set earlier.
     */
    public void setTabObjects(List<TabObjectBase> upperTabs, MultiTabHostOnTabChangeListener tabChangeListener) {
        this.tabChangeListener = tabChangeListener;
        this.upperTabs = upperTabs;

        populateTabs(upperTabHost, upperTabs);
    }

    public void setMultiTabHostChangeListener(MultiTabHostOnTabChangeListener tabChangeListener) {
        this.tabChangeListener = tabChangeListener;
    }

    /**
     * TabHost reports -1 when no tab is current, and this is mapped to 0.
     */
    public int getCurrentUpperTab() {
        return upperTabHost.getCurrentTab() < 0 ? 0 : upperTabHost.getCurrentTab();
    }

    /**
     * Reads whichever host is visible, checking the upper host first, and returns 0 if neither is
     * visible.
     */
    public int getCurrentTab() {
        if (upperTabHost.getVisibility() == VISIBLE) {
            return upperTabHost.getCurrentTab() < 0 ? 0 : upperTabHost.getCurrentTab();
        } else if (lowerTabHost.getVisibility() == VISIBLE) {
            return lowerTabHost.getCurrentTab() < 0 ? 0 : lowerTabHost.getCurrentTab();
        } else {
            return 0;
        }
    }

    /**
     * Applies only to the visible host and does nothing when both are hidden.
     */
    public void setCurrentTab(int index) {
        if (upperTabHost.getVisibility() == VISIBLE) {
            upperTabHost.setCurrentTab(index);
        } else if (lowerTabHost.getVisibility() == VISIBLE) {
            lowerTabHost.setCurrentTab(index);
        }
    }

    public boolean isTabHostVisible() {
        return this.getVisibility() == View.VISIBLE;
    }

    /**
     * A null or empty list only logs an error and leaves the host's tabs as they are. Otherwise
     * the host is moved to tab 0, cleared, and given one tab spec per entry, keyed by the string
     * form of its tag. A null factory or indicator throws NullPointerException, leaving any tabs
     * already added in place.
     */
    private void populateTabs(TabHost tabHost, List<TabObjectBase> tabs) {
        if ((tabs == null) || (tabs.size() < 1)) {
            Log.error(logTag, "Tab size invalid");
            return;
        }

        tabHost.setCurrentTab(0);
        tabHost.clearAllTabs();

        for (TabObjectBase tabObject : tabs) {
            String tag = tabObject.getTag().toString();
            TabHost.TabContentFactory factory = tabObject.getContentFactory();
            View indicator = tabObject.getView();
            if ((tag == null) || (factory == null) || (indicator == null)) {
                throw new NullPointerException("Tag || Factory || Indicator is null");
            }
            tabHost.addTab(tabHost.newTabSpec(tag).setContent(factory).setIndicator(indicator));
        }
        setupTabWidth(tabHost);
    }

    /**
     * Sets every indicator to the emoji_tab_width dimension by editing each child's layout params
     * in place.
     */
    private void setupTabWidth(TabHost tabHost) {
        TabWidget tabWidget = tabHost.getTabWidget();
        int tabCount = tabWidget.getTabCount();
        for (int i = 0; i < tabCount; i++) {
            final View view = tabWidget.getChildAt(i);
            final ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
            layoutParams.width = (int) getResources().getDimension(R.dimen.emoji_tab_width);
        }
    }

    /**
     * Rebuilds the lower host from the tab's children, scrolls the lower strip back to its left
     * end, and shows the lower host in place of the upper one.
     */
    private void showLowerTabs(TabObjectBase tabObject) {
        if (lowerTabHost != null) {
            lowerTabHost.setCurrentTab(0);
            lowerTabHost.clearAllTabs();

            populateTabs(lowerTabHost, tabObject.getChildren());

            final HorizontalScrollView lower = (HorizontalScrollView) MultiTabHost.this.findViewById(R.id.lower_tab_scroll);
            lower.scrollTo(0, 0);
            lowerTabHost.setVisibility(View.VISIBLE);
            upperTabHost.setVisibility(View.GONE);
        }
    }

    /**
     * Returns the first entry whose tag string matches ignoring case, or null for a null or empty
     * list, a null or empty tag, or no match.
     */
    static TabObjectBase findTabObject(List<TabObjectBase> tabs, String tag) {
        if (tabs == null || tabs.size() == 0 || tag == null || tag.equalsIgnoreCase("")) {
            return null;
        }
        for (TabObjectBase tabObject : tabs) {
            if (tag.equalsIgnoreCase(tabObject.getTag().toString())) {
                return tabObject;
            }
        }
        return null;
    }

    public View getBackButton() {
        return backToFirstButton;
    }

    /**
     * Adds view to the ViewGroup with the given id inside this layout. A bgColor of 0 leaves the
     * view's background as it is; an id that is missing or not a ViewGroup only logs an error.
     */
    public void addViewToContainer(int id, View view, int bgColor) {
        View container = findViewById(id);
        if (container != null && container instanceof ViewGroup) {
            ((ViewGroup) container).addView(view);
            if (bgColor != 0)
                view.setBackgroundColor(bgColor);
        } else {
            Log.error(logTag, "Cannot find view with " + id + " or it is not a ViewGroup");
        }
    }

    /**
     * Detaches listeners and clears both hosts, then calls release on each upper and lower factory
     * that implements MultiTabHostTabContentFactory. It also empties the upperTabs list the caller
     * passed in and the lowerTabs list. The fields are nulled, so methods that use the hosts or
     * tab lists must not be called afterwards.
     */
    public void release() {
        if (backToFirstButton != null) {
            backToFirstButton.setOnClickListener(null);
            backToFirstButton = null;
        }
        if (upperTabHost != null) {
            upperTabHost.setOnTabChangedListener(null);
            upperTabHost.clearAllTabs();
            upperTabHost = null;
        }
        if (lowerTabHost != null) {
            lowerTabHost.setOnTabChangedListener(null);
            lowerTabHost.clearAllTabs();
            lowerTabHost = null;
        }

        if (upperTabs != null) {
            TabHost.TabContentFactory factory = null;
            for (TabObjectBase tabObject : upperTabs) {
                factory = tabObject.getContentFactory();
                if (factory instanceof MultiTabHostTabContentFactory) {
                    ((MultiTabHostTabContentFactory) factory).release();
                }
            }

            upperTabs.clear();
            upperTabs = null;
        }
        if (lowerTabs != null) {
            TabHost.TabContentFactory factory = null;
            for (TabObjectBase tabObject : lowerTabs) {
                factory = tabObject.getContentFactory();
                if (factory instanceof MultiTabHostTabContentFactory) {
                    ((MultiTabHostTabContentFactory) factory).release();
                }
            }

            lowerTabs.clear();
            lowerTabs = null;
        }

        tabChangeListener = null;
    }

    /**
     * Sets the background color to @color for both the UpperTabHost and LowerTabHost
     *
     * @param color
     */
    public void setBgColor(int color) {
        upperTabHost.setBackgroundColor(color);
        lowerTabHost.setBackgroundColor(color);

        setTabWidgetBgColor(color);
    }

    public void hideStoreButton() {
        storeButton.setVisibility(View.GONE);
        findViewById(R.id.store_divider).setVisibility(View.GONE);
    }

    /**
     * Colours the tab widgets of both strips and their scroll containers.
     */
    public void setTabWidgetBgColor(int color) {
        upperTabHost.getTabWidget().setBackgroundColor(color);
        lowerTabHost.getTabWidget().setBackgroundColor(color);
        upperTabScroll.setBackgroundColor(color);
        lowerTabScroll.setBackgroundColor(color);
    }

    /**
     * Zero height collapses the upper tab strip; the cast requires that view's layout params to be
     * RelativeLayout.LayoutParams.
     */
    public void collapseUpperTabs() {
        View tabWidget = upperTabHost.findViewById(R.id.upper_tab_scroll);
        RelativeLayout.LayoutParams layoutParams = (LayoutParams) tabWidget.getLayoutParams();
        layoutParams.height = 0;
        tabWidget.setLayoutParams(layoutParams);
    }

    public interface MultiTabHostOnTabChangeListener {
        void onTabSelected(final TabObjectBase tabObject);

        void onBackToFirst();
    }

    /**
     * Content factories implementing this have release called when the host's release runs.
     */
    public interface MultiTabHostTabContentFactory extends TabHost.TabContentFactory {
        void release();
    }

	@Override
	public void setVisibility(int visibility) {
		super.setVisibility(visibility);
		if (visibilityListener != null) {
			visibilityListener.onVisibilityChanged(visibility);
		}
	}

    /**
     * Toggles only the lyt_tabs_scroller view.
     */
    public void setTabsVisible(boolean visible) {
        tabsScroller.setVisibility(visible ? VISIBLE : GONE);
    }

	public interface VisibilityChangeListener {
		public void onVisibilityChanged(int visibility);
	}
}

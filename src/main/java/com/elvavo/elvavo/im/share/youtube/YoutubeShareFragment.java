/*
 * Hosts the YouTube sharing screen: a tab strip over a ViewPager with a most-viewed tab and a
 * recently-viewed tab, plus a search action in the toolbar. The broadcast action and send-button
 * string resource read from the arguments in onCreate are passed to every tab by PagerAdapter and
 * to the search result screen by SearchResultArgsProcessor. Whichever screen the user picks from
 * therefore reports to the same action. Submitting a search replaces this screen through the
 * active MainActivity's navigation manager, and static helpers build the argument bundle and share
 * intent under the keys declared here.
 */
package com.elvavo.elvavo.im.share.youtube;

import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SearchView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import com.elvavo.Log;
import com.elvavo.connect.IElvavoConnect;
import com.elvavo.elvavo.ui.fragmentbase.ElvavoFragmentBase;
import com.elvavo.elvavo.utils.store.ThemingUtils;
import com.welvetra.wispiapp.R;
import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.text.TextUtils;
import com.elvavo.elvavo.main.FragmentInfo;
import com.elvavo.elvavo.main.MainActivity;
import com.elvavo.elvavo.main.FragmentNavigationManager;

public class YoutubeShareFragment extends ElvavoFragmentBase
{
  private static final String TAG = YoutubeShareFragment.class.getSimpleName();
  /**
   * Bundle and intent keys shared with the result and details screens; the helpers below write the
   * same literal strings.
   */
  public static final String KEY_BROADCAST_ACTION = "KEY_BROADCAST_ACTION";
  public static final String KEY_YOUTUBE_ITEM = "KEY_YOUTUBE_ITEM";
  public static final String KEY_SEND_BUTTON_STRING_RES = "KEY_SEND_BUTTON_STRING_RES";
  private TabLayout tabLayout = null;
  private ViewPager viewPager = null;
  private PagerAdapter pagerAdapter = null;
  private String chatRoomId;
  private MenuItem searchMenuItem;
  String broadcastAction = null;
  int sendButtonRes = 0;
  /**
   * The order sets tab positions: 0 is most viewed and 1 is recently viewed. Neither tab carries
   * its own arguments.
   */
  private static final TabInfo[] TABS = { new TabInfo(R.string.online_video_most_viewed, YoutubeShareMostViewedFragment.class, null), new TabInfo(R.string.online_video_recently_viewed, YoutubeRecentlyViewedFragment.class, null) };
  
  @Override
  public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    Bundle bundle = getArguments();
    if (bundle != null) {
      this.sendButtonRes = YoutubeVideoDetailsActivity.getSendButtonStringRes(bundle, 0);
      this.broadcastAction = getBroadcastAction(bundle);
      // The chat room id is optional and stays null unless createArguments was given one.
      this.chatRoomId = bundle.getString("KEY_CHAT_ROOM_ID", null);
    }
    setHasOptionsMenu(true);
  }
  

  @Override
  public void onSaveInstanceState(Bundle outState) {}
  
  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
  {
    View root = inflater.inflate(R.layout.fragment_youtube_share, container, false);
    
    // The child fragment manager keeps the tab fragments owned by this fragment. The adapter reads
    // broadcastAction and sendButtonRes from it when a tab is created, so those fields must
    // already be set by onCreate.
    this.pagerAdapter = new PagerAdapter(this, getActivity(), getChildFragmentManager(), TABS);

    this.viewPager = ((ViewPager)root.findViewById(R.id.viewpager));
    this.viewPager.setAdapter(this.pagerAdapter);

    this.tabLayout = ((TabLayout)root.findViewById(R.id.tabs));
    // Tab titles come from the adapter's getPageTitle once the pager is attached.
    this.tabLayout.setupWithViewPager(this.viewPager);

    return root;
  }
  
 
  @Override
  public void onViewCreated(View view, Bundle savedInstanceState)
  {
    super.onViewCreated(view, savedInstanceState);
    ActionBar actionBar = ((AppCompatActivity)getActivity()).getSupportActionBar();
    if (actionBar != null)
    {
      actionBar.setHomeAsUpIndicator(R.drawable.ic_arrow_left_white_24dp);
    }
  }
  

  @Override
  public void onDestroyView()
  {
    Log.debug(TAG, "onDestroyView");
    // Hides the soft keyboard from whichever view holds focus before the view goes away.
    if (getActivity().getCurrentFocus() != null) {
      ((InputMethodManager)getActivity().getSystemService("input_method")).hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), 0);
    }
    

    if (this.searchMenuItem != null) {
      // Collapsing fires SearchExpandListener, which clears the query text.
      this.searchMenuItem.collapseActionView();
    }
    
    super.onDestroyView();
  }
  
 
  @Override
  public void onPrepareOptionsMenu(Menu menu)
  {
    Log.debug(TAG, "onCreateOptionsMenu");
    // The menu is changed only while this is the current fragment and attached to an activity;
    // otherwise it is left as it is.
    if ((!isCurrentFragment()) || (getActivity() == null)) {
      return;
    }
    // A new SearchView is inflated on every prepare, and its width limit is set to the screen
    // width so it can span the toolbar.
    SearchView searchView = (SearchView)LayoutInflater.from(getContext()).inflate(R.layout.search_view, null, false);
     ThemingUtils.setCursorDrawable(searchView, R.drawable.search_view_cursor);
    searchView.setOnQueryTextListener(new SearchQueryListener(this));
    WindowManager windowManager = (WindowManager)getActivity().getSystemService("window");
    Point screenSize = new Point();
    windowManager.getDefaultDisplay().getSize(screenSize);
    searchView.setMaxWidth(screenSize.x);
    
    // Clearing first leaves the search entry as the only item, so repeated prepares do not add
    // duplicates.
    menu.clear();
    
    this.searchMenuItem = menu.add(R.string.ss_placeholder_search_media).setIcon(R.drawable.ic_magnify_white_24dp);
    MenuItemCompat.setShowAsAction(this.searchMenuItem, 10);

    MenuItemCompat.setActionView(this.searchMenuItem, searchView);
    // The expand listener holds this pass's SearchView, the same one that was set as the action
    // view.
    MenuItemCompat.setOnActionExpandListener(this.searchMenuItem, new SearchExpandListener(this, searchView));
    ActionBar actionBar = ((AppCompatActivity)getActivity()).getSupportActionBar();
    actionBar.setHomeAsUpIndicator(R.drawable.ic_arrow_left_white_24dp);
    actionBar.setDisplayShowCustomEnabled(false);
    actionBar.setDisplayShowTitleEnabled(true);
    actionBar.setTitle(R.string.web_video_wispi);
  }
  

  @Override
  public void onFragmentReady()
  {
    // Each time the fragment becomes ready, an open search is collapsed and its text cleared.
    if (this.searchMenuItem != null) {
      this.searchMenuItem.collapseActionView();
    }
  }
  
  private void refreshContent() {}
  
  @Override
  public void onConnected(IElvavoConnect connect)
  {
    refreshContent();
  }
  
  /**
   * Builds the bundle read by onCreate; the chat room key is added only for a non-null id.
   */
  public static Bundle createArguments(String broadcastAction, int sendAction, String chatRoomId) {
    Bundle arguments = new Bundle();

    arguments.putString("KEY_BROADCAST_ACTION", broadcastAction);
    arguments.putInt("KEY_SEND_BUTTON_STRING_RES", sendAction);

    if (chatRoomId != null) {
      arguments.putString("KEY_CHAT_ROOM_ID", chatRoomId);
    }

    return arguments;
  }

  public static Intent createShareIntent(String broadcastAction, YoutubeItem item) {
    // The chosen item travels as a parcelable under KEY_YOUTUBE_ITEM, in an intent whose action is
    // the caller's broadcast action.
    Intent intent = new Intent(broadcastAction);
    Bundle extra = new Bundle();
    extra.putParcelable("KEY_YOUTUBE_ITEM", item);
    intent.putExtras(extra);
    return intent;
  }
  
  public static String getBroadcastAction(Bundle bundle) {
    return bundle.getString("KEY_BROADCAST_ACTION");
  }

  static class PagerAdapter extends FragmentPagerAdapter {
    private final Context context;
    private final TabInfo[] tabs;
    final YoutubeShareFragment outer;

    public PagerAdapter(YoutubeShareFragment fragment, Context context, FragmentManager fragmentManager, TabInfo[] tabInfos)
    {
      super(fragmentManager);this.outer = fragment;
      this.context = context;
      // A null tab array becomes an empty one, so getCount returns 0 instead of failing.
      this.tabs = (tabInfos == null ? new TabInfo[0] : tabInfos);
    }

    @Override
    public int getCount()
    {
      return this.tabs.length;
    }

    @Override
    public CharSequence getPageTitle(int position) {
      return this.context.getString(this.tabs[position].titleRes);
    }

    @Override
    public Fragment getItem(int position) {
      TabInfo tabInfo = this.tabs[position];
      // Every tab gets the host's broadcast action and send-button resource with no chat room id.
      // setArguments then replaces whatever instantiate set from tabInfo.args.
      Bundle arguments = YoutubeShareFragment.createArguments(this.outer.broadcastAction, this.outer.sendButtonRes, null);
      Fragment fragment = Fragment.instantiate(this.context, tabInfo.fragmentClass.getName(), tabInfo.args);
      fragment.setArguments(arguments);
      return fragment;
    }
  }

  static class SearchExpandListener implements MenuItemCompat.OnActionExpandListener {
    final SearchView searchView;
    final YoutubeShareFragment fragment;

    SearchExpandListener(YoutubeShareFragment fragment, SearchView searchView)
    {
      this.fragment = fragment;
      this.searchView = searchView ;
    }

    @Override
    public boolean onMenuItemActionExpand(MenuItem item) {
      // Returning true from both callbacks lets the expand or collapse go ahead.
      this.searchView.onActionViewExpanded();
      return true;
    }

    @Override
    public boolean onMenuItemActionCollapse(MenuItem item) {
      // The query is cleared without submitting before the view collapses, so a reopened search
      // starts empty.
      this.searchView.setQuery("", false);
      this.searchView.onActionViewCollapsed();
      return true;
    }
  }

  static class SearchQueryListener
    implements SearchView.OnQueryTextListener
  {
    final YoutubeShareFragment fragment;

    SearchQueryListener(YoutubeShareFragment fragment)
    {
      this.fragment = fragment;
    }
    @Override
    public boolean onQueryTextSubmit(String query) {
      MainActivity mainActivity = MainActivity.getActiveInstance();
      // Nothing happens unless an active MainActivity exists and a broadcast action is set; either
      // way true is returned, marking the submit as handled.
      if ((mainActivity != null) && (!TextUtils.isEmpty(this.fragment.broadcastAction))) {
        // The processor fills in the new fragment's arguments once the navigation manager creates
        // it.
        mainActivity.getNavigationManager().beginTransaction().replace(FragmentInfo.YOUTUBE_SEARCH_RESULT).setFragmentProcessor(new SearchQueryListener.SearchResultArgsProcessor(this, query)).commit();
      }

      return true;
    }

    @Override
    public boolean onQueryTextChange(String newText)
    {
      // Returning false leaves text changes to the SearchView's default behaviour.
      return false;
    }

    static class SearchResultArgsProcessor implements FragmentNavigationManager.FragmentProcessor {
      final SearchQueryListener outer;
      final String query;

      SearchResultArgsProcessor(SearchQueryListener listener, String query)
      {
        this.outer = listener;this.query = query ;
      }
      @Override
      public void onFragmentChanged(Fragment fragment, FragmentInfo fragmentInfo) {
        // The query text is carried into the result screen along with the host's action and
        // send-button resource.
        fragment.setArguments(YoutubeSearchResultFragment.createArguments(this.outer.fragment.broadcastAction, this.outer.fragment.sendButtonRes, this.query));
      }
    }
  }

  static final class TabInfo {
    public final Class<? extends Fragment> fragmentClass;
    public final Bundle args;
    public final int titleRes;

    public TabInfo(int titleRes, Class<? extends Fragment> fragmentClass, Bundle args) {
      this.fragmentClass = fragmentClass;
      this.args = args;
      this.titleRes = titleRes;
    }
  }
}

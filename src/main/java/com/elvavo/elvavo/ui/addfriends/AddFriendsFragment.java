/*
 * Builds the Find Friends screen: a tab strip over a pager whose pages (search, suggested, nearby,
 * and invite only when ConfigUtils enables it) are given as classes and title resources to
 * ElvavoFragmentPagerAdapter, which makes each page through its no-argument constructor. The
 * adapter also listens to the pager, so a page implementing PagerFragment is told when it is
 * shown. The options menu opens the QR scanner and, when configured, the find-friends settings,
 * both through MainActivity's navigation manager. Action bar title and icon are set only while
 * isCurrentFragment is true.
 */
package com.elvavo.elvavo.ui.addfriends;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.elvavo.elvavo.main.FragmentInfo;
import com.elvavo.elvavo.main.MainActivity;
import com.elvavo.elvavo.ui.ElvavoFragmentPagerAdapter;
import com.elvavo.elvavo.ui.fragmentbase.ElvavoFragmentBase;
import com.elvavo.elvavo.ui.setting.SettingFindFriendsFragment;
import com.elvavo.elvavo.utils.ConfigUtils;
import com.elvavo.elvavo.utils.analytics.Analytics;
import com.welvetra.wispiapp.R;

import java.util.ArrayList;
import java.util.List;

import proguard.annotation.Keep;

/**
 * The Find Friends hub (drawer row, FIND_FRIENDS shortcut): tabs to search a user by phone number
 * or PIN, see suggested friends, find people nearby and invite contacts. The menu opens the QR
 * code scanner and, when configured, the discoverability settings.
 */
@Keep
public class AddFriendsFragment extends ElvavoFragmentBase {

    /**
     * The switch in onOptionsItemSelected matches on these ids, so they must stay distinct
     * constants.
     */
    static final int MENU_QR_CODE = Menu.FIRST + 1;
    static final int MENU_SETTINGS = Menu.FIRST + 2;

    private ViewPager pager;
    private ElvavoFragmentPagerAdapter pagerAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this the framework never calls onCreateOptionsMenu or onPrepareOptionsMenu for
        // this fragment.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_add_friends, container, false);

        // Parallel lists: the adapter reads the title at the same index as the class, so every
        // page add needs its title add. With invite disabled there are three pages, titled by
        // indexes 0 to 2.
        List<Class<? extends Fragment>> pages = new ArrayList<>();
        List<Integer> titles = new ArrayList<>();
        pages.add(SearchFriendsFragment.class);
        titles.add(R.string.find_friends_tab_search);
        pages.add(SuggestedFriendsFragment.class);
        titles.add(R.string.find_friends_tab_suggested);
        pages.add(NearByFriendsFragment.class);
        titles.add(R.string.find_friends_nearby);
        if (ConfigUtils.isInviteEnabled()) {
            pages.add(AddFriendsInviteFragment.class);
            titles.add(R.string.ss_invite_friends);
        }

        pager = (ViewPager) view.findViewById(R.id.add_friends_pager);
        pagerAdapter = new ElvavoFragmentPagerAdapter(getContext(), getChildFragmentManager(), pages, titles);
        pager.setAdapter(pagerAdapter);
        // A limit equal to the page count keeps all pages alive once made, so moving between tabs
        // does not destroy and rebuild them.
        pager.setOffscreenPageLimit(pages.size());
        // Routes page selections to the adapter's onPageSelected, which tells PagerFragment pages
        // they became visible.
        pager.addOnPageChangeListener(pagerAdapter);
        ((TabLayout) view.findViewById(R.id.add_friends_tabs)).setupWithViewPager(pager);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        Analytics.logScreen(getActivity(), "Find Friends screen", AddFriendsFragment.class.getSimpleName());
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Drops items put in by the activity or other fragments so only this screen's items show;
        // order values 1 and 2 keep QR code before Settings.
        menu.clear();
        menu.add(Menu.NONE, MENU_QR_CODE, 1, R.string.qr_code);
        if (ConfigUtils.isSettingButtonInFindFriends()) {
            menu.add(Menu.NONE, MENU_SETTINGS, 2, R.string.Settings);
        }
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // Leaves the action bar alone when isCurrentFragment is false, so this fragment does not
        // overwrite another screen's title.
        if (!isCurrentFragment()) {
            return;
        }
        ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayShowCustomEnabled(false);
            actionBar.setDisplayShowTitleEnabled(true);
            actionBar.setHomeAsUpIndicator(R.drawable.ic_burger);
            actionBar.setTitle(R.string.add_friends_title);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        FragmentActivity activity = getActivity();
        // Both items need MainActivity's navigation manager; in any other host they fall back to
        // the default handling.
        if (!(activity instanceof MainActivity)) {
            return super.onOptionsItemSelected(item);
        }
        MainActivity mainActivity = (MainActivity) activity;
        switch (item.getItemId()) {
            case MENU_QR_CODE:
                // The scanner replaces this screen using the ADD back-stack strategy.
                mainActivity.getNavigationManager().beginTransaction()
                        .replace(FragmentInfo.QR_CODE_SCAN)
                        .setBackStackStrategy(FragmentInfo.BackStackStrategy.ADD)
                        .commit();
                return true;
            case MENU_SETTINGS:
                mainActivity.getNavigationManager().beginTransaction()
                        .replace(new SettingFindFriendsFragment())
                        .setBackStackStrategy(FragmentInfo.BackStackStrategy.ADD)
                        .commit();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}

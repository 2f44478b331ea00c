/*
 * Builds two pages by position: createFragment and getPageTitleRes both map PAGE_CHANNELS to the
 * channel list and any other position to the chat list. The floating button looks at the current
 * page when it is clicked and opens the matching creation screen through MainActivity's navigation
 * manager with the ADD back stack strategy. refresh walks every page position and asks each page
 * that exists to reload; the channel page keeps the empty default reloadChats.
 */
package com.elvavo.elvavo.ui.chatlist;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.elvavo.elvavo.main.FragmentInfo;
import com.elvavo.elvavo.main.MainActivity;
import com.elvavo.elvavo.ui.search.SearchPagerFragment;
import com.welvetra.wispiapp.R;

import proguard.annotation.Keep;

/**
 * The Chats tab: the chat list and the channel list as two pages under one search field. The
 * floating button starts a new chat, or a new channel while the channel page is shown.
 */
@Keep
public class ChatsAndChannelsPagerFragment extends SearchPagerFragment<ChatOrChannelListFragment> {

    /**
     * These positions are shared by createFragment, getPageTitleRes and the button's click.
     */
    static final int PAGE_CHATS = 0;
    static final int PAGE_CHANNELS = 1;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mFloatActionButton.setImageResource(R.drawable.shortcut_new_chat);
        mFloatActionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The current page is read at click time, not at setup, so swiping to the channel
                // page changes what the same button opens.
                openCreation(mContentPager.getCurrentItem() == PAGE_CHANNELS
                        ? FragmentInfo.CREATE_CHANNEL : FragmentInfo.CREATE_ROOM);
            }
        });
    }

    /**
     * Reloads the pages that exist, for example after a room was deleted elsewhere.
     */
    public void refresh() {
        // Before the pager adapter exists there are no pages to reload.
        if (pagerAdapter == null) {
            return;
        }
        for (int i = 0; i < getPageCount(); i++) {
            // findPage can return null for a page not created yet, and such pages are skipped.
            ChatOrChannelListFragment page = pagerAdapter.findPage(i);
            if (page != null) {
                page.reloadChats();
            }
        }
    }

    private void openCreation(FragmentInfo destination) {
        FragmentActivity activity = getActivity();
        // Outside MainActivity the click does nothing.
        if (activity instanceof MainActivity) {
            ((MainActivity) activity).getNavigationManager()
                    .beginTransaction()
                    .replace(destination)
                    .setBackStackStrategy(FragmentInfo.BackStackStrategy.ADD)
                    .commit();
        }
    }

    @Override
    protected boolean showsFab() {
        return true;
    }

    @Override
    protected int getPageCount() {
        return 2;
    }

    @Override
    protected int getTitleRes() {
        return R.string.chats_and_channels;
    }

    @Override
    protected int getPageTitleRes(int position) {
        return position == PAGE_CHANNELS ? R.string.CHANNELS : R.string.Chats;
    }

    @Override
    protected ChatOrChannelListFragment createFragment(int position) {
        // Any position other than PAGE_CHANNELS, even one out of range, gives a chat list.
        return position == PAGE_CHANNELS ? new ChannelsListFragment() : new ChatsListFragment();
    }
}

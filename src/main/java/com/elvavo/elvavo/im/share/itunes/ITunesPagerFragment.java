/*
 * Hosts a two-page searchable pager for sharing music: page 0 is ITunesShareFragment and page 1 is
 * ITunesRecentlyViewedFragment. The page titles follow the same position test. It hides the
 * floating action button and stores a Callback that pages can fetch through getCallback.
 */
package com.elvavo.elvavo.im.share.itunes;

import com.elvavo.connect.IElvavoConnect;
import com.elvavo.elvavo.ui.search.InsidePagerSearchableFragment;
import com.elvavo.elvavo.ui.search.SearchPagerFragment;
import com.welvetra.wispiapp.R;

import java.util.HashMap;
import java.util.Map;

public class ITunesPagerFragment extends SearchPagerFragment {

    public interface Callback {
        void onResult(Map<String, String> msisdns);
    }
    private Callback callback;

    protected ITunesShareFragment createShareFragment(int position) {
        // Any position other than 0 yields the recently viewed page; getPageCount keeps positions
        // to 0 and 1.
        if (position == 0) {
            return new ITunesShareFragment();
        } else {
            return new ITunesRecentlyViewedFragment();
        }
    }

    @Override
    protected InsidePagerSearchableFragment createFragment(int position) {
        return createShareFragment(position);
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    public Callback getCallback() {
        return callback;
    }

    @Override
    protected boolean showsFab() {
        return false;
    }

    @Override
    public void onConnected(IElvavoConnect connect) {

    }

    @Override
    protected int getPageCount() {
        return 2;
    }

    @Override
    protected int getTitleRes() {
        return R.string.ss_sharing_online_music;
    }

    @Override
    protected int getNavigationIconRes() {
        return R.drawable.ic_arrow_left_white_24dp;
    }

    @Override
    protected int getPageTitleRes(int position) {
        // Positions other than 0 get the recently viewed title, matching createShareFragment.
        if(position == 0) {
            return R.string.online_video_most_viewed;
        }

        return R.string.online_video_recently_viewed;
    }
}

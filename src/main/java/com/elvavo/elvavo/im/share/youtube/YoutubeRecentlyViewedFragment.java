/*
 * The tab reads up to ten history rows when its view is created, turns them into YoutubeItems and
 * shows them through YoutubeListAdapter over its own items list. A tap records the view again in
 * the background and opens YoutubeVideoDetailsActivity for a result, with request code 1000. When
 * that screen returns RESULT_OK with an item, onActivityResult hands the item on and leaves the
 * screen. The Send label and the broadcast action come from the fragment's arguments and are read
 * once, in onCreate.
 */
package com.elvavo.elvavo.im.share.youtube;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;

import com.elvavo.database.DBYouTubeHistory;
import com.elvavo.database.ElvavoTable;
import com.elvavo.database.ManagedObject;
import com.elvavo.database.ManagedObjectContext;
import com.elvavo.elvavo.events.RxEventBus;
import com.elvavo.elvavo.events.room.ShareWebVideoEvent;
import com.elvavo.elvavo.im.share.utility.ShareRecentlyViewedMediaBaseFragment;
import com.elvavo.elvavo.im.share.utility.YoutubeUtils;
import com.elvavo.utils.ElvavoServiceExecutor;

import java.util.ArrayList;
import java.util.List;

/**
 * The "recently viewed" tab of YoutubeShareFragment: the ten videos opened last, newest first.
 * Choosing one opens its details; sending from there broadcasts it to the share target like the
 * most viewed tab does.
 */
public class YoutubeRecentlyViewedFragment extends ShareRecentlyViewedMediaBaseFragment {

    private final List<YoutubeItem> items = new ArrayList<>();
    private String shareTarget;
    /**
     * 0 when the fragment has no arguments. It is passed to the details screen as it is.
     */
    private int sendButtonStringRes = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            sendButtonStringRes = YoutubeVideoDetailsActivity.getSendButtonStringRes(bundle, 0);
            shareTarget = YoutubeShareFragment.getBroadcastAction(bundle);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        loadHistory();
    }

    private void loadHistory() {
        // Without an activity there is no context for the adapter, so nothing is loaded.
        if (getActivity() == null) {
            return;
        }
        // The adapter shares this list, so it is cleared first. A second load, such as after the
        // view is recreated, would otherwise show every row twice.
        items.clear();
        ManagedObjectContext context = new ManagedObjectContext();
        // Page 0 of size 10, ordered by lastViewTime descending, is the ten most recently viewed
        // videos.
        List<ManagedObject> results = context.queryPage(ElvavoTable.YouTubeHistory, "lastViewTime DESC", 0, 10);
        for (ManagedObject obj : results) {
            DBYouTubeHistory history = (DBYouTubeHistory) obj;
            Long views = history.getNumOfViews();
            Integer duration = history.getDuration();
            // Stored rows may lack counts: a null view count becomes 0, and a null duration
            // becomes -1, YoutubeItem's value for no duration. The two thumbnail URLs come back
            // from the two lines of the single thumbnail column.
            items.add(new YoutubeItem(history.getYoutubeId(), history.getTitle(),
                    views == null ? 0 : views, duration == null ? -1 : duration,
                    YoutubeUtils.getHistoryFirstLine(history), YoutubeUtils.getHistorySecondLine(history)));
        }
        progressBar.setVisibility(View.GONE);
        noResultView.setVisibility(items.isEmpty() ? View.VISIBLE : View.GONE);
        setListAdapter(new YoutubeListAdapter(getActivity(), items));
        getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                final YoutubeItem item = items.get(position);
                ElvavoServiceExecutor.submit(new Runnable() {
                    @Override
                    public void run() {
                        // Saving runs off the main thread. The list shown here is not reloaded, so
                        // the new order appears the next time the view is created.
                        YoutubeListViewItem.addToHistory(item);
                    }
                });
                // getContext is null once the fragment is detached, and then the tap opens
                // nothing.
                Context context = getContext();
                if (context != null) {
                    startActivityForResult(YoutubeVideoDetailsActivity.createIntent(context, item, sendButtonStringRes), 1000);
                }
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any other request code, a cancel, or a result without extras is ignored.
        if (resultCode != Activity.RESULT_OK || requestCode != 1000 || data == null || data.getExtras() == null) {
            return;
        }
        YoutubeItem item = YoutubeVideoDetailsActivity.getItemFromBundle(data.getExtras());
        if (item == null) {
            return;
        }
        Activity activity = getActivity();
        // Without a share target no broadcast goes out, but the event below is still posted.
        if (activity != null && !TextUtils.isEmpty(shareTarget)) {
            LocalBroadcastManager.getInstance(activity).sendBroadcast(YoutubeShareFragment.createShareIntent(shareTarget, item));
        }
        RxEventBus.getInstance().post(new ShareWebVideoEvent(3411, item.getTitle(), item.getYoutubeID(),
                item.getDurationSec(), item.getThumbnailURL()));
        // A back press leaves the share screen once the video has been handed on. An activity that
        // is already finishing is left alone.
        if (activity != null && !activity.isFinishing()) {
            activity.onBackPressed();
        }
    }
}

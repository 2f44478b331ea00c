/*
 * Shows YouTube's most popular videos in pages of ten and lets the user share one. Each response
 * from the base class arrives in onResult, which stores the next page token that getNextQuery
 * needs and creates or extends the list adapter. Tapping a row records it in history on a
 * background executor and opens YoutubeVideoDetailsActivity for a result. When that screen returns
 * a video, onActivityResult broadcasts it to the share target named in the arguments (if any),
 * posts a ShareWebVideoEvent and closes the hosting screen with a back press.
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

import com.elvavo.Log;
import com.elvavo.elvavo.events.RxEventBus;
import com.elvavo.elvavo.events.room.ShareWebVideoEvent;
import com.elvavo.elvavo.im.share.utility.ShareMostViewedMediaBaseFragment;
import com.elvavo.elvavo.im.share.utility.YoutubeUtils;
import com.elvavo.elvavo.utils.analytics.Analytics;
import com.elvavo.utils.ElvavoServiceExecutor;
import com.welvetra.wispiapp.R;

import java.util.List;

public class YoutubeShareMostViewedFragment extends ShareMostViewedMediaBaseFragment {

    private static final String TAG = "YoutubeShareMostViewedFragment";

    /**
     * Page token from the latest response; while it is null, getNextQuery returns null and no
     * further page is requested.
     */
    private String nextPageToken;
    /**
     * Local broadcast action read from the fragment arguments; when it is null or empty, the
     * chosen video is only posted on the event bus.
     */
    private String shareTarget = null;
    private AdapterView.OnItemClickListener itemClickListener;

    /**
     * Label resource passed on to the details screen; 0 means no label, and that screen then shows
     * its own send text. It is package-private so the nested click listener can read it.
     */
    int sendButtonStringRes = 0;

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
    public void onResume() {
        super.onResume();
        Analytics.logScreen(getActivity(), "Most Popular Video screen", TAG);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The details screen's home button finishes without setting a result, so the caller gets a
        // cancelled result and nothing is shared.
        if (resultCode != Activity.RESULT_OK)
            return;

        // 1000 is the request code the item click listener uses when it starts the details screen.
        if (requestCode == 1000) {
            Bundle extras = data.getExtras();

            if (extras != null) {
                YoutubeItem item = YoutubeVideoDetailsActivity.getItemFromBundle(extras);
                if (item != null) {
                    Activity activity = getActivity();

                    if(!TextUtils.isEmpty(shareTarget)) {
                        // The intent is broadcast once here and is not kept for a later resume.
                        Intent intent = YoutubeShareFragment.createShareIntent(shareTarget, item);
                        LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
                    }

                    RxEventBus.getInstance().post(new ShareWebVideoEvent(
                            3411,
                            item.getTitle(),
                            item.getYoutubeID(),
                            item.getDurationSec(),
                            item.getThumbnailURL()
                    ));

                    // Closes the hosting screen once the video is shared; this is skipped if the
                    // fragment is detached or the activity is already finishing.
                    if (activity != null && !activity.isFinishing()) {
                        activity.onBackPressed();
                    }
                }
            }
        }
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_youtube_shared_mostviewed;
    }

    @Override
    protected String getFirstQuery() {
        return YoutubeUtils.buildMostPopularUrl(getActivity(), 10);
    }

    @Override
    protected String getNextQuery() {
        String nextQuery = null;

        // With pages of ten, a count of 10 through 90 still allows another page. For example,
        // after the list reaches 90 items one more request brings it to 100, and since 100 > 90
        // paging then stops.
        if (nextPageToken != null && getListAdapter() != null && getListAdapter().getCount() <= 90) {
            nextQuery = YoutubeUtils.buildMostPopularUrlWithPageToken(getActivity(), 10, nextPageToken);
        }

        return nextQuery;
    }

    @Override
    protected boolean hasMoreItems() {
        return getListAdapter() == null || getListAdapter().isEmpty();
    }

    @Override
    public void onResult(String jsonStr) {
        super.onResult(jsonStr);

        try {
            // The token is parsed before the items, so it is updated even when the response holds
            // no items and the request is reported as failed.
            nextPageToken = YoutubeUtils.parseNextPageToken(jsonStr);

            List<YoutubeItem> youtubeItems = YoutubeUtils.parseYoutubeItems(jsonStr);
            if (youtubeItems != null && !youtubeItems.isEmpty()) {
                // The first response with items builds the adapter; later pages are appended to
                // that same adapter.
                if (getListAdapter() == null) {
                    showVideoList(youtubeItems);
                } else {
                    ((YoutubeListAdapter) getListAdapter()).addItems(youtubeItems);
                }
            } else {
                onRequestFailed();
            }
        } catch (Exception e) {
            Log.error(TAG, "Error onPostQuery", e);
            onRequestFailed();
        }
    }

    @Override
    protected AdapterView.OnItemClickListener getItemClickListener() {
        // Created on first use and reused, so every call returns the same listener.
        if (itemClickListener == null) {
            itemClickListener = new YoutubeOnItemClickListener(this);
        }
        return itemClickListener;
    }

    private void showVideoList(List<YoutubeItem> recommendedItems) {
        Activity activity = getActivity();
        // If the fragment is detached, no adapter is set, so the next non-empty result takes the
        // create path again.
        if (activity != null) {
            setListAdapter(new YoutubeListAdapter(getActivity(), recommendedItems));
            getListView().setOnItemClickListener(getItemClickListener());
        }
    }

    /**
     * A static nested class that holds the fragment through an explicit field rather than an
     * implicit outer reference.
     */
    private static class YoutubeOnItemClickListener implements AdapterView.OnItemClickListener {

        final YoutubeShareMostViewedFragment fragment;

        private YoutubeOnItemClickListener(YoutubeShareMostViewedFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onItemClick(final AdapterView<?> adapterView, final View view,
                                final int position, final long id) {
            // The list position indexes straight into the adapter, which holds the parsed
            // YoutubeItem objects.
            final YoutubeItem item = (YoutubeItem) fragment.getListAdapter().getItem(position);
            if (item != null) {

                // The history write runs on ElvavoServiceExecutor instead of the click's thread.
                ElvavoServiceExecutor.submit(new Runnable() {
                    @Override
                    public void run() {
                        YoutubeListViewItem.addToHistory(item);
                    }
                });

                Context context = fragment.getContext();
                if (context != null) {
                    Intent intent = YoutubeVideoDetailsActivity.createIntent(context, item, fragment.sendButtonStringRes);
                    // Starting the screen through the fragment delivers the result to this
                    // fragment's onActivityResult with code 1000.
                    fragment.startActivityForResult(intent, 1000);
                }
            }
        }
    }
}

/*
 * Runs a YouTube search for a query taken from the fragment arguments, shows the results in a
 * paged list, and reports the video the user picks. Each search page arrives in onResult, which
 * parses snippets and a next-page token. It then starts one detail request per snippet plus an
 * UpdateUITask. The detail listeners and that task share the snippets queue and a CountDownLatch
 * sized to the page, so the list is only bound or extended after every detail request has finished
 * or failed. A tapped row opens the details activity with request code 1000, and a confirmed
 * result is broadcast, posted on the event bus and closes the screen.
 */
package com.elvavo.elvavo.im.share.youtube;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.elvavo.Log;
import com.elvavo.elvavo.events.RxEventBus;
import com.elvavo.elvavo.events.room.ShareWebVideoEvent;
import com.elvavo.elvavo.im.share.utility.QueryAsyncTask;
import com.elvavo.elvavo.im.share.utility.SearchResultBaseFragment;
import com.elvavo.elvavo.im.share.utility.YoutubeUtils;
import com.welvetra.wispiapp.R;

import java.io.UnsupportedEncodingException;
import java.util.List;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.CountDownLatch;
import java.util.Iterator;
import org.json.JSONException;
import java.util.ArrayList;
import android.content.Context;
import android.widget.AdapterView;
import com.elvavo.utils.ElvavoServiceExecutor;

public class YoutubeSearchResultFragment extends SearchResultBaseFragment {
    static final String logTag = YoutubeSearchResultFragment.class.getSimpleName();

    /**
     * Snippets of the current page, held in a concurrent queue because detail listeners walk and
     * update it while UpdateUITask later converts it. Each onResult replaces it.
     */
    ConcurrentLinkedQueue<YoutubeItemSnippet> snippets;

    /**
     * Items built from the snippets once the latch opens, then bound as the first adapter contents
     * or appended for later pages. Set to an empty list when conversion fails or the wait is
     * interrupted.
     */
    List<YoutubeItem> items;

    /**
     * Sized to the snippet count of the latest page and counted down once per detail request, on
     * success or failure, so the UI task wakes only after all of them report.
     */
    CountDownLatch detailLatch;

    /**
     * Next-page token from the latest search response; null stops createNextPageUrl from building
     * another request.
     */
    private String pageToken;


    /**
     * Local broadcast action that receives the chosen item; when it is empty or null the broadcast
     * is skipped.
     */
    private String broadcastAction = null;
    /**
     * String resource for the send button in the details screen, passed along when a row is
     * opened; 0 when absent.
     */
    int sendButtonRes = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            sendButtonRes = YoutubeVideoDetailsActivity.getSendButtonStringRes(args, 0);
            broadcastAction = YoutubeShareFragment.getBroadcastAction(args);
            // query is inherited from the base class and is left unchanged when no arguments were
            // given.
            query = getQueryText(args);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The list view built by the base class is nested inside the toolbar envelope's container,
        // so the returned root carries both.
        View fragmentView = super.onCreateView(inflater, container, savedInstanceState);
        View rootView = inflater.inflate(R.layout.toolbar_envelop, container, false);
        FrameLayout frameLayout = (FrameLayout) rootView.findViewById(R.id.container);
        frameLayout.addView(fragmentView);
        return rootView;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only code 1000 from a confirmed details screen is handled; cancels and other codes are
        // ignored.
        if (resultCode != Activity.RESULT_OK)
            return;

        if (requestCode == 1000) {

            final Bundle extras = data.getExtras();
            if (extras != null) {
                YoutubeItem item = YoutubeVideoDetailsActivity.getItemFromBundle(extras);
                if (item != null) {
                    Activity activity = getActivity();

                    // Broadcast the selected item to the given action
                    if (!TextUtils.isEmpty(broadcastAction)) {
                        Intent shareIntent = YoutubeShareFragment.createShareIntent(broadcastAction, item);
                        LocalBroadcastManager.getInstance(activity).sendBroadcast(shareIntent);
                    }

                    // Posted whether or not a broadcast action was set, carrying the chosen item's
                    // title, id, duration and thumbnail.
                    RxEventBus.getInstance().post(new ShareWebVideoEvent(
                            3411,
                            item.getTitle(),
                            item.getYoutubeID(),
                            item.getDurationSec(),
                            item.getThumbnailURL()));

                    // Close fragment
                    if (activity != null && !activity.isFinishing()) {
                        activity.onBackPressed();
                    }
                }
            }
        }
    }


    @Override
    protected String createInitialUrl() {
        try {
            // First page request with a page size of 10; on an encoding failure the error is
            // logged and null is returned.
            return YoutubeUtils.buildSearchUrl(getActivity(), query, 10);
        } catch (UnsupportedEncodingException e) {
            Log.error(logTag, "Failed to encode query text: " + query);
        }
        return null;
    }

    @Override
    protected String createNextPageUrl() {
        // No token means the last response had no further page, and no adapter means the first
        // page has not been bound yet; both cases return null.
        if (pageToken != null && getListAdapter() != null) {
            // Paging stops past 90 rows. With 10 per page, 90 rows after nine pages still asks for
            // a tenth, while 100 rows after ten pages returns null.
            if (getListAdapter().getCount() <= 9 * 10) {
                try {
                    return YoutubeUtils.buildSearchUrlWithPageToken(
                            getActivity(), TextUtils.isEmpty(query) ? "" : query, 10, pageToken);
                } catch (UnsupportedEncodingException e) {
                    Log.error(logTag, "Failed to encode query text: " + query);
                }
            }
        }

        return null;
    }

    @Override
    public void onResult(String result) {
        // Both values are read from the same response before the empty check, so the token is
        // replaced even when the page turns out empty.
        snippets = YoutubeUtils.parseYoutubeItemSnippets(result);
        pageToken = YoutubeUtils.parseNextPageToken(result);
        if (snippets == null || snippets.size() == 0) {
            // An empty or unparsable page is treated as a failed request and clears the tracked
            // tasks without starting any detail queries.
            onRequestFailed();
            runningTasks.clear();
            return;
        }

        // Must be created before any detail task starts, because the listeners count down on this
        // field. For example, 10 snippets give a latch of 10, and the UI task waits for 10
        // countdowns.
        detailLatch = new CountDownLatch(snippets.size());

        // This background task will wait until all items' detail are populated before update the UI
        UpdateUITask updateUI = new UpdateUITask(this);
        updateUI.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        runningTasks.add(updateUI);

        // Start query for each item's details
        for (YoutubeItemSnippet snippet : snippets) {
            // Each task fetches statistics for one video id, and its listener finds the matching
            // snippet by that id.
            QueryAsyncTask getDetail = new QueryAsyncTask(
                    new GetYoutubeDetailAsyncTaskListener(this),
                    YoutubeUtils.buildVideoStatisticsUrl(getActivity(), snippet.videoId));
            getDetail.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            runningTasks.add(getDetail);
        }
    }

    final void bindAdapter() {
        try {
            if (getActivity() != null) {
                // A fresh adapter is built from items only for the first page; later pages are
                // appended through UpdateUITask.
                setListAdapter(new YoutubeListAdapter(getActivity(), items));

                // Only an empty first page shows the empty state.
                if (getListAdapter().getCount() == 0) {
                    showEmptyState();
                }
                getListView().setOnItemClickListener(new VideoItemClickListener(this));
            }
        } catch (IllegalStateException e) {
            // Thrown by the list calls when the list view is not available; the error is only
            // logged.
            Log.error(e.toString());
        }
    }

    /**
     * Builds the bundle read by onCreate. The query is stored under EXTRA_TEXT, with null or empty
     * stored as an empty string.
     */
    public static Bundle createArguments(String broadcastAction, int sendButtonRes, String query) {
        Bundle bundle = new Bundle();
        bundle.putString(YoutubeShareFragment.KEY_BROADCAST_ACTION, broadcastAction);
        bundle.putInt(YoutubeShareFragment.KEY_SEND_BUTTON_STRING_RES, sendButtonRes);
        bundle.putString(Intent.EXTRA_TEXT, TextUtils.isEmpty(query) ? "" : query);
        return bundle;
    }

    public static String getQueryText(Bundle bundle) {
        return bundle.getString(Intent.EXTRA_TEXT);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_youtube_shared_mostviewed;
    }

    static class GetYoutubeDetailAsyncTaskListener
      implements QueryAsyncTask.QueryListener
    {
      final YoutubeSearchResultFragment fragment;

      GetYoutubeDetailAsyncTaskListener(YoutubeSearchResultFragment fragment)
      {
        this.fragment = fragment;
      }
      @Override
      public void onRequestStarted() {
      }

      @Override
      public void onResult(String result) {
        try {
          // The response is matched to a snippet by its first video id; if none matches, nothing
          // is parsed but the latch still counts down.
          String videoId = YoutubeUtils.parseFirstVideoId(result);
          Iterator snippet = this.fragment.snippets.iterator();
          while (snippet.hasNext()) {
            YoutubeItemSnippet next = (YoutubeItemSnippet)snippet.next();
            if (next.videoId.equals(videoId)) {
              next.parseDetail(result);
              break;
            }
          }
        }
        catch (JSONException e) {
          Log.error(YoutubeSearchResultFragment.logTag, "Error on parsing video detail!", e);
        }
        // Counting down after the try means a parse error still releases one count, so the UI task
        // is not left waiting on that request.
        if (this.fragment.detailLatch != null) {
          this.fragment.detailLatch.countDown();
          Log.debug(YoutubeSearchResultFragment.logTag, "Detail Fetch count down: " + this.fragment.detailLatch.getCount());
        }
      }
      @Override
      public void onRequestFailed() {
        // Failures count down too, so the page is still shown with whatever details did arrive.
        if (this.fragment.detailLatch != null) {
          this.fragment.detailLatch.countDown();
        }
      }
    }

    static class UpdateUITask extends AsyncTask<Void, Void, Void> {
     final YoutubeSearchResultFragment fragment;

     UpdateUITask(YoutubeSearchResultFragment fragment) {
      this.fragment = fragment;
     }
     @Override
     protected Void doInBackground(Void[] params) {
      return awaitAndParse(params);
     }
     @Override
     protected void onPostExecute(Void aVoid) {
      updateUi(aVoid);
     }

     protected Void awaitAndParse(Void[] voids) {
      try {
       if (this.fragment.detailLatch != null) {
        // Blocks this background thread until every detail listener has counted down. When no
        // latch exists the wait is skipped and items is left unchanged.
        this.fragment.detailLatch.await();
        this.fragment.items = YoutubeUtils.toYoutubeItems(this.fragment.snippets);
       }
      } catch (JSONException | InterruptedException e) {
       Log.error(YoutubeSearchResultFragment.logTag, "Error on parsing YouTube snippets to items", e);
       this.fragment.items = new ArrayList();
      }
      return null;
     }
     protected void updateUi(Void aVoid) {
      // Runs on the main thread; clearing runningTasks here drops the references to this page's
      // tasks.
      this.fragment.hideLoading();
      this.fragment.runningTasks.clear();

      // No adapter yet means this is the first page, so bindAdapter creates one; otherwise the new
      // items are appended.
      if (this.fragment.getListAdapter() == null) {
       this.fragment.bindAdapter();
      } else
       ((YoutubeListAdapter)this.fragment.getListAdapter()).addItems(this.fragment.items);
     }
    }

    static class VideoItemClickListener
      implements AdapterView.OnItemClickListener
    {
      final YoutubeSearchResultFragment fragment;

      VideoItemClickListener(YoutubeSearchResultFragment fragment)
      {
        this.fragment = fragment;
      }

      @Override
      public void onItemClick(AdapterView<?> parent, View view, int position, long id)
      {
        final YoutubeItem item = (YoutubeItem)this.fragment.getListAdapter().getItem(position);
        if (item != null)
        {
          // The history write runs on the service executor, off the main thread, and happens even
          // if the context is already gone.
          ElvavoServiceExecutor.submit(new VideoItemClickListener.AddToHistoryTask(this, item));
          Context context = this.fragment.getContext();
          if (context == null) {
            return;
          }
          Intent intent = YoutubeVideoDetailsActivity.createIntent(context, item, this.fragment.sendButtonRes);
          // Request code 1000 ties the details screen back to onActivityResult.
          this.fragment.startActivityForResult(intent, 1000);
        }
      }

      static class AddToHistoryTask implements Runnable {
        final VideoItemClickListener outer;
        final YoutubeItem item;

        AddToHistoryTask(VideoItemClickListener listener, YoutubeItem item)
        {
          this.outer = listener;this.item = item ;
        }
        @Override
        public void run() {
          // Adds the clicked video to history. The list click submits this to ElvavoServiceExecutor.
          YoutubeListViewItem.addToHistory(this.item);
        }
      }
    }
}

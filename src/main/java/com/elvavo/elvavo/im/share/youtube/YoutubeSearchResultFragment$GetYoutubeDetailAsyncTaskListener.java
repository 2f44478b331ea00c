package com.elvavo.elvavo.im.share.youtube;

import com.elvavo.Log;
import com.elvavo.elvavo.im.share.utility.QueryAsyncTask;
import com.elvavo.elvavo.im.share.utility.YoutubeUtils;

import java.util.Iterator;

import org.json.JSONException;

class YoutubeSearchResultFragment$GetYoutubeDetailAsyncTaskListener
  implements QueryAsyncTask.QueryListener
{
  final YoutubeSearchResultFragment fragment;

  YoutubeSearchResultFragment$GetYoutubeDetailAsyncTaskListener(YoutubeSearchResultFragment fragment)
  {
    this.fragment = fragment;
  }
  @Override
  public void onRequestStarted() {
  }

  /**
   * The response is tied to its snippet by the first video id in it. Unmatched or unparsable
   * responses still count down, so the waiting UI task is released once per request.
   */
  @Override
  public void onResult(String result) {
    try {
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
    // The latch is null if no page with snippets has arrived yet.
    if (this.fragment.detailLatch != null) {
      this.fragment.detailLatch.countDown();
      Log.debug(YoutubeSearchResultFragment.logTag, "Detail Fetch count down: " + this.fragment.detailLatch.getCount());
    }
  }
  @Override
  public void onRequestFailed() {
    if (this.fragment.detailLatch != null) {
      this.fragment.detailLatch.countDown();
    }
  }
}

package com.elvavo.elvavo.im.share.youtube;

class YoutubeSearchResultFragment$VideoItemClickListener$AddToHistoryTask implements Runnable {
  final YoutubeSearchResultFragment$VideoItemClickListener outer;
  final YoutubeItem item;

  YoutubeSearchResultFragment$VideoItemClickListener$AddToHistoryTask(YoutubeSearchResultFragment$VideoItemClickListener listener, YoutubeItem item)
  {
    this.outer = listener;this.item = item ;
  }
  @Override
  public void run() {
    // Adds the clicked video to history. The list click submits this to ElvavoServiceExecutor.
    YoutubeListViewItem.addToHistory(this.item);
  }
}

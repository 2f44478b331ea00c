package com.elvavo.elvavo.im.share.youtube;

class YoutubeSearchResultFragment$1$1 implements Runnable {
  final YoutubeSearchResultFragment$1 outer;
  final YoutubeItem item;

  YoutubeSearchResultFragment$1$1(YoutubeSearchResultFragment$1 listener, YoutubeItem item)
  {
    this.outer = listener;this.item = item ;
  }
  @Override
  public void run() {
    // Adds the clicked video to history. The list click submits this to ElvavoServiceExecutor.
    YoutubeListViewItem.addToHistory(this.item);
  }
}

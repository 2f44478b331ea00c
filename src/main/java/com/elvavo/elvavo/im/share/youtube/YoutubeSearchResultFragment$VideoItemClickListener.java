package com.elvavo.elvavo.im.share.youtube;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.elvavo.utils.ElvavoServiceExecutor;

class YoutubeSearchResultFragment$VideoItemClickListener
  implements AdapterView.OnItemClickListener
{
  final YoutubeSearchResultFragment fragment;

  YoutubeSearchResultFragment$VideoItemClickListener(YoutubeSearchResultFragment fragment)
  {
    this.fragment = fragment;
  }

  @Override
  public void onItemClick(AdapterView<?> parent, View view, int position, long id)
  {
    final YoutubeItem item = (YoutubeItem)this.fragment.getListAdapter().getItem(position);
    if (item != null)
    {
      // History is recorded before the context check, so the click is kept even when the details
      // screen cannot open.
      ElvavoServiceExecutor.submit(new YoutubeSearchResultFragment$VideoItemClickListener$AddToHistoryTask(this, item));
      Context context = this.fragment.getContext();
      if (context == null) {
        return;
      }
      Intent intent = YoutubeVideoDetailsActivity.createIntent(context, item, this.fragment.sendButtonRes);
      // onActivityResult matches request code 1000 to receive the chosen item.
      this.fragment.startActivityForResult(intent, 1000);
    }
  }
}

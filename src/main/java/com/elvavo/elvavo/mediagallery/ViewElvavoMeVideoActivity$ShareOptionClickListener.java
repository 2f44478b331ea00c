package com.elvavo.elvavo.mediagallery;

import android.content.DialogInterface;
import android.content.Intent;

import com.elvavo.elvavo.receive.ReceiveContentActivity;
import com.elvavo.elvavo.utils.FileProvider;
import com.elvavo.elvavo.utils.FileProvider.MediaType;
import com.elvavo.elvavo.utils.analytics.Analytics;
import com.elvavo.elvavo.utils.analytics.EventCategories$Share$Single;
import com.welvetra.wispiapp.R;

/**
 * Item indexes follow the array order in showShareDialog: 0 forwards, 1 opens external apps, 2
 * cancels. Both share paths rely on videoUri, which is set before the share item becomes visible.
 */
class ViewElvavoMeVideoActivity$ShareOptionClickListener
  implements DialogInterface.OnClickListener
{
  final ViewElvavoMeVideoActivity activity;

  ViewElvavoMeVideoActivity$ShareOptionClickListener(ViewElvavoMeVideoActivity activity)
  {
    this.activity = activity;
  }
  
  public void onClick(DialogInterface dialog, int item)
  {
    switch (item)
    {
    case 0: 
    {
      Analytics.logEvent(EventCategories$Share$Single.forward);
      // Share local file directly
      Intent sendIntent = new Intent("android.intent.action.SEND");
      sendIntent.setType("video/mp4");
      sendIntent.putExtra("android.intent.extra.STREAM", FileProvider.getContentUriForFile(this.activity.videoUri, FileProvider.MediaType.video));
      sendIntent.setClass(this.activity, ReceiveContentActivity.class);
      this.activity.startActivity(sendIntent);
      break;
    }
    case 1: 
    {
      Analytics.logEvent(EventCategories$Share$Single.externalApps);
      Intent intent = new Intent("android.intent.action.SEND");
      intent.setType("video/mp4");
      FileProvider.grantAccessForUri(this.activity.videoUri);
      intent.putExtra("android.intent.extra.STREAM", FileProvider.getContentUriForFile(this.activity.videoUri, FileProvider.MediaType.video));
      // Flag 1 is FLAG_GRANT_READ_URI_PERMISSION, so the chosen app can read the content URI.
      // setFlags replaces all other flags.
      intent.setFlags(1);
      this.activity.startActivity(Intent.createChooser(intent, this.activity.getString(R.string.SHARE_VIDEO_INTENT)));
      break;
    }
    case 2: 
      Analytics.logEvent(EventCategories$Share$Single.cancel);
      dialog.dismiss();
      break;
    default: 
      break;
    }
  }
}

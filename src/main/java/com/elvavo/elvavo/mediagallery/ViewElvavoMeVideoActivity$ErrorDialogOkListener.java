package com.elvavo.elvavo.mediagallery;

import android.content.DialogInterface;

class ViewElvavoMeVideoActivity$ErrorDialogOkListener
  implements DialogInterface.OnClickListener
{
  final ViewElvavoMeVideoActivity activity;

  ViewElvavoMeVideoActivity$ErrorDialogOkListener(ViewElvavoMeVideoActivity activity)
  {
    this.activity = activity;
  }
  
  public void onClick(DialogInterface dialog, int which)
  {
    // This is used by the error dialog shown after retries run out. OK closes the screen.
    dialog.dismiss();
    this.activity.finish();
  }
}

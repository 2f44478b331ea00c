package com.elvavo.elvavo.mediagallery;

enum ViewElvavoMeVideoActivity$MHandlerEnum
{
  /**
   * Ordinals serve as Message.what codes and are decoded through values()[what].
   */
  ON_VIDEO_FILE_READY,  RETRY_MAAIIME;
  
  private ViewElvavoMeVideoActivity$MHandlerEnum() {}
}

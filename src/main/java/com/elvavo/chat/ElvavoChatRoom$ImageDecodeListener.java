/*
 * Takes the result of decoding group image data and decides whether the room should take the
 * decoded token as its group image token. When the stored token already equals the new one,
 * nothing changes. A differing or absent token is checked against the room's group image value.
 * The boolean result passed in is returned unchanged, whatever the decode outcome.
 */
package com.elvavo.chat;

import android.text.TextUtils;

import com.elvavo.utils.ImageHelper;
import com.elvavo.utils.ImageHelper;
import com.elvavo.utils.MD5;

import java.io.File;
import java.util.Hashtable;

class ElvavoChatRoom$ImageDecodeListener
  implements ImageHelper.DecodeImageDataCallback
{
  final ElvavoChatRoom room;
  
  ElvavoChatRoom$ImageDecodeListener(ElvavoChatRoom room)
  {
    this.room = room;
  }
  
  // Adopts a new token when no group image is set or the token matches the group image's MD5.
  @Override
  public boolean onDecodeResult(boolean success, String token, Hashtable<ImageHelper.ImageCacheType, File> files, boolean result)
  {
    if (success)
    {
      boolean update = false;
      String value = this.room.getGroupImageToken();
      // An equal non-empty stored token leaves update false, so the room is not written again.
      if ((TextUtils.isEmpty(value)) || (!token.equals(value)))
      {
        value = this.room.getGroupImage();
        if (TextUtils.isEmpty(value)) {
          update = true;
        } else {
          // The new token is accepted only if it equals the MD5 hash of the stored group image
          // value.
          update = token.equals(MD5.hash(value));
        }
      }
      if (update) {
        this.room.setGroupImageToken(token);
      }
    }
    return result;
  }
  
  @Override
  public boolean isWeak()
  {
    return false;
  }
}

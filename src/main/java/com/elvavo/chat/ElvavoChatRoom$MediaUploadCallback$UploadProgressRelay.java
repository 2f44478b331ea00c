/*
 * Relays upload events for a media message to the owning upload task's listener and room. A start
 * event passes on the local path and size. Progress and failure go to the room's notify methods,
 * and completion goes to handleTransferFinished with the task's message, type and date.
 */
package com.elvavo.chat;

import com.m800.sdk.IM800Message;
import com.elvavo.Log;
import com.elvavo.filetransfer.UploadItem;
import com.elvavo.filetransfer._ProgressListener;

import java.util.Map;

class ElvavoChatRoom$MediaUploadCallback$UploadProgressRelay
  implements _ProgressListener
{
  final ElvavoChatRoom$MediaUploadCallback task;
  
  ElvavoChatRoom$MediaUploadCallback$UploadProgressRelay(ElvavoChatRoom$MediaUploadCallback task)
  {
    this.task = task;
  }
  
  @Override
  public void onStart(UploadItem item, long size)
  {
    // A size of zero or less marks the message delivery-failed, yet the listener is still told the
    // upload started.
    if (size <= 0L) {
      this.task.message.getChatMessage().setStatus(IM800Message.MessageStatus.OUTGOING_DELIVERY_FAILED);
    }
    Log.debug("save to local:" + item.getPath());
    if (this.task.listener != null)
    {
      Log.debug("Firing localStored...");
      this.task.listener.onStart(item.getPath(), size);
    }
  }
  
  @Override
  public void onProgress(long progress)
  {
    this.task.room.notifyTransferProgress(this.task.listener, progress);
  }
  
  @Override
  public void onError(int errorCode, UploadItem item)
  {
    // A null item yields a null path instead of failing.
    String path = item == null ? null : item.getPath();
    this.task.room.notifyTransferFailed(errorCode, path, this.task.listener, this.task.message);
  }
  
  @Override
  public void onComplete(int code, String result, UploadItem item, Map<String, String> map)
  {
    this.task.room.handleTransferFinished(this.task.message, this.task.type, this.task.listener, this.task.date, code, result, item, map);
  }
}

/*
 * Handles upload events when a media message is sent again, reporting them to an optional progress
 * listener and to the room. Start passes on the message's media path with a size taken from the
 * embedded data when present, or else from the file at the given path. Progress and errors go to
 * the room's notify methods. Completion goes to handleTransferFinished with the message's own
 * content type and the stored date.
 */
package com.elvavo.chat;

import com.elvavo.Log;
import com.elvavo.filetransfer.ProgressListener;
import com.elvavo.filetransfer.UploadItem;
import com.elvavo.filetransfer._ProgressListener;

import java.io.File;
import java.util.Date;
import java.util.Map;

class ElvavoChatRoom$ResendUploadListener
  implements _ProgressListener
{
  final ElvavoChatRoom room;
  final ProgressListener listener;
  final MessageElementFactory.EmbeddedData embeddedData;
  final ElvavoMessage message;
  final String filePath;
  final Date date;
  
  ElvavoChatRoom$ResendUploadListener(ElvavoChatRoom room, ProgressListener listener, MessageElementFactory.EmbeddedData embeddedData, ElvavoMessage message, String filePath, Date date)
  {
    this.room = room;
    this.listener = listener;
    this.embeddedData = embeddedData;
    this.message = message;
    this.filePath = filePath;
    this.date = date;
  }
  
  @Override
  public void onStart(UploadItem item, long size)
  {
    Log.debug("Resend Transfer Started.");
    if (this.listener != null) {
      // The size argument from the upload is ignored; the reported size comes from embedded data
      // or the file.
      if (this.embeddedData != null) {
        this.listener.onStart(this.message.getMediaPath(), this.embeddedData.getFileSize());
      } else {
        // File.length returns 0 for a file that does not exist, so a missing file is reported with
        // size 0.
        this.listener.onStart(this.message.getMediaPath(), new File(this.filePath).length());
      }
    }
  }
  
  @Override
  public void onProgress(long progress)
  {
    this.room.notifyTransferProgress(this.listener, progress);
  }
  
  @Override
  public void onError(int errorCode, UploadItem item)
  {
    Log.debug("Resend Transfer Failed!");
    // A null item yields a null path instead of failing.
    String path = item == null ? null : item.getPath();
    this.room.notifyTransferFailed(errorCode, path, this.listener, this.message);
  }
  
  @Override
  public void onComplete(int code, String result, UploadItem item, Map<String, String> map)
  {
    Log.debug("Resend Transfer Finished!");
    // The content type is read from the message itself rather than being stored in this listener.
    this.room.handleTransferFinished(this.message, this.message.getContentType(), this.listener, this.date, code, result, item, map);
  }
}

/*
 * Starts a media message's upload when run. The message and its upload item go to the singleton
 * upload manager, together with a relay that later reads the room, listener, content type and date
 * from this task's fields.
 */
package com.elvavo.chat;

import com.m800.sdk.IM800Message;
import com.elvavo.filetransfer.ProgressListener;
import com.elvavo.filetransfer.UploadItem;
import com.elvavo.utils.ChatRoomMediaUploadManager;

import java.util.Date;

/**
 * Submitted after the message insert; it queues the upload with a listener that reports through
 * this task's fields.
 */
class ElvavoChatRoom$MediaUploadCallback
  extends ElvavoChatRoom$InsertMessageCallback
{
  final ElvavoChatRoom room;
  final ElvavoMessage message;
  final UploadItem item;
  final ProgressListener listener;
  /**
   * Captured at construction. On completion the relay hands this value to the room instead of
   * reading the message's own content type.
   */
  final IM800Message.MessageContentType type;
  final Date date;
  
  ElvavoChatRoom$MediaUploadCallback(ElvavoChatRoom room, ElvavoMessage message, UploadItem item, ProgressListener listener, IM800Message.MessageContentType type, Date date)
  {
    super();
    this.room = room;
    this.message = message;
    this.item = item;
    this.listener = listener;
    this.type = type;
    this.date = date;
  }
  
  @Override
  public void run()
  {
    ChatRoomMediaUploadManager.getInstance().enqueueMessageUpload(this.message, this.item, new ElvavoChatRoom$MediaUploadCallback$UploadProgressRelay(this));
  }
}

/*
 * Checks once whether a delivery receipt has already arrived for one message, then quits the
 * HandlerThread it was given, so that thread's looper ends after this single check.
 */
package com.elvavo.chat;

import android.os.HandlerThread;

import com.elvavo.Log;

class ElvavoChatRoom$DeliveryStatusCheckRunnable
  implements Runnable
{
  final ElvavoChatRoom room;
  final ElvavoMessage message;
  final HandlerThread thread;
  
  ElvavoChatRoom$DeliveryStatusCheckRunnable(ElvavoChatRoom room, ElvavoMessage message, HandlerThread thread)
  {
    this.room = room;
    this.message = message;
    this.thread = thread;
  }
  
  @Override
  public void run()
  {
    String messageId = this.message.getMessageId();
    Log.debug(ElvavoChatRoom.TAG, "let's check will try to check whether receipt has already got for " + messageId);
    ElvavoChatRoom.checkDeliveryStatus(messageId);
    // Quitting here stops the thread's looper, so anything else still queued on that thread is not
    // run.
    this.thread.quit();
  }
}

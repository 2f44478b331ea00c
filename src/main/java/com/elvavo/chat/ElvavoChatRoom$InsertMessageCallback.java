/*
 * Base for work that runs after a message insert: the insert task fills in the message and whether
 * it was persisted, then submits this callback.
 */
package com.elvavo.chat;

import com.elvavo.utils.ElvavoRunnable;

public abstract class ElvavoChatRoom$InsertMessageCallback
  extends ElvavoRunnable
{
  private ElvavoMessage message;
  /**
   * Stays true until the insert task sets the real outcome.
   */
  private boolean persist = true;
  
  protected ElvavoChatRoom$InsertMessageCallback() {}
  
  public ElvavoMessage getMessage()
  {
    return this.message;
  }
  
  public void setMessage(ElvavoMessage message)
  {
    this.message = message;
  }
  
  public boolean isPersist()
  {
    return this.persist;
  }
  
  public void setPersist(boolean persist)
  {
    this.persist = persist;
  }
}

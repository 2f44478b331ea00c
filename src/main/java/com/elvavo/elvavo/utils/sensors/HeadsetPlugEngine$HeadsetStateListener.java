package com.elvavo.elvavo.utils.sensors;

public interface HeadsetPlugEngine$HeadsetStateListener {
  /**
   * Called only when the stored state for that headset actually flips.
   */
  public void onHeadsetStateChanged(final HeadsetPlugEngine$Headset headset, final boolean isConnected);  
}

/*
 * Keeps each channel post's audio state in step with the shared audio player. Each event looks up
 * the post state keyed by the player's current source, or by the stop event's key, then updates
 * the paused flag or playing time. It then passes the post's adapter position to the fragment so
 * that row is redrawn. Events for posts that have no stored state are ignored.
 */
package com.elvavo.elvavo.ui.channel.chatroom;

import com.m800.sdk.IM800Message;
import com.elvavo.Log;
import com.elvavo.elvavo.ui.channel.postload.PostData;
import com.elvavo.elvavo.utils.audio.AudioPlayerEventListener;

class ChannelChatRoomFragment$AudioPlayerStateListener implements AudioPlayerEventListener {
  final ChannelChatRoomFragment fragment;

  ChannelChatRoomFragment$AudioPlayerStateListener(ChannelChatRoomFragment fragment) {
    this.fragment = fragment;
  }
  
  private void pauseAudioState(ChannelChatRoomFragment$ChannelPostDataState state, int position) {
    state.setAudioPaused(true);
    this.fragment.notifyPostStateChanged(position, state);
  }
  
  @Override
  public void onFailure() {
    // A failure clears the paused flag, where onPaused sets it.
    ChannelChatRoomFragment$ChannelPostDataState state = this.fragment.postStates.get(ChannelChatRoomFragment.AUDIO_PLAYER.getCurrentSource());
    if (state == null) {
      return;
    }
    state.setAudioPaused(false);
    // The position is passed on without the >= 0 check that onStopped makes before reading post
    // data.
    int position = this.fragment.positionOfPostId(ChannelChatRoomFragment.AUDIO_PLAYER.getCurrentSource());
    this.fragment.notifyPostStateChanged(position, state);
  }
  
  @Override
  public void onPaused(int value) {
    ChannelChatRoomFragment$ChannelPostDataState state = this.fragment.postStates.get(ChannelChatRoomFragment.AUDIO_PLAYER.getCurrentSource());
    if (state != null) {
      pauseAudioState(state, this.fragment.positionOfPostId(ChannelChatRoomFragment.AUDIO_PLAYER.getCurrentSource()));
    }
  }
  
  @Override
  public void onProgress(double playedSeconds) {
    // Progress is applied only while the player is playing, so a tick that arrives after a pause
    // does not change the paused row.
    if (ChannelChatRoomFragment.AUDIO_PLAYER.isPlaying())
    {
      Log.debug(ChannelChatRoomFragment.TAG, "playedTime: " + Double.toString(playedSeconds));
      ChannelChatRoomFragment$ChannelPostDataState state = this.fragment.postStates.get(ChannelChatRoomFragment.AUDIO_PLAYER.getCurrentSource());
      if (state != null)
      {
        // Seconds are turned into whole milliseconds by truncation: 1.2345 s gives 1234.
        state.setAudioPlayingTime((int)(playedSeconds * 1000.0D));
        int position = this.fragment.positionOfPostId(ChannelChatRoomFragment.AUDIO_PLAYER.getCurrentSource());
        this.fragment.notifyPostStateChanged(position, state);
      }
    }
  }
  
  @Override
  public void onStopped(String key, boolean completed, int value) {
    // Stop events carry their own key, so the state is looked up by that key, not by the player's
    // current source.
    ChannelChatRoomFragment$ChannelPostDataState state = this.fragment.postStates.get(key);
    // A completed play rewinds the post to zero and clears the paused flag.
    if (completed)
    {
      if (state != null)
      {
        state.setAudioPlayingTime(0);
        state.setAudioPaused(false);
        int position = this.fragment.positionOfPostId(key);
        this.fragment.notifyPostStateChanged(position, state);
      }
    }
    else
    {
      int position = this.fragment.positionOfPostId(key);
      PostData postData = null;
      // A negative position means the post is not in the adapter, so no post data is read and the
      // content type check below fails.
      if (position >= 0) {
        postData = this.fragment.postAdapter.getPostData(position);
      }
      if (state != null)
      {
        // Voice stickers and iTunes items start over from zero after an interrupted stop. Other
        // audio keeps its time and is only marked paused.
        if ((postData != null) && ((postData.getContentType() == IM800Message.MessageContentType.voice_sticker) || (postData.getContentType() == IM800Message.MessageContentType.itunes))) {
          state.setAudioPlayingTime(0);
        }
        pauseAudioState(state, position);
      }
    }
  }
}

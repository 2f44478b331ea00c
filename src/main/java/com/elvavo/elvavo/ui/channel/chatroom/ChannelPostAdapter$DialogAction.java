/*
 * Pairs a dialog label with a Runnable. buildActionDialog collects these, shows their labels in
 * order, and execute runs the chosen action.
 */
package com.elvavo.elvavo.ui.channel.chatroom;

class ChannelPostAdapter$DialogAction {
   final String label;
   private final Runnable action;
   final ChannelPostAdapter adapter;

   public ChannelPostAdapter$DialogAction(ChannelPostAdapter adapter, String label, Runnable action) {
      this.adapter = adapter;
      this.label = label;
      this.action = action;
   }

   final void execute() {
      this.action.run();
   }
}

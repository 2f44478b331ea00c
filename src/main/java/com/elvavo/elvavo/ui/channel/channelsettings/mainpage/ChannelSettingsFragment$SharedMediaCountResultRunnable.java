/*
 * Shows the shared media count computed on a worker thread, but only if the fragment is still
 * visible.
 */
package com.elvavo.elvavo.ui.channel.channelsettings.mainpage;

class ChannelSettingsFragment$SharedMediaCountResultRunnable implements Runnable {

	final ChannelSettingsFragment$SharedMediaCountRunnable owner;
	final int count;

	 ChannelSettingsFragment$SharedMediaCountResultRunnable( final ChannelSettingsFragment$SharedMediaCountRunnable owner,
															 int count) {
		super();
		this.owner = owner;
		this.count = count;
	}

	@Override
	public void run() {
		if (owner.fragment.isVisible()) {
			owner.fragment.sharedCountText.setText(String.valueOf(count));
			// A count of zero makes the row unclickable; any other count makes it clickable.
			owner.fragment.sharedMediaContainer.setClickable(count != 0);
		}
	}
}

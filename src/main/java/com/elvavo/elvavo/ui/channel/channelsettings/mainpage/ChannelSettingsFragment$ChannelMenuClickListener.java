/*
 * Routes a pick from the share-options list to the owning fragment. Positions 0, 1 and 2 follow
 * the item order built in showShareOptions: forward, share link, copy link.
 */
package com.elvavo.elvavo.ui.channel.channelsettings.mainpage;

import android.content.DialogInterface;

class ChannelSettingsFragment$ChannelMenuClickListener implements DialogInterface.OnClickListener {

	final ChannelSettingsFragment owner;

	 ChannelSettingsFragment$ChannelMenuClickListener(final ChannelSettingsFragment ownerRef) {
		super();
		owner = ownerRef;
	}

	@Override
	public void onClick(DialogInterface dialog, final int which) {
			switch (which) {
				case 0:
					owner.forwardChannel();
					break;
				case 1:
					owner.shareChannelLink();
					break;
				case 2:
					owner.copyChannelLink();
					break;
				// Any other position does nothing.
				default:
					break;
			}
	}
}

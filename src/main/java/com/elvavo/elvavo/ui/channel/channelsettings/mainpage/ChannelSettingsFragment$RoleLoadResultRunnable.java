/*
 * Main-thread half of the role load. It rebuilds the options menu so the edit item follows the new
 * role, then applies the role to the screen's controls.
 */
package com.elvavo.elvavo.ui.channel.channelsettings.mainpage;

class ChannelSettingsFragment$RoleLoadResultRunnable implements Runnable {

	final ChannelSettingsFragment$RoleLoadRunnable owner;

	 ChannelSettingsFragment$RoleLoadResultRunnable(final ChannelSettingsFragment$RoleLoadRunnable owner) {
		super();
		this.owner = owner;
	}

	@Override
	public void run() {
		// Skips both steps once the fragment is detached.
		if (owner.fragment.getActivity() == null) {
			return;
		}
		owner.fragment.getActivity().supportInvalidateOptionsMenu();
		owner.fragment.applyRoleControls(owner.fragment.myRole);
	}
}

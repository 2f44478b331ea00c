package com.elvavo.elvavo.ui.setting;

import android.support.v7.widget.SwitchCompat;

import com.elvavo.connect.impl.ElvavoConnectMassMarketImpl;

import java.lang.ref.WeakReference;

/**
 * Commit task for one switch. The switch is held weakly so a pending commit does not keep the view
 * alive. Any revert goes through the fragment.
 */
class CommitSettingsFragment$CommitSettingsAsyncTask extends SettingBaseFragment.IqAsyncTask
{
	WeakReference<SwitchCompat> switchRef;
	final CommitSettingsFragment fragment;
	
	public CommitSettingsFragment$CommitSettingsAsyncTask(CommitSettingsFragment fragment, boolean enabled, SwitchCompat switchCompat, SettingBaseFragment.SettingType settingType)
	{
		fragment.super(enabled, settingType);
		this.fragment = fragment;
		switchRef = new WeakReference<SwitchCompat>(switchCompat);
	}
	
	/**
	 * The callback is bound to this task so the result can reach its switch and fragment.
	 */
	@Override
	protected void registerCallback()
	{
		ElvavoConnectMassMarketImpl.ClientPreference.commit(new CommitSettingsFragment$CommitSettingsAsyncTask$CommitResultCallback(this));
	}
}

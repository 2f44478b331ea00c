package com.elvavo.elvavo.ui.setting;

import com.elvavo.connect.impl.ElvavoConnectMassMarketImpl;

/**
 * Receives the commit outcome and hands it to a ElvavoRunnable instead of touching the fragment or
 * switch inside onResult itself.
 */
class CommitSettingsFragment$CommitSettingsAsyncTask$1
	implements ElvavoConnectMassMarketImpl.ClientPreference.ClientPreferenceCallback
{
	final CommitSettingsFragment$CommitSettingsAsyncTask task;
	
	CommitSettingsFragment$CommitSettingsAsyncTask$1(CommitSettingsFragment$CommitSettingsAsyncTask task)
	{
		this.task = task;
	}
	
	@Override
	public void onResult(boolean success)
	{
		(new CommitSettingsFragment$CommitSettingsAsyncTask$1$1(this, success)).execute2();
	}
}

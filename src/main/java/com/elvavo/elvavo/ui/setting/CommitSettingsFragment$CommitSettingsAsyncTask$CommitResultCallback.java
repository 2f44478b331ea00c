package com.elvavo.elvavo.ui.setting;

import com.elvavo.connect.impl.ElvavoConnectMassMarketImpl;

/**
 * Receives the commit outcome and hands it to a ElvavoRunnable instead of touching the fragment or
 * switch inside onResult itself.
 */
class CommitSettingsFragment$CommitSettingsAsyncTask$CommitResultCallback
	implements ElvavoConnectMassMarketImpl.ClientPreference.ClientPreferenceCallback
{
	final CommitSettingsFragment$CommitSettingsAsyncTask task;
	
	CommitSettingsFragment$CommitSettingsAsyncTask$CommitResultCallback(CommitSettingsFragment$CommitSettingsAsyncTask task)
	{
		this.task = task;
	}
	
	@Override
	public void onResult(boolean success)
	{
		(new CommitSettingsFragment$CommitSettingsAsyncTask$CommitResultCallback$ApplyCommitResultRunnable(this, success)).execute2();
	}
}

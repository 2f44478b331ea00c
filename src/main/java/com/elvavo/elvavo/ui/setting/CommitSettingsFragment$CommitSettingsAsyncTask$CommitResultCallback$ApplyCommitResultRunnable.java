package com.elvavo.elvavo.ui.setting;

import android.support.v7.widget.SwitchCompat;

import com.elvavo.utils.ElvavoRunnable;

/**
 * Applies the commit result through execute2(). On failure it shows the dialog and flips the
 * switch back. The flip is skipped if the switch was already collected.
 */
class CommitSettingsFragment$CommitSettingsAsyncTask$CommitResultCallback$ApplyCommitResultRunnable extends ElvavoRunnable
{
	final CommitSettingsFragment$CommitSettingsAsyncTask$CommitResultCallback callback;
	final boolean success;
	
	CommitSettingsFragment$CommitSettingsAsyncTask$CommitResultCallback$ApplyCommitResultRunnable(CommitSettingsFragment$CommitSettingsAsyncTask$CommitResultCallback callback, final boolean success)
	{
		super();
		this.callback = callback;
		this.success = success;
	}
	
	@Override
	public void run()
	{
		if(!success)
		{
			callback.task.fragment.showDialog();
			SwitchCompat switchCompat = callback.task.switchRef.get();
			if(null != switchCompat)
			{
				callback.task.fragment.revertSwitch(switchCompat);
			}
		}
	}
}

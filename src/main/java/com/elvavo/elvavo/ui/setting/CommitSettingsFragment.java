/*
 * Commits a settings switch change over the network and, when the commit cannot start or reports
 * failure, shows a dialog and flips the switch back. commitSetting calls tryCommit, which without
 * connectivity shows the dialog and returns false so the switch is reverted at once. With
 * connectivity it starts CommitSettingsAsyncTask, whose registerCallback gives
 * ClientPreference.commit a CommitResultCallback bound to the task. That callback wraps the
 * outcome in ApplyCommitResultRunnable, which reaches the fragment and the weakly held switch
 * through the task.
 */
package com.elvavo.elvavo.ui.setting;

import android.support.v7.widget.SwitchCompat;
import android.widget.CompoundButton;

import com.elvavo.utils.ElvavoNetworkUtil;
import com.elvavo.connect.impl.ElvavoConnectMassMarketImpl;
import java.lang.ref.WeakReference;
import com.elvavo.utils.ElvavoRunnable;

public abstract class CommitSettingsFragment extends SettingBaseFragment implements CompoundButton.OnCheckedChangeListener
{
	/**
	 * Empty here, but revertSwitch re-attaches this object as the switch listener, so whatever
	 * this method does runs on later user toggles.
	 */
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
	{

	}

	/**
	 * Flips the switch rather than setting a value, so it assumes the switch still shows the state
	 * the user just chose.
	 */
	protected void revertSwitch(SwitchCompat switchCompat)
	{
		// Detaching first keeps the programmatic toggle from reaching onCheckedChanged;
		// re-attaching afterwards restores handling of user changes.
		switchCompat.setOnCheckedChangeListener(null);
		switchCompat.toggle();
		switchCompat.setOnCheckedChangeListener(this);
	}
	
	protected void commitSetting(boolean enabled, SwitchCompat switchCompat, SettingBaseFragment.SettingType settingType)
	{
		// A false result means no task was started, so the revert happens here; for a started task
		// the revert is left to the result runnable.
		if(!tryCommit(enabled, switchCompat, settingType))
		{
			revertSwitch(switchCompat);
		}
	}
	
	/**
	 * Returns true as soon as the task is launched, not when the commit succeeds.
	 */
	protected boolean tryCommit(boolean enabled, SwitchCompat switchCompat, SettingBaseFragment.SettingType settingType)
	{
		if(ElvavoNetworkUtil.isNetworkConnected())
		{
			new CommitSettingsAsyncTask(this, enabled, switchCompat, settingType).execute();
			return true;
		}
		else
		{
			showDialog();
			return false;
		}
	}

	static class CommitSettingsAsyncTask extends SettingBaseFragment.IqAsyncTask
	{
		/**
		 * Weak so the pending task does not keep the switch view alive; the result runnable checks
		 * for null before reverting.
		 */
		WeakReference<SwitchCompat> switchRef;
		final CommitSettingsFragment fragment;

		public CommitSettingsAsyncTask(CommitSettingsFragment fragment, boolean enabled, SwitchCompat switchCompat, SettingBaseFragment.SettingType settingType)
		{
			// The superclass is an inner class of SettingBaseFragment, so this qualified call
			// makes the fragment its enclosing instance.
			fragment.super(enabled, settingType);
			this.fragment = fragment;
			switchRef = new WeakReference<SwitchCompat>(switchCompat);
		}

		@Override
		protected void registerCallback()
		{
			ElvavoConnectMassMarketImpl.ClientPreference.commit(new CommitSettingsAsyncTask.CommitResultCallback(this));
		}

		/**
		 * Receives the commit outcome and hands it to a ElvavoRunnable instead of touching the fragment or
		 * switch inside onResult itself.
		 */
		static class CommitResultCallback
			implements ElvavoConnectMassMarketImpl.ClientPreference.ClientPreferenceCallback
		{
			final CommitSettingsAsyncTask task;

			CommitResultCallback(CommitSettingsAsyncTask task)
			{
				this.task = task;
			}

			@Override
			public void onResult(boolean success)
			{
				(new CommitSettingsAsyncTask.CommitResultCallback.ApplyCommitResultRunnable(this, success)).execute2();
			}

			static class ApplyCommitResultRunnable extends ElvavoRunnable
			{
				final CommitResultCallback callback;
				final boolean success;

				ApplyCommitResultRunnable(CommitResultCallback callback, final boolean success)
				{
					super();
					this.callback = callback;
					this.success = success;
				}

				@Override
				public void run()
				{
					// Only a failed commit acts; on success the switch keeps the state the user
					// chose.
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
		}
	}
}

package com.elvavo.elvavo.ui.setting;

import android.support.v7.widget.SwitchCompat;
import android.widget.CompoundButton;

import com.elvavo.utils.ElvavoNetworkUtil;

public abstract class CommitSettingsFragment extends SettingBaseFragment implements CompoundButton.OnCheckedChangeListener
{
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
	{

	}

	/**
	 * Flips the switch back without re-entering onCheckedChanged. The listener is detached during
	 * toggle() and reattached to this fragment afterwards.
	 */
	protected void revertSwitch(SwitchCompat switchCompat)
	{
		switchCompat.setOnCheckedChangeListener(null);
		switchCompat.toggle();
		switchCompat.setOnCheckedChangeListener(this);
	}
	
	/**
	 * Reverts at once only when no commit could be started. A started commit reverts later, from
	 * its result, if it fails.
	 */
	protected void commitSetting(boolean enabled, SwitchCompat switchCompat, SettingBaseFragment.SettingType settingType)
	{
		if(!tryCommit(enabled, switchCompat, settingType))
		{
			revertSwitch(switchCompat);
		}
	}
	
	protected boolean tryCommit(boolean enabled, SwitchCompat switchCompat, SettingBaseFragment.SettingType settingType)
	{
		if(ElvavoNetworkUtil.isNetworkConnected())
		{
			new CommitSettingsFragment$CommitSettingsAsyncTask(this, enabled, switchCompat, settingType).execute();
			return true;
		}
		else
		{
			showDialog();
			return false;
		}
	}
}

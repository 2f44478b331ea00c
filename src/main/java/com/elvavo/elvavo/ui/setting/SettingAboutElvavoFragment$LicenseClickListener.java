package com.elvavo.elvavo.ui.setting;

import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.elvavo.Log;
import com.elvavo.elvavo.main.FragmentInfo;
import com.elvavo.elvavo.main.MainActivity;
import com.elvavo.elvavo.utils.analytics.Analytics;

class SettingAboutElvavoFragment$LicenseClickListener implements View.OnClickListener
{
	final SettingAboutElvavoFragment fragment;
	
	SettingAboutElvavoFragment$LicenseClickListener(SettingAboutElvavoFragment fragment)
	{
		this.fragment = fragment;
	}

	@Override
	public void onClick(View v)
	{
		FragmentActivity parentActivity = fragment.getActivity();
		// Navigation needs MainActivity's navigation manager. From any other host, or when
		// getActivity() is null, the tap only logs an error.
		if(parentActivity instanceof MainActivity)
		{
			((MainActivity)parentActivity).getNavigationManager()
				.beginTransaction()
				.replace(new LicenseFragment())
				.setBackStackStrategy(FragmentInfo.BackStackStrategy.ADD)
				.commit();
			Analytics.logScreen(fragment.getActivity(), "Licence screen", SettingAboutElvavoFragment.TAG);
		}
		else
		{
			Log.error(SettingAboutElvavoFragment.TAG, "This fragment has been released from MainActivity.");
		}
	}
}

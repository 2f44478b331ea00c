package com.elvavo.elvavo.ui.setting;

import android.view.View;

/**
 * Rate button handler. rateApp itself returns early when the fragment is detached.
 */
class SettingAboutElvavoFragment$RateAppClickListener implements View.OnClickListener
{
	final SettingAboutElvavoFragment fragment;
	
	SettingAboutElvavoFragment$RateAppClickListener(SettingAboutElvavoFragment fragment)
	{
		this.fragment = fragment;
	}

	@Override
	public void onClick(View v)
	{
		fragment.rateApp();
	}
}

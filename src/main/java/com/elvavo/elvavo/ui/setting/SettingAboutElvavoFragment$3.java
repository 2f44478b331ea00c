package com.elvavo.elvavo.ui.setting;

import android.view.View;

/**
 * Rate button handler. rateApp itself returns early when the fragment is detached.
 */
class SettingAboutElvavoFragment$3 implements View.OnClickListener
{
	final SettingAboutElvavoFragment fragment;
	
	SettingAboutElvavoFragment$3(SettingAboutElvavoFragment fragment)
	{
		this.fragment = fragment;
	}

	@Override
	public void onClick(View v)
	{
		fragment.rateApp();
	}
}

package com.elvavo.elvavo.ui.setting;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.view.View;

import com.elvavo.database.ElvavoDatabase$User;
import com.elvavo.elvavo.utils.analytics.Analytics;
import com.welvetra.wispiapp.R;

class SettingAboutElvavoFragment$ContactUsClickListener implements View.OnClickListener
{
	final SettingAboutElvavoFragment fragment;
	
	SettingAboutElvavoFragment$ContactUsClickListener(SettingAboutElvavoFragment fragment)
	{
		this.fragment = fragment;
	}

	@Override
	public void onClick(View v)
	{
		// Opens the contact action with a prefilled subject and a body listing the fixed version
		// name and code, SDK level, manufacturer and model, and the user's phone number. Any
		// failure, including no matching activity, is swallowed without logging.
		try
		{
			Uri uriUrl = Uri.parse(fragment.getString(R.string.conf_contact_us_action));
			Intent intent = new Intent(Intent.ACTION_VIEW, uriUrl);
			String extraMsg = fragment.getString(R.string.empty_lines) +
				fragment.getString(R.string.version_name, "3.3.1.702")
				+ fragment.getString(R.string.version_code, Integer.valueOf(3311))
				+ fragment.getString(R.string.android_version, Integer.valueOf(Build.VERSION.SDK_INT))
				+ fragment.getString(R.string.device, Build.MANUFACTURER + " " + Build.MODEL)
				+ fragment.getString(R.string.ss_phone_number) + " " + ElvavoDatabase$User.getPhoneNumber();

			String extraSubject = fragment.getString(R.string.wispi_support);
			intent.putExtra(Intent.EXTRA_SUBJECT, extraSubject);
			intent.putExtra(Intent.EXTRA_TEXT, extraMsg);
			fragment.startActivity(intent);
			Analytics.logScreen(fragment.getActivity(), "Contact us screen", SettingAboutElvavoFragment.TAG);
		}
		catch(Exception e)
		{

		}
	}
}

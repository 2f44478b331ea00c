/*
 * Hosts either the terms-and-conditions or the privacy-policy fragment, chosen by the "fragment"
 * extra ("Terms" or "Policy"), and titles the action bar to match. The up arrow simply finishes
 * the activity.
 */
package com.elvavo.elvavo.launch;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.view.MenuItem;

import com.elvavo.Log;
import com.elvavo.elvavo.ui.BaseFragmentActivity;
import com.elvavo.elvavo.ui.setting.SettingPrivacyPolicyFragment;
import com.elvavo.elvavo.ui.setting.SettingTermsAndConditionsFragment;
import com.welvetra.wispiapp.R;

public class TermsAndPolicyBrowserFragmentActivity extends BaseFragmentActivity {

	private static final String TAG = TermsAndPolicyBrowserFragmentActivity.class.getSimpleName();

	private Fragment fragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_activity_view);

		// With no extras, openFrag stays empty, so neither fragment is chosen.
		Bundle extras = getIntent().getExtras();
		String openFrag = "";
		if (extras != null) {
			openFrag = extras.getString("fragment");
		}
		ActionBar ab = getSupportActionBar();
		if (ab != null) {
			ab.setHomeButtonEnabled(true);
			ab.setDisplayHomeAsUpEnabled(true);
			ab.setHomeAsUpIndicator(R.drawable.ic_arrow_left_white_24dp);
			// Putting the constant first keeps the comparison from throwing when getString returns
			// null.
			if ("Terms".equals(openFrag)) {
				fragment = new SettingTermsAndConditionsFragment();
				ab.setTitle(R.string.ss_terms_and_conditions);
			} else if ("Policy".equals(openFrag)) {
				fragment = new SettingPrivacyPolicyFragment();
				ab.setTitle(R.string.ss_privacy_policy);
			}
		}

		// The transaction uses commitAllowingStateLoss, so it goes ahead even after state has been
		// saved; a NullPointerException here is logged rather than crashing the activity.
		try {
			FragmentManager fragmentManager = getSupportFragmentManager();
			FragmentTransaction transaction = fragmentManager.beginTransaction();

			// Put the chosen fragment into the content frame
			transaction.replace(R.id.content_frame, fragment).commitAllowingStateLoss();
		} catch (NullPointerException e) {
			Log.error(TAG, "Activity is not init properly");
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		// Up ends the activity instead of navigating to a declared parent.
		case android.R.id.home:
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

}

/*
 * Shows the language setup step in the container and, once SetupLanguageFragment reports a
 * selected language, opens MainActivity and closes itself. The action bar's home area is hidden,
 * and showFragment sets the bar title from a string resource before replacing the container's
 * fragment.
 */
package com.elvavo.elvavo.launch;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;

import com.elvavo.elvavo.launch.fragments.SetupLanguageFragment;
import com.elvavo.elvavo.main.MainActivity;
import com.elvavo.elvavo.ui.BaseFragmentActivity;
import com.welvetra.wispiapp.R;

public class LaunchElvavoSetupCompleteActivity extends BaseFragmentActivity
		implements SetupLanguageFragment.SelectLanguageListener {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Setup UI
        setContentView(R.layout.launch_setup_complete);
        hideActionBarTitle();

        showFragment(R.string.ss_language, new SetupLanguageFragment());
    }

    @Override
    public void onLanguageSelected() {
        openMain();
    }

    protected void openMain() {
        Intent intent = new Intent(this,
                MainActivity.class);
        // CLEAR_TOP removes any activities above an existing MainActivity in the task, so main
        // comes to the top; finish then drops this setup screen as well.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

    private void showFragment(int stringRes, Fragment fragment)
    {
        setActionBarTitle(stringRes);
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.container, fragment)
                .commit();
    }

    private void setActionBarTitle(int stringResId) {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(stringResId);
        }
    }

    private void hideActionBarTitle() {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayShowHomeEnabled(false);
        }
    }
}

/*
 * Base for in-app browser pages that show a legal text; subclasses supply only the URL and the
 * title resource. An optional sign-up flag travels through the arguments bundle into onCreate and
 * then into onViewCreated, where it hides the page's own toolbar. While shown, the fragment gives
 * the activity's action bar a close icon and its title, and it clears the options menu. Pressing
 * that icon turns the up button off again and pops the back stack.
 */
package com.elvavo.elvavo.ui.setting;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import com.elvavo.elvavo.ui.InAppBrowserFragment;
import com.welvetra.wispiapp.R;

public abstract class TermsInAppBrowserFragment extends InAppBrowserFragment {

    /**
     * Stays false when no arguments were set, so the page's toolbar is shown by default.
     */
    private boolean hideToolbar;

    /**
     * This replaces the whole arguments bundle, so any earlier arguments are lost. It must run
     * before onCreate, the only place the flag is read. Opened from sign-up, the page's own toolbar
     * is hidden under the host's bar.
     */
    public void setFromSignUp(boolean fromSignUp) {
        Bundle bundle = new Bundle();
        bundle.putBoolean("hideToolbar", fromSignUp);
        setArguments(bundle);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();

        if (args != null) {
            hideToolbar = args.getBoolean("hideToolbar");
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        setupActionBar();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        if (hideToolbar) {
            // The toolbar is looked up in this fragment's own view, and a layout without it is
            // left unchanged.
            View toolbar = view.findViewById(R.id.actionbar_toolbar);

            if (toolbar != null) {
                toolbar.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Only the home item is handled here; returning true marks it as consumed.
        if (item.getItemId() != android.R.id.home) {
            return super.onOptionsItemSelected(item);
        } else {
            // Undoes the up-button settings made in setupActionBar before leaving; the title and
            // the close icon are not reset.
            hideActionBar();
            popBackStack();

            return true;
        }

    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        if (isCurrentFragment()) {
            menu.clear();
        }
    }

    protected abstract int getTitleResId();

    private void setupActionBar() {

        // Throws ClassCastException if the host activity is not an AppCompatActivity.
        AppCompatActivity activity = (AppCompatActivity) getActivity();
        ActionBar actionBar = activity.getSupportActionBar();

        if (actionBar != null) {
            actionBar.setHomeButtonEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeAsUpIndicator(R.drawable.ic_close);
            actionBar.setTitle(getTitleResId());
        }



    }

    private void hideActionBar() {

        AppCompatActivity activity = (AppCompatActivity) getActivity();
        ActionBar actionBar = activity.getSupportActionBar();

        if (actionBar != null) {
            actionBar.setHomeButtonEnabled(false);
            actionBar.setDisplayHomeAsUpEnabled(false);
        }

    }

    private void popBackStack() {
        getActivity().getSupportFragmentManager().popBackStack();
    }

}

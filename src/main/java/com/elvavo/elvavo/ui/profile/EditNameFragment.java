/*
 * An abstract screen with one name text field and a save action in the options menu, enabled only
 * while the entered name passes isNameValid. onCreateView builds the field, fills it from the
 * "current_name" argument and attaches a watcher that re-checks the name on every edit.
 * onCreateOptionsMenu inflates the menu and stores saveItem, which the watcher needs before it can
 * change anything. Selecting save passes the text, after StringUtil.trimNonBreakingSpaces, to the
 * subclass's saveName. Subclasses supply the length limit and the save behaviour.
 */
package com.elvavo.elvavo.ui.profile;

import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.elvavo.elvavo.im.ui.simple.SimpleTextWatcher;
import com.elvavo.elvavo.ui.fragmentbase.ElvavoFragmentBase;
import com.elvavo.elvavo.utils.StringUtil;
import com.elvavo.elvavo.utils.analytics.Analytics;
import com.welvetra.wispiapp.R;

public abstract class EditNameFragment extends ElvavoFragmentBase {
    private EditText nameInput;
    /**
     * Null until onCreateOptionsMenu runs, so the watcher skips validation while the menu does not
     * exist.
     */
    MenuItem saveItem;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this the fragment's onCreateOptionsMenu and onOptionsItemSelected are not
        // called.
        setHasOptionsMenu(true);
    }

    @Override
    public void onResume() {
        super.onResume();

        Analytics.logScreen(getActivity(), "Edit Name screen", EditNameFragment.class.getSimpleName());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_edit_name, container, false);

        nameInput = (EditText) view.findViewById(R.id.edit_name);
        // The setText call below also fires this watcher, and if saveItem is still null the check
        // is skipped, so onCreateOptionsMenu sets the first enabled state itself.
        nameInput.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                if (saveItem != null) {
                    String inputName = StringUtil.trimNonBreakingSpaces(s.toString());
                    boolean enable = isNameValid(inputName);
                    setSaveEnabled(enable);
                }
            }
        });

        final TextInputLayout inputLayout = (TextInputLayout) view.findViewById(R.id.input_layout_name);
        // The counter shows the same limit that isNameValid enforces.
        inputLayout.setCounterMaxLength(getMaxLength());

        // Relies on arguments having been set; a fragment created without them fails here.
        nameInput.setText(getArguments().getString("current_name"));

        return view;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // When isCurrentFragment() is false the menu is left as it is and saveItem stays unset.
        if (!isCurrentFragment()) return;
        // Removes items added by the activity or other fragments, so only this menu's items show.
        menu.clear();

        inflater.inflate(R.menu.menu_edit_name, menu);
        saveItem = menu.findItem(R.id.menu_save);
        // Sets the first enabled state, because edits made while saveItem was null were never
        // checked.
        String inputName = StringUtil.trimNonBreakingSpaces(nameInput.getText().toString());
        setSaveEnabled(isNameValid(inputName));

        setActionBarTitle(getString(R.string.username_edit));

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.menu_save) {
            // The same trimming as in validation, so the value saved is the one that was checked.
            String inputName = StringUtil.trimNonBreakingSpaces(nameInput.getText().toString());
            saveName(inputName);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    protected boolean isNameValid(String name) {
        // With a limit of 30, an empty name or one of 31 characters is rejected and one of 30
        // characters is accepted.
        return (!TextUtils.isEmpty(name) && name.length() <= getMaxLength());
    }

    private void setSaveEnabled(boolean enabled) {
        // Needs a non-null saveItem that has an icon; 122 of 255 is about half opacity.
        saveItem.setEnabled(enabled);
        // dim the save icon while it is disabled
        saveItem.getIcon().setAlpha(enabled ? 255 : 122);
    }

    protected void setActionBarTitle(String title) {
        // The cast requires the host to be an AppCompatActivity, and getActivity() must not be
        // null.
        ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayShowHomeEnabled(false);
            actionBar.setHomeButtonEnabled(false);
            // The profile screen below hides the title (its header shows the name).
            actionBar.setDisplayShowTitleEnabled(true);
            actionBar.setTitle(title);
        }
    }

    /**
     * Read both by the counter in onCreateView and by isNameValid, so it must work while the
     * fragment is attached.
     */
    protected abstract int getMaxLength();
    protected abstract void saveName(String name);
}

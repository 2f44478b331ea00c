/*
 * Collects the user's display name during sign-up, pre-filling it from the device owner's contacts
 * profile or, failing that, from the part before the first "@" of the first Google account name.
 * Each edit re-validates the trimmed text, and the Next menu item is enabled only for 1 to 25
 * characters. The terms line carries two clickable spans that open the terms and privacy
 * fragments. On Android 6 and later without contacts permission, the first suggestion comes from
 * the account name, and onRequestPermissionsResult retries the profile once permission is granted.
 * Next trims and validates the name, stores it in shared preferences and on the host
 * LaunchElvavoSignupActivity, then shows InputPhoneSignUpFragment.
 */
package com.elvavo.elvavo.launch.fragments;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.design.widget.TextInputLayout;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.elvavo.elvavo.im.ui.simple.SimpleTextWatcher;
import com.elvavo.elvavo.launch.LaunchElvavoSignupActivity;
import com.elvavo.elvavo.ui.setting.SettingPrivacyPolicyFragment;
import com.elvavo.elvavo.ui.setting.SettingTermsAndConditionsFragment;
import com.elvavo.elvavo.utils.StringUtil;
import com.elvavo.elvavo.utils.UiUtils;
import com.elvavo.elvavo.utils.analytics.Analytics;
import com.elvavo.elvavo.widget.ElvavoTextView;
import com.welvetra.wispiapp.R;

import java.util.LinkedList;
import java.util.List;

public class InputNameSignUpFragment extends SignUpFragment {

    /**
     * Its character counter is turned on only while the name is too long.
     */
    private TextInputLayout nameInputLayout;
    EditText nameEditText;
    /**
     * Null until onCreateOptionsMenu runs; until then the text watcher leaves the button state
     * alone.
     */
    MenuItem nextMenuItem;
    private ElvavoTextView termsTextView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_input_name, container, false);

        termsTextView = (ElvavoTextView) view.findViewById(R.id.txt_terms_of_service);
        nameInputLayout = (TextInputLayout) view.findViewById(R.id.edit_input_layout);
        nameEditText = (EditText) view.findViewById(R.id.edit_input_name);
        nameEditText.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable editable) {
                if (nextMenuItem != null) {
                    // Trimmed the same way as on Next, so the button state matches the name that
                    // would be saved.
                    final boolean valid = validateName(StringUtil.trimNonBreakingSpaces(editable.toString()));
                    nextMenuItem.setEnabled(valid);
                }
            }
        });

        setupTermsText();

        final String name = suggestDisplayName();
        if (name != null) nameEditText.setText(name);
        // Called here only for its effect on the counter; a null suggestion turns it off, while a
        // 30-character suggestion shows it at once.
        validateName(name);

        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clearing first stops items left from another fragment's menu staying beside Next.
        menu.clear();
        inflater.inflate(R.menu.menu_next, menu);
        nextMenuItem = menu.findItem(R.id.menu_next);
        // Edits made before the menu existed did not touch the button, so its state is worked out
        // here from the current text.
        if (!validateName(StringUtil.trimNonBreakingSpaces(nameEditText.getText().toString()))) {
            nextMenuItem.setEnabled(false);
        }
        setActionBarTitle(getString(R.string.str_title_input_name_fragment));
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, not only the first display.
        hideUpNavigation();
        Analytics.logScreen(getActivity(), "Your Name screen", InputNameSignUpFragment.class.getSimpleName());
    }

    private void setupTermsText() {

        String termsAndCondition = getResources().getString(R.string.ss_terms_and_conditions);
        String privacyPolicyString = getResources().getString(R.string.ss_privacy_policy);
        StringBuilder agreePrivacyTermsMessage = new StringBuilder();
            agreePrivacyTermsMessage
                    .append(getResources().getString(R.string.str_by_signing_up))
                    .append(" ")
                    .append(getResources().getString(R.string.str_you_agree))
                    .append(" ")
                    .append(termsAndCondition)
                    .append(" ")
                    .append(getResources().getString(R.string.str_and))
                    .append(" ")
                    .append(privacyPolicyString);

        // Both phrases are found by searching the built message; a phrase that is not found gives
        // -1 and its span is skipped below, and a phrase that also appears earlier in the message
        // gets its span on that first occurrence.
        int termsConditionStartIndex = agreePrivacyTermsMessage.indexOf(termsAndCondition);
        int termsConditionEndIndex = termsConditionStartIndex + termsAndCondition.length();

        int privacyPolicyStartIndex = agreePrivacyTermsMessage.indexOf(privacyPolicyString);
        int privacyPolicyEndIndex = privacyPolicyStartIndex + privacyPolicyString.length();

        SpannableString text = new SpannableString(agreePrivacyTermsMessage.toString());

        if (termsConditionStartIndex > -1) {
            applySpan(text, termsSpan, termsConditionStartIndex, termsConditionEndIndex);
        }
        if (privacyPolicyStartIndex > -1) {
            applySpan(text, privacyPolicySpan, privacyPolicyStartIndex, privacyPolicyEndIndex);
        }

        termsTextView.setMovementMethod(LinkMovementMethod.getInstance());
        termsTextView.setText(text, TextView.BufferType.SPANNABLE);
        termsTextView.setSelected(true);
    }

    private void applySpan(SpannableString string, Object what, int spanBegin, int spanEnd) {
        // Each link gets the clickable span plus a primary-colour span over the same range.
        string.setSpan(what, spanBegin, spanEnd, 0);
        string.setSpan(new ForegroundColorSpan(ContextCompat.getColor(getContext(), R.color.primary)),
                spanBegin, spanEnd, 0);
    }

    private ClickableSpan termsSpan = new ClickableSpan() {
        @Override
        public void updateDrawState(TextPaint ds) {
            // Turns off the usual link underline, so the links stand out only by the colour from
            // applySpan.
            ds.setUnderlineText(false);
        }

        @Override
        public void onClick(View view) {
            // The keyboard is hidden before the terms screen opens over this one.
            UiUtils.hideKeyboard(getContext(), nameEditText);
            SettingTermsAndConditionsFragment fragment = new SettingTermsAndConditionsFragment();
            fragment.setFromSignUp(true);
            showFragment(fragment);
        }
    };

    private ClickableSpan privacyPolicySpan = new ClickableSpan() {
        @Override
        public void updateDrawState(TextPaint ds) {
            ds.setUnderlineText(false);
        }

        @Override
        public void onClick(View view) {
            UiUtils.hideKeyboard(getContext(), nameEditText);
            SettingPrivacyPolicyFragment fragment = new SettingPrivacyPolicyFragment();
            fragment.setFromSignUp(true);
            showFragment(fragment);
        }
    };

    private void hideUpNavigation() {
        ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        actionBar.setHomeButtonEnabled(false);
        actionBar.setDisplayHomeAsUpEnabled(false);
    }

    /**
     * Returns true only for 1 to 25 characters and also sets the counter. For example, "" gives
     * false with the counter off, and a 26-character name gives false with the counter on.
     */
    private boolean validateName(final String name) {

        if (TextUtils.isEmpty(name)) {
            nameInputLayout.setCounterEnabled(false);
            return false;
        }

        // The limit counts UTF-16 chars, so a character outside the Basic Multilingual Plane uses
        // two of the 25.
        if (name.length() > 25) {
            nameInputLayout.setCounterEnabled(true);
            return false;
        }

        nameInputLayout.setCounterEnabled(false);
        return true;
    }

    /**
     * From Android 6 on, the profile is queried only once the contacts permission is granted;
     * until then only the account fallback runs on those versions.
     */
    public String suggestDisplayName() {

        //Below Android 6 the profile name is read directly;
        //from Android 6 the contacts permission is requested first

        //Permission required
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                && getActivity().checkSelfPermission(Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
                // The request code is 0, and onRequestPermissionsResult does not check it. After
                // asking, control falls through to the account fallback below.
                requestPermissions(new String[]{Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS},0);
        }
        else {
            String[] fields = new String[]{ContactsContract.Profile.DISPLAY_NAME};
            Cursor c = null;
            try {
                // The cursor is closed in finally, even when the display name is returned from
                // inside the try.
                c = getActivity().getContentResolver().query(ContactsContract.Profile.CONTENT_URI, fields, null, null, null);
                if (c != null && !c.isClosed() && c.moveToFirst()) {
                    int displayNameIndex = c.getColumnIndex(ContactsContract.Profile.DISPLAY_NAME);
                    String displayName = c.getString(displayNameIndex);

                    return displayName;
                }
            } finally {
                if (c != null && !c.isClosed()) {
                    c.close();
                }
            }
        }

        //Try getting email address as last resource
        Account[] accounts = AccountManager.get(getActivity()).getAccountsByType("com.google");
        final List<String> emailAccounts = new LinkedList<>();
        for (Account account : accounts) {
            emailAccounts.add(account.name);
        }

        if (!emailAccounts.isEmpty() && emailAccounts.get(0) != null) {
            String[] parts = emailAccounts.get(0).split("@");
            if (parts.length > 0 && parts[0] != null)
                return parts[0];
        }

        return null;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only the first result is checked, which belongs to READ_CONTACTS, the first permission
        // requested. A non-null suggestion replaces whatever the user has typed so far.
        if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED){
            String name = suggestDisplayName();
            if(name!=null) nameEditText.setText(name);
        }
    }

    private void saveUsername(String username) {
        // Written with apply, so the save happens in the background and does not block the tap.
        this.getActivity().getSharedPreferences("signup_proferences", Context.MODE_PRIVATE)
                .edit().putString("oldmaaiiusername", username).apply();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_next) {
            String username = StringUtil.trimNonBreakingSpaces(nameEditText.getText().toString());
            // Writing the trimmed text back fires the text watcher, which updates the Next button
            // for the new text.
            nameEditText.setText(username);

            if (!validateName(username)) {
                // Returning false leaves the user on this screen with the counter showing if the
                // name is too long.
                return false;
            }

            // The host must be a LaunchElvavoSignupActivity for the cast on the next line.
            saveUsername(username);
            ((LaunchElvavoSignupActivity) getActivity()).setUsername(username);

            showFragment(new InputPhoneSignUpFragment());
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }
}

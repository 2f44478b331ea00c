package com.elvavo.elvavo.launch.fragments;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.google.common.base.Strings;
import com.elvavo.database.DBCountry;
import com.elvavo.database.ManagedObjectFactory;
import com.elvavo.elvavo.dialog.ElvavoDialogFactory;
import com.elvavo.elvavo.im.ui.simple.SimpleTextWatcher;
import com.elvavo.elvavo.launch.LaunchElvavoSignupActivity;
import com.elvavo.elvavo.utils.CodeVerificationUtils;
import com.elvavo.elvavo.utils.LanguageUtil;
import com.elvavo.elvavo.utils.analytics.Analytics;
import com.welvetra.wispiapp.R;

import java.util.List;
import java.util.Locale;
import com.elvavo.database.ManagedObjectFactory$Country;

public class InputPhoneSignUpFragment extends SignUpFragment implements ChooseCountryListener
{
    private TextView countryCodeText;
    private TextView countryNameText;
    EditText phoneInput;
    MenuItem doneMenuItem;

    protected String[] countryNames;
    protected  String[] callCodes;
    protected  String[] countryCodes;
    protected int selectedCountryIndex = -1;
    private String callCode;
    private String countryCode = "";
    private String savedCountryName = null;
    private String savedCountryCode = null;

    /**
     * The country is resolved first from the device, then overridden by any
     * COUNTRY_NAME/COUNTRY_CODE arguments.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_input_phone, container, false);
        countryCodeText = (TextView) view.findViewById(R.id.txt_country_code);
        countryNameText = (TextView) view.findViewById(R.id.txt_country_name);
        phoneInput = (EditText) view.findViewById(R.id.edit_input_phone);

        phoneInput.requestFocus();

        countryNameText.setOnClickListener(countryClickListener);
        countryCodeText.setOnClickListener(countryClickListener);
        phoneInput.addTextChangedListener(phoneTextWatcher);

        setHasOptionsMenu(true);

        // The country arrays must be filled before applySelectedCountry reads them by index.
        loadCountries();
        applySelectedCountry();

        Bundle args = getArguments();
        // Both a name and a code must be present. Otherwise the detected country stays, so a
        // partial bundle never mixes with it.
        if(args != null && !isCountryInfoMissing(args)) {
            countryNameText.setText(args.getString("COUNTRY_NAME"));
            callCode = args.getString("CALL_CODE");
            countryCode = args.getString("COUNTRY_CODE");
            // This sets the raw CALL_CODE, while applySelectedCountry prefixes "+"; e.g. "852"
            // shows here as "852", not "+852".
            countryCodeText.setText(callCode);
        }
        return view;
    }

    /**
     * Fills three parallel arrays: names, call codes and ISO codes share each index.
     */
    protected void loadCountries() {

        String countryLocale;
        LanguageUtil.AVAILABLE_LOCALE deviceLocale = LanguageUtil.getCurrentLocale();

        // Brazilian Portuguese reads the generic "pt" country names.
        if(deviceLocale == LanguageUtil.AVAILABLE_LOCALE.pt_br){
            countryLocale = "pt";
        }else{
            countryLocale = deviceLocale.name();
        }

        // A device default of zh_CN wins over the app language for country names.
        if("zh_cn".equalsIgnoreCase(Locale.getDefault().toString())){
            countryLocale = "zh_cn";
        }

        List<DBCountry> countryList = ManagedObjectFactory$Country.getCountriesByLanguage(countryLocale);

        // If the table is empty, reload the defaults and retry once. If still empty, fall back to
        // English.
        if(countryList.isEmpty()) {
            ManagedObjectFactory$Country.reloadDefaultCountries(true);
            countryList = ManagedObjectFactory$Country.getCountriesByLanguage(countryLocale);
        }
        if(countryList.isEmpty()){
            countryList = ManagedObjectFactory$Country.getCountriesByLanguage("en");
        }

        countryNames = new String[countryList.size()];
        callCodes = new  String[countryList.size()];
        countryCodes = new String[countryList.size()];

        for(int i=0; i<countryList.size();i++){
            countryNames[i] = countryList.get(i).getName();
            callCodes[i] = String.valueOf(countryList.get(i).getCallCode());
            countryCodes[i] = countryList.get(i).getCountyCode();
        }

        detectDefaultCountry();
    }

    /**
     * Keeps an in-range selected index. Otherwise it matches the network country, e.g. "hk"
     * upper-cased to "HK", against countryCodes.
     */
    protected void detectDefaultCountry() {
        if(selectedCountryIndex != -1 && selectedCountryIndex < countryCodes.length) {
            countryCode = countryCodes[selectedCountryIndex];
        } else {
            // fall back to the country of the current mobile network
            final TelephonyManager telephonyManager = (TelephonyManager) getActivity().getSystemService(Context.TELEPHONY_SERVICE);
            final String ISO = telephonyManager.getNetworkCountryIso().toUpperCase();
            if (!TextUtils.isEmpty(ISO)) {
                for (int i = 0; i < countryCodes.length; i++) {
                    if (countryCodes[i].equals(ISO)) {
                        selectedCountryIndex = i;
                        countryCode = countryCodes[selectedCountryIndex];
                        break;
                    }
                }
            }
            // The resource default sets only the index. countryCode is filled when
            // applySelectedCountry runs.
            if (selectedCountryIndex == -1) {
                selectedCountryIndex = getResources().getInteger(R.integer.default_country_index);
            }
        }
    }

    protected void applySelectedCountry() {
        // An index of -1, or one past the arrays, leaves the labels and codes unchanged.
        if(selectedCountryIndex != -1 && selectedCountryIndex < countryCodes.length) {
            callCode = callCodes[selectedCountryIndex];
            countryCodeText.setText("+" + callCodes[selectedCountryIndex]);
            String countryName = countryNames[selectedCountryIndex];
            // Only the first letter keeps its case, e.g. "UNITED STATES" becomes "United states".
            countryNameText.setText(countryName.charAt(0) + countryName.substring(1).toLowerCase());
            countryCode = countryCodes[selectedCountryIndex];
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_done, menu);
        doneMenuItem = menu.findItem(R.id.menu_done);

        // Done starts disabled with no number. phoneTextWatcher re-enables it once canSubmit
        // holds.
        if (TextUtils.isEmpty(phoneInput.getText().toString()))
            doneMenuItem.setEnabled(false);

        setActionBarTitle(getString(R.string.str_title_input_phone_fragment));

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch(item.getItemId()) {
            case R.id.menu_done:
                String inputPhoneNumber = phoneInput.getText().toString();
                // The blocked check uses the ISO region code plus the typed number, e.g. "HK" +
                // "12345678", not the call code.
                if(CodeVerificationUtils.isBlocked(countryCode + inputPhoneNumber)){
                    ElvavoDialogFactory.getInstance().createPhoneNumberDialog(getContext(), (DialogInterface.OnClickListener) null).show();
                }else{
                    // The host activity must be a LaunchElvavoSignupActivity or this cast throws.
                    LaunchElvavoSignupActivity activity = (LaunchElvavoSignupActivity) getActivity();
                    activity.setPhoneNumber(phoneInput.getText().toString());
                    // The activity's "country code" is the dialing code. The region code is the
                    // ISO code.
                    activity.setCountryCode(callCode);
                    activity.setRegionCode(countryCode);
                    activity.submitSignup();
                }
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Call code, region code and phone text must all be non-empty.
     */
    final boolean canSubmit() {
        return !Strings.isNullOrEmpty(callCode) && !Strings.isNullOrEmpty(countryCode) && !Strings.isNullOrEmpty(phoneInput.getText().toString());
    }

    View.OnClickListener countryClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The keyboard is hidden before the country picker replaces this screen.
            InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(phoneInput.getWindowToken(), 0);
            ChooseCountrySignUpFragment chooseCountry = new ChooseCountrySignUpFragment();
            chooseCountry.setListener(InputPhoneSignUpFragment.this);
            showFragment(chooseCountry);
        }
    };

    SimpleTextWatcher phoneTextWatcher = new SimpleTextWatcher() {
        @Override
        public void afterTextChanged(android.text.Editable s) {
            // Text can change before the options menu exists, so the item may still be null.
            if(doneMenuItem != null) doneMenuItem.setEnabled(canSubmit());
        }
    };

    private boolean isCountryInfoMissing(Bundle bundle) {
        String countryCode = bundle.getString("COUNTRY_CODE");
        String countryName = bundle.getString("COUNTRY_NAME");
        return Strings.isNullOrEmpty(countryCode) || Strings.isNullOrEmpty(countryName);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Restores only when both saved values are set.
        if(savedCountryCode != null && savedCountryName != null) {
            countryCodeText.setText(savedCountryCode);
            countryNameText.setText(savedCountryName);
        }
        Analytics.logScreen(getActivity(), "Your Phone screen", InputPhoneSignUpFragment.class.getSimpleName());
    }

    @Override
    public void onCountryChosen(int countryIndex) {
        // Only records the index. The labels and codes change when applySelectedCountry next runs.
        this.selectedCountryIndex = countryIndex;
    }
}

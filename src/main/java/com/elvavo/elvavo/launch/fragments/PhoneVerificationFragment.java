package com.elvavo.elvavo.launch.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.m800.phoneverification.api.M800VerificationManager;
import com.elvavo.connect.IElvavoConnect;
import com.elvavo.connect.impl.ElvavoConnectMassMarketImpl;
import com.elvavo.elvavo.dialog.ElvavoDialogFactory;
import com.elvavo.elvavo.launch.LaunchElvavoSetupCompleteActivity;
import com.elvavo.elvavo.launch.LaunchElvavoVerifyActivity;
import com.elvavo.elvavo.main.ApplicationClass;
import com.elvavo.elvavo.utils.AES;
import com.elvavo.elvavo.utils.ConfigUtils;
import com.elvavo.elvavo.utils.SettingUtil;
import com.elvavo.elvavo.utils.analytics.Analytics;
import com.elvavo.management.messages.enums.ValidationType;
import com.elvavo.network.LoginRequestHelper;
import com.elvavo.type.ElvavoError;
import com.elvavo.utils.ElvavoNetworkUtil;
import com.welvetra.wispiapp.R;

import java.util.Locale;
import java.util.concurrent.TimeUnit;
import com.elvavo.elvavo.launch.LaunchElvavoVerifyActivity$InputParameter;

/**
 * Screen where the user enters the code sent to their number, or asks for a call instead. The call
 * option stays hidden during a MAX_CALL_SECS countdown.
 */
public class PhoneVerificationFragment extends Fragment {
    static final String TAG = "PhoneVerificationFragment";
    /**
     * Bundle key for the countdown's elapsed seconds, which is the progress bar value, so the
     * countdown can resume after recreation.
     */
    private static final String RESTORE_PROGRESS_PASSED = "RESTORE_PROGRESS_PASSED";
    /**
     * Countdown length in seconds. It is also the progress bar's max, so progress equals elapsed
     * seconds.
     */
    static final int MAX_CALL_SECS = 20;

    private Dialog dialog;
    private TextView codeSentText;
    private TextView requestCallText;
    private PhoneVerificationFragment$CallInProgressTimer callTimer;

    String validationRequestId;
    EditText codeInput;
    TextView callTimerText;
    ProgressBar progressBar;

    /**
     * Both sign-up callbacks post message 1150 here. The no-argument Handler binds to the looper
     * of the thread that constructs the fragment.
     */
    Handler handler = new PhoneVerificationFragment$SignUpSuccessHandler(this);

    // --------------------------------------------------------------------------
    // Fragment
    // --------------------------------------------------------------------------

    private View.OnClickListener requestCallListener = new PhoneVerificationFragment$RequestCallClickListener(this);

    /**
     * Shared by the no-network, confirm-cancel and phone-number dialogs. Every click finishes the
     * activity with RESULT_OK.
     */
    DialogInterface.OnClickListener dialogListener = new PhoneVerificationFragment$FinishDialogClickListener(this);

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The three-digit entry in codeInput auto-submits through the text watcher, so no submit
        // button is wired here.
        final View rootView = inflater.inflate(R.layout.fragment_phone_verification, null);

        codeInput = (EditText) rootView.findViewById(R.id.edit_input_code);
        codeSentText = (TextView)rootView.findViewById(R.id.txt_code_was_sent);
        codeSentText.setText(buildCodeSentMessage());
        requestCallText = (TextView) rootView.findViewById(R.id.txt_request_phone_call);
        rootView.findViewById(R.id.txt_wrong_number).setOnClickListener(new PhoneVerificationFragment$WrongNumberClickListener(this));
        requestCallText.setOnClickListener(requestCallListener);

        progressBar = (ProgressBar) rootView.findViewById(R.id.receive_progress);
        callTimerText = (TextView) rootView.findViewById(R.id.txt_call_timer);

        codeInput.addTextChangedListener(new PhoneVerificationFragment$CodeInputWatcher(this));

        return rootView;
    }

    /**
     * Creates a new dialog only if none is showing, so repeated network failures don't stack
     * dialogs.
     */
    final void showNoNetworkDialog() {
        if (dialog == null || !dialog.isShowing()) {
            dialog = ElvavoDialogFactory.getInstance().createNoNetworkDialog(getActivity(), dialogListener);
            dialog.show();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before onViewCreated sends the first validation request through the same
        // helper.
        LoginRequestHelper.getInstance(getActivity().getApplicationContext()).configure(AES.certificateOne, AES.certificateTwo);
    }

    @Override
    public void onSaveInstanceState(final Bundle outState) {
        // Skipped if the view was never created. Restoring then falls back to 0 elapsed seconds.
        if (progressBar != null) {
            outState.putInt(RESTORE_PROGRESS_PASSED, progressBar.getProgress());
        }

        super.onSaveInstanceState(outState);
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        setActionBarTitle(getString(R.string.str_title_phone_verification_fragment));

        // An SMS validation is requested every time the view is created, including after a
        // configuration change.
        if (ElvavoNetworkUtil.isNetworkConnected()) {
            requestValidation(ValidationType.SMS);

            int callTimePassed = 0;
            if (savedInstanceState != null) {
                callTimePassed = savedInstanceState.getInt(RESTORE_PROGRESS_PASSED);
            }

            // A restored countdown that already ran out shows the call option again instead of
            // restarting the timer.
            if (MAX_CALL_SECS <= callTimePassed) {
                setCallInProgress(false);
            } else {
                setCallInProgress(true);
                startCallTimer(callTimePassed);
            }
        } else {
            showNoNetworkDialog();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        Analytics.logScreen(getActivity(), "Phone Verification screen", PhoneVerificationFragment.class.getSimpleName());
    }

    protected void setActionBarTitle(String title) {
        // Assumes the host is an AppCompatActivity with a support action bar. Any other host fails
        // on the cast or on a null action bar.
        final ActionBar actionBar = ((AppCompatActivity)getActivity()).getSupportActionBar();
        actionBar.setDisplayShowHomeEnabled(false);

        actionBar.setTitle(title);
    }

    /**
     * Submit received access code to server.
     */
    final void submitCode() {
        String code = codeInput.getText().toString();
        // Once the access code limit is reached, a complete code is dropped silently, with no
        // request and no dialog.
        if (!SettingUtil.isAccessCodeLimitReached()) {
            if (ConfigUtils.isOkHttpEnabled()) {
                signUpWithLoginHelper(code);
            } else {
                signUpWithConnect(code);
            }
        }
    }

    private CharSequence buildCodeSentMessage() {
        final Bundle args = getArguments();
        // Example: country "X" and number "123" give "(X) 123", which the span below colours
        // inside the localized message.
        final String numberStr = String.format("(%s) %s", args.getString(LaunchElvavoVerifyActivity$InputParameter.Country.getName()), args.getString(LaunchElvavoVerifyActivity$InputParameter.PhoneNumber.getName()));

        final String codeSentMsg = getString(R.string.str_code_was_sent_sms, numberStr);

        SpannableStringBuilder spannableMsg = new SpannableStringBuilder(codeSentMsg);
        final int start = codeSentMsg.indexOf(numberStr);
        spannableMsg.setSpan(new ForegroundColorSpan(ContextCompat.getColor(getContext(), R.color.bubble_system_text_color)), start, start + numberStr.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

        return spannableMsg;
    }

    private ElvavoConnectMassMarketImpl getMassMarketConnect() {
        final IElvavoConnect elvavoConnect = ApplicationClass.getInstance().getElvavoConnect();

        // Returns null when the application has no connect instance yet. signUpWithConnect then
        // shows the services-unavailable dialog.
        return elvavoConnect != null ? (ElvavoConnectMassMarketImpl) elvavoConnect.getMassMarket() : null;
    }

    // --------------------------------------------------------------------------
    // Actions
    // --------------------------------------------------------------------------

    public void requestValidation(ValidationType type) {
        final Bundle args = getArguments();
        final String phoneNumber = args.getString(LaunchElvavoVerifyActivity$InputParameter.PhoneNumber.getName());
        final String regionCode = args.getString(LaunchElvavoVerifyActivity$InputParameter.RegionCode.getName());

        final String language = getLanguageCode();

        // The callback stores validationRequestId, which the sign-up calls send with the code. A
        // code submitted before that response arrives goes out with the previous id, or null.
        LoginRequestHelper.getInstance(getActivity().getApplicationContext()).validateNumber(phoneNumber, regionCode, language, type,
                new PhoneVerificationFragment$ValidationResultCallback(this, type));
    }

    public void signUpWithConnect(final String code) {
        final ElvavoConnectMassMarketImpl elvavoConnect = getMassMarketConnect();
        final Context context = getActivity();
        // A stored "oldmaaiiusername" takes precedence over the username in the arguments.
        SharedPreferences preferences = context.getSharedPreferences("signup_proferences", 0);

        if (elvavoConnect != null) {
            final Bundle args = getArguments();
            String userName = args.getString(LaunchElvavoVerifyActivity$InputParameter.Username.getName());
            String phoneNumber = args.getString(LaunchElvavoVerifyActivity$InputParameter.PhoneNumber.getName());
            final String regionCode = args.getString(LaunchElvavoVerifyActivity$InputParameter.RegionCode.getName());

            String language = getLanguageCode();
            int iErrorCode = elvavoConnect.signUpWithCarrier(phoneNumber, regionCode, validationRequestId, code,
                    language, preferences.getString("oldmaaiiusername", userName),
                    new PhoneVerificationFragment$ConnectSignUpCallback(this, regionCode, context));

            // A nonzero return means the request was not sent, so the callback will not run for
            // it.
            if (ElvavoError.NO_ERROR.getCode() != iErrorCode) {
                ElvavoDialogFactory.getInstance().createRequestErrorDialog(context, iErrorCode).show();
            }
        } else {
            ElvavoDialogFactory.getInstance().createServicesUnavailableDialog(context).show();
        }
    }

    public void signUpWithLoginHelper(String code) {
        final Context context = getActivity();
        final SharedPreferences preferences = context.getSharedPreferences("signup_proferences", Context.MODE_PRIVATE);

        final Bundle args = getArguments();
        String userName = args.getString(LaunchElvavoVerifyActivity$InputParameter.Username.getName());
        String phoneNumber = args.getString(LaunchElvavoVerifyActivity$InputParameter.PhoneNumber.getName());
        String regionCode = args.getString(LaunchElvavoVerifyActivity$InputParameter.RegionCode.getName());

        // Key for counting failed attempts. Example: region "AB" and number "555" give "AB555". A
        // success resets the count for it.
        final String fullPhoneNumber = regionCode + phoneNumber;

        LoginRequestHelper.getInstance(getActivity().getApplicationContext()).signUpWithValidation(phoneNumber, regionCode,
                validationRequestId, code, getLanguageCode(), preferences.getString("oldmaaiiusername", userName),
                new PhoneVerificationFragment$LoginHelperSignUpCallback(this, context, fullPhoneNumber, regionCode));
    }

    final void confirmPhoneNumber() {
        final Bundle args = getArguments();

        final String phoneNumber = args.getString(LaunchElvavoVerifyActivity$InputParameter.PhoneNumber.getName());
        final String message = getString(R.string.verification_number_confirmation,
                args.getString(LaunchElvavoVerifyActivity$InputParameter.Country.getName()) + phoneNumber);

        AlertDialog.Builder builder = ElvavoDialogFactory.getInstance().buildWithIconRes(getActivity(),
                getString(R.string.wispi_dialog_title), message, 0);

        builder.setPositiveButton(getString(R.string.CONFIRM), new PhoneVerificationFragment$ConfirmNumberClickListener(this));

        builder.setNegativeButton(android.R.string.cancel, dialogListener);

        // Confirming starts the call countdown and requests an IVR validation.
        builder.show();
    }

    private String getLanguageCode() {
        String language = Locale.getDefault().getLanguage();
        // Java's Locale reports Indonesian with the legacy code "in". It is sent as "id".
        if (language.equalsIgnoreCase("in")) {
            language = "id";
        }
        return language.toLowerCase();
    }

    final void onVerificationComplete() {
        final Context ctx = getActivity();

        // The manager is notified and the broadcast sent before the activity finishes.
        M800VerificationManager.getInstance().notifyVerified();
        final Intent intent = new Intent();
        intent.setAction("com.elvavo.elvavo.verified");
        ctx.sendBroadcast(intent);

        finishWithResult();
    }

    @Override
    public void onActivityResult(final int requestCode, int resultCode, Intent data) {
        // For request code 2070 this starts the setup-complete activity with the same code, then
        // finishes the host activity.
        if (requestCode == 2070) {
            final Intent intent = new Intent(getContext(), LaunchElvavoSetupCompleteActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivityForResult(intent, 2070);

            finishWithResult();
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Both states set the bar full. startCallTimer lowers it afterwards only when resuming with
     * elapsed time.
     */
    void setCallInProgress(boolean callInProgress) {
        requestCallText.setVisibility(callInProgress ? View.GONE : View.VISIBLE);
        callTimerText.setVisibility(callInProgress ? View.VISIBLE : View.GONE);

        progressBar.setMax(MAX_CALL_SECS);
        progressBar.setProgress(MAX_CALL_SECS);
        progressBar.invalidate();
    }

    private void cancelCallTimer() {
        if (callTimer != null) {
            callTimer.cancel();
        }
    }

    void startCallTimer(int timePassed) {
        // Cancelling first keeps two timers from updating the same views at once.
        if (callTimer != null) {
            callTimer.cancel();
        }

        long callTimerMillis = TimeUnit.SECONDS.toMillis(MAX_CALL_SECS);

        // Example: 5 s elapsed leaves 15000 ms to run, and the bar starts at 5.
        if (timePassed > 0) {
            callTimerMillis -= TimeUnit.SECONDS.toMillis(timePassed);
            progressBar.setProgress(timePassed);
        }

        callTimer = new PhoneVerificationFragment$CallInProgressTimer(this, callTimerMillis, TimeUnit.SECONDS.toMillis(1));
        callTimer.start();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The timer's ticks write to this fragment's views, so it must stop with them.
        cancelCallTimer();
    }

    final void finishWithResult() {
        // Null once the fragment is detached. In that case the call does nothing.
        final Activity activity = getActivity();

        if (activity != null) {
            activity.setResult(Activity.RESULT_OK);
            activity.finish();
        }
    }
}

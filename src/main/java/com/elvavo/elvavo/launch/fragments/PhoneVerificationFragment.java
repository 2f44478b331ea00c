/*
 * Runs the phone verification step: on view creation it asks the server to send an SMS code to the
 * number from the fragment arguments and starts a 20-second countdown, after which a link to
 * request a voice call appears. Typing a three-character code signs up through either the HTTP
 * login helper or the Connect mass-market client, chosen by config, and sends the
 * validationRequestId stored by the last validation response. Each success path saves username,
 * country code and carrier to PrefStore and posts message 1150 to the fragment's handler. The
 * handler answers any pending account-authenticator request, clears call logs when the user
 * changed, broadcasts verification and finishes the host activity with RESULT_OK. The static
 * nested listeners and callbacks each hold the fragment and check visibility or the activity
 * before touching the UI.
 */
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
import android.os.CountDownTimer;
import com.elvavo.Log;
import android.text.Editable;
import com.elvavo.elvavo.im.ui.simple.SimpleTextWatcher;
import android.os.Message;
import com.elvavo.channel.packet.ElvavoIQ;
import com.elvavo.channel.packet.ElvavoPacketError;
import com.elvavo.channel.packet.ElvavoResponse;
import com.elvavo.connect.object.ElvavoIQCallback;
import com.elvavo.elvavo.utils.PrefStore;
import com.elvavo.management.messages.MUMSUserSignupResponse;
import com.elvavo.utils.ElvavoServiceExecutor;
import com.elvavo.elvavo.utils.CodeVerificationUtils;
import com.elvavo.management.messages.MUMSResponse;
import com.elvavo.network.callback.SignUpCallback;
import okhttp3.Call;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import com.elvavo.elvavo.utils.OkHttpUtil;
import com.elvavo.network.HttpError;
import android.accounts.AccountAuthenticatorResponse;
import android.accounts.AccountManager;
import com.elvavo.account.Authenticator;
import com.elvavo.database.ElvavoDatabase;
import com.elvavo.elvavo.calllog.ElvavoCallLogHelper;
import com.elvavo.database.ElvavoDatabase$User;
import com.elvavo.management.messages.MUMSNumberValidationResponse;
import com.elvavo.network.callback.ValidateNumberCallback;

public class PhoneVerificationFragment extends Fragment {
    static final String TAG = "PhoneVerificationFragment";
    /**
     * Bundle key for the progress bar value, which holds elapsed countdown seconds because onTick
     * sets it to MAX_CALL_SECS minus the remaining seconds.
     */
    private static final String RESTORE_PROGRESS_PASSED = "RESTORE_PROGRESS_PASSED";
    /**
     * Countdown length in seconds and the progress bar maximum; a restored elapsed value at or
     * above it skips the countdown.
     */
    static final int MAX_CALL_SECS = 20;

    /**
     * Last no-network dialog, kept so showNoNetworkDialog does not stack a second copy while one
     * is showing.
     */
    private Dialog dialog;
    private TextView codeSentText;
    private TextView requestCallText;
    /**
     * Active countdown; replaced in startCallTimer and cancelled when the view is destroyed.
     */
    private CallInProgressTimer callTimer;

    /**
     * Id from the latest validation response, sent with the typed code at sign-up; it stays null
     * until a response arrives and is reset to null when a response carries none.
     */
    String validationRequestId;
    EditText codeInput;
    TextView callTimerText;
    ProgressBar progressBar;

    /**
     * Created during construction with the no-argument Handler constructor, so it is bound to that
     * thread's Looper; sign-up callbacks post message 1150 here.
     */
    Handler handler = new SignUpSuccessHandler(this);

    // --------------------------------------------------------------------------
    // Fragment
    // --------------------------------------------------------------------------

    private View.OnClickListener requestCallListener = new RequestCallClickListener(this);

    /**
     * Shared by the no-network dialog, the cancel button of the call confirmation and the phone
     * number dialog; each of these finishes the host activity.
     */
    DialogInterface.OnClickListener dialogListener = new FinishDialogClickListener(this);

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A null parent means layout_* attributes on the layout's root are not applied.
        final View rootView = inflater.inflate(R.layout.fragment_phone_verification, null);

        codeInput = (EditText) rootView.findViewById(R.id.edit_input_code);
        codeSentText = (TextView)rootView.findViewById(R.id.txt_code_was_sent);
        // Needs the Country and PhoneNumber arguments to be present.
        codeSentText.setText(buildCodeSentMessage());
        requestCallText = (TextView) rootView.findViewById(R.id.txt_request_phone_call);
        rootView.findViewById(R.id.txt_wrong_number).setOnClickListener(new WrongNumberClickListener(this));
        requestCallText.setOnClickListener(requestCallListener);

        progressBar = (ProgressBar) rootView.findViewById(R.id.receive_progress);
        callTimerText = (TextView) rootView.findViewById(R.id.txt_call_timer);

        // The watcher submits the code as soon as the field holds three characters.
        codeInput.addTextChangedListener(new CodeInputWatcher(this));

        return rootView;
    }

    /**
     * Called from several error paths; pressing the dialog's button runs dialogListener and
     * finishes the activity.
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
        // The helper is configured here, before onViewCreated issues the first validation request
        // through it.
        LoginRequestHelper.getInstance(getActivity().getApplicationContext()).configure(AES.certificateOne, AES.certificateTwo);
    }

    @Override
    public void onSaveInstanceState(final Bundle outState) {
        // The view may not exist yet, so progress is saved only when the bar has been created.
        if (progressBar != null) {
            outState.putInt(RESTORE_PROGRESS_PASSED, progressBar.getProgress());
        }

        super.onSaveInstanceState(outState);
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        setActionBarTitle(getString(R.string.str_title_phone_verification_fragment));

        // When offline, no SMS request is made and no countdown runs; only the dialog is shown.
        if (ElvavoNetworkUtil.isNetworkConnected()) {
            // Each view creation with network, including recreation after a configuration change,
            // requests a fresh SMS code.
            requestValidation(ValidationType.SMS);

            int callTimePassed = 0;
            if (savedInstanceState != null) {
                callTimePassed = savedInstanceState.getInt(RESTORE_PROGRESS_PASSED);
            }

            // Example: a saved value of 20 shows the call link at once; a saved value of 7 resumes
            // the countdown with 13 seconds left.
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

    /**
     * Assumes the host is an AppCompatActivity with a support action bar.
     */
    protected void setActionBarTitle(String title) {
        final ActionBar actionBar = ((AppCompatActivity)getActivity()).getSupportActionBar();
        actionBar.setDisplayShowHomeEnabled(false);

        actionBar.setTitle(title);
    }

    /**
     * Submit received access code to server.
     */
    final void submitCode() {
        String code = codeInput.getText().toString();
        // When the access code limit is reached, the code is neither sent nor reported to the
        // user.
        if (!SettingUtil.isAccessCodeLimitReached()) {
            if (ConfigUtils.isOkHttpEnabled()) {
                signUpWithLoginHelper(code);
            } else {
                signUpWithConnect(code);
            }
        }
    }

    /**
     * Builds "(Country) Number" from the arguments and colours the first place where that text
     * occurs inside the formatted string.
     */
    private CharSequence buildCodeSentMessage() {
        final Bundle args = getArguments();
        final String numberStr = String.format("(%s) %s", args.getString(LaunchElvavoVerifyActivity.InputParameter.Country.getName()), args.getString(LaunchElvavoVerifyActivity.InputParameter.PhoneNumber.getName()));

        final String codeSentMsg = getString(R.string.str_code_was_sent_sms, numberStr);

        SpannableStringBuilder spannableMsg = new SpannableStringBuilder(codeSentMsg);
        final int start = codeSentMsg.indexOf(numberStr);
        spannableMsg.setSpan(new ForegroundColorSpan(ContextCompat.getColor(getContext(), R.color.bubble_system_text_color)), start, start + numberStr.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

        return spannableMsg;
    }

    /**
     * Returns null when the application has no Connect instance; signUpWithConnect then shows the
     * services-unavailable dialog.
     */
    private ElvavoConnectMassMarketImpl getMassMarketConnect() {
        final IElvavoConnect elvavoConnect = ApplicationClass.getInstance().getElvavoConnect();

        return elvavoConnect != null ? (ElvavoConnectMassMarketImpl) elvavoConnect.getMassMarket() : null;
    }

    // --------------------------------------------------------------------------
    // Actions
    // --------------------------------------------------------------------------

    public void requestValidation(ValidationType type) {
        // The number and region come from the arguments; ValidationResultCallback later stores the
        // request id and increments the SMS or IVR request counter.
        final Bundle args = getArguments();
        final String phoneNumber = args.getString(LaunchElvavoVerifyActivity.InputParameter.PhoneNumber.getName());
        final String regionCode = args.getString(LaunchElvavoVerifyActivity.InputParameter.RegionCode.getName());

        final String language = getLanguageCode();

        LoginRequestHelper.getInstance(getActivity().getApplicationContext()).validateNumber(phoneNumber, regionCode, language, type,
                new ValidationResultCallback(this, type));
    }

    /**
     * The account name sent is the stored "oldmaaiiusername" preference if present, otherwise the
     * Username argument; the final outcome arrives through ConnectSignUpCallback.
     */
    public void signUpWithConnect(final String code) {
        final ElvavoConnectMassMarketImpl elvavoConnect = getMassMarketConnect();
        final Context context = getActivity();
        // Mode 0 is Context.MODE_PRIVATE, the same file signUpWithLoginHelper reads.
        SharedPreferences preferences = context.getSharedPreferences("signup_proferences", 0);

        if (elvavoConnect != null) {
            final Bundle args = getArguments();
            String userName = args.getString(LaunchElvavoVerifyActivity.InputParameter.Username.getName());
            String phoneNumber = args.getString(LaunchElvavoVerifyActivity.InputParameter.PhoneNumber.getName());
            final String regionCode = args.getString(LaunchElvavoVerifyActivity.InputParameter.RegionCode.getName());

            String language = getLanguageCode();
            int iErrorCode = elvavoConnect.signUpWithCarrier(phoneNumber, regionCode, validationRequestId, code,
                    language, preferences.getString("oldmaaiiusername", userName),
                    new ConnectSignUpCallback(this, regionCode, context));

            // A non-zero code means the request was refused at once, so an error dialog is shown
            // and no callback result follows.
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
        String userName = args.getString(LaunchElvavoVerifyActivity.InputParameter.Username.getName());
        String phoneNumber = args.getString(LaunchElvavoVerifyActivity.InputParameter.PhoneNumber.getName());
        String regionCode = args.getString(LaunchElvavoVerifyActivity.InputParameter.RegionCode.getName());

        // Region and number are joined with no separator, e.g. "AB" and "123" give "AB123"; this
        // string keys the wrong-code attempt count.
        final String fullPhoneNumber = regionCode + phoneNumber;

        LoginRequestHelper.getInstance(getActivity().getApplicationContext()).signUpWithValidation(phoneNumber, regionCode,
                validationRequestId, code, getLanguageCode(), preferences.getString("oldmaaiiusername", userName),
                new LoginHelperSignUpCallback(this, context, fullPhoneNumber, regionCode));
    }

    /**
     * Asks the user to confirm the number before a voice call; confirming restarts the countdown
     * and requests IVR validation, while cancel runs dialogListener and finishes the activity.
     */
    final void confirmPhoneNumber() {
        final Bundle args = getArguments();

        final String phoneNumber = args.getString(LaunchElvavoVerifyActivity.InputParameter.PhoneNumber.getName());
        final String message = getString(R.string.verification_number_confirmation,
                args.getString(LaunchElvavoVerifyActivity.InputParameter.Country.getName()) + phoneNumber);

        AlertDialog.Builder builder = ElvavoDialogFactory.getInstance().buildWithIconRes(getActivity(),
                getString(R.string.wispi_dialog_title), message, 0);

        builder.setPositiveButton(getString(R.string.CONFIRM), new ConfirmNumberClickListener(this));

        builder.setNegativeButton(android.R.string.cancel, dialogListener);

        builder.show();
    }

    /**
     * Java's Locale reports Indonesian with the legacy code "in", which is mapped to "id" before
     * lower-casing.
     */
    private String getLanguageCode() {
        String language = Locale.getDefault().getLanguage();
        if (language.equalsIgnoreCase("in")) {
            language = "id";
        }
        return language.toLowerCase();
    }

    /**
     * Runs from the handler after the account result is delivered; the verification manager is
     * notified and a broadcast sent before the activity is finished.
     */
    final void onVerificationComplete() {
        final Context ctx = getActivity();

        M800VerificationManager.getInstance().notifyVerified();
        final Intent intent = new Intent();
        intent.setAction("com.elvavo.elvavo.verified");
        ctx.sendBroadcast(intent);

        finishWithResult();
    }

    @Override
    public void onActivityResult(final int requestCode, int resultCode, Intent data) {
        // Request code 2070 opens LaunchElvavoSetupCompleteActivity with that same code and
        // finishes the host; other codes go to the superclass.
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
     * Shows either the call link or the timer text; both cases reset the bar to full (20 of 20)
     * until the first tick sets the elapsed value.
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

    /**
     * Example: timePassed 7 gives 20000 - 7000 = 13000 ms and a bar at 7; any running timer is
     * cancelled first so only one ticks.
     */
    void startCallTimer(int timePassed) {
        if (callTimer != null) {
            callTimer.cancel();
        }

        long callTimerMillis = TimeUnit.SECONDS.toMillis(MAX_CALL_SECS);

        if (timePassed > 0) {
            callTimerMillis -= TimeUnit.SECONDS.toMillis(timePassed);
            progressBar.setProgress(timePassed);
        }

        // Ticks once per second.
        callTimer = new CallInProgressTimer(this, callTimerMillis, TimeUnit.SECONDS.toMillis(1));
        callTimer.start();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stops ticks that would otherwise write to the destroyed views.
        cancelCallTimer();
    }

    /**
     * Callbacks can run after the fragment is detached, so a missing activity leaves nothing to
     * finish.
     */
    final void finishWithResult() {
        final Activity activity = getActivity();

        if (activity != null) {
            activity.setResult(Activity.RESULT_OK);
            activity.finish();
        }
    }

    /**
     * Countdown behind the voice-call wait, updating the timer text and the progress bar on each
     * tick.
     */
    static class CallInProgressTimer extends CountDownTimer {
        final PhoneVerificationFragment fragment;

        CallInProgressTimer(PhoneVerificationFragment fragment, long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
            this.fragment = fragment;
            Log.debug(PhoneVerificationFragment.TAG, "create timer");
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Integer division rounds down: 13500 ms left gives 13 seconds shown and a progress of
            // 20 - 13 = 7.
            long second = millisUntilFinished / 1000;
            Log.debug(PhoneVerificationFragment.TAG, "remain time :" + second);
            fragment.callTimerText.setText(fragment.getResources().getString(R.string.verification_request_code, String.valueOf(second)));
            fragment.progressBar.setProgress(PhoneVerificationFragment.MAX_CALL_SECS - (int) second);
        }

        @Override
        public void onFinish() {
            Activity activity = fragment.getActivity();
            // After the host has gone or is finishing, the view is not touched.
            if (activity == null || activity.isFinishing()) {
                return;
            }
            fragment.setCallInProgress(false);
        }
    }

    /**
     * Starts the sign-up as soon as the typed code reaches length three.
     */
    static class CodeInputWatcher extends SimpleTextWatcher {
        final PhoneVerificationFragment fragment;

        CodeInputWatcher(PhoneVerificationFragment fragment) {
            super();
            this.fragment = fragment;
        }

        @Override
        public void afterTextChanged(Editable s) {
            if (fragment.isVisible()) {
                // Submits only when the length is exactly three: a fourth character does not
                // resubmit, but deleting back to three submits again.
                if (s.length() == 3) {
                    if (ElvavoNetworkUtil.isNetworkConnected()) {
                        fragment.submitCode();
                    } else {
                        fragment.showNoNetworkDialog();
                    }
                }
            }
        }
    }

    /**
     * Confirm button of the call dialog.
     */
    static class ConfirmNumberClickListener implements DialogInterface.OnClickListener {
        final PhoneVerificationFragment fragment;

        ConfirmNumberClickListener(PhoneVerificationFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            // The countdown restarts from zero before the IVR request is sent.
            fragment.setCallInProgress(true);
            fragment.startCallTimer(0);
            fragment.requestValidation(ValidationType.IVR);
        }
    }

    /**
     * Result handler for the Connect sign-up path.
     */
    static class ConnectSignUpCallback implements ElvavoIQCallback {
        final PhoneVerificationFragment fragment;
        final String countryCode;
        final Context context;

        ConnectSignUpCallback(PhoneVerificationFragment fragment, String countryCode, Context context) {
            this.fragment = fragment;
            this.countryCode = countryCode;
            this.context = context;
        }

        @Override
        public void onResult(String topic, ElvavoIQ elvavoIQ) {
            // Results that arrive after the fragment stops being visible are dropped.
            if (!fragment.isVisible()) return;

            if (elvavoIQ instanceof ElvavoResponse) {
                MUMSUserSignupResponse signupResponse = null;

                try {
                    // A response that cannot be read as a sign-up response is logged and otherwise
                    // ignored, leaving the user on this screen.
                    signupResponse = ((ElvavoResponse) elvavoIQ).readAs(MUMSUserSignupResponse.class);
                } catch (Exception e) {
                    Log.warn(PhoneVerificationFragment.TAG, "Error on getting elvavo response on signup!", e);
                }

                if (signupResponse != null) {
                    PrefStore.putString("username", signupResponse.getUsername());
                    PrefStore.putString("countryCode", countryCode);
                    PrefStore.putString("resource", signupResponse.getCarrierName());

                    Message message = fragment.handler.obtainMessage(1150);
                    // The username from the response becomes the account name the handler reports.
                    message.obj = signupResponse.getUsername();
                    fragment.handler.sendMessage(message);
                }
            }
        }

        @Override
        public void onError(ElvavoIQ elvavoIQ) {
            if (!fragment.isVisible()) return;

            ElvavoPacketError error = elvavoIQ.getPacketError();
            // An error without packet detail shows nothing. Errors arrive off the UI thread, so the
            // dialog is shown on the main thread.
            if (error != null)
                ElvavoServiceExecutor.postToMainThread(() -> ElvavoDialogFactory.getInstance().createErrorDialog(context, error.getError()).show());
        }
    }

    static class FinishDialogClickListener implements DialogInterface.OnClickListener {
        final PhoneVerificationFragment fragment;

        FinishDialogClickListener(PhoneVerificationFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            fragment.finishWithResult();
        }
    }

    /**
     * Result handler for the HTTP sign-up path; errors are handled on the main thread by
     * SignUpErrorRunnable.
     */
    static class LoginHelperSignUpCallback extends SignUpCallback {
        final PhoneVerificationFragment fragment;
        final String fullNumber;
        final String regionCode;

        LoginHelperSignUpCallback(PhoneVerificationFragment fragment, Context context, String fullNumber, String regionCode) {
            super(context);
            this.fragment = fragment;
            this.fullNumber = fullNumber;
            this.regionCode = regionCode;
        }

        @Override
        public void onError(Call call, Exception e) {
            Log.debug("onError " + e);
            ElvavoServiceExecutor.postToMainThread(new LoginHelperSignUpCallback.SignUpErrorRunnable(this, e));
        }

        @Override
        public void onResponse(MUMSResponse response) {
            Log.debug("onResponse " + response.toString());
            // Responses that arrive after the fragment stops being visible are dropped, so no
            // prefs are saved.
            if (!fragment.isVisible()) return;

            if (response instanceof MUMSUserSignupResponse) {
                // A successful sign-up clears the wrong-code attempts for this full number.
                CodeVerificationUtils.resetAttempts(fullNumber);
                MUMSUserSignupResponse signupResponse = (MUMSUserSignupResponse) response;

                PrefStore.putString("username", signupResponse.getUsername());
                PrefStore.putString("countryCode", regionCode);
                PrefStore.putString("resource", signupResponse.getCarrierName());

                Message message = fragment.handler.obtainMessage(1150);
                message.obj = signupResponse.getUsername();
                fragment.handler.sendMessage(message);
            }
        }

        /**
         * Turns a sign-up failure into a dialog on the main thread.
         */
        static class SignUpErrorRunnable implements Runnable {
            final LoginHelperSignUpCallback callback;
            final Exception exception;

            SignUpErrorRunnable(LoginHelperSignUpCallback callback, Exception exception) {
                this.callback = callback;
                this.exception = exception;
            }

            @Override
            public void run() {
                final FragmentActivity activity = callback.fragment.getActivity();
                if (activity != null && callback.fragment.isVisible()) {
                    if (!ElvavoNetworkUtil.isNetworkConnected()) {
                        callback.fragment.showNoNetworkDialog();
                        return;
                    }

                    // The message is parsed as a numeric error code; an empty message, "retrying"
                    // or a non-numeric message shows nothing.
                    final String exceptionMsg = exception.getLocalizedMessage();
                    if (!TextUtils.isEmpty(exceptionMsg) && !exceptionMsg.equals("retrying")) {
                        // Try parse the error code

                        int errorCode;
                        try {
                            errorCode = Integer.valueOf(exceptionMsg);
                        } catch (NumberFormatException ignored) {
                            return;
                        }

                        // For an invalid-code error, registerAttempt decides the outcome: true
                        // shows the invalid-code dialog, false disables input and shows the phone
                        // number dialog, whose button finishes the activity.
                        if (HttpError.isInvalidCode(errorCode)) {
                            if (CodeVerificationUtils.registerAttempt(callback.fullNumber)) {
                                ElvavoDialogFactory.getInstance()
                                        .buildFromResIds(activity, R.string.wispi_dialog_title,
                                                R.string.str_invalid_code)
                                        .show();
                            } else {
                                callback.fragment.codeInput.setEnabled(false);
                                ElvavoDialogFactory.getInstance()
                                        .createPhoneNumberDialog(callback.fragment.getContext(), callback.fragment.dialogListener).show();
                            }
                        } else {
                            // Any other code is mapped to a message text by OkHttpUtil.
                            final String errorMessage = OkHttpUtil.getErrorMessage(activity, errorCode);
                            ElvavoDialogFactory.getInstance().buildReminderDialog(activity, errorMessage).show();
                        }
                    }
                }
            }
        }
    }

    /**
     * Tap on the request-call text, which first asks the user to confirm the number.
     */
    static class RequestCallClickListener implements View.OnClickListener {
        final PhoneVerificationFragment fragment;

        RequestCallClickListener(PhoneVerificationFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onClick(final View v) {
            fragment.confirmPhoneNumber();
        }
    }

    /**
     * Completes sign-up on receipt of message 1150; any other message is ignored.
     */
    static class SignUpSuccessHandler extends Handler {
        final PhoneVerificationFragment fragment;

        SignUpSuccessHandler(PhoneVerificationFragment fragment) {
            super();
            this.fragment = fragment;
        }

        @Override
        public void handleMessage(Message message) {
            if (message.what == 1150) {
                String phoneNumber = (String) message.obj;

                String accountType = Authenticator.getAccountType(fragment.getActivity());

                // Present only when the host was started with the authenticator response extra; it
                // then receives the account name and type.
                AccountAuthenticatorResponse response = (AccountAuthenticatorResponse) fragment.getActivity().getIntent()
                        .getParcelableExtra("com.elvavo.elvavo.ACCOUNT_AUTHENTICATION_RESPONSE");

                if (response != null) {
                    Bundle result = new Bundle();
                    result.putString(AccountManager.KEY_ACCOUNT_NAME, phoneNumber);
                    result.putString(AccountManager.KEY_ACCOUNT_TYPE, accountType);

                    response.onResult(result);
                }

                // Determine if currently signed up user is different from the previous user
                final String currentUsername = ElvavoDatabase$User.currentUser.getString();
                final SharedPreferences prefs = fragment.getActivity().getSharedPreferences("ElvavoImportantConfig", Context.MODE_PRIVATE);
                final String prevUsername = prefs.getString("com.elvavo.user.current.user", "");

                // Example: current "Alice" and previous "alice" keep the logs; either name empty
                // or names that differ delete all call logs.
                if (TextUtils.isEmpty(currentUsername) || TextUtils.isEmpty(prevUsername) || !currentUsername.equalsIgnoreCase(prevUsername)) {
                    // Clear previous call logs if not the same user
                    ElvavoCallLogHelper.deleteAllCallLogs(fragment.getContext());
                    Log.info(PhoneVerificationFragment.TAG, "Removed Elvavo Call Log History!");
                }

                fragment.onVerificationComplete();
            }
        }
    }

    /**
     * Handles the SMS or IVR validation request; the type selects which request counter is
     * increased.
     */
    static class ValidationResultCallback extends ValidateNumberCallback {
        final PhoneVerificationFragment fragment;
        final ValidationType type;

        ValidationResultCallback(PhoneVerificationFragment fragment, ValidationType type) {
            super();
            this.fragment = fragment;
            this.type = type;
        }

        @Override
        public void onError(Call call, Exception e) {
            ElvavoServiceExecutor.postToMainThread(new ValidationResultCallback.ValidationErrorRunnable(this, e));
        }

        @Override
        public void onResponse(MUMSResponse response) {
            // Only a validation response is acted on, and only while the fragment is visible.
            if (response instanceof MUMSNumberValidationResponse) {
                if (!fragment.isVisible()) return;

                if (type.equals(ValidationType.SMS)) {
                    SettingUtil.increaseSmsRequestCount();
                } else if (type.equals(ValidationType.IVR)) {
                    SettingUtil.increaseIvrRequestCount();
                }

                // The stored id is sent with the typed code by either sign-up method.
                String validationId = ((MUMSNumberValidationResponse)response).getValidationRequestId();
                if (validationId != null) {
                    fragment.validationRequestId = validationId;
                } else {
                    fragment.validationRequestId = null;
                }
            }
        }

        /**
         * Turns a validation failure into a dialog on the main thread.
         */
        static class ValidationErrorRunnable implements Runnable {
            final ValidationResultCallback callback;
            final Exception exception;

            ValidationErrorRunnable(ValidationResultCallback callback, Exception exception) {
                this.callback = callback;
                this.exception = exception;
            }

            @Override
            public void run() {
                final FragmentActivity activity = callback.fragment.getActivity();
                if (activity != null && callback.fragment.isVisible()) {
                    if (!ElvavoNetworkUtil.isNetworkConnected()) {
                        callback.fragment.showNoNetworkDialog();
                        return;
                    }

                    String errorMessage = exception.getLocalizedMessage();
                    // A numeric message gives a reminder dialog that finishes the activity when
                    // dismissed; a non-numeric one gives a generic request error dialog built with
                    // -1.
                    if (!TextUtils.isEmpty(errorMessage) && !errorMessage.equals("retrying")) {
                        String dialogMessage = null;

                        try {
                            dialogMessage = OkHttpUtil.getErrorMessage(activity, Integer.valueOf(errorMessage));
                        } catch (NumberFormatException ignored) {
                            Log.debug(PhoneVerificationFragment.TAG, exception.getLocalizedMessage());
                        }

                        if (dialogMessage != null) {
                            ElvavoDialogFactory.getInstance().buildReminderDialog(activity, dialogMessage)
                                    .setOnDismissListener((DialogInterface.OnDismissListener) dialog -> callback.fragment.finishWithResult())
                                    .show();
                        } else {
                            ElvavoDialogFactory.getInstance().createRequestErrorDialog(callback.fragment.getContext(),
                                    -1).show();
                        }
                    }
                }
            }
        }
    }

    /**
     * Wrong number simply finishes the activity with RESULT_OK.
     */
    static class WrongNumberClickListener implements View.OnClickListener {
        final PhoneVerificationFragment fragment;

        WrongNumberClickListener(PhoneVerificationFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onClick(View view) {
            fragment.finishWithResult();
        }
    }
}

/*
 * Runs a fragment-based sign-up flow that starts with a name-input fragment and collects username,
 * phone number, country code and region code through setters before submitSignup sends them.
 * Depending on configuration flags, submitSignup uses an HTTP login helper, a connection-based
 * request or a separate verification activity. Each callback turns its result into a numbered
 * Message posted to a Handler that holds the activity weakly, and handleSignupMessage hides the
 * progress dialog and then shows a dialog or moves on. On success it reports the account to any
 * AccountAuthenticatorResponse from the launching intent, may clear call logs, and opens a
 * restore-chat screen whose result leads to the setup-complete screen. A countdown timer runs
 * alongside the progress dialog and hides it after a timeout.
 */
package com.elvavo.elvavo.launch;

import android.accounts.AccountAuthenticatorResponse;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;

import com.elvavo.Log;
import com.elvavo.account.Authenticator;
import com.elvavo.connect.IElvavoConnect;
import com.elvavo.connect.ElvavoConnectMassMarket;
import com.elvavo.database.ElvavoDatabase$User;
import com.elvavo.elvavo.calllog.ElvavoCallLogHelper;
import com.elvavo.elvavo.dialog.ElvavoDialogFactory;
import com.elvavo.elvavo.dialog.ElvavoProgressDialog;
import com.elvavo.elvavo.launch.fragments.InputNameSignUpFragment;
import com.elvavo.elvavo.main.ApplicationClass;
import com.elvavo.elvavo.main.LocaleCompatActivity;
import com.elvavo.elvavo.utils.AES;
import com.elvavo.elvavo.utils.ConfigUtils;
import com.elvavo.elvavo.utils.PrefStore;
import com.elvavo.elvavo.utils.SettingUtil;
import com.elvavo.elvavo.utils.SystemTools;
import com.elvavo.elvavo.utils.ToastUtil;
import com.elvavo.elvavo.utils.analytics.Analytics;
import com.elvavo.elvavo.utils.analytics.EventCategories;
import com.elvavo.management.messages.MUMSUserSignupResponse;
import com.elvavo.network.LoginRequestHelper;
import com.elvavo.type.ElvavoError;
import com.elvavo.utils.ElvavoNetworkUtil;
import com.welvetra.wispiapp.R;

import java.math.BigInteger;

import proguard.annotation.Keep;
import android.os.CountDownTimer;
import android.content.DialogInterface;
import com.elvavo.elvavo.utils.LanguageUtil;
import com.elvavo.elvavo.utils.OkHttpUtil;
import com.elvavo.management.messages.MUMSResponse;
import com.elvavo.network.HttpError;
import com.elvavo.network.callback.SignUpCallback;
import okhttp3.Call;
import java.lang.ref.WeakReference;
import com.elvavo.channel.packet.ElvavoIQ;
import com.elvavo.channel.packet.ElvavoPacketError;
import com.elvavo.channel.packet.ElvavoResponse;
import com.elvavo.connect.object.ElvavoIQCallback;

/**
 * Number input Activity for Sign-up
 */
@Keep
public class LaunchElvavoSignupActivity extends LocaleCompatActivity implements SignUpFragmentHolder {

    /**
     * Also used as the log tag by the nested timer and callback classes.
     */
    static final String TAG = "LaunchElvavoSignupActivity";
    private Dialog dialog;
    protected View rootView;

    /**
     * Every sign-up callback reports back through this handler. It is created while the activity
     * is constructed on the main thread, so messages are handled there whichever thread posts
     * them.
     */
    final Handler handler = new MyHandler(this);
    /**
     * Replaced on each showProgressDialogWithTimeout call. LoginHelperSignUpCallback also changes
     * its text when a request is retried.
     */
    ElvavoProgressDialog progressDialog;

    /**
     * Set by submitSignup to the phone digits with the country-code prefix removed.
     * LoginHelperSignUpCallback reads it when the server requires verification.
     */
    String nationalNumber = "";
    /**
     * Only one timer is kept. Starting a new one cancels the previous one first.
     */
    private ElvavoProgressDialogTimer progressTimer;
    /**
     * Filled by the setters below. submitSignup compares it with a digits-only string, and a plus
     * sign is prepended wherever it is displayed or passed on, so it is held without the plus.
     */
    private String countryCode;
    private String phoneNumber;
    private String regionCode;
    private String username;

    /**
     * Activity launch callback
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout must be set before findViewById and the action bar setup. The helper is
        // configured before any fragment exists, so it is ready by the time submitSignup can run.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.launch_input_phone_number);
        rootView = findViewById(R.id.lyt_fragment_holder);
        setupActionBar();
        Analytics.logEvent(EventCategories.Application.Single.registrationProcess);
        // Setup configuration for signup via helper
        LoginRequestHelper.getInstance(getApplicationContext()).configure(AES.certificateOne, AES.certificateTwo);
        //Start sign up with name input
        showFragment2(new InputNameSignUpFragment());
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Logged on every resume, so returning from the verify or restore activities is counted
        // again.
        Analytics.logScreen(this, "Sign up screen", TAG);
    }

    /**
     * Result from the verify activity and from RestoreChatActivity
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // 1040 is the request code used by startVerifyActivity and 1080 the one used by
        // startRestoreChat. A verify result other than RESULT_OK, or one without user data, falls
        // through both branches and leaves the user on this screen. A 1080 result moves on to
        // setup-complete whatever its resultCode.
        super.onActivityResult(requestCode, resultCode, intent);
        // Forward to LaunchElvavoSetupCompleteActivity after returning from RestoreChatActivity
        if (requestCode == 1040
                && resultCode == Activity.RESULT_OK && SystemTools.hasUserData()) {
            startRestoreChat();
        } else if (requestCode == 1080) {
            final Intent setupCompleteIntent = new Intent(this, LaunchElvavoSetupCompleteActivity.class);
            // FLAG_ACTIVITY_CLEAR_TASK only takes effect together with FLAG_ACTIVITY_NEW_TASK, so
            // both are set and the sign-up screens are removed from the task.
            setupCompleteIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            setupCompleteIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(setupCompleteIntent);
        }
    }

    /**
     * Opens RestoreChatActivity and waits for its result.
     */
    private void startRestoreChat() {
        // Reached both after a successful verification (1040) and after the sign-up-complete
        // message (1000). Its result comes back to onActivityResult as 1080.
        Intent intent = new Intent(this, RestoreChatActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivityForResult(intent, 1080);
    }

    @Override
    protected void onDestroy() {
        // Cancelling the timer stops its onFinish from calling hideProgressDialog on a destroyed
        // activity.
        cancelProgressTimer();
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        super.onDestroy();
    }

    /**
     * Replaces the holder's content without animations or a back-stack entry. onCreate uses it for
     * the first fragment, so there is nothing to pop when Back is pressed there.
     */
    public void showFragment2(Fragment fragment) {
        FragmentManager manager = this.getSupportFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        transaction.replace(R.id.lyt_fragment_holder, fragment);
        transaction.commit();
    }

    /**
     * Shows the fragment in the holder, and adds it to the backstack
     *
     * @param switchedFragment The fragment you want to add
     * @see SignUpFragmentHolder#showFragment(Fragment)
     */
    @Override
    public void showFragment(Fragment switchedFragment) {
        FragmentManager manager = this.getSupportFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        // The first pair animates the forward transition. The second pair runs when the back stack
        // pops this entry.
        transaction.setCustomAnimations(
                R.anim.transition_left_slide_enter,
                R.anim.transition_left_slide_exit,
                R.anim.transition_right_slide_enter,
                R.anim.transition_right_slide_exit);
        transaction.replace(R.id.lyt_fragment_holder, switchedFragment)
                .addToBackStack(null);
        transaction.commit();
    }

    /**
     * Default Action Bar Customize configuration
     */
    private void setupActionBar() {
        ActionBar actionbar = getSupportActionBar();
        actionbar.setDisplayShowHomeEnabled(false);
        actionbar.setTitle(R.string.PHONENUMBER_TITLE);
    }

    /**
     * Checks to see if the current Fragment is the first one of the flow and goes back to the splash screen if it is.
     *
     * @see Activity#onBackPressed()
     */
    @Override
    public void onBackPressed() {
        // The match is by simple class name. On the first step of the flow Back goes to the splash
        // screen; on later steps the default behaviour pops the back stack.
        Fragment currentFragment = getSupportFragmentManager().findFragmentById(R.id.lyt_fragment_holder);

        if (currentFragment != null && currentFragment.getClass().getSimpleName().equals(InputNameSignUpFragment.class.getSimpleName())) {
            navigateToSplash();
            return;
        }

        super.onBackPressed();
    }

    /**
     * Navigates to the Splash Screen
     */
    private void navigateToSplash() {
        // finish() is called after the transition so this activity is not left under the splash
        // screen.
        Intent intent = new Intent(this, SplashScreen.class);

        startActivity(intent);
        overridePendingTransition(R.anim.transition_left_slide_enter, R.anim.transition_left_slide_exit);
        finish();
    }

    /**
     * Dispatches on msg.what. Every handled case first hides the progress dialog, which also
     * cancels the timer. Codes not listed are ignored. Messages that arrive while the activity is
     * finishing are logged and dropped.
     */
    void handleSignupMessage(Message msg) {
        if (isFinishing()) {
            Log.error(TAG, "LaunchElvavoSignupActivity has been released. Handler message dropped - " + msg.what);
            return;
        }

        switch (msg.what) {
            case 1000: { // Sign up completed
                hideProgressDialog();
                // Get new elvavo user
                String newElvavoUserName = (String) msg.obj;

                // Present only when the launching intent carried it. In that case the account
                // manager receives the new account's name and type.
                AccountAuthenticatorResponse response = getIntent().getParcelableExtra("com.elvavo.elvavo.ACCOUNT_AUTHENTICATION_RESPONSE");
                if (response != null) {
                    Log.debug(TAG, "signalling account authentication complete");

                    final Bundle bundle = new Bundle();
                    bundle.putString(AccountManager.KEY_ACCOUNT_NAME, newElvavoUserName);
                    bundle.putString(AccountManager.KEY_ACCOUNT_TYPE, Authenticator.getAccountType(getApplicationContext()));

                    response.onResult(bundle);
                }

                // Call logs are deleted unless both the current user's value and the stored value
                // are non-empty and equal ignoring case. For example, "ABC" against "abc" keeps
                // the logs, while an empty stored value deletes them.
                SharedPreferences pref = getSharedPreferences("ElvavoImportantConfig", MODE_PRIVATE);
                String elvavoTokenId = ElvavoDatabase$User.currentUser.getString();
                String preNumber = pref.getString("com.elvavo.user.current.user", "");
                if (TextUtils.isEmpty(elvavoTokenId)
                        || TextUtils.isEmpty(preNumber)
                        || !elvavoTokenId.equalsIgnoreCase(preNumber)) {
                    Log.info(TAG, "Process status: remove Elvavo call log DB DB start.");
                    ElvavoCallLogHelper.deleteAllCallLogs(this);
                    Log.info(TAG, "Process status: remove Elvavo call log DB end.");
                }
                // The stored value is removed after the comparison. commit() writes it
                // synchronously before the restore screen opens.
                pref.edit().remove("com.elvavo.user.current.user").commit();
                startRestoreChat();
                break;
            }
            case 2000: {
                hideProgressDialog();
                // Both strings come from the bundle built by sendErrorMessage.
                showErrorDialog(this, msg.getData().getString("errorMessage"), msg.getData().getString("errorCode"));
                break;
            }
            case 1300: {
                hideProgressDialog();
                // Reads the integer code that SignupIQCallback puts in the bundle for errors it
                // does not map to another case.
                Dialog optionDialog = ElvavoDialogFactory.getInstance().createRequestErrorDialog(this, msg.getData().getInt("errorCode"));
                optionDialog.show();
                break;
            }
            case 1400: {
                // Go to verification
                hideProgressDialog();
                // Posted by SignupIQCallback when the server answers that validation is needed.
                String phoneNumber = msg.getData().getString("phoneNumber");
                final AlertDialog dialog = buildVerificationDialog(phoneNumber);
                dialog.show();
                break;
            }
            case 1800: //Wrong phone number
            {
                hideProgressDialog();
                final ElvavoDialogFactory dialogFactory = ElvavoDialogFactory.getInstance();
                dialogFactory.buildFromResIds(
                        this,
                        R.string.PHONENUMBER_TITLE,
                        R.string.PHONENUMBER_WRONG)
                        .show();
                break;
            }
            case 1900: {
                hideProgressDialog();
                Dialog wrongNumberFormatDialog = ElvavoDialogFactory.getInstance().createServicesUnavailableDialog(this);
                wrongNumberFormatDialog.show();
                break;
            }
            case 2050: {
                hideProgressDialog();
                // The "errorMessage" extra here holds the national number put there by
                // LoginHelperSignUpCallback, not message text, so it becomes the number shown in
                // the dialog.
                final AlertDialog dialog = buildVerificationDialog(msg.getData().getString("errorMessage"));
                dialog.show();
                break;
            }
        }
    }

    private void showErrorDialog(Context context, String message, String errorCode) {
        final AlertDialog.Builder builder =
                ElvavoDialogFactory.getInstance().buildReminderDialog(context, message);
        // The OK button only dismisses the dialog, leaving the user on the current fragment to try
        // again.
        builder.setNeutralButton(R.string.ALERT_POPUP_OK, new ErrorDialogOkListener(this));
        builder.show();
    }

    /**
     * These setters store the inputs that submitSignup reads. All four must be set before it runs.
     */
    public void setUsername(final String username) {
        this.username = username;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    public void setRegionCode(String code) {
        this.regionCode = code;
    }

    public void submitSignup() {

        Analytics.logEvent(EventCategories.Application.Single.continueButtonSplash);

        // Parsing through BigInteger drops leading zeros and throws NumberFormatException for
        // non-digit input. For example, phoneNumber "0085291234567" with countryCode "852" becomes
        // "85291234567", which starts with "852", so nationalNumber becomes "91234567".
        BigInteger phoneInteger = new BigInteger(phoneNumber);
        String fullPhoneNumber = phoneInteger.toString();
        String newUsername = username;
        String selectedCountryCode = regionCode;

        String userCountryCode = countryCode;
        if (fullPhoneNumber.startsWith(userCountryCode)) {
            nationalNumber = fullPhoneNumber.substring(userCountryCode.length());
        } else {
            nationalNumber = fullPhoneNumber;
        }

        // When alternative verification is offered, the request goes straight to the server if
        // non-verify sign-up is enabled, choosing the HTTP helper or the connection; otherwise the
        // verify activity is opened. When it is not offered, a dialog containing the access-code
        // limit is shown instead.
        if (SettingUtil.shouldOfferAlternativeVerification()) {
            if(ConfigUtils.isNonVerifySignupEnabled()) {
                if (ConfigUtils.isOkHttpEnabled()) {
                    signUpViaLoginHelper(selectedCountryCode, nationalNumber, newUsername);
                } else {
                    signUpViaConnect(selectedCountryCode, nationalNumber, newUsername);
                }
            } else {
                startVerifyActivity(nationalNumber);
            }
        } else {
            ElvavoDialogFactory.getInstance()
                    .buildFromTexts(this, getString(R.string.PHONENUMBER_TITLE), getString(R.string.PHONENUMBER_CLOSE, ConfigUtils.getAccessCodeLimit()))
                    .show();
        }
    }


    /**
     * Called by both callbacks before the success message is posted. The values are stored only
     * when a username came back. Any exception, including a null response, is logged and not
     * rethrown, so the caller goes on.
     */
    protected void saveSignupResponse(MUMSUserSignupResponse response) {
        try {
            if (response.getUsername() != null) {
                PrefStore.putString("username", response.getUsername());
                PrefStore.putString("mSelectedCountryCode", regionCode);
                PrefStore.putString("resource", response.getCarrierName());
            }
        } catch (Exception e) {
            Log.warn(TAG, "An exception occur during saving the Elvavo setting.", e);
        }
        Log.info(TAG, "status: end store data");
    }


    private void signUpViaLoginHelper(final String selectedCountryCode, String phoneNumber, final String username) {

        // When offline, only a toast is shown and no progress dialog or request is started.
        if (!ElvavoNetworkUtil.isNetworkConnected()) {
            ToastUtil.showToast(this, getString(R.string.CONNECTION_REQUIRED_MESSAGE));
            return;
        }
        showProgressDialog();
        getSharedPreferences("signup_proferences", MODE_PRIVATE).edit().putString("oldmaaiiusername", username).apply();
        // The two flags passed to the helper are always opposite: when passive sign-up is enabled
        // the request is username-based.
        final boolean isUsernameBasedSignup = ConfigUtils.isPassiveSignupEnabled();

        LoginRequestHelper.getInstance(getApplicationContext()).signUp(phoneNumber, selectedCountryCode, username, getString(R.string.current_language), !isUsernameBasedSignup, isUsernameBasedSignup,
                new LoginHelperSignUpCallback(this, this)
        );
    }

    /**
     * Packs the message text and code under the keys that cases 2000 and 2050 of
     * handleSignupMessage read. Posting through the handler moves handling onto the main thread.
     */
    void sendErrorMessage(int msgType, String errMsg, String errCode) {
        Message msg = new Message();
        msg.what = msgType;
        Bundle bundle = new Bundle();
        bundle.putString("errorMessage", errMsg);
        bundle.putString("errorCode", errCode);
        msg.setData(bundle);
        handler.sendMessage(msg);
    }

    /**
     * Sign up via connect; the callback posts the result to the handler.
     */
    private void signUpViaConnect(final String selectedCountryCode, String phoneNumber, final String username) {
        ElvavoConnectMassMarket massMarket;
        // A null number or username shows the services-unavailable dialog without sending
        // anything. If the connection or its mass-market object is null, the method returns
        // without showing anything.
        if (phoneNumber == null || username == null) {
            Dialog incompleteDialog = ElvavoDialogFactory.getInstance().createServicesUnavailableDialog(this);
            incompleteDialog.show();
            return;
        }
        Log.debug(TAG, String.format("signup request CountryCode:%s phoneNumber:%s nickname:%s", selectedCountryCode, phoneNumber, username));
        getSharedPreferences("signup_proferences", MODE_PRIVATE).edit().putString("oldmaaiiusername", username).apply();

        IElvavoConnect connect = ApplicationClass.getInstance().getElvavoConnect();
        massMarket = (connect == null) ? null : connect.getMassMarket();

        if (massMarket != null) {
            final boolean isUsernameBasedSignup = ConfigUtils.isPassiveSignupEnabled();
            final int returnCode = massMarket.signUp(phoneNumber, selectedCountryCode, username, getString(R.string.current_language), !isUsernameBasedSignup, isUsernameBasedSignup, new SignupIQCallback(this, phoneNumber));

            // The return code only tells whether the request was sent. A non-zero code shows the
            // no-network dialog. Otherwise the progress dialog and its timer are shown while
            // SignupIQCallback waits for the answer.
            if (ElvavoError.NO_ERROR.getCode() != returnCode) {
                hideProgressDialog();
                Dialog noNetworkDialog = ElvavoDialogFactory.getInstance().createDefaultNoNetworkDialog(this);
                noNetworkDialog.show();
                return;
            } else {
                showProgressDialog();
            }
        }
    }


    /**
     * The message shows the full number. For example, countryCode "852" with phoneNumber
     * "91234567" gives "+85291234567". Verify now opens the verify activity with the same number,
     * and Cancel only dismisses the dialog.
     */
    public AlertDialog buildVerificationDialog(final String phoneNumber) {
        final ElvavoDialogFactory dialogFactory = ElvavoDialogFactory.getInstance();
        final AlertDialog.Builder builder =
                dialogFactory.buildWithIconRes(
                        this,
                        getString(R.string.PHONENUMBER_TITLE),
                        getString(R.string.VERIFICATION_REQUIRED_MESSAGE, "+" + countryCode + phoneNumber),
                        0);

        builder.setPositiveButton(R.string.VERIFICATION_VERIFY_NOW, new VerifyNowClickListener(this, phoneNumber));
        builder.setNegativeButton(R.string.CANCEL, new VerificationCancelListener(this));
        return builder.create();
    }

    /**
     * Passes the collected inputs and forwards any account-authenticator response from this
     * activity's intent. The Parcelable cast selects the matching putExtra overload. The result
     * returns to onActivityResult as 1040.
     */
    public void startVerifyActivity(String phoneNumber) {
        Intent intent = new Intent();
        intent.putExtra(LaunchElvavoVerifyActivity.InputParameter.PhoneNumber.getName(), phoneNumber);
        intent.putExtra(LaunchElvavoVerifyActivity.InputParameter.RegionCode.getName(), regionCode);
        intent.putExtra(LaunchElvavoVerifyActivity.InputParameter.Country.getName(), "+" + countryCode);
        intent.putExtra(LaunchElvavoVerifyActivity.InputParameter.Username.getName(), username);
        intent.putExtra(LaunchElvavoVerifyActivity.InputParameter.VerifyConfirmed.getName(), true);
        intent.putExtra("com.elvavo.elvavo.ACCOUNT_AUTHENTICATION_RESPONSE", (Parcelable) getIntent().getParcelableExtra("com.elvavo.elvavo.ACCOUNT_AUTHENTICATION_RESPONSE"));
        intent.setClass(LaunchElvavoSignupActivity.this, LaunchElvavoVerifyActivity.class);
        startActivityForResult(intent, 1040);
    }

    public void showProgressDialog() {
        // -1 selects the default timeout in createProgressTimer.
        showProgressDialogWithTimeout(-1, null);
    }

    /**
     * Any previous dialog is dismissed first, so only one is shown at a time. The root view is
     * disabled while it shows. The timer is started even when the factory returns no dialog.
     */
    public void showProgressDialogWithTimeout(long timeout, ElvavoProgressDialogTimerCallback timerCallback) {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }

        progressDialog = ElvavoDialogFactory.createProgressDialog(this);

        if (progressDialog != null) {
            progressDialog.setMessageResId(R.string.PLEASE_WAIT);
            progressDialog.setCancelable(true);
            progressDialog.showDialog();
            rootView.setEnabled(false);
        }

        startProgressTimer(timeout, timerCallback);
    }

    public void hideProgressDialog() {
        // Passing false also cancels the timer.
        resetSignupState(false);
    }

    /**
     * When dontCancelTimer is true the timer keeps running after the dialog closes. The
     * IllegalArgumentException that dismiss can throw, for example when the dialog's window is no
     * longer attached, is only logged, and the root view is re-enabled either way.
     */
    public void resetSignupState(boolean dontCancelTimer) {
        try {
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
        } catch (IllegalArgumentException e) {
            Log.error(e.toString());
        }
        rootView.setEnabled(true);

        if (!dontCancelTimer) {
            cancelProgressTimer();
        }
    }

    private void startProgressTimer(long timeout, ElvavoProgressDialogTimerCallback timerCallback) {
        // The old timer is cancelled before its reference is replaced; otherwise its onFinish
        // would still hide the new dialog.
        if (progressTimer != null) {
            progressTimer.cancel();
        }

        createProgressTimer(timeout, timerCallback);
        progressTimer.start();
    }

    private void cancelProgressTimer() {
        if (progressTimer != null) {
            progressTimer.cancel();
        }
    }

    private void createProgressTimer(long timeout, ElvavoProgressDialogTimerCallback timerCallback) {
        // For example, -1 becomes 60000 ms with 1000 ms ticks, giving about sixty tick logs before
        // onFinish.
        if (timeout == -1) timeout = 60000;
        progressTimer = new ElvavoProgressDialogTimer(LaunchElvavoSignupActivity.this, timeout, 1000, timerCallback);
    }

    /**
     * A CountDownTimer that logs each tick and, when it finishes, hides the progress dialog and
     * then calls the optional timeout callback. It holds the activity strongly, which is why
     * onDestroy cancels it.
     */
    static class ElvavoProgressDialogTimer extends CountDownTimer {
       final LaunchElvavoSignupActivity activity;
       private ElvavoProgressDialogTimerCallback callback;

       /**
        * @param activity          The Activity to display progress
        * @param millisInFuture    The number of millis in the future from the call
        * @param countDownInterval The interval, in millis, between ticks
        * @param callback          If not null, will call onTimeout when timer finishes
        */
       public ElvavoProgressDialogTimer(LaunchElvavoSignupActivity activity, long millisInFuture, long countDownInterval, ElvavoProgressDialogTimerCallback callback) {
          super(millisInFuture, countDownInterval);
          this.activity = activity;
          this.callback = callback;
       }

       @Override
       public void onFinish() {
          // hideProgressDialog also cancels this timer, which has no effect once it has finished.
          this.activity.hideProgressDialog();
          if(this.callback != null) {
             this.callback.onTimeout();
          }

       }

       @Override
       public void onTick(long millisUntilFinished) {
          // Integer division logs whole seconds, so 59500 ms prints as 59.
          Log.debug(LaunchElvavoSignupActivity.TAG, "remain time :" + millisUntilFinished / 1000L);
       }
    }

    /**
     * Called after the progress dialog has been hidden because the timer ran out.
     */
    public interface ElvavoProgressDialogTimerCallback {
       void onTimeout();
    }

    /**
     * Closes the sign-up error dialog and does nothing else.
     */
    static class ErrorDialogOkListener implements DialogInterface.OnClickListener {
       final LaunchElvavoSignupActivity activity;

       ErrorDialogOkListener(LaunchElvavoSignupActivity activity) {
          this.activity = activity;
       }

       @Override
       public void onClick(DialogInterface dialog, int which) {
          dialog.dismiss();
       }
    }

    /**
     * Turns HTTP helper results into handler messages: 1000 for success, 2050 when verification is
     * required, 2000 for other errors.
     */
    static class LoginHelperSignUpCallback extends SignUpCallback {
       final LaunchElvavoSignupActivity activity;

       LoginHelperSignUpCallback(LaunchElvavoSignupActivity activity, Context context) {
          super(context);
          this.activity = activity;
       }

       @Override
       public void onError(Call call, Exception e) {
          // The exception's localized message carries the error code as text. "retrying" only
          // changes the dialog text. A numeric code is checked for verification first and
          // otherwise mapped to a message. Non-numeric text such as "timeout" is posted as the
          // message with code "-1". An empty or null text posts nothing.
          String errorCode = e.getLocalizedMessage();
          if(!TextUtils.isEmpty(errorCode)) {
             if(errorCode.equals("retrying")) {
                this.activity.progressDialog.setMessageResId(R.string.retrying);
             } else {
                try {
                   if(HttpError.isVerificationRequired(Integer.valueOf(errorCode))) {
                      String phoneNumber = this.activity.nationalNumber;
                      this.activity.sendErrorMessage(2050, phoneNumber, errorCode);
                   } else {
                      String errorMessage = OkHttpUtil.getErrorMessage(this.activity, Integer.valueOf(errorCode));
                      this.activity.sendErrorMessage(2000, errorMessage, errorCode);
                   }
                } catch (NumberFormatException formatError) {
                   this.activity.sendErrorMessage(2000, errorCode, "-1");
                }

             }
          }
       }

       @Override
       public void onResponse(MUMSResponse response) {
          // Only sign-up responses are handled; any other response type is ignored.
          if(response instanceof MUMSUserSignupResponse) {
             MUMSUserSignupResponse signupResponse = (MUMSUserSignupResponse)response;
             Log.debug(LaunchElvavoSignupActivity.TAG, "MUMSUserSignupResponse " + signupResponse.toString());
             this.activity.saveSignupResponse(signupResponse);
             if(signupResponse != null) {
                // Case 1000 reads the username from msg.obj. The default language is initialised
                // after the message is posted.
                Message msg = this.activity.handler.obtainMessage(1000);
                msg.obj = signupResponse.getUsername();
                this.activity.handler.sendMessage(msg);
                LanguageUtil.initDefaultLanguage();
             } else {
                String errorMessage = "Response format is not correct:" + response.toString();
                this.activity.sendErrorMessage(2000, errorMessage, "-1");
             }
          }

       }
    }

    /**
     * Forwards messages to the activity while it is still reachable. If the weak reference has
     * been cleared, the message is only logged.
     */
    static class MyHandler extends Handler {
       private final WeakReference<LaunchElvavoSignupActivity> activityRef;

       public MyHandler(LaunchElvavoSignupActivity activity) {
          this.activityRef = new WeakReference<>(activity);
       }

       @Override
       public void handleMessage(Message msg) {
          LaunchElvavoSignupActivity activity = this.activityRef.get();
          if(activity == null) {
             Log.debug(LaunchElvavoSignupActivity.TAG, "LaunchElvavoSignupActivity has been released.");
          } else {
             activity.handleSignupMessage(msg);
          }
       }
    }

    /**
     * Turns connection results into handler messages. The phone number is kept so the
     * validation-needed message can carry it.
     */
    static class SignupIQCallback implements ElvavoIQCallback {
       private final WeakReference<LaunchElvavoSignupActivity> activityRef;
       private final String phoneNumber;

       SignupIQCallback(LaunchElvavoSignupActivity activity, String phoneNumber) {
          this.activityRef = new WeakReference<>(activity);
          this.phoneNumber = phoneNumber;
       }

       /**
        * VALIDATION_NEEDED maps to 1400 with the phone number, the two invalid-number errors map
        * to 1800, and any other error maps to 1300 with its code. Nothing is posted once the
        * activity is gone or finishing.
        */
       private void handleSignupError(ElvavoError errorType, String message) {
          LaunchElvavoSignupActivity activity = this.activityRef.get();
          if(activity != null && !activity.isFinishing()) {
             switch(errorType) {
             case VALIDATION_NEEDED: {
                Message msg = new Message();
                msg.what = 1400;
                Bundle bundle = new Bundle();
                bundle.putString("phoneNumber", this.phoneNumber);
                msg.setData(bundle);
                activity.handler.sendMessage(msg);
                break;
             }
             case INVALID_NUMBER_FORMAT:
             case INVALID_NUMBER_TYPE: {
                activity.handler.sendEmptyMessage(1800);
                break;
             }
             default: {
                Message msg = new Message();
                msg.what = 1300;
                Bundle bundle = new Bundle();
                bundle.putInt("errorCode", errorType.getCode());
                bundle.putString("message", message);
                msg.setData(bundle);
                activity.handler.sendMessage(msg);
                break;
             }
             }
          } else {
             Log.error(LaunchElvavoSignupActivity.TAG, "Got sign up error callback but LaunchElvavoSignupActivity is released.");
          }
       }

       @Override
       public void onResult(String node, ElvavoIQ iq) {
          LaunchElvavoSignupActivity activity = this.activityRef.get();
          if(activity != null && !activity.isFinishing()) {
             // If the IQ is not an ElvavoResponse or cannot be read, the exception is logged and
             // response stays null, which is then reported as an UNKNOWN error through message
             // 1300.
             MUMSUserSignupResponse response = null;
             try {
                ElvavoResponse elvavoResponse = (ElvavoResponse)iq;
                response = elvavoResponse.readAs(MUMSUserSignupResponse.class);
                activity.saveSignupResponse(response);
             } catch (Exception e) {
                Log.error(LaunchElvavoSignupActivity.TAG, e);
             }

             if(response == null) {
                this.handleSignupError(ElvavoError.UNKNOWN, "Response format is not correct:" + iq.toXML());
             } else {
                Message msg = activity.handler.obtainMessage(1000);
                msg.obj = response.getUsername();
                activity.handler.sendMessage(msg);
                LanguageUtil.initDefaultLanguage();
             }
          } else {
             Log.error(LaunchElvavoSignupActivity.TAG, "Got sign up complete callback but LaunchElvavoSignupActivity is released.");
          }

       }

       @Override
       public void onError(ElvavoIQ iq) {
          // Without a packet error nothing is posted, so the progress dialog stays up until the
          // timer hides it.
          ElvavoPacketError packetError = iq.getPacketError();
          if(packetError != null) {
             ElvavoError errorType = packetError.getError();
             String message = packetError.getMessage();
             this.handleSignupError(errorType, message);
          }

       }
    }

    /**
     * Closes the verification prompt and leaves the user on the current step.
     */
    static class VerificationCancelListener implements DialogInterface.OnClickListener {
       final LaunchElvavoSignupActivity activity;

       VerificationCancelListener(LaunchElvavoSignupActivity activity) {
          this.activity = activity;
       }

       @Override
       public void onClick(DialogInterface dialog, int which) {
          dialog.dismiss();
       }
    }

    /**
     * Opens the verify activity with the number shown in the dialog.
     */
    static class VerifyNowClickListener implements DialogInterface.OnClickListener {
       final LaunchElvavoSignupActivity activity;
       final String phoneNumber;

       VerifyNowClickListener(LaunchElvavoSignupActivity activity, String phoneNumber) {
          this.activity = activity;
          this.phoneNumber = phoneNumber;
       }

       @Override
       public void onClick(DialogInterface dialog, int which) {
          this.activity.startVerifyActivity(this.phoneNumber);
       }
    }
}

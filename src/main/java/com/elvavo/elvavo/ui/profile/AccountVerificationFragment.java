package com.elvavo.elvavo.ui.profile;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.elvavo.Log;
import com.elvavo.channel.packet.ElvavoIQ;
import com.elvavo.channel.packet.ElvavoResponse;
import com.elvavo.connect.IElvavoConnect;
import com.elvavo.connect.impl.ElvavoConnectMassMarketImpl;
import com.elvavo.connect.object.ElvavoIQCallback;
import com.elvavo.database.ElvavoDatabase$SDKConfiguration;
import com.elvavo.database.ElvavoDatabase$User;
import com.elvavo.elvavo.dialog.ElvavoDialogFactory;
import com.elvavo.elvavo.main.ApplicationClass;
import com.elvavo.elvavo.main.MainActivity;
import com.elvavo.elvavo.ui.fragmentbase.ElvavoFragmentBase;
import com.elvavo.elvavo.utils.ConfigUtils;
import com.elvavo.elvavo.utils.SettingUtil;
import com.elvavo.management.messages.MUMSNumberValidationResponse;
import com.elvavo.management.messages.enums.ValidationType;
import com.elvavo.type.ElvavoError;
import com.elvavo.utils.ElvavoNetworkUtil;
import com.elvavo.utils.ElvavoServiceExecutor;
import com.welvetra.wispiapp.R;

import java.util.Locale;
import java.util.concurrent.TimeUnit;

/**
 * Verifies the account's phone number after sign-up (the "verify now" popup, paid features that
 * need a verified account). On opening, a code is requested by SMS for the number; after
 * CALL_WAIT_SECS the user may ask for a phone call (IVR) instead. Typing the whole code sends it
 * with the validation request id to the server (verified-state update). The server marks the
 * account verified and the screen closes; the listener, when set, hears the result.
 */
public class AccountVerificationFragment extends ElvavoFragmentBase {

    private static final String TAG = "AccountVerificationFragment";

    /** Length of the codes the server sends; the code is sent as soon as it is complete. */
    static final int CODE_LENGTH = 3;
    /** Seconds before the phone-call option appears. */
    static final int CALL_WAIT_SECS = 20;

    private static final String STATE_REQUEST_ID = "validation_request_id";
    private static final String STATE_WAITED = "call_wait_passed";

    private EventListener eventListener;
    private String title;

    String validationRequestId;
    private boolean submitting;
    private boolean finished;

    private EditText codeInput;
    private TextView callTimerText;
    private TextView requestCallText;
    private ProgressBar progressBar;
    private CountDownTimer callTimer;
    private Dialog dialog;

    public void setEventListener(EventListener listener) {
        this.eventListener = listener;
    }

    /** The action bar title; without one the default verification title is shown. */
    public void setTitle(String title) {
        this.title = title;
    }

    // ---------------------------------------------------------------------------------------------
    // The number being verified
    // ---------------------------------------------------------------------------------------------

    String getPhoneNumber() {
        if (eventListener != null && !TextUtils.isEmpty(eventListener.getPhoneNumber())) {
            return eventListener.getPhoneNumber();
        }
        return ElvavoDatabase$User.getPhoneNumber();
    }

    String getCountryIso() {
        if (eventListener != null && !TextUtils.isEmpty(eventListener.getCountryIso())) {
            return eventListener.getCountryIso();
        }
        return ElvavoDatabase$User.isoCountryCode.getString();
    }

    /** The number as shown to the user, with the country code when the listener gives one. */
    String getDisplayNumber() {
        if (eventListener != null && !TextUtils.isEmpty(eventListener.getCountryCode())) {
            return String.format("(%s) %s", eventListener.getCountryCode(), getPhoneNumber());
        }
        String formatted = ElvavoDatabase$User.getFormattedPhoneNumber();
        return TextUtils.isEmpty(formatted) ? getPhoneNumber() : formatted;
    }

    /** The account whose verified state is updated: the old account in a re-verification, else ours. */
    String getUserName() {
        if (eventListener != null && !eventListener.isNewUserFlow()
                && !TextUtils.isEmpty(eventListener.getOldUsername())) {
            return eventListener.getOldUsername();
        }
        return ElvavoDatabase$User.getUserName();
    }

    // ---------------------------------------------------------------------------------------------
    // Fragment
    // ---------------------------------------------------------------------------------------------

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View root = inflater.inflate(R.layout.fragment_phone_verification, container, false);

        TextView codeSentText = (TextView) root.findViewById(R.id.txt_code_was_sent);
        codeSentText.setText(getString(R.string.str_code_was_sent_sms, getDisplayNumber()));

        // The account's number is fixed here; a wrong number is changed by signing up again.
        root.findViewById(R.id.txt_wrong_number).setVisibility(View.GONE);

        codeInput = (EditText) root.findViewById(R.id.edit_input_code);
        codeInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (isVisible() && s.length() == CODE_LENGTH) {
                    submitCode(s.toString());
                }
            }
        });

        progressBar = (ProgressBar) root.findViewById(R.id.receive_progress);
        callTimerText = (TextView) root.findViewById(R.id.txt_call_timer);
        requestCallText = (TextView) root.findViewById(R.id.txt_request_phone_call);
        requestCallText.setText(R.string.VERIFICATION_PHONE_CALL);
        requestCallText.setOnClickListener(v -> requestCall());
        return root;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        updateActionBar();

        int waited = 0;
        if (savedInstanceState != null) {
            validationRequestId = savedInstanceState.getString(STATE_REQUEST_ID);
            waited = savedInstanceState.getInt(STATE_WAITED);
        }

        // A code is requested once; a recreated screen keeps the request it already made.
        if (validationRequestId == null) {
            if (!requestValidation(ValidationType.SMS)) {
                return;
            }
        }
        if (waited >= CALL_WAIT_SECS || !ConfigUtils.isIvrEnabled()) {
            showCallOption(ConfigUtils.isIvrEnabled());
        } else {
            startCallTimer(waited);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(STATE_REQUEST_ID, validationRequestId);
        if (progressBar != null) {
            outState.putInt(STATE_WAITED, progressBar.getProgress());
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (callTimer != null) {
            callTimer.cancel();
            callTimer = null;
        }
        dismissDialog();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Leaving without a result counts as not verified; a recreation (rotation) is no leaving.
        final Activity activity = getActivity();
        if (isRemoving() || (activity != null && activity.isFinishing())) {
            notifyFinished(false);
        }
    }

    private void updateActionBar() {
        final FragmentActivity activity = getActivity();
        if (!(activity instanceof AppCompatActivity)) {
            return;
        }
        ActionBar actionBar = ((AppCompatActivity) activity).getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(TextUtils.isEmpty(title) ? getString(R.string.str_title_phone_verification_fragment) : title);
        }
    }

    // ---------------------------------------------------------------------------------------------
    // Requests
    // ---------------------------------------------------------------------------------------------

    private ElvavoConnectMassMarketImpl getMassMarket() {
        final IElvavoConnect connect = ApplicationClass.getInstance().getElvavoConnect();
        if (connect != null && connect.getMassMarket() instanceof ElvavoConnectMassMarketImpl) {
            return (ElvavoConnectMassMarketImpl) connect.getMassMarket();
        }
        return null;
    }

    /**
     * Asks the server to send a code by SMS or to call the number. Returns false (and tells the
     * user) when nothing could be sent.
     */
    boolean requestValidation(final ValidationType type) {
        if (!ElvavoNetworkUtil.isNetworkConnected()) {
            showDialog(ElvavoDialogFactory.getInstance().createDefaultNoNetworkDialog(getActivity()));
            return false;
        }
        final ElvavoConnectMassMarketImpl massMarket = getMassMarket();
        if (massMarket == null) {
            showDialog(ElvavoDialogFactory.getInstance().createServicesUnavailableDialog(getActivity()));
            return false;
        }

        int error = massMarket.validatePhoneNumber(getPhoneNumber(), getCountryIso(), getLanguageCode(), type,
                new ElvavoIQCallback() {
                    @Override
                    public void onResult(String requestId, ElvavoIQ packet) {
                        String id = null;
                        if (packet instanceof ElvavoResponse) {
                            MUMSNumberValidationResponse response =
                                    ((ElvavoResponse) packet).readAs(MUMSNumberValidationResponse.class);
                            id = response != null ? response.getValidationRequestId() : null;
                        }
                        final String validationId = id;
                        ElvavoServiceExecutor.postToMainThread(() -> onValidationRequested(type, validationId));
                    }

                    @Override
                    public void onError(ElvavoIQ packet) {
                        Log.warn(TAG, "Validation request failed: " + (packet != null ? packet.getError() : null));
                        ElvavoServiceExecutor.postToMainThread(() -> showRequestError(ElvavoError.UNKNOWN.getCode()));
                    }
                });
        if (error != ElvavoError.NO_ERROR.getCode()) {
            showRequestError(error);
            return false;
        }
        return true;
    }

    final void onValidationRequested(ValidationType type, String validationId) {
        // Each request replaces the id; the code typed next belongs to the newest request.
        validationRequestId = validationId;
        if (type == ValidationType.SMS) {
            SettingUtil.increaseSmsRequestCount();
        } else if (type == ValidationType.IVR) {
            SettingUtil.increaseIvrRequestCount();
        }
    }

    final void requestCall() {
        if (requestValidation(ValidationType.IVR)) {
            startCallTimer(0);
        }
    }

    /** Sends the typed code for the newest request; the server then marks the account verified. */
    final void submitCode(String code) {
        if (submitting || finished) {
            return;
        }
        if (!ElvavoNetworkUtil.isNetworkConnected()) {
            showDialog(ElvavoDialogFactory.getInstance().createDefaultNoNetworkDialog(getActivity()));
            return;
        }
        final ElvavoConnectMassMarketImpl massMarket = getMassMarket();
        if (massMarket == null) {
            showDialog(ElvavoDialogFactory.getInstance().createServicesUnavailableDialog(getActivity()));
            return;
        }

        submitting = true;
        int error = massMarket.verifyAccount(getUserName(),
                ElvavoDatabase$SDKConfiguration.carrier.getString(),
                getPhoneNumber(),
                validationRequestId,
                code,
                getCountryIso(),
                getLanguageCode(),
                null,
                new ElvavoIQCallback() {
                    @Override
                    public void onResult(String requestId, ElvavoIQ packet) {
                        ElvavoServiceExecutor.postToMainThread(() -> onVerified());
                    }

                    @Override
                    public void onError(ElvavoIQ packet) {
                        Log.warn(TAG, "Verification failed: " + (packet != null ? packet.getError() : null));
                        ElvavoServiceExecutor.postToMainThread(() -> onVerifyFailed());
                    }
                });
        if (error != ElvavoError.NO_ERROR.getCode()) {
            submitting = false;
            showRequestError(error);
        }
    }

    final void onVerified() {
        submitting = false;
        notifyFinished(true);

        final Activity activity = getActivity();
        if (activity == null) {
            return;
        }
        Toast.makeText(activity, R.string.account_verified, Toast.LENGTH_SHORT).show();
        // Inside the app the screen closes; a hosting activity (sign-up) moves on in onFinished.
        if (activity instanceof MainActivity && isAdded()) {
            ((MainActivity) activity).getNavigationManager().popBackStack();
        }
    }

    final void onVerifyFailed() {
        submitting = false;
        if (!isVisible()) {
            return;
        }
        // A wrong code is cleared so the user can type the next one.
        if (codeInput != null) {
            codeInput.setText("");
        }
        showDialog(ElvavoDialogFactory.getInstance()
                .buildFromResIds(getActivity(), R.string.ERROR, R.string.general_fail_error_message).create());
    }

    private void notifyFinished(boolean verified) {
        if (finished) {
            return;
        }
        finished = true;
        if (eventListener != null) {
            eventListener.onFinished(verified);
        }
    }

    // ---------------------------------------------------------------------------------------------
    // Views
    // ---------------------------------------------------------------------------------------------

    private void startCallTimer(int waited) {
        if (callTimer != null) {
            callTimer.cancel();
        }
        showCallOption(false);
        progressBar.setMax(CALL_WAIT_SECS);
        progressBar.setProgress(waited);

        long remaining = TimeUnit.SECONDS.toMillis(CALL_WAIT_SECS - waited);
        callTimer = new CountDownTimer(remaining, TimeUnit.SECONDS.toMillis(1)) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (!isAdded()) {
                    return;
                }
                long secondsLeft = TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished);
                progressBar.setProgress(CALL_WAIT_SECS - (int) secondsLeft);
                callTimerText.setText(getString(R.string.verification_request_code, String.valueOf(secondsLeft)));
            }

            @Override
            public void onFinish() {
                if (!isAdded()) {
                    return;
                }
                progressBar.setProgress(CALL_WAIT_SECS);
                showCallOption(ConfigUtils.isIvrEnabled());
            }
        };
        callTimer.start();
    }

    /** Shows either the countdown or, once it ran out, the phone-call option (when allowed). */
    private void showCallOption(boolean show) {
        requestCallText.setVisibility(show ? View.VISIBLE : View.GONE);
        callTimerText.setVisibility(show ? View.GONE : View.VISIBLE);
    }

    private void showRequestError(int errorCode) {
        if (!isAdded()) {
            return;
        }
        showDialog(ElvavoDialogFactory.getInstance().createRequestErrorDialog(getActivity(), errorCode));
    }

    private void showDialog(Dialog newDialog) {
        dismissDialog();
        dialog = newDialog;
        if (dialog != null) {
            dialog.show();
        }
    }

    private void dismissDialog() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        dialog = null;
    }

    private static String getLanguageCode() {
        String language = Locale.getDefault().getLanguage();
        // Java reports Indonesian with the legacy code "in"; the server expects "id".
        if ("in".equalsIgnoreCase(language)) {
            language = "id";
        }
        return language.toLowerCase(Locale.US);
    }

    /**
     * Supplies the number to verify when the verification screen runs outside the logged-in app (for
     * example during sign-up), and hears how it ended. Without a listener the screen verifies the
     * logged-in user's stored number.
     */
    public interface EventListener {

        /** Verification ended; verified is false when the user gave up or it failed. */
        void onFinished(boolean verified);

        /** True while the account is being created (there is no old user name to verify for). */
        boolean isNewUserFlow();

        /** The user name of the account being verified; empty for the logged-in user's own. */
        String getOldUsername();

        /** The country calling code shown with the number, e.g. "+852". */
        String getCountryCode();

        /** The ISO 3166-1 alpha-2 country of the number, e.g. "HK". */
        String getCountryIso();

        /** The phone number to verify. */
        String getPhoneNumber();

        /** True when the number was confirmed before and may not be changed here. */
        boolean isRestricted();
    }
}

/*
 * Shows a full-screen end-of-call summary with the current balance, each call report and the total
 * credit used, and closes itself after a delay read from preferences. newInstance stores the
 * reports as arguments, onCreateDialog reads them back, and onViewCreated fills the list and the
 * summary from them. A DestroyTimer started in onResume dismisses the dialog when it runs out,
 * while a click anywhere except the report list dismisses it at once. On dismissal, if surveys are
 * enabled, the first report either opens a call survey when its duration is above zero or is
 * handed off as an ended-call report.
 */
package com.elvavo.elvavo.ui.call;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elvavo.Log;
import com.elvavo.database.ElvavoDatabase;
import com.elvavo.elvavo.call.CallReport;
import com.elvavo.elvavo.dialog.ElvavoSurveyDialog;
import com.elvavo.elvavo.dialog.ElvavoSurveyUtil;
import com.elvavo.elvavo.utils.BalanceUtils;
import com.elvavo.elvavo.utils.PrefStore;
import com.elvavo.utils.RateTableManager;
import com.welvetra.wispiapp.R;

import java.util.ArrayList;
import java.util.List;
import com.elvavo.database.ElvavoDatabase$Survey;

public class EndCallDialogFragment extends DialogFragment implements View.OnClickListener {

    static final String TAG = EndCallDialogFragment.class.getSimpleName();

    private List<CallReport> callReports;

    private RecyclerView balancesList;
    private EndCallReportAdapter reportAdapter;
    private ImageView closeButton;
    private TextView balanceText;
    private TextView totalCostText;
    private TextView localCurrencyText;
    private DestroyTimer destroyTimer;


    public static EndCallDialogFragment newInstance(List<CallReport> reports) {

        EndCallDialogFragment callDialogFragment = new EndCallDialogFragment();

        Bundle args = new Bundle();
        // Reports are copied into a new ArrayList because the bundle takes an ArrayList of
        // Parcelable; onCreateDialog reads them back under the same key.
        args.putParcelableArrayList("call_report", new ArrayList<>(reports));
        callDialogFragment.setArguments(args);
        return callDialogFragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        callReports = getArguments().getParcelableArrayList("call_report");
        Log.debug(TAG, "Call Reports " + callReports.toString());

        // The empty container only gives the dialog a full-size content view; DialogFragment later
        // sets the view from onCreateView as the dialog's content.
        RelativeLayout container = new RelativeLayout(getActivity());
        container.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

        Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(container);
        dialog.getWindow().setBackgroundDrawableResource(R.color.incall_background_secondary);
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        return dialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.debug(TAG, "onCreate");

        // Delay in milliseconds, 8,000 when the preference is unset; zero or negative turns
        // auto-dismiss off.
        int destroyDelay = PrefStore.getIntOrDefault("end_call.dialog.auto.destroy_time", 8_000);

        if (destroyDelay <= 0) {
            destroyTimer = null;
        } else {
            // The tick interval equals the delay, so the timer is used only for its single finish.
            destroyTimer = new DestroyTimer(this, destroyDelay, destroyDelay);
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.call_screen_end, container, false);

        bindViews(view);

        view.setOnClickListener(this);

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setupReportList(callReports);

        showCallSummary();
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.debug(TAG, "onResume");

        if (destroyTimer != null) {
            // CountDownTimer.start resets the end time to the full delay from now, so each return
            // to the foreground restarts the countdown.
            destroyTimer.start();
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // The timer is cancelled here so it cannot fire after the dialog is gone.
        releaseViews();

        Log.debug(TAG, "onDismiss");
        // A dialog that is no longer this fragment's dialog was closed by view teardown, not by
        // the user or the timer, so nothing is shown or sent for it.
        if (dialog != getDialog()) {
            return;
        }
        if (!ElvavoDatabase$Survey.isSurveyEnabled()) {
            return;
        }

        // Only the first report drives the survey; an empty list shows and sends nothing.
        CallReport callReport = callReports.isEmpty() ? null : callReports.get(0);

        if (callReport == null) {
            return;
        }

        // A positive duration opens the survey dialog when an activity is still attached; with
        // duration 0 no dialog appears and the report goes to handleCallEnded instead.
        if (callReport.getDuration() > 0L) {
            Log.debug(TAG, "Show Survey dialog.");
            FragmentActivity activity = getActivity();
            if (activity != null) {
                ElvavoSurveyDialog surveyDialog = new ElvavoSurveyDialog(activity, ElvavoSurveyUtil.SurveyType.Call, callReport);
                surveyDialog.show();
            }
        } else {
            Log.debug(TAG, "Call duration is 0, not showing user survey, send asyn report");
            ElvavoSurveyUtil.handleCallEnded(callReport);
        }
    }

    private void bindViews(View view) {

        closeButton = (ImageView) view.findViewById(R.id.btn_close);
        closeButton.setOnClickListener(this);

        balancesList = (RecyclerView) view.findViewById(R.id.end_call_dialog_balances_list);
        balanceText = (TextView) view.findViewById(R.id.tv_balance);
        totalCostText = (TextView) view.findViewById(R.id.end_call_dialog_total_cost_textview);
        localCurrencyText = (TextView) view.findViewById(R.id.tv_balance_local_currency);
    }

    private void setupReportList(List<CallReport> reports) {

        reportAdapter = new EndCallReportAdapter(getContext(), reports);

        balancesList.setLayoutManager(new LinearLayoutManager(getContext()));
        balancesList.setAdapter(reportAdapter);
        balancesList.setHasFixedSize(true);
        // The list gets this listener too, and onClick ignores clicks whose view id is the list's,
        // so taps on it do not dismiss.
        balancesList.setOnClickListener(this);

        SimpleItemAnimator itemAnimator = (SimpleItemAnimator) balancesList.getItemAnimator();
        // Change animations are off, so updated rows are redrawn in place without a cross-fade.
        itemAnimator.setSupportsChangeAnimations(false);
    }

    private void releaseViews() {
        closeButton = null;
        balanceText = null;

        if (destroyTimer != null) {
            destroyTimer.cancelTimer();
            destroyTimer = null;
        }
    }

    private void showCallSummary() {
        Log.debug(TAG, "Show call summary");

        // Show the current balance and its approximate value in the local currency
        float amount = (float) BalanceUtils.getBalanceValue();

        String balanceAmountText;
        String approxAmount = "";

        // Index 0 is the balance text; an optional index 1 holds the local-currency amount, shown
        // in approximate form, otherwise the local text is cleared.
        String[] formattedAmount = RateTableManager.formatAmounts(amount);

        balanceAmountText = formattedAmount[0];
        if (formattedAmount.length >= 2) {
            approxAmount = formattedAmount[1];
            approxAmount = RateTableManager.toApproximate(approxAmount);
        }

        balanceText.setText(balanceAmountText);
        localCurrencyText.setText(approxAmount);

        // Calculate all the calls, and get total amount
        double totalCredit = 0.0D;
        // Example: reports that used 0.25 and 0.10 credit sum to 0.35 before the float cast.
        for (CallReport report : callReports) {
            totalCredit += report.getCreditUsed();
        }

        // The total is formatted like the balance above, in the user's credit currency.
        totalCostText.setText(RateTableManager.formatAmounts((float) totalCredit)[0]);
    }

    @Override
    public void onClick(View v) {

        // Clicks on the close button or the root view dismiss the dialog; only the report list's
        // id is excluded.
        if (v.getId() != R.id.end_call_dialog_balances_list) {
            // stop the auto-dismiss timer
            if (destroyTimer != null) {
                destroyTimer.cancelTimer();
            }
            dismiss();
        }
    }

    class DestroyTimer extends CountDownTimer {

        private boolean active = false;
        /**
         * The fragment to dismiss; the timer is created in onCreate and cancelled in releaseViews.
         */
        final EndCallDialogFragment fragment;

        public DestroyTimer(EndCallDialogFragment fragment, long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);

            this.fragment = fragment;
        }

        public void cancelTimer() {
            active = false;

            cancel();
        }

        @Override
        public void onTick(long millisUntilFinished) {
        }

        @Override
        public void onFinish() {
            Log.debug(TAG, "timer finish, dismiss EndCallDialogFragment");
            active = false;

            // A timer that ends while the fragment is paused or hidden does nothing; the next
            // onResume starts a new countdown.
            if (fragment.isVisible() && fragment.isResumed()) {
                fragment.dismiss();
            }
        }
    }
}

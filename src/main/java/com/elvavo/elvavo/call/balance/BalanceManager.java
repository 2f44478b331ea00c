/*
 * Estimates the user's balance during calls and drives the balance view and low-balance alerts.
 * The approximate balance is the stored balance minus the summed SMS costs and the estimated
 * charge of each call in CallManager's balance list. Dividing it by the sum of the calls' first
 * rates gives a ratio that checkLowBalance compares with the TopUpThreshold values. That
 * comparison sets balanceScore to LOW or NORMAL, shows a dialog when the score turns LOW, and
 * plays a notice sound when a threshold is first reached after resetThresholds. There is one
 * lazily created instance.
 */
package com.elvavo.elvavo.call.balance;

import android.content.Context;
import android.content.res.Resources;

import com.elvavo.Log;
import com.elvavo.database.ElvavoDatabase$UserCredit;
import com.elvavo.database.ElvavoTable;
import com.elvavo.database.ManagedObjectContext;
import com.elvavo.elvavo.call.CallManager;
import com.elvavo.elvavo.dialog.ElvavoDialogFactory;
import com.elvavo.elvavo.main.ApplicationClass;
import com.elvavo.elvavo.main.MainActivity;
import com.elvavo.elvavo.ui.call.balance.IBalanceView;
import com.elvavo.elvavo.ui.call.voip.IVoipCallView;
import com.elvavo.elvavo.ui.call.voip.IVoipCallView.CallInitInfoBundle;
import com.elvavo.elvavo.utils.BalanceUtils;
import com.elvavo.elvavo.utils.ConfigUtils;
import com.elvavo.utils.RateTableManager;
import com.welvetra.wispiapp.R;

import java.util.Collection;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class BalanceManager {
    private static final String TAG = "BalanceManager";

    private static BalanceManager instance;
    private static final SmsMessageListener smsMessageListener;
    private static final int warnThreshold;

    static {
        smsMessageListener = new SmsMessageListener();
        ManagedObjectContext.addListener(ElvavoTable.SmsMessage, smsMessageListener);
        warnThreshold = TopUpThreshold.TO_WARN.getThreshold();
    }

    /**
     * Null until updateBalanceScore runs; null and UNKNOWN both make refreshBalanceView hide the
     * view.
     */
    private IBalanceView.BalanceScore balanceScore;
    private Context context;
    /**
     * Keyed by message id, so recording the same id again replaces its cost instead of adding to
     * it.
     */
    private final Map<String, Double> smsCosts = new ConcurrentHashMap<>();
    /**
     * Filled by resetThresholds, first when the manager is created, so that updateThresholds
     * finds every threshold.
     */
    private final Map<TopUpThreshold, Boolean> thresholdReached = new HashMap<>();

    private BalanceManager() {
        context = ApplicationClass.getInstance().getApplicationContext();
        resetThresholds();
    }

    public static BalanceManager getInstance() {
        // Created on the first call and returned on every later call.
        if (instance == null) {
            instance = new BalanceManager();
        }
        return instance;
    }

    public static BalanceManager getShared() {
        return getInstance();
    }

    public void updateBalanceScore(IVoipCallView.CallInitInfoBundle... bundles) {
        // Cleared first, so checkLowBalance sees a score other than LOW and shows the low-balance
        // dialog again if the balance is low. Without an off-net outgoing bundle, including when
        // no bundles are given, the score becomes UNKNOWN and all thresholds are re-armed.
        balanceScore = null;
        for (IVoipCallView.CallInitInfoBundle bundle : bundles) {
            if (bundle.isOffnetOutgoing()) {
                checkLowBalance();
                return;
            }
        }

        balanceScore = IBalanceView.BalanceScore.UNKNOWN;
        resetThresholds();
    }

    public void resetThresholds() {
        for (TopUpThreshold thresh : TopUpThreshold.values()) {
            thresholdReached.put(thresh, false);
        }
    }

    public void refreshBalanceView(IBalanceView iBalanceView) {
        if (iBalanceView == null) return;
        // Re-evaluates the low-balance state on each refresh, so the score can move between NORMAL
        // and LOW here. Its result is passed to the view together with the approximate balance.
        if (balanceScore == null || balanceScore == IBalanceView.BalanceScore.UNKNOWN) {
            iBalanceView.hide();
            return;
        }
        iBalanceView.show();

        int currencyCode = ElvavoDatabase$UserCredit.currencyCode.getInt();
        double approximateBalance = getApproximateBalance();
        checkLowBalance();

        setBalanceInternal(iBalanceView, balanceScore, currencyCode, approximateBalance);
    }

    public void showBalance(IBalanceView iBalanceView, int currencyCode, double balance) {
        // Shows the caller's figures with an UNKNOWN score and skips all estimates.
        setBalanceInternal(iBalanceView, IBalanceView.BalanceScore.UNKNOWN, currencyCode, balance);
    }

    public void recordSmsCost(String messageId, double smsCost) {
        smsCosts.put(messageId, smsCost);
    }

    public synchronized void clearSmsCosts() {
        smsCosts.clear();
    }

    private double getApproximateSmsCost() {
        // Sums every recorded cost, giving 0 when nothing is recorded.
        double approximateSmsCost = 0;
        Collection<Double> smsCostValues = smsCosts.values();
        for (double cost : smsCostValues) {
            approximateSmsCost += cost;
        }
        Log.debug(TAG, "getApproximateSmsCost : " + approximateSmsCost);
        return approximateSmsCost;
    }

    public double getApproximateCallCost() {
        double approximateCallCost = 0;
        for (BalanceCallInfoBundle callInfo : CallManager.getInstance().getBalanceCallInfoList()) {
            approximateCallCost += getCallCost(callInfo);
        }
        Log.debug(TAG, "getApproximateCallCost : " + approximateCallCost);
        return approximateCallCost;
    }

    private double getFirstRate(float[] rate) {
        // Calls whose first rate is missing or not positive add nothing to the divisor in
        // estimateRemainingCalls.
        if (rate != null && rate[0] > 0)
            return rate[0];
        return 0.0;
    }

    private double getCallCost(BalanceCallInfoBundle callInfo) {
        double res = 0;

        // A missing bundle or a first rate of zero or less counts as free. Otherwise the start
        // time is passed in whole seconds; for example, 12345678 ms becomes 12345 s.
        if (callInfo == null)
            return 0.0;
        else if (callInfo.rateTable[0] <= 0)
            return 0.0;

        res = RateTableManager.estimateCharge(callInfo.rateTable, callInfo.startTimeMillis / 1000);
        Log.debug(TAG, "getApproximateCallCost  -- " + res);
        return res;
    }

    private void setBalanceInternal(IBalanceView iBalanceView, IBalanceView.BalanceScore balanceScore, int currencyCode, double balance) {
        if (iBalanceView == null) {
            Log.error(TAG, "view instance is null in setBalanceInternal");
            return;
        }
        iBalanceView.showBalance(balanceScore, formatBalance(currencyCode, balance));
    }

    private double estimateRemainingCalls() {
        // Example: a balance of 12 with first rates 0.5 and 0.7 gives 12 / 1.2 = 10.0. With no
        // calls, or only free ones, the sum is 0 and -1 is returned, which isLowBalance treats as
        // not low.
        double totalCost = 0;
        for (BalanceCallInfoBundle callInfo : CallManager.getInstance().getBalanceCallInfoList()) {
            totalCost += getFirstRate(callInfo.rateTable);
        }
        if (totalCost == 0)
            return -1.0;

        return getApproximateBalance() / totalCost;
    }

    public double getApproximateBalance() {
        // Example: a stored balance of 20 with 1.5 of SMS costs and 3.0 of call costs gives 15.5.
        double totalCost = getApproximateSmsCost() + getApproximateCallCost();
        double balance = BalanceUtils.getStoredBalance() - totalCost;
        Log.debug(TAG, "getApproximateBalance approximateCost : " + totalCost + ", approximateBalance : " + balance);
        return balance;
    }

    private void checkLowBalance() {
        double approximateRemainingCalls = estimateRemainingCalls();
        boolean isLowBalance = isLowBalance(approximateRemainingCalls);

        if (isLowBalance) {
            updateThresholds(approximateRemainingCalls);
            // The dialog is shown only on the change into LOW, not on every check while the score
            // is already low.
            if (balanceScore != IBalanceView.BalanceScore.LOW) {
                ElvavoDialogFactory.showLowBalanceDialog(MainActivity.getActiveInstance());
            }
            balanceScore = IBalanceView.BalanceScore.LOW;
        } else {
            balanceScore = IBalanceView.BalanceScore.NORMAL;
        }
    }

    /**
     * Each threshold sounds once until resetThresholds re-arms it, and several thresholds reached
     * in one pass give a single sound. isLowBalance lets only ratios up to 10 through, so the
     * TO_WARN branch is entered whenever this runs. Example: a ratio of 4.0 with nothing reached
     * marks all three thresholds and plays one sound; a later 3.0 plays none.
     */
    private void updateThresholds(double approximateRemainingCalls) {
        boolean notice = false;

        if (!thresholdReached.get(TopUpThreshold.TO_SHOW_REMINDER)) {
            notice = true;
            thresholdReached.put(TopUpThreshold.TO_SHOW_REMINDER, true);
        }

        if (approximateRemainingCalls <= TopUpThreshold.TO_WARN.getThreshold()) {
            if (!thresholdReached.get(TopUpThreshold.TO_WARN)) {
                notice = true;
                thresholdReached.put(TopUpThreshold.TO_WARN, true);
            }
            if (approximateRemainingCalls <= TopUpThreshold.TO_TERMINATE.getThreshold()) {
                if (!thresholdReached.get(TopUpThreshold.TO_TERMINATE)) {
                    notice = true;
                    thresholdReached.put(TopUpThreshold.TO_TERMINATE, true);
                }
            }
        }

        if (notice) {
            CallManager.getInstance().playNoticeSound(context);
        }
    }

    private String formatBalance(int currencyCode, double balance) {
        //code to check if min glob is enable or not
        if (ConfigUtils.isCreditInMinEnabled()) {
            currencyCode = 999;
        }
        final Resources resources = context.getResources();
        String balanceString;
        switch (currencyCode) {
            case 156:
                // Math.floor(x * 100) / 100 rounds down to two decimals: 3.789 shows 3.78, and
                // -0.001 shows -0.01.
                balanceString = resources.getString(R.string.balance_currency_5, String.format("%.2f", Math.floor(balance * 100) / 100));
                break;
            case 978:
                balanceString = resources.getString(R.string.balance_currency_4, String.format("%.2f", Math.floor(balance * 100) / 100));
                break;
            case 999:
                //code for min glob
                String val = "" + Math.floor(balance * 1) / 1;
                balanceString = resources.getString(R.string.balance_currency_3, val);
                if (balance > 1) {
                    balanceString = balanceString + "s";
                }
                break;
            default:
                // Only this branch formats with Locale.US, so its decimal separator does not
                // depend on the device locale.
                balanceString = resources.getString(R.string.balance_currency_2, String.format(Locale.US, "%.2f", Math.floor(balance * 100) / 100));
                break;
        }
        return balanceString;
    }

    private boolean isLowBalance(double approximateRemainingCalls) {
        // The -1 value from estimateRemainingCalls is excluded; apart from that, both limits leave
        // a ratio of 10 or less. For example, 12 is not low, and a negative ratio from a negative
        // balance is low.
        return approximateRemainingCalls != -1 && approximateRemainingCalls <= TopUpThreshold.TO_SHOW_REMINDER.getThreshold()
                && approximateRemainingCalls <= warnThreshold;
    }

    /**
     * Each value is compared with the balance-to-rate ratio from estimateRemainingCalls, from the
     * highest limit to the lowest.
     */
    enum TopUpThreshold {
        TO_SHOW_REMINDER(15),
        TO_WARN(10),
        TO_TERMINATE(5);

        private final int threshold;

        TopUpThreshold(int threshold) {
            this.threshold = threshold;
        }

        public int getThreshold() {
            return threshold;
        }
    }
}

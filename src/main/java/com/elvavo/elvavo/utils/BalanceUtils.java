/*
 * Static helpers that link the shared BalanceManager, the stored credit record and UI targets. The
 * bind methods wrap a menu item, text view or profile layout in an IBalanceView and pass it to the
 * manager with a slot and value. SMS cost recording and clearing go to the same manager.
 * formatCostPair turns a raw cost array into display strings that depend on the current language.
 */
package com.elvavo.elvavo.utils;

import android.content.Context;
import android.content.IntentFilter;
import android.util.Pair;
import android.view.MenuItem;
import android.widget.TextView;

import com.elvavo.Log;
import com.elvavo.database.ElvavoDatabase$UserCredit;
import com.elvavo.elvavo.call.balance.BalanceManager;
import com.elvavo.elvavo.main.ApplicationClass;
import com.elvavo.elvavo.ui.call.balance.IBalanceView;
import com.elvavo.elvavo.widget.ProfileInfoSimpleLayout;
import com.elvavo.notification.ElvavoPushNotificationType;
import com.elvavo.utils.RateTableManager;
import com.welvetra.wispiapp.R;

import java.util.Arrays;
import java.util.List;

public class BalanceUtils
{
    /**
     * Obtained once at class load and shared by every static method here.
     */
    private final static BalanceManager balanceManager = com.elvavo.elvavo.call.balance.BalanceManager.getInstance();
    /**
     * Two action strings for the BalanceInfo push type, one qualified with the application
     * instance and one with null, so the filter built below matches either form.
     */
    private final static List<String> balanceActions = Arrays.asList(
            ElvavoPushNotificationType.BalanceInfo.getQualifiedAlias(ApplicationClass.getInstance()),
            ElvavoPushNotificationType.BalanceInfo.getQualifiedAlias(null));

    public static IntentFilter getBalanceIntentFilter()
    {
        IntentFilter filter = new IntentFilter();
        for (String action : balanceActions)
        {
            filter.addAction(action);
        }
        return filter;
    }

    public static double getStoredBalance()
    {
        // Reads the persisted credit record, with 0 passed as the default.
        return ElvavoDatabase$UserCredit.balance.getDoubleOrDefault(0d);
    }

    public static double getBalanceValue()
    {
        // Taken from the manager, not the database, so it can differ from getStoredBalance.
        return balanceManager.getApproximateBalance();
    }

    /**
     * The three bind methods differ only in where the balance text lands. Show and hide are
     * ignored, so the target keeps its old text until showBalance fires.
     */
    public static void bindMenuItemBalance(final MenuItem item, int slot, double value)
    {
        IBalanceView view = new IBalanceView() {
            @Override
            public void show() {

            }

            @Override
            public void hide() {

            }

            @Override
            public void showBalance(IBalanceView.BalanceScore balanceScore, CharSequence balanceText) {
                item.setTitle(balanceText);
            }
        };
        balanceManager.showBalance(view, slot, value);
    }

    /**
     * Same pattern as bindMenuItemBalance: the balance score is ignored and only the text reaches
     * the view.
     */
    public static void bindTextViewBalance(final TextView view, int slot, double value)
    {
        IBalanceView balanceView = new IBalanceView() {
            @Override
            public void show() {

            }

            @Override
            public void hide() {

            }

            @Override
            public void showBalance(IBalanceView.BalanceScore balanceScore, CharSequence displayedBalance) {
                view.setText(displayedBalance);
            }
        };
        balanceManager.showBalance(balanceView, slot, value);
    }

    /**
     * Unlike the other two bind methods, this passes the balance score to the layout along with
     * the text.
     */
    public static void bindProfileBalance(final ProfileInfoSimpleLayout layout, int slot, double value)
    {
        IBalanceView balanceView = new IBalanceView() {
            @Override
            public void show() {

            }

            @Override
            public void hide() {

            }

            @Override
            public void showBalance(IBalanceView.BalanceScore balanceScore, CharSequence displayedBalance)
            {
                layout.showBalance(balanceScore, displayedBalance);
            }
        };
        balanceManager.showBalance(balanceView, slot, value);
    }

    public static void updateBalance(String balanceValue, double creditValue)
    {
        // Records the cost of a sent SMS until the next server balance includes it.
        balanceManager.recordSmsCost(balanceValue, creditValue);
    }

    public static void refreshBalance()
    {
        // A new stored balance already includes the SMS costs recorded so far.
        balanceManager.clearSmsCosts();
    }

    public static void openBuyCredits(Context context) {
        // The boolean result of openUrlInCustomTab is dropped, so when no activity can open the
        // purchase page the failure is only logged there.
        BrowserUtils.openUrlInCustomTab(context, context.getString(R.string.conf_buy_credit_url));
    }

    /**
     * Persian: the first entry is kept whole and the second is wrapped in parentheses, so "5"
     * becomes "(5)". Otherwise each entry is cut by cutAfterOccurrence at its own decimal
     * separator with a count of 2, and the second is then passed to toApproximate. A missing entry
     * leaves its side of the pair null.
     */
    public static Pair<String, String> formatCostPair(String[] costArray)
    {
        // These defaults are what is returned if anything below throws; a null array fails on
        // length and yields (null, null), while a failure on the second entry still returns the
        // first cost.
        boolean isPersian = false;
        String cost = null;
        String targetCost = null;

        try {
            isPersian = LanguageUtil.isPersian();
            if (costArray.length > 0){
                String fullCostString = costArray[0];
                cost = isPersian ? fullCostString : StringUtil.cutAfterOccurrence(fullCostString, StringUtil.decimalSeparator(fullCostString), 2);

            }

            if (costArray.length > 1) {
                String fullCostString = costArray[1];
                targetCost = isPersian ? "(" + fullCostString + ")"
                        : RateTableManager.toApproximate(StringUtil.cutAfterOccurrence(fullCostString, StringUtil.decimalSeparator(fullCostString), 2));
            }
        } catch (Exception e){
            Log.error("Error on formatting cost value", e);
        }

        return new Pair<>(cost, targetCost);
    }
}

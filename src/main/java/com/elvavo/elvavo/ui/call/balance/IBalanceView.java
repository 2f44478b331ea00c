package com.elvavo.elvavo.ui.call.balance;

public interface IBalanceView {

    void showBalance(BalanceScore score, CharSequence balance);

    void hide();

    void show();

    /**
     * Lists different balance scores that can be used by views.
     */
    enum BalanceScore {

        /**
         * BalanceView hides itself for UNKNOWN instead of styling.
         */
        UNKNOWN,
        NORMAL,
        LOW
    }
}

/*
 * When the balance row is tapped, opens the balance page in a custom browser tab and logs a
 * balanceSelection analytics event.
 */
package com.elvavo.elvavo.ui.profile;

import android.view.View;

import com.elvavo.elvavo.utils.BrowserUtils;
import com.elvavo.elvavo.utils.analytics.Analytics;
import com.elvavo.elvavo.utils.analytics.EventCategories;

class AccountFragment$BalanceClickListener implements View.OnClickListener {
   final AccountFragment fragment;

   AccountFragment$BalanceClickListener(AccountFragment fragment) {
      this.fragment = fragment;
   }

   @Override
   public void onClick(View v) {
      // Taps are ignored while edit mode is active, so neither the tab nor the event fires in the
      // middle of an edit.
      if(!this.fragment.isEditModeActive()) {
         BrowserUtils.openUrlInCustomTab(v.getContext(), "https://store.example");
         Analytics.logEvent(EventCategories.Account.Single.balanceSelection);
      }

   }
}

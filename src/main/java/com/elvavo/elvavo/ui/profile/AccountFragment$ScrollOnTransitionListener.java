/*
 * Each time a layout transition ends, scrolls the account form to the email row and then to the
 * status row, provided the fragment is visible.
 */
package com.elvavo.elvavo.ui.profile;

import android.animation.LayoutTransition;
import android.view.View;
import android.view.ViewGroup;

class AccountFragment$ScrollOnTransitionListener implements LayoutTransition.TransitionListener {
   final AccountFragment fragment;

   AccountFragment$ScrollOnTransitionListener(AccountFragment fragment) {
      this.fragment = fragment;
   }

   @Override
   public void endTransition(LayoutTransition transition, ViewGroup container, View view, int transitionType) {
      if(this.fragment.isVisible()) {
         this.fragment.scrollToLayout(this.fragment.emailLayout);
         // Both calls run in this order on every transition end, whichever view was animated.
         this.fragment.scrollToLayout(this.fragment.statusLayout);
      }

   }

   /**
    * No action is needed when a transition starts.
    */
   @Override
   public void startTransition(LayoutTransition transition, ViewGroup container, View view, int transitionType) {
   }
}

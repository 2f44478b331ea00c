/*
 * Picks a cover video when the finger lifts off the caller-ID header while the header pager shows
 * page 1.
 */
package com.elvavo.elvavo.ui.profile;

import android.view.MotionEvent;
import android.view.View;

import com.elvavo.Log;

class AccountFragment$CallerIdTouchListener implements View.OnTouchListener {
   final AccountFragment fragment;

   AccountFragment$CallerIdTouchListener(AccountFragment fragment) {
      this.fragment = fragment;
   }

   @Override
   public boolean onTouch(View v, MotionEvent event) {
      Log.debug(AccountFragment.TAG, "Caller-ID Touch Action = " + event.getAction());
      // Action 1 is MotionEvent.ACTION_UP. Any other event, and any event on another page, is
      // consumed by returning true, while the qualifying up returns false so the view still
      // handles it.
      if(event.getAction() != 1 || this.fragment.pager.getCurrentItem() != 1) {
         return true;
      } else {
         this.fragment.pickCoverVideo();
         return false;
      }
   }
}

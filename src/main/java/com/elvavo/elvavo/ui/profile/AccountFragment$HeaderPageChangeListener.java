/*
 * Keeps the account header pager's video and its page-indicator dots in step with the selected
 * page. On each selection it asks the fragment to play that page's video, then redraws the dots
 * from the fragment's shared dotViews array, sized by headerPageCount.
 */
package com.elvavo.elvavo.ui.profile;

import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;

import com.welvetra.wispiapp.R;

class AccountFragment$HeaderPageChangeListener implements ViewPager.OnPageChangeListener {
   final AccountFragment fragment;

   AccountFragment$HeaderPageChangeListener(AccountFragment fragment) {
      this.fragment = fragment;
   }

   @Override
   public void onPageScrollStateChanged(int state) {
   }

   @Override
   public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
   }

   @Override
   public void onPageSelected(int position) {
      // The two scroll callbacks above do nothing, so only page selection changes the video or the
      // dots.
      this.fragment.playHeaderVideo(position);

      // Resets every dot to unselected before marking the chosen one. Position must be below
      // headerPageCount and within dotViews, or indexing throws.
      for(int i = 0; i < this.fragment.headerPageCount; ++i) {
         this.fragment.dotViews[i].setImageDrawable(ContextCompat.getDrawable(this.fragment.getContext(), R.drawable.dot_not_selected_item));
      }

      this.fragment.dotViews[position].setImageDrawable(ContextCompat.getDrawable(this.fragment.getContext(), R.drawable.dot_selected_item));
   }
}

/*
 * Plays the header video for the pager's current page, reading the page when the runnable runs.
 * The call is skipped once the fragment is not visible.
 */
package com.elvavo.elvavo.ui.profile;

class AccountFragment$PlayHeaderVideoRunnable implements Runnable {
    final AccountFragment fragment;

    AccountFragment$PlayHeaderVideoRunnable(AccountFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        if (fragment.isVisible()) {
            int currentPage = fragment.pager.getCurrentItem();
            fragment.playHeaderVideo(currentPage);
        }
    }
}

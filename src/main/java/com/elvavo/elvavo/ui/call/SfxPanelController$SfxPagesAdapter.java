package com.elvavo.elvavo.ui.call;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

/**
 * State pager adapter: pages can be destroyed and recreated by position, and each page is rebuilt
 * from its page number alone.
 */
class SfxPanelController$SfxPagesAdapter extends FragmentStatePagerAdapter {
        final SfxPanelController controller;

        public SfxPanelController$SfxPagesAdapter(SfxPanelController controller, FragmentManager fm) {
            super(fm);
            this.controller = controller;
        }

        @Override
        public Fragment getItem(int position) {
            SfxPanelController$SfxPageFragment fragment;
            fragment = SfxPanelController$SfxPageFragment.newInstance(position);
            return fragment;
        }

        @Override
        public int getCount() {
            // A null package list gives an empty pager.
            return controller.packages == null ? 0 : controller.packages.size();
        }
    }

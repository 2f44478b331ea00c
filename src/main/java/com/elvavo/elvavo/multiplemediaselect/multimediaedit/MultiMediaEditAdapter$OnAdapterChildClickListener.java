package com.elvavo.elvavo.multiplemediaselect.multimediaedit;

import android.view.View;

/**
 * Receives clicks on a page's thumbnail or play button, with position and holder.
 */
public interface MultiMediaEditAdapter$OnAdapterChildClickListener {
        public void onChildClick(int position, View v, MultiMediaEditAdapter$PageObject pageObject);
    }

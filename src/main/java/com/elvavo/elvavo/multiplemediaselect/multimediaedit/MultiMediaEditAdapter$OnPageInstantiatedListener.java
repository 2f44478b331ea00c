package com.elvavo.elvavo.multiplemediaselect.multimediaedit;

import android.view.View;

/**
 * Told after a page view is added to the container, with its position.
 */
public interface MultiMediaEditAdapter$OnPageInstantiatedListener {
        public void onPageInstantiated(int position, View item);
    }

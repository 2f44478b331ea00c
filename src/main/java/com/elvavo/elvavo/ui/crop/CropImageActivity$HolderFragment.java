package com.elvavo.elvavo.ui.crop;

import android.os.Bundle;
import android.support.v4.app.Fragment;

/**
 * Retained across configuration changes, so its ObservableCache and any pending save in it outlive
 * a single activity instance.
 */
public final class CropImageActivity$HolderFragment extends Fragment {
    private ObservableCache cache = new ObservableCache();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRetainInstance(true);
    }

    public ObservableCache getCache() {
        return cache;
    }
}

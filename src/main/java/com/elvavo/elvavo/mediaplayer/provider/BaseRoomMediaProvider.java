/*
 * Common base for room-backed media providers: keeps the current parameters and listener, resolves
 * the unknown label from app resources on construction, and matches requests by parameter id.
 */
package com.elvavo.elvavo.mediaplayer.provider;

import android.content.Intent;
import android.text.TextUtils;

import com.elvavo.elvavo.main.ApplicationClass;
import com.elvavo.elvavo.mediaplayer.params.PlayerParameters;
import com.welvetra.wispiapp.R;

public abstract class BaseRoomMediaProvider<T extends PlayerParameters> extends MediaProvider<T> {

    final String unknownLabel = ApplicationClass.getInstance().getApplicationContext().getString(R.string.mp_unknown);
    protected T parameters;
    IMediaProviderListener listener;

    BaseRoomMediaProvider(T parameters) {
        this.parameters = parameters;
    }

    @Override
    public void setListener(IMediaProviderListener listener) {
        this.listener = listener;
    }

    @Override
    public void release() {
        // Only drops the listener; the parameters stay set.
        listener = null;
    }

    @Override
    public Intent getIntent() {
        return null;
    }

    @Override
    public boolean matches(PlayerParameters parameters) {
        // A null or empty incoming id never matches; the stored id must be non-null or equals
        // throws.
        return !TextUtils.isEmpty(parameters.id) && this.parameters.id.equals(parameters.id);
    }
}

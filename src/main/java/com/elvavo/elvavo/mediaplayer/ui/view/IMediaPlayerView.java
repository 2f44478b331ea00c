/*
 * Contract for a player view that can show itself, hide itself and expose its root view.
 */
package com.elvavo.elvavo.mediaplayer.ui.view;

import android.support.annotation.NonNull;
import android.view.View;

public interface IMediaPlayerView {
    void show();
    void hide();
    @NonNull View getView();
}

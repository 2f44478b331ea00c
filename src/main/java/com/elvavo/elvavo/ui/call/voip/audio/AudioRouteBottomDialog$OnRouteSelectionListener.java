package com.elvavo.elvavo.ui.call.voip.audio;

import com.elvavo.elvavo.call.AudioRoute;

/**
 * Gets the route the user tapped, which can be UNDEFINED.
 */
public interface AudioRouteBottomDialog$OnRouteSelectionListener {
        void onRouteSelected(AudioRoute route);
    }

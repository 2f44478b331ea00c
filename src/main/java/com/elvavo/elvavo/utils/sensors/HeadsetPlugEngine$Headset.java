package com.elvavo.elvavo.utils.sensors;

/**
 * Class to differentiate headphone and bluetooth headset
 */

public enum HeadsetPlugEngine$Headset {
    /**
     * BLUETOOTH covers connection, audio and SCO events. HEADPHONE is the wired plug.
     */
    BLUETOOTH,
    HEADPHONE
}

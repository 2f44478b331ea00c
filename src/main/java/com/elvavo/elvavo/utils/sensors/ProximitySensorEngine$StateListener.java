package com.elvavo.elvavo.utils.sensors;

public interface ProximitySensorEngine$StateListener {
    /**
     * isClose is true when the reading is below the sensor's maximum range.
     */
    public void onProximityStateChanged(final boolean isClose);
}

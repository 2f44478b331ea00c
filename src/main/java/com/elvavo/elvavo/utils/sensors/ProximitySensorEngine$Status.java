package com.elvavo.elvavo.utils.sensors;

enum ProximitySensorEngine$Status {
    /**
     * Set on register, before any reading has arrived.
     */
    UNKNOWN,
    ON,
    OFF
}

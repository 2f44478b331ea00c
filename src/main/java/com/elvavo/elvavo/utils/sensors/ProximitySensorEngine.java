/*
 * Turns proximity sensor readings into near/far callbacks for one listener. register() attaches
 * the anonymous sensor listener to the default proximity sensor and resets the status to UNKNOWN;
 * unregister() detaches it. Each event is classified against the sensor's maximum range. The
 * listener hears only changes, except the first move from UNKNOWN to far.
 */
package com.elvavo.elvavo.utils.sensors;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import com.elvavo.Log;
import com.elvavo.elvavo.main.ApplicationClass;

/**
 * Before using the class, it needs to be registered.
 * When it is done with, it needs to be unregistered.
 */
public final class ProximitySensorEngine {

    private static ProximitySensorEngine instance;
    StateListener stateListener;
    Status status;
    /**
     * Keeps status as the last classification, and tells the listener only when it changes.
     */
    private SensorEventListener sensorListener = new SensorEventListener() {
        @Override
        public void onSensorChanged(SensorEvent event) {
            Log.debug("onSensorChanged");
            if (stateListener == null) return;

            if (event == null || event.values.length == 0) return;
            final Status newStatus = determineStatus(event);
            if (newStatus != status) {
                // This stops a first far reading after register() from being reported. With a
                // maximum range of 5.0, a first value of 5.0 gives OFF silently; a following 0.0
                // gives ON and a callback with true.
                if (!(status == Status.UNKNOWN && newStatus == Status.OFF)) {
                    stateListener.onProximityStateChanged(newStatus == Status.ON);
                }
            }

            status = newStatus;
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
            Log.debug("onAccuracyChanged");
        }
    };
    private final SensorManager sensorManager =
            (SensorManager) ApplicationClass
                    .getInstance().getApplicationContext()
                    .getSystemService(Context.SENSOR_SERVICE);

    private ProximitySensorEngine() {
    }

    public static ProximitySensorEngine getInstance() {
        if (instance == null) {
            synchronized (ProximitySensorEngine.class) {
                if (instance == null) {
                    instance = new ProximitySensorEngine();
                }
            }
        }
        return instance;
    }

    public void register() {
        sensorManager.registerListener(sensorListener, sensorManager
                .getDefaultSensor(Sensor.TYPE_PROXIMITY), 0);
        // Resetting to UNKNOWN makes the next reading count as the first one again.
        status = Status.UNKNOWN;
    }

    public void setStateListener(final StateListener listener) {
        stateListener = listener;
    }

    public void clearStateListener() {
        stateListener = null;
    }

    /**
     * Unregisters the proximity listener
     */
    public void unregister() {
        sensorManager.unregisterListener(sensorListener);
        status = null;
    }

    /**
     * Only the first event value is used. Values below the maximum range mean something is near
     * (ON); a value equal to or above it means far (OFF).
     */
    private Status determineStatus(final SensorEvent event) {
        Status status;
        final float acceleration = event.values[0];
        final Sensor proximitySensor = sensorManager
                .getDefaultSensor(Sensor.TYPE_PROXIMITY);
        Log.debug("acceleration " + acceleration + " max " +
                proximitySensor.getMaximumRange());
        if (acceleration < proximitySensor.getMaximumRange()) {
            status = Status.ON;
        } else {
            status = Status.OFF;
        }
        return status;
    }

    public interface StateListener {
        /**
         * isClose is true exactly when the new status is ON.
         */
        public void onProximityStateChanged(final boolean isClose);
    }

    enum Status {
        UNKNOWN,
        ON,
        OFF
    }
}

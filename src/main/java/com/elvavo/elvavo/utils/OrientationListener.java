/*
 * Turns orientation sensor angles into one of four directions and reports each change to a
 * subclass. Each direction owns a 60-degree band around its angle. Readings in the gaps between
 * bands keep the last direction, so small tilts near a boundary do not make it flip back and
 * forth. ViewRotationListener adds up the quarter turns into a rotation in degrees. It reads the
 * old direction before the base class stores the new one.
 */
package com.elvavo.elvavo.utils;

import android.content.Context;
import android.content.res.Configuration;
import android.hardware.SensorManager;
import android.view.OrientationEventListener;

import com.elvavo.Log;

public abstract class OrientationListener extends OrientationEventListener {
    private final static String TAG = OrientationListener.class.getSimpleName();

    private Direction currentDirection;

    public OrientationListener(final Context context) {
        super(context, SensorManager.SENSOR_DELAY_NORMAL);
        // The starting direction comes from the screen configuration: portrait gives DOWN, and
        // anything else gives LEFT.
        currentDirection = context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT
                ? Direction.DOWN : Direction.LEFT;
    }

    public abstract void onDirectionChanged(final Direction direction);

    @Override
    public void onOrientationChanged(final int degree) {
        if (degree == ORIENTATION_UNKNOWN) {
            // Device is flat, so keep the current direction
            return;
        }
        final Direction direction = directionForDegrees(degree);
        if (currentDirection != direction) {
            Log.debug(TAG, "Device was Rotated: " + direction);
            // The callback runs before currentDirection is updated, so getCurrentDirection()
            // inside it still returns the previous direction. ViewRotationListener depends on this
            // order.
            onDirectionChanged(direction);
            // Update direction
            currentDirection = direction;
        }
    }

    /*
    Detects the direction of the device according to its degrees
     */
    public Direction directionForDegrees(final int degree) {
        // getBoundary places each limit 15 degrees past the midpoint between two neighbouring
        // directions. As a result, DOWN covers 330..359 and 0..30, RIGHT covers 60..120, UP covers
        // 150..210 and LEFT covers 240..300. A reading of 45, for example, falls in no band and
        // keeps the current direction.
        if (degree >= getBoundary(Direction.LEFT.getDegree(), 360, true)
                || degree <= getBoundary(Direction.DOWN.getDegree(), Direction.RIGHT.getDegree(), false)) {
            return Direction.DOWN;
        } else if (degree >= getBoundary(Direction.RIGHT.getDegree(), Direction.UP.getDegree(), true)
                && degree <= getBoundary(Direction.UP.getDegree(), Direction.LEFT.getDegree(), false)) {
            return Direction.UP;
        } else if (degree >= getBoundary(Direction.DOWN.getDegree(), Direction.RIGHT.getDegree(), true)
                && degree <= getBoundary(Direction.RIGHT.getDegree(), Direction.UP.getDegree(), false)) {
            return Direction.RIGHT;
        } else if (degree >= getBoundary(Direction.UP.getDegree(), Direction.LEFT.getDegree(), true)
                && degree <= getBoundary(Direction.LEFT.getDegree(), 360, false)) {
            return Direction.LEFT;
        } else {
            // Between two directions, so keep the current direction
            return currentDirection;
        }
    }

    public Direction getCurrentDirection() {
        return currentDirection;
    }

    public int getRotationStep(final Direction previous, final Direction current) {
        // Ordinals run DOWN 0, RIGHT 1, UP 2, LEFT 3. For a difference smaller than 3 the sign is
        // negated, so DOWN to RIGHT gives -1 and DOWN to UP also gives -1. The wrap between DOWN
        // and LEFT differs by 3 and keeps its sign, so DOWN to LEFT gives +1 and LEFT to DOWN
        // gives -1. Equal directions give 0.
        int rotationStep = current.ordinal() - previous.ordinal();
        if (Math.abs(rotationStep) < Direction.values().length - 1) {
            return (int) Math.signum(rotationStep) * -1;
        } else {
            return (int) Math.signum(rotationStep);
        }
    }

    public int getRotationDistance(final Direction first, final Direction last) {
        // A difference of 3 is the wrap between DOWN and LEFT, which are one quarter turn apart,
        // so it counts as 1. Opposite directions give 2.
        final int distance = Math.abs(first.ordinal() - last.ordinal());
        return distance >= Direction.values().length - 1
                ? 1 : distance;
    }


    private int getBoundary(final int from, final int to, final boolean isFrom) {
        // Returns the integer midpoint plus or minus 15. For example, from 90 and 180 it gives 150
        // as a lower limit or 120 as an upper limit.
        return (from + to) / 2 + (isFrom ? 15 : -15);
    }

    public enum Direction {
        DOWN(0), RIGHT(90), UP(180), LEFT(270);

        private int degree;

        Direction(final int degree) {
            this.degree = degree;
        }

        public int getDegree() {
            return degree;
        }
    }

    public static class ViewRotationListener extends OrientationListener {
        /**
         * Accumulated rotation in degrees. It starts at 0 and is never wrapped, so it can pass 360
         * or go negative.
         */
        private int rotation;

        public ViewRotationListener(final Context context) {
            super(context);
        }

        @Override
        public void onDirectionChanged(final Direction direction) {
            updateRotation(direction);
        }

        public int getRotation() {
            return rotation;
        }

        private void setRotation(int rotation) {
            this.rotation = rotation;
        }

        private void updateRotation(Direction direction) {
            final int step = getRotationStep(getCurrentDirection(), direction);
            final int times = getRotationDistance(getCurrentDirection(), direction);
            // Adds step × distance × 90. For example, DOWN to RIGHT adds -90, DOWN to UP adds
            // -180, and DOWN to LEFT adds +90.
            setRotation(getRotation() + step * times * Direction.RIGHT.getDegree());
        }
    }
}

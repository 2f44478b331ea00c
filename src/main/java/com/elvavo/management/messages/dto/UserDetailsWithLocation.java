package com.elvavo.management.messages.dto;

import com.google.common.base.MoreObjects;
import proguard.annotation.KeepPublicClassMembers;

/**
 * A user found near a location; distance is how far away, in the unit of the search radius.
 */
@KeepPublicClassMembers
public class UserDetailsWithLocation extends UserDetails {

    private static final long serialVersionUID = 2844875887086615776L;

    private double distance;

    public double getDistance() {
        return distance;
    }

    public void setDistance(double distance) {
        this.distance = distance;
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("user", super.toString())
                .add("distance", distance)
                .toString();
    }
}

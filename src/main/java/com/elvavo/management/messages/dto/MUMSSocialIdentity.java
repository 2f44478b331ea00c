/*
 * Describes a linked social network account: which network, the user's id there, an authorization
 * token issued for it, and the person's name in up to three parts. All six fields are plain
 * references, written and read through direct accessors with no checks or defaults. toString
 * prints every field through Guava's MoreObjects helper.
 */
package com.elvavo.management.messages.dto;

import com.elvavo.management.messages.enums.SocialNetworkType;
import com.google.common.base.MoreObjects;
import java.io.Serializable;
import proguard.annotation.KeepPublicClassMembers;

/**
 * The user's account on a social network, as linked on the server.
 */
@KeepPublicClassMembers
public class MUMSSocialIdentity implements Serializable {

    private static final long serialVersionUID = 1000678130837356875L;

    /**
     * The enum constant that identifies the network; null until set.
     */
    private SocialNetworkType networkType;
    private String userId;
    /**
     * Stored as an opaque string; this class neither parses nor checks it.
     */
    private String authorizationToken;
    /**
     * May carry the whole name in one string. Nothing here splits it or ties it to middleName and
     * lastName, which stay independent fields and may be null.
     */
    private String firstNameOrFullName;
    private String middleName;
    private String lastName;

    public SocialNetworkType getNetworkType() {
        return networkType;
    }

    public void setNetworkType(SocialNetworkType networkType) {
        this.networkType = networkType;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getAuthorizationToken() {
        return authorizationToken;
    }

    public void setAuthorizationToken(String authorizationToken) {
        this.authorizationToken = authorizationToken;
    }

    public String getFirstNameOrFullName() {
        return firstNameOrFullName;
    }

    public void setFirstNameOrFullName(String firstNameOrFullName) {
        this.firstNameOrFullName = firstNameOrFullName;
    }

    public String getMiddleName() {
        return middleName;
    }

    public void setMiddleName(String middleName) {
        this.middleName = middleName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("networkType", networkType)
                .add("userId", userId)
                .add("authorizationToken", authorizationToken)
                .add("firstNameOrFullName", firstNameOrFullName)
                .add("middleName", middleName)
                .add("lastName", lastName)
                .toString();
    }
}

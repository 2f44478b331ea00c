/*
 * Plain data holder for a user's id, name, email and phone number, each with a getter and setter
 * that store values unchecked, so any field may be null. @Keep tells Android's code shrinker to
 * leave the class and its members as written.
 */
package com.elvavo.elvavo.backup.model.entity;

import android.support.annotation.Keep;

@Keep
public class BackupUserProfile {
    private String userId;
    private String userName;
    private String email;
    private String phoneNumber;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }
}

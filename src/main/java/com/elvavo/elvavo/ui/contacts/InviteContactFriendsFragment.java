package com.elvavo.elvavo.ui.contacts;

import android.os.Bundle;

import proguard.annotation.Keep;

/**
 * The invite screen opened from the contact list's "invite friends" row: the phone contacts
 * picked here get the invite by SMS (invite type 10).
 */
@Keep
public class InviteContactFriendsFragment extends InviteFriendsFragment {

    static final int INVITE_TYPE_SMS = 10;

    public InviteContactFriendsFragment() {
        Bundle args = new Bundle();
        args.putInt("invite_type", INVITE_TYPE_SMS);
        setArguments(args);
    }
}

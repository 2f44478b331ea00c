/*
 * Chooses which profile screen to open for the chat room's member and under which back-stack tag,
 * then hands navigation to ChatRoomFragment$55$1 on the main thread. The choice depends first on
 * whether the member type is social. For non-social members it also depends on whether a user
 * record exists for the member's id on the server domain, whether that user has a native contact,
 * and whether the room is an SMS room. Each of the six branches sets both profileFragment and
 * profileTag, which the posted runnable then reads. The lookups run in run(), and only the
 * navigation step is sent to the main thread through ElvavoServiceExecutor.runOnMainThread.
 */
package com.elvavo.elvavo.im.fragment.chatRoom;

import android.app.Activity;

import com.elvavo.Log;
import com.elvavo.chat.ElvavoChatType;
import com.elvavo.database.DBElvavoUser;
import com.elvavo.database.DBNativeContact;
import com.elvavo.database.DBSocialContact;
import com.elvavo.database.ElvavoDatabase;
import com.elvavo.database.ManagedObjectContext;
import com.elvavo.database.ManagedObjectFactory;
import com.elvavo.elvavo.main.MainActivity;
import com.elvavo.elvavo.ui.contacts.ContactType;
import com.elvavo.elvavo.ui.contacts.UnitedUserFragment;
import com.elvavo.elvavo.ui.contacts.UnknownUserInfoFragment;
import com.elvavo.elvavo.ui.contacts.UserInfoFragment;
import com.elvavo.elvavo.utils.ContactUtils;
import com.elvavo.utils.ElvavoServiceExecutor;

import java.util.HashMap;

/**
 * Carries profileFragment and profileTag from run to the runnable it posts; they are written here
 * and read there.
 */
class ChatRoomFragment$55 implements Runnable {
    final ChatRoomFragment chatRoomFragment;
    final Activity activity;
    MainActivity mainActivity;
    UnitedUserFragment profileFragment;
    String profileTag;

    ChatRoomFragment$55(ChatRoomFragment fragment, Activity activity) {
        this.chatRoomFragment = fragment;
        this.activity = activity;
        // The cast fails with ClassCastException at construction if the activity is not a
        // MainActivity.
        this.mainActivity = (MainActivity) this.activity;
    }

    @Override
    public void run() {
        // contactId is passed to every fragment as its user id, whatever branch is taken.
        String contactId = this.chatRoomFragment.chatMember.getUserId();
        if (this.chatRoomFragment.chatMember.getMemberType().isSocial()) {
            Log.info(ChatRoomFragment.logTag, "Start user profile social type");
            // The cast assumes a social member's contact is a DBSocialContact; a null contact
            // leads to the unknown-contact branch below.
            DBSocialContact socialContact = (DBSocialContact) this.chatRoomFragment.chatMember.getContact();
            if (socialContact != null) {
                Log.info(ChatRoomFragment.logTag, "Start user profile social type known social contact");
                UserInfoFragment fragment = new UserInfoFragment();
                fragment.setSocialContact(socialContact);
                fragment.setContactType(ContactType.SOCIAL);
                fragment.setUserId(contactId);
                this.profileFragment = fragment;
                // A known social contact is tagged by its social id, so reopening the same contact
                // finds the same back-stack entry.
                this.profileTag = socialContact.getSocialId();
            } else {
                Log.info(ChatRoomFragment.logTag, "Start user profile social type unknown social contact");
                // The member's jid serves both as the screen's jid and as the tag.
                String phone = this.chatRoomFragment.chatMember.getJid();
                UnknownUserInfoFragment fragment = new UnknownUserInfoFragment();
                fragment.setDisplayName(this.chatRoomFragment.chatMember.getDisplayName());
                fragment.setContactType(ContactType.ELVAVO);
                fragment.setJid(phone);
                fragment.setUserId(contactId);
                this.profileFragment = fragment;
                this.profileTag = phone;
            }
        } else {
            Log.info(ChatRoomFragment.logTag, "Start user profile normal type");
            // The jid is built as userId, "@", then the configured server domain; for example,
            // user id u1 and domain d give u1@d.
            DBElvavoUser elvavoUser = ManagedObjectFactory.ElvavoUser.findByJid(this.chatRoomFragment.chatMember.getUserId() + "@" + ElvavoDatabase.User.serverDomain.getValue(), new ManagedObjectContext());
            if (elvavoUser != null) {
                Log.info(ChatRoomFragment.logTag, "Start user profile normal type is elvavo user");
                // A found user with no native contact leads to the branch below, which does not
                // use the native contact list.
                DBNativeContact nativeContact = ManagedObjectFactory.NativeContact.find(elvavoUser.getContactId());
                if (nativeContact != null) {
                    Log.info(ChatRoomFragment.logTag, "Start user profile normal type is native elvavo user phone " + elvavoUser.getPhoneNumber());
                    Log.info(ChatRoomFragment.logTag, "Start user profile normal type is native elvavo user contactId " + elvavoUser.getContactId());
                    Log.info(ChatRoomFragment.logTag, "Start user profile normal type is native elvavo user native contact contactId " + nativeContact.getContactId());
                    UserInfoFragment fragment = new UserInfoFragment();
                    HashMap valueMap = ContactUtils.getPhoneNumbers(nativeContact.getContactId());
                    // The phone numbers are the keys of the returned map, copied into an array in
                    // HashMap iteration order; a null map gives an empty array. For example, a map
                    // with two numbers as keys gives an array of length two.
                    fragment.setNativeContact(nativeContact, valueMap == null ? new String[0] : (String[]) valueMap.keySet().toArray(new String[valueMap.keySet().size()]));
                    fragment.setContactType(ContactType.ELVAVO);
                    fragment.setUserId(contactId);
                    this.profileFragment = fragment;
                    // Tagged by the native contact's identifier rather than by the member's jid.
                    this.profileTag = nativeContact.getIdentifier();
                } else {
                    Log.info(ChatRoomFragment.logTag, "Start user profile normal type not native elvavo user");
                    // In an SMS room the name and jid come from the stored user record; in other
                    // rooms they come from the chat member.
                    if (this.chatRoomFragment.chatRoom.getRoom().getChatType() == ElvavoChatType.SMS) {
                        Log.info(ChatRoomFragment.logTag, "Start user profile normal type not native elvavo user is sms chat room");
                        String phone = elvavoUser.getJid();
                        UnknownUserInfoFragment fragment = new UnknownUserInfoFragment();
                        fragment.setDisplayName(elvavoUser.getDisplayName());
                        fragment.setJid(phone);
                        fragment.setContactType(ContactType.ELVAVO);
                        fragment.setUserId(contactId);
                        this.profileFragment = fragment;
                        this.profileTag = phone;
                    } else {
                        Log.info(ChatRoomFragment.logTag, "Start user profile normal type not native elvavo user not sms chat room");
                        String phone = this.chatRoomFragment.chatMember.getJid();
                        UnknownUserInfoFragment fragment = new UnknownUserInfoFragment();
                        fragment.setDisplayName(this.chatRoomFragment.chatMember.getDisplayName());
                        fragment.setJid(phone);
                        fragment.setContactType(ContactType.ELVAVO);
                        fragment.setUserId(contactId);
                        this.profileFragment = fragment;
                        this.profileTag = phone;
                    }
                }
            } else {
                Log.info(ChatRoomFragment.logTag, "Start user profile normal type not elvavo user");
                if (this.chatRoomFragment.chatRoom.getRoom().getChatType() == ElvavoChatType.SMS) {
                    Log.info(ChatRoomFragment.logTag, "Start user profile normal type not elvavo user is sms chat room");
                    // nativeContact may be null here; it is passed on as is, and the tag below
                    // falls back to contactId in that case.
                    DBNativeContact nativeContact = ManagedObjectFactory.NativeContact.find(contactId);
                    UserInfoFragment fragment = new UserInfoFragment();
                    fragment.setNativeContactNumber(nativeContact, contactId);
                    fragment.setContactType(ContactType.NATIVE);
                    fragment.setUserId(contactId);
                    this.profileFragment = fragment;
                    // For example, with no matching native contact and contactId 42 the tag is 42;
                    // with a match it is that contact's identifier.
                    this.profileTag = nativeContact == null ? contactId : nativeContact.getIdentifier();
                } else {
                    Log.info(ChatRoomFragment.logTag, "Start user profile normal type not elvavo user not sms chat room");
                    // Same screen setup as the non-SMS unknown branch above, using the chat
                    // member's jid and display name.
                    String phone = this.chatRoomFragment.chatMember.getJid();
                    UnknownUserInfoFragment fragment = new UnknownUserInfoFragment();
                    fragment.setDisplayName(this.chatRoomFragment.chatMember.getDisplayName());
                    fragment.setJid(phone);
                    fragment.setContactType(ContactType.ELVAVO);
                    fragment.setUserId(contactId);
                    this.profileFragment = fragment;
                    this.profileTag = phone;
                }
            }
        }
        // Posted only after both fields are set, so the main-thread step sees the choice made
        // above.
        ElvavoServiceExecutor.runOnMainThread(new ChatRoomFragment$55$1(this, contactId));
    }
}

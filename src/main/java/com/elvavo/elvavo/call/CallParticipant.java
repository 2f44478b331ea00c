/*
 * Builds the remote party of a call from one of three sources: an incoming call, a CallInfo parsed
 * from a push, or a number dialled out. It resolves a display name from local database records.
 * createParticipant runs the shared lookup chain: first the user view and profile by jid, then for
 * offnet calls the native contact and profile, then the contact name, and finally either a
 * localized UNKNOWN text or the raw number. The object is immutable except for a lazily built chat
 * member, which getChatMember and getChatMemberOwner share as one cache.
 */
package com.elvavo.elvavo.call;

import android.text.TextUtils;

import com.m800.msme.api.M800IncomingCall;
import com.elvavo.chat.ElvavoChatMember;
import com.elvavo.chat.ElvavoChatType;
import com.elvavo.database.DBElvavoUser;
import com.elvavo.database.DBElvavoUserView;
import com.elvavo.database.DBNativeContact;
import com.elvavo.database.DBUserProfile;
import com.elvavo.database.ManagedObjectFactory;
import com.elvavo.database.ManagedObjectFactory$ElvavoUser;
import com.elvavo.database.ManagedObjectFactory$ElvavoUserView;
import com.elvavo.database.ManagedObjectFactory$UserProfile;
import com.elvavo.database.ManagedObjectFactory$NativeContact;
import com.elvavo.elvavo.main.ApplicationClass;
import com.elvavo.management.messages.enums.SocialNetworkType;
import com.welvetra.wispiapp.R;
import com.elvavo.database.ManagedObjectFactory$ChatParticipant;

class CallParticipant implements ICallParticipant {
    private final String phoneNumber;
    private final String displayName;
    private final String socialId;
    private final String jid;
    /**
     * Native contact id found by number, or 0 when no contact matches.
     */
    private final long contactId;

    /**
     * Filled by the first call of either getChatMember or getChatMemberOwner, and then returned by
     * both.
     */
    private ElvavoChatMember chatMember;

    private CallParticipant(String phoneNumber, String displayName,
                            String jid, String socialId, long contactId) {
        super();
        this.phoneNumber = phoneNumber;
        this.displayName = displayName;
        this.socialId = socialId;
        this.jid = jid;
        this.contactId = contactId;
    }

    /**
     * Returns the jid, not a display name; CallReport copies this value into its remoteJid.
     */
    @Override
    public String getName() {
        return jid;
    }

    /**
     * Returns the phone number; CallReport copies it into remotePhoneNumber.
     */
    @Override
    public String getAvatarUrl() {
        return phoneNumber;
    }

    /**
     * Returns the resolved display name; CallReport copies it into remoteDisplayName.
     */
    @Override
    public String getPhoneNumber() {
        return displayName;
    }

    @Override
    public String getSocialNetworkId() {
        return socialId;
    }

    @Override
    public SocialNetworkType getSocialNetworkType() {
        // Constant, whatever socialId holds.
        return SocialNetworkType.FACEBOOK;
    }

    @Override
    public ElvavoChatMember getChatMember() {
        if (chatMember != null) {
            return chatMember;
        }

        // A null jid gives null without caching, so later calls try again.
        if (jid == null) {
            return null;
        }

        // Choice order: a social id yields an ElvavoChatType.FACEBOOK member. Otherwise a known
        // user with this jid yields a NATIVE member keyed by its contact id. Otherwise a chat
        // participant record is fetched or created for the jid.
        if (!TextUtils.isEmpty(socialId)) {
            chatMember = new ElvavoChatMember(jid, socialId, ElvavoChatType.FACEBOOK, displayName);
        } else {
            final DBElvavoUser elvavoUser = ManagedObjectFactory$ElvavoUser.findByJid(jid);

            if (elvavoUser != null) {
                chatMember = new ElvavoChatMember(jid, String.valueOf(elvavoUser.getContactId()),
                        ElvavoChatType.NATIVE, displayName);
            } else {
                chatMember = ElvavoChatMember.fromParticipant(
                        ManagedObjectFactory$ChatParticipant.getOrCreateParticipant(
                                getName(), ElvavoChatType.NATIVE, true));
            }
        }

        return chatMember;
    }

    @Override
    public ElvavoChatMember getChatMemberOwner() {
        if (chatMember == null) {
            // Expects a non-null number; "123" becomes "+123" while "+123" stays as is. The member
            // is typed SMS and keyed by contactId, which is "0" when no native contact matched.
            final String jid = phoneNumber.startsWith("+") ? phoneNumber : "+" + phoneNumber;

            chatMember = new ElvavoChatMember(jid, String.valueOf(contactId),
                    ElvavoChatType.SMS, phoneNumber);
        }

        return chatMember;
    }

    @Override
    public String toString() {
        return "CallParticipant {" +
                "jid = " + jid +
                ", display name = " + displayName +
                ", social id =" + socialId +
                ", number =" + phoneNumber +
                ", contact id = " + contactId +
                '}';
    }

    static ICallParticipant fromIncomingCall(M800IncomingCall incomingCall,
                                             SocialIdentity social) {
        // Joins the remote number and remote name with '@' when a name is present, so number "123"
        // and name "host" give "123@host". Otherwise the jid is the bare number.
        final String jid = incomingCall.getRemoteNumber() +
                (TextUtils.isEmpty(incomingCall.getRemoteName()) ?
                        "" : "@"+incomingCall.getRemoteName());

        // Social data is used only when the identity object exists and reports itself valid.
        final String socialId = social != null && social.isValid() ?
                social.getSocialId() : null;

        final String social_name = social != null && social.isValid() ?
                social.getSocialName() : null;

        final boolean offnet = ICallSession.CallType.Offnet ==
                ICallSession.CallType.fromCode(incomingCall.getType());

        return createParticipant(incomingCall.getRemoteNumber(), jid, socialId, social_name, offnet, false);
    }

    static ICallParticipant fromCallInfo(CallInfo parsedCallInfo) {
        // The name found here reaches createParticipant only as its displayName argument. That
        // method uses it only in the offnet branch, through findProfileName, and repeats the jid
        // and contact lookups itself.
        String participantDisplayName = findNameByJid(parsedCallInfo.getRemoteJid());

        if (parsedCallInfo.isOffnet()) {
            if (TextUtils.isEmpty(participantDisplayName)) {
                participantDisplayName = findContactName(parsedCallInfo.getPhoneNumber());
            }

            if (TextUtils.isEmpty(participantDisplayName)) {
                participantDisplayName = findProfileName(parsedCallInfo.getRemoteJid(),
                        parsedCallInfo.getDisplayName());
            }
        }

        if (TextUtils.isEmpty(participantDisplayName)) {
            participantDisplayName = parsedCallInfo.getPhoneNumber();
        }

        return createParticipant(parsedCallInfo.getPhoneNumber(), parsedCallInfo.getRemoteJid(),
                parsedCallInfo.getSocialId(), participantDisplayName,
                parsedCallInfo.isOffnet(), false);
    }

    static ICallParticipant fromPhoneNumber(String number, String userId, boolean offnet) {
        return createParticipant(number, userId, null, null, offnet, true);
    }

    private static ICallParticipant createParticipant(
            String number, String userId, String socialId, String displayName,
            boolean isOffnet, boolean isMadeOutgoingCall) {
        // Worked case: an outgoing onnet call to a number with no user, profile or contact gets
        // the UNKNOWN string. An incoming call in the same state shows the number itself.
        String participantName = findNameByJid(userId);

        if (isOffnet) {
            if (TextUtils.isEmpty(participantName)) {
                participantName = findContactName(number);
            }

            if (TextUtils.isEmpty(participantName)) {
                participantName = findProfileName(userId, displayName);
            }
        }

        if (TextUtils.isEmpty(participantName)) {
            // For offnet calls this repeats the contact lookup already tried above.
            participantName = findContactName(number);

            if (TextUtils.isEmpty(participantName)) {
                if (isMadeOutgoingCall && !isOffnet) {
                    participantName = ApplicationClass.getInstance().
                            getResources().getString(R.string.UNKNOWN);
                } else {
                    participantName = number;
                }
            }
        }

        final long contactId = findContactId(number);

        return new CallParticipant(number, participantName, userId, socialId, contactId);
    }

    /**
     * An empty or null jid gives null; a user view record takes priority over a user profile.
     */
    private static String findNameByJid(String userId) {
        if (!TextUtils.isEmpty(userId)) {
            final DBElvavoUserView elvavoUser = ManagedObjectFactory$ElvavoUserView.getByJid(userId);

            if (elvavoUser != null) {
                return elvavoUser.getDisplayName();
            }

            final DBUserProfile userProfile =
                    ManagedObjectFactory$UserProfile.findByJid(userId);

            if (userProfile != null) {
                return userProfile.getName();
            }
        }

        return null;
    }

    private static String findContactName(String number) {
        final DBNativeContact nativeContact =
                ManagedObjectFactory$NativeContact.findByPhone(number);

        return nativeContact == null ? null : nativeContact.getDisplayName();
    }

    /**
     * A null jid gives null even when a reserved name is passed. Otherwise the profile name wins,
     * and reservedName is the fallback when no profile exists.
     */
    private static String findProfileName(String userId, String reservedName) {
        if (userId == null) return null;

        final DBUserProfile userProfile =
                ManagedObjectFactory$UserProfile.findByJid(userId);

        return userProfile != null ? userProfile.getName() : reservedName;
    }

    private static long findContactId(String number) {
        final DBNativeContact nativeContact =
                ManagedObjectFactory$NativeContact.findByPhone(number);

        return nativeContact == null ? 0 : nativeContact.getContactId();
    }
}

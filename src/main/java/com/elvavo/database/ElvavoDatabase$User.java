/*
 * Names the signed-in user's settings and builds user-level views from them. The password and
 * token are stored encrypted through the ElvavoDatabase helpers. The phone number getters fall
 * back to the name parsed from the current user JID, and the formatted number is cached for the
 * life of the process. The profile comes from the current user's database row when one exists and
 * otherwise from individual profile settings; saveUserProfile writes to both. Status reads and
 * writes combine the per-user record with a status setting.
 */
package com.elvavo.database;

import android.text.TextUtils;

import com.google.common.base.Strings;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;
import com.elvavo.Log;
import com.elvavo.management.messages.dto.MUMSCreditInformation;
import com.elvavo.type.UserProfile;
import com.elvavo.utils.ElvavoStringUtils;

import java.lang.ref.WeakReference;
import java.util.Collection;

public class ElvavoDatabase$User {
    /**
     * Holds the current user JID. A null value switches the status and profile methods to settings
     * only.
     */
    public static final ElvavoSettingStore currentUser = new ElvavoSettingStore("com.elvavo.user.current.user");
    public static final ElvavoSettingStore membershipSyncLastGroupId = new ElvavoSettingStore("com.elvavo.user.membership.sync.lastGroupId");
    public static final ElvavoSettingStore membershipSynced = new ElvavoSettingStore("com.elvavo.user.membership.synced");
    public static final ElvavoSettingStore membershipSyncTime = new ElvavoSettingStore("com.elvavo.user.membership.sync_time");
    public static final ElvavoSettingStore blockedSynced = new ElvavoSettingStore("com.elvavo.user.blocked.synced");

    public static final ElvavoSettingStore resetPushSettings = new ElvavoSettingStore("com.elvavo.user.reset.push.settings");
    public static final ElvavoSettingStore resetShowElvavoMeSettings = new ElvavoSettingStore("com.elvavo.user.reset.show_elvavo_me.settings");

    public static final ElvavoSettingStore verified = new ElvavoSettingStore("com.elvavo.user.verified");
    public static final ElvavoSettingStore isoCountryCode = new ElvavoSettingStore("com.elvavo.user.iso.country.code");
    public static final ElvavoSettingStore status = new ElvavoSettingStore("com.elvavo.user.status");
    public static final ElvavoSettingStore profileName = new ElvavoSettingStore("com.elvavo.user.profile.name");
    public static final ElvavoSettingStore profileSex = new ElvavoSettingStore("com.elvavo.user.profile.sex");
    public static final ElvavoSettingStore profileImage = new ElvavoSettingStore("com.elvavo.user.profile.image");
    public static final ElvavoSettingStore profileImageThumbUrl = new ElvavoSettingStore("com.elvavo.user.profile.image.thumb.url");
    public static final ElvavoSettingStore profileCover = new ElvavoSettingStore("com.elvavo.user.profile.cover");
    public static final ElvavoSettingStore profileVideo = new ElvavoSettingStore("com.elvavo.user.profile.video");
    public static final ElvavoSettingStore profileVideoThumbUrl = new ElvavoSettingStore("com.elvavo.user.profile.video.thumb.url");
    public static final ElvavoSettingStore profileBirthday = new ElvavoSettingStore("com.elvavo.user.profile.birthday");
    public static final ElvavoSettingStore profilePlatform = new ElvavoSettingStore("com.elvavo.user.profile.platform");
    public static final ElvavoSettingStore profileVersion = new ElvavoSettingStore("com.elvavo.user.profile.version");
    public static final ElvavoSettingStore profileEmail = new ElvavoSettingStore("com.elvavo.user.profile.email");
    public static final ElvavoSettingStore rateTableVersion = new ElvavoSettingStore("com.elvavo.user.rate_table.version");
    public static final ElvavoSettingStore pin = new ElvavoSettingStore("com.elvavo.user.pin");
    public static final ElvavoSettingStore carrier = new ElvavoSettingStore("com.elvavo.user.carrier");

    /**
     * These keys are private, so reads and writes go through the accessor methods; the password
     * and token values are kept encrypted.
     */
    private static final ElvavoSettingStore currentUserPhoneNumber = new ElvavoSettingStore("com.elvavo.user.current.user.phoneNumber");
    private static final ElvavoSettingStore currentUserPassword = new ElvavoSettingStore("com.elvavo.user.current.user.password");
    private static final ElvavoSettingStore currentUserToken = new ElvavoSettingStore("com.elvavo.user.current.user.token");

    private static WeakReference<UserProfile> cachedUserProfile;
    /**
     * Filled on the first successful format and not cleared by setPhoneNumber, so later calls keep
     * returning the first formatted number.
     */
    private static String cachedFormattedNumber;

    /**
     * All identities join one ManagedObjectContext and are saved by a single saveWithFlag call,
     * with batchSave passed straight through. A null collection throws.
     */
    public static void saveAdditionalIdentities(Collection<DBAdditionalIdentity> additionalIdentities, boolean batchSave) {
        ManagedObjectContext moc = new ManagedObjectContext();
        for (DBAdditionalIdentity additionalIdentity : additionalIdentities) {
            moc.attach(additionalIdentity);
        }
        moc.saveWithFlag(batchSave);
    }

    public static String getPassword() {
        // A missing stored value is logged by getDecryptedSetting and returns null.
        return ElvavoDatabase.getDecryptedSetting(currentUserPassword);
    }

    public static void setPassword(String password) {
        // A null password is stored as null without encryption.
        ElvavoDatabase.setEncryptedSetting(currentUserPassword, password);
    }

    public static String getToken() {
        String result = ElvavoDatabase.getDecryptedSetting(currentUserToken);
        return result;
    }

    public static void setToken(String token) {
        // An empty or null token is logged and not saved, so the previous token stays.
        // setPassword, by contrast, stores null.
        if (!TextUtils.isEmpty(token))
            ElvavoDatabase.setEncryptedSetting(currentUserToken, token);
        else
            Log.error("User token is empty, don't save it to db!");
    }

    public static String getUserName() {
        // The name is parsed from the current user JID by ElvavoStringUtils.parseName.
        return ElvavoStringUtils.parseName(currentUser.getString());
    }

    public static String getPhoneNumber() {
        String result = currentUserPhoneNumber.getString();

        // An empty stored number falls back to the user name, for example when only the JID has
        // been set.
        if (TextUtils.isEmpty(result)) {
            return getUserName();
        }

        return result;
    }

    public static void setPhoneNumber(String str) {
        currentUserPhoneNumber.setString(str);
    }

    public static String getFormattedPhoneNumber() {
        // Once a value is cached, the stored number is not read again.
        if (cachedFormattedNumber != null) {
            return cachedFormattedNumber;
        }

        String phoneNumber = getPhoneNumber();
        try {
            if (!TextUtils.isEmpty(phoneNumber)) {
                Phonenumber.PhoneNumber parsedPhoneNumber = PhoneNumberUtil.getInstance()
                        .parse(phoneNumber, null);
                String resultNumber = PhoneNumberUtil.getInstance().format(parsedPhoneNumber,
                        PhoneNumberUtil.PhoneNumberFormat.INTERNATIONAL);

                if (resultNumber != null) {
                    cachedFormattedNumber = resultNumber;
                    return resultNumber;
                }
            }
        } catch (Exception e) {
            Log.debug("ElvavoDatabase", "Cannot parse user number : " + phoneNumber, e);
        }

        // Failures are not cached, so a number that cannot be parsed is retried on every call.
        return null;
    }

    /**
     * Returns the country calling code, e.g. +44 20 7946 0000 gives 44. An empty or unparsable
     * number gives 0.
     */
    public static int getCountryCode2() {
        String phoneNumber = getPhoneNumber();
        if (!TextUtils.isEmpty(phoneNumber)) {
            try {
                return PhoneNumberUtil.getInstance()
                        .parse(phoneNumber, null)
                        .getCountryCode();
            } catch (Exception e) {
                Log.debug("ElvavoDatabase", "Cannot parse user number : " + phoneNumber, e);
            }
        }

        return 0;
    }

    public static boolean isVerified() {
        return verified.getBoolean();
    }

    public static boolean isCreditActive() {
        int accountState = ElvavoDatabase$UserCredit.accountState.getInt();
        int balanceState = ElvavoDatabase$UserCredit.balanceState.getInt();
        boolean isPreapaid = ElvavoDatabase$UserCredit.preapaidType.getBoolean();
        boolean isVerified = verified.getBoolean();

        // All four conditions must hold. For example, a verified prepaid user with balance state 2
        // is not active.
        return 1 == accountState
                && 1 == balanceState
                && isPreapaid && isVerified;
    }

    public static MUMSCreditInformation getCreditInformation() {
        return ElvavoDatabase$UserCredit.getCreditInformation();
    }

    /**
     * With no current user, the status setting is returned. Otherwise the per-user value is
     * returned, falling back to the setting when it is null or empty.
     */
    public static String getUserStatus() {
        String userJid = currentUser.getString();
        if (userJid == null) {
            return status.getString();
        } else {
            String userStatus = ManagedObjectFactory$ElvavoUser.getUserStatus(userJid);
            if (Strings.isNullOrEmpty(userStatus)) {
                userStatus = status.getString();
            }
            return userStatus;
        }
    }

    public static void setUserStatus(String userStatus) {
        // A null status or a missing current user is logged, and nothing is written to either
        // store.
        if (userStatus == null) {
            Log.error("Set user status to null!!");
            return;
        } else {
            String userJid = currentUser.getString();
            if (userJid == null) {
                Log.error("Current user JID is null!! Cannot update his/her status.");
                return;
            }
            // The per-user record is written first and the status setting second, so both hold the
            // same value after a call that returns normally.
            ManagedObjectFactory$ElvavoUser.updateUserStatus(userJid, userStatus);
            status.setString(userStatus);
        }
    }

    /**
     * Retrieve all available user profile data. Read from UserProfile if possible, or from Setting DB.
     * <p/>
     * The returned UserProfile instance is kept through a weak reference and refilled on every call.
     * It may be collected when it isn't referenced by outside.
     */
    public static UserProfile getUserProfile() {
        UserProfile userProfile = cachedUserProfile == null ? null : cachedUserProfile.get();
        if (userProfile == null) {
            userProfile = new UserProfile();
            cachedUserProfile = new WeakReference<>(userProfile);
        }

        DBUserProfile dbUserProfile = null;
        String userJid = currentUser.getString();
        if (userJid != null) {
            dbUserProfile = ManagedObjectFactory$UserProfile.findByJid(userJid);
        }

        // The database row wins whenever the current user has one; the settings are read only
        // otherwise.
        if (dbUserProfile == null) {
            // No data for current logged in user; should read from setting DB
            Log.debug("User profile data from setting DB");
            // Fields are set onto the reused object, which is not reset first, so a branch skipped
            // below keeps the value from an earlier call. For example, an image setting without a
            // slash leaves imageUrl as it was.
            userProfile.setName(profileName.getString());
            userProfile.setSex(profileSex.getString());
            String imageUrl = profileImage.getString();
            // Only values containing a slash are taken as URLs. A bare file name is ignored, and
            // so is its thumbnail.
            if (imageUrl != null && imageUrl.contains("/")) {
                userProfile.setImageUrl(imageUrl);
                userProfile.setImageThumbnailUrl(profileImageThumbUrl.getString());
            }
            userProfile.setBirthday(profileBirthday.getString());
            userProfile.setPlatform(profilePlatform.getString());
            userProfile.setApplicationVersion(profileVersion.getString());
            userProfile.setEmail(profileEmail.getString());
            String videoUrl = profileVideo.getString();
            if (videoUrl != null && videoUrl.contains("/")) {
                userProfile.setVideoUrl(videoUrl);
                userProfile.setVideoThumbUrl(profileVideoThumbUrl.getString());
            }
            String cover = profileCover.getString();
            if (cover != null && cover.contains("/")) {
                userProfile.setCoverUrl(cover);
            }
        } else {
            // Read user profile directly from UserProfile database
            Log.debug("User profile data from UserProfile DB");
            // fillUserProfile writes into the same cached instance.
            dbUserProfile.fillUserProfile(userProfile);
        }

        return userProfile;
    }

    /**
     * Save user profile data. Write to UserProfile DB only if there is userJid set (logged user).
     */
    public static void saveUserProfile(UserProfile userProfile) {
        // A null field leaves its setting unchanged, so a partial profile updates only the fields
        // it carries.
        if (userProfile.getName() != null) {
            profileName.setString(userProfile.getName());
        }
        if (userProfile.getSex() != null) {
            profileSex.setString(userProfile.getSex());
        }
        if (userProfile.getBirthday() != null) {
            profileBirthday.setString(userProfile.getBirthday());
        }
        if (userProfile.getPlatform() != null) {
            profilePlatform.setString(userProfile.getPlatform());
        }
        if (userProfile.getApplicationVersion() != null) {
            profileVersion.setString(userProfile.getApplicationVersion());
        }
        if (userProfile.getEmail() != null) {
            profileEmail.setString(userProfile.getEmail());
        }
        String imageUrl = userProfile.getImageUrl();
        // A null image clears both the URL and the thumbnail setting; the video fields below
        // follow the same rule.
        if (imageUrl == null) {
            profileImage.setString(null);
            profileImageThumbUrl.setString(null);
        } else {
            profileImage.setString(imageUrl);
            profileImageThumbUrl.setString(userProfile.getImageThumbnailUrl());
        }
        String cover = userProfile.getCoverUrl();
        // The cover is written as given, so a null cover clears it.
        profileCover.setString(cover);

        String videoUrl = userProfile.getVideoUrl();
        if (videoUrl == null) {
            profileVideo.setString(null);
            profileVideoThumbUrl.setString(null);
        } else {
            profileVideo.setString(videoUrl);
            profileVideoThumbUrl.setString(userProfile.getVideoThumbUrl());
        }

        // Only if there is an userJid (logged in user)
        String userJid = currentUser.getString();
        if (userJid != null) {
            // The per-user row is updated only when there is a current user; the settings above
            // are written either way.
            ManagedObjectFactory$UserProfile.updateUserProfile(userJid, userProfile, null);

        }
    }
}

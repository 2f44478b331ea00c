package com.elvavo.connect.impl;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.text.format.Time;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.LoginEvent;
import com.crashlytics.android.answers.SignUpEvent;
import com.google.common.base.Strings;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.elvavo.Log;
import com.elvavo.account.Authenticator;
import com.elvavo.account.ContactSyncAdapter;
import com.elvavo.account.ContactSyncExecutor;
import com.elvavo.account.SyncService;
import com.elvavo.channel.ElvavoChannel;
import com.elvavo.channel.ElvavoJid;
import com.elvavo.channel.packet.ElvavoIQ;
import com.elvavo.channel.packet.ElvavoJsonResponseIQ;
import com.elvavo.channel.packet.ElvavoPresence;
import com.elvavo.channel.packet.ElvavoRequest;
import com.elvavo.channel.packet.ElvavoResponse;
import com.elvavo.channel.packet.findfriends.UserSourcingFactory;
import com.elvavo.connect.IContactLinkingListener;
import com.elvavo.connect.IContactSyncListener;
import com.elvavo.connect.ElvavoConnectMassMarket;
import com.elvavo.connect.object.IElvavoPacket;
import com.elvavo.connect.object.IElvavoPacketListener;
import com.elvavo.connect.object.ElvavoIQCallback;
import com.elvavo.database.DBAdditionalIdentity;
import com.elvavo.database.DBSuggestedProfile;
import com.elvavo.database.ElvavoDB;
import com.elvavo.database.ElvavoDatabase;
import com.elvavo.database.ElvavoSettingStore;
import com.elvavo.database.ManagedObjectContext;
import com.elvavo.database.ManagedObjectFactory;
import com.elvavo.management.messages.MUMSNumberValidationRequest;
import com.elvavo.management.messages.MUMSUpdatePushTokenRequest;
import com.elvavo.management.messages.MUMSUpdatePushTokenResponse;
import com.elvavo.management.messages.MUMSUpdateVerifiedStateRequest;
import com.elvavo.management.messages.MUMSUserDeactivationRequest;
import com.elvavo.management.messages.MUMSUserLoginRequest;
import com.elvavo.management.messages.MUMSUserLoginResponse;
import com.elvavo.management.messages.MUMSUserPreferencesRequest;
import com.elvavo.management.messages.MUMSUserSignupRequest;
import com.elvavo.management.messages.MUMSUserSignupResponse;
import com.elvavo.management.messages.MUSSFindSingleUserRequest;
import com.elvavo.management.messages.MUSSFindUsersByLocationRequest;
import com.elvavo.management.messages.MUSSGetRecommendationsRequest;
import com.elvavo.management.messages.MUSSGetRecommendationsResponse;
import com.elvavo.management.messages.MUSSRemoveRecommendationRequest;
import com.elvavo.management.messages.MUSSRemoveRecommendationResponse;
import com.elvavo.management.messages.MUSSReportUserRequest;
import com.elvavo.management.messages.dto.MUMSAdditionalIdentity;
import com.elvavo.management.messages.dto.MUMSApplication;
import com.elvavo.management.messages.dto.MUMSApplicationProvisionalInformation;
import com.elvavo.management.messages.dto.MUMSAttribute;
import com.elvavo.management.messages.dto.MUMSInstanceAllocation;
import com.elvavo.management.messages.dto.MUMSPreferenceAttribute;
import com.elvavo.management.messages.dto.MUMSSocialIdentity;
import com.elvavo.management.messages.dto.MUMSVersionUpgrade;
import com.elvavo.management.messages.dto.RateTable;
import com.elvavo.management.messages.dto.UserRecommendation;
import com.elvavo.management.messages.enums.AttributeAction;
import com.elvavo.management.messages.enums.ValidationType;
import com.elvavo.type.ElvavoError;
import com.elvavo.type.Platform;
import com.elvavo.type.UserProfile;
import com.elvavo.utils.ElvavoRunnable;
import com.elvavo.utils.ElvavoSimpleCrypto;
import com.elvavo.utils.ElvavoStringUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import com.elvavo.database.ElvavoDatabase$User;
import com.elvavo.database.ElvavoDatabase$System;
import com.elvavo.database.ElvavoDatabase$UserVerify;
import com.elvavo.database.ElvavoDatabase$Social;
import com.elvavo.database.ElvavoDatabase$UserCredit;
import com.elvavo.database.ElvavoDatabase$RateTable;
import com.elvavo.database.ManagedObjectFactory$ElvavoRateTable;
import com.elvavo.database.ManagedObjectFactory$SuggestedProfile;
import com.elvavo.database.ManagedObjectFactory$UserProfile;
import com.elvavo.database.ManagedObjectFactory$ElvavoUser;

/**
 * Mass-market implementation of ElvavoConnect.
 */
public class ElvavoConnectMassMarketImpl extends ElvavoConnectImpl implements ElvavoConnectMassMarket {
    final static String TAG = "ElvavoConnectMassMarketImpl";

    /**
     * Listeners told about contact sync state changes. notifyListeners holds this list's lock
     * while it iterates, because the iterator of a synchronized list wrapper is not guarded by the
     * wrapper itself. addContactSyncListener keeps a listener from being added twice.
     */
    private final List<IContactSyncListener> contactSyncListeners = Collections.synchronizedList(new ArrayList<IContactSyncListener>());
    /**
     * Listeners told about contact linking state changes. This list is guarded and de-duplicated
     * the same way as contactSyncListeners.
     */
    private final List<IContactLinkingListener> contactLinkingListeners = Collections.synchronizedList(new ArrayList<IContactLinkingListener>());

    /**
     * Creates the mass-market implementation with the given configuration.
     *
     * @param conf
     */
    public ElvavoConnectMassMarketImpl(final ElvavoConnectConfiguration conf) {
        super(conf);
    }

    /**
     * Sends a phone number validation request. If the default user is not connected yet,
     * the request is sent once the connection is established.
     *
     * @param phoneNumber    E.164 formatted phone number
     * @param isoCountryCode the country of the phone number
     * @param language       the valid ISO 639 alpha-2 or alpha-3 language code. For example, "en".
     * @param tech           validation type
     * @param callback       callback to listen to result of this operation.
     * @return error code
     */
    public int validatePhoneNumber(final String phoneNumber,
                                  final String isoCountryCode,
                                  final String language,
                                  final ValidationType tech,
                                  final ElvavoIQCallback callback){

        final ElvavoChannel channel = getChannel();

        // With no channel, the error code is returned and the callback is not called, so the
        // return value is the caller's only signal here.
        if (channel == null) {
            return ElvavoError.NOT_CONNECTED_SERVER.getCode();
        } else if (channel.isDefaultUserConnected() ||
                getChannel().isAuthenticated()) {
            // A channel that is connected as the default user, or already authenticated, can take
            // the request now, so the send's own result code goes back to the caller.
            return sendValidationRequest(phoneNumber, isoCountryCode, language,tech, callback);
        } else {
            // Otherwise ConnectWaitTask first connects the default user and waits for it, then
            // runs this runnable. A failed or timed-out connection is reported to the callback by
            // the task itself, so the runnable only has to handle a failed send.
            final ConnectWaitTask task = new ConnectWaitTask(this,
                    new Runnable() {
                        @Override
                        public void run() {
                            int resultCode = sendValidationRequest(phoneNumber, isoCountryCode, language, tech, callback);
                            // In the deferred path there is no caller left to take a return code,
                            // so a send that does not return NO_ERROR becomes onError, with the
                            // code mapped back to an ElvavoError through fromCode.
                            if (resultCode != ElvavoError.NO_ERROR.getCode() && callback != null) {
                                callback.onError(ElvavoIQ.newIQError(ElvavoError.fromCode(resultCode)));
                            }
                        }
                    },
                    callback);
            task.submit();
            // NO_ERROR here only means the wait task was submitted. Whether the request was
            // actually sent is reported later through the callback.
            return ElvavoError.NO_ERROR.getCode();
        }
    }

    /**
     * Sends the validation request without any connection wait. The caller's callback is passed
     * straight to sendIQ, so it gets the server's reply unchanged, and the application key is
     * taken from the configuration.
     */
    public int sendValidationRequest(final String phoneNumber,
                                     final String country,
                                     final String language,
                                     final ValidationType type,
                                     final ElvavoIQCallback callback) {
        final ElvavoChannel channel = getChannel();
        final MUMSNumberValidationRequest validation = new MUMSNumberValidationRequest();
        validation.setPhoneNumber(phoneNumber);
        validation.setCountry(country);
        validation.setLanguage(language);
        validation.setType(type);
        validation.setApplicationKey(getConfiguration().getApplicationKey());

        final ElvavoRequest req = new ElvavoRequest();
        req.setData(validation);
        // NOT_CONNECTED_SERVER when there is no channel, otherwise whatever code sendIQ returns.
        return channel == null ?
               ElvavoError.NOT_CONNECTED_SERVER.getCode() : channel.sendIQ(req, callback);


    }
    /**
     * Sign up the Elvavo service to associate a phone number with an in-app account
     *
     * @param phoneNumber         phone number
     * @param isoCountryCode      ISOCountry Code
     * @param sudoName            if you use Elvavo social media SDK, then this value provided from Elvavo Social SDK
     * @param language            Elvavo Client UI language
     * @param nonVerifiedMode     Start an nonverified mode instance
     * @param passiveValidation   whether passive validation is used
     * @param callback            callback to listen to result of this operation.
     * @return error code
     */
    @Override
    public int signUp(final String phoneNumber,
                              final String isoCountryCode,
                              final String sudoName,
                              final String language,
                              final boolean nonVerifiedMode,
                              final boolean passiveValidation,
                              final ElvavoIQCallback callback) {
        // Passes null for both the validation request id and the SMS code. doSignUp takes its
        // arguments in a different order from this method: language comes before nonVerifiedMode,
        // and sudoName comes after it. Keep that in mind when editing any of the three callers.
        return doSignUp(phoneNumber,
                isoCountryCode,
                null,
                null,
                language,
                nonVerifiedMode,
                sudoName,
                passiveValidation,
                callback);
    }

    /**
     * Sign up with passive validation to associate a phone number with an in-app account
     *
     * @param phoneNumber         phone number
     * @param isoCountryCode      ISOCountry Code
     * @param validationRequestId The validation request id passed in response of the phone number validation
     * @param sudoName            if you use Elvavo social media SDK, then this value provided from Elvavo Social SDK
     * @param language            Elvavo Client UI language,
     * @param callback            callback to listen to result of this operation
     * @return error code
     */
    public int signUpWithCode(final String phoneNumber,
                                           final String isoCountryCode,
                                           final String validationRequestId,
                                           final String sudoName,
                                           final String language,
                                           final ElvavoIQCallback callback) {
        // With nonVerifiedMode false and passiveValidation true, doSignUp picks
        // ValidationType.VERIFICATION_SDK, and no SMS code is sent.
        return doSignUp(phoneNumber,
                isoCountryCode,
                validationRequestId,
                null,
                language,
                false,
                sudoName,
                true,
                callback);
    }


    /**
     * Sign up using the code received in the SMS message.
     *
     * @param phoneNumber         phone number
     * @param isoCountryCode      ISOCountry Code
     * @param validationRequestId The validation request id passed in response of the phone number validation
     * @param smsCode				 The code received in SMS
     * @param language            Elvavo Client UI language,
     * @param sudoName            if you use Elvavo social media SDK, then this value provided from Elvavo Social SDK
     * @param callback            callback to listen to result of this operation
     */
    public int signUpWithCarrier(final String phoneNumber,
                                              final String isoCountryCode,
                                              final String validationRequestId,
                                              final String smsCode,
                                              final String language,
                                              final String sudoName,
                                              final ElvavoIQCallback callback) {
        // With nonVerifiedMode and passiveValidation both false, doSignUp passes a null validation
        // type, so the request carries only the validation request id and the SMS code.
        return doSignUp(phoneNumber,
                isoCountryCode,
                validationRequestId,
                smsCode,
                language,
                false,
                sudoName,
                false,
                callback);
    }

    /**
     * Builds the profile attributes sent with every sign-up, then sends at once if the default
     * user is connected, or defers the send through ConnectWaitTask.
     */
    private int doSignUp(final String phoneNumber,
                         final String isoCountryCode,
                         final String validationRequestId,
                         final String smsCode,
                         final String language,
                         final boolean nonVerifiedMode,
                         final String sudoName,
                         final boolean passiveValidation,
                         final ElvavoIQCallback callback) {

        final List<MUMSAttribute> userProfile;

        // The capacity matches the two attributes added below: profile name and platform.
        userProfile = Lists.newArrayListWithCapacity(2);

        final MUMSAttribute sudo = new MUMSAttribute();
        sudo.setName(ElvavoDatabase$User.profileName.getKey());
        // A null sudo name is sent as an empty string, so the profile-name attribute is always
        // part of the request.
        sudo.setValue(sudoName == null ? "" : sudoName);
        userProfile.add(sudo);

        final MUMSAttribute platform = new MUMSAttribute();
        platform.setName(ElvavoDatabase$User.profilePlatform.getKey());
        platform.setValue(Platform.android.getIdentifier());
        userProfile.add(platform);

        final ElvavoChannel channel = getChannel();

        // Without a channel, the error code is returned and the callback is never called.
        if (channel == null) {
            return ElvavoError.NOT_CONNECTED_SERVER.getCode();
        }

        // Only a default-user connection allows an immediate send here. A channel that is only
        // authenticated still goes through the wait task, unlike in validatePhoneNumber.
        if (channel.isDefaultUserConnected()) {
            // The validation type is nonVerifiedMode || !passiveValidation ? null :
            // VERIFICATION_SDK. For example, signUpWithCode passes (false, true), which gives
            // false || false, so VERIFICATION_SDK. signUpWithCarrier passes (false, false), which
            // gives null. signUp with nonVerifiedMode true gives null whatever passiveValidation
            // is.
            return sendSignUpRequest(
                    phoneNumber,
                    isoCountryCode,
                    validationRequestId,
                    smsCode,
                    language,
                    nonVerifiedMode,
                    userProfile,
                    passiveValidation,
                    nonVerifiedMode||
                            !passiveValidation?null:ValidationType.VERIFICATION_SDK,
                    callback
            );

        } else {
            // The deferred send runs on the wait task once the default user is connected. The same
            // validation-type rule is applied inside it.
            final ConnectWaitTask task = new ConnectWaitTask(this,
                    new Runnable() {
                        @Override
                        public void run() {
                            int resultCode = sendSignUpRequest(phoneNumber,
                                    isoCountryCode,
                                    validationRequestId,
                                    smsCode,
                                    language,
                                    nonVerifiedMode,
                                    userProfile,
                                    passiveValidation,
                                    nonVerifiedMode||
                                            !passiveValidation?null:ValidationType.VERIFICATION_SDK,
                                    callback
                            );

                            // A failed deferred send is reported through onError with the mapped
                            // error code. This path calls the callback without a null check, so a
                            // caller that defers must pass one.
                            if (resultCode != ElvavoError.NO_ERROR.getCode()) {
                                callback.onError(ElvavoIQ.newIQError(ElvavoError.fromCode(resultCode)));
                            }
                        }
                    }, callback);

            task.submit();
            // NO_ERROR only means the wait task was submitted.
            return ElvavoError.NO_ERROR.getCode();
        }
    }

    /**
     * Sends the sign-up. On a ElvavoResponse it stores the new account locally, restores a matching
     * backup database and connects as the new user.
     */
    public int sendSignUpRequest(final String phoneNumber,
                                 final String isoCountryCode,
                                 final String validationRequestId,
                                 final String smsCode,
                                 final String language,
                                 final boolean nonVerifiedMode,
                                 final Collection<MUMSAttribute> userProfile,
                                 final boolean passiveValidation,
                                 final ValidationType validationType,
                                 final ElvavoIQCallback callback) {

        // The channel is read once and captured by the reply callback. The reply handling uses
        // this same instance to update its configuration and to disconnect on error.
        final ElvavoChannel channel = getChannel();
        final MUMSUserSignupRequest req = new MUMSUserSignupRequest();
        req.setPhoneNumber(phoneNumber);
        req.setValidationRequestId(validationRequestId);
        req.setSmsValidationCode(smsCode);
        req.setPassiveValidation(passiveValidation);
        // A null validation type leaves the request's own default in place rather than setting
        // null.
        if(validationType!=null){
            req.setValidationType(validationType);
        }
        req.setCountryCode(isoCountryCode);
        req.setLanguage(language);
        // The device id and device information come from the configuration, not from the caller.
        req.setDeviceId(getConfiguration().getUniqueIdentifier());
        req.setDeviceInformation(getConfiguration().createMobileDevice());
        // The carrier name sent is the configuration's current server host. The server's carrier
        // name from the reply replaces that host later on.
        req.setCarrierName(getConfiguration().getServerHost());
        req.setApplicationKey(getConfiguration().getApplicationKey());
        req.setNonVerifiedMode(nonVerifiedMode);
        // A null or empty profile leaves the request's profile field unset.
        if (userProfile != null && !userProfile.isEmpty()) {
            req.setUserProfile(userProfile);
        }
        final ElvavoRequest reqq = new ElvavoRequest();

        reqq.setData(req);

        // NOT_CONNECTED_SERVER without a channel. Otherwise the sendIQ code is returned, and the
        // reply is handled by the anonymous callback below before the caller hears of it.
        return channel == null ?
               ElvavoError.NOT_CONNECTED_SERVER.getCode() : channel.sendIQ(
                reqq, new ElvavoIQCallback() {
            @Override
            public void onResult(final String statusCode, final ElvavoIQ iq) {

                try {
                    // Only an ElvavoResponse is processed. Any other reply skips the local updates
                    // and goes straight to the caller's onResult after the try block.
                    if (iq instanceof ElvavoResponse) {

                        // From here until the end of the block, any exception stops processing and
                        // lands in the catch block, which sends the caller onError instead of
                        // onResult.
                        final MUMSUserSignupResponse signupResponse = ((ElvavoResponse) iq).readAs(
                                MUMSUserSignupResponse.class);

                        // The JID is built from the server's user name and carrier name. Its bare
                        // form is compared with the stored current user and becomes the
                        // configuration's user name.
                        ElvavoJid jid = new ElvavoJid(
                                signupResponse.getUsername(), signupResponse.getCarrierName());
                        Log.debug("jid:"+jid);
                        // The successful sign-up is logged to Answers before any local processing,
                        // so the event is logged even if a later step throws.
                        Answers.getInstance().logSignUp(new SignUpEvent().putSuccess(true));

                        // If old backup DB found then restore it.
                        final File databasePath =
                                getContext().getDatabasePath("app.db");
                        // A backup named app.db.bak next to app.db is restored only when the JID
                        // from this sign-up matches, ignoring case, the current user recorded in
                        // the ElvavoImportantConfig preferences. For any other user the backup is
                        // left in place and only call_log.db is deleted.
                        if (databasePath != null) {
                            final File dbBackupFile =
                                    new File(databasePath.getPath() + ".bak");
                            // Both checks are needed: a directory that happens to carry the
                            // backup's name is not treated as a backup.
                            if (dbBackupFile.exists() &&
                                    dbBackupFile.isFile()) {
                                final SharedPreferences pref = getContext().getSharedPreferences("ElvavoImportantConfig",
                                        Context.MODE_PRIVATE);
                                // An empty JID or an empty stored current user, which is the case
                                // when no user was stored, also leads to the else branch, which
                                // deletes call_log.db and leaves the backup file alone.
                                if (!TextUtils.isEmpty(jid.toBareJid()) &&
                                        !TextUtils.isEmpty(pref.getString("com.elvavo.user.current.user", "")) &&
                                        jid.toBareJid()
                                                .equalsIgnoreCase(pref.getString("com.elvavo.user.current.user", ""))) {
                                    // The current database is deleted before the rename. If the
                                    // delete fails, the rename is still attempted, and its result
                                    // decides which branch runs.
                                    if (databasePath.delete()) {
                                        Log.debug(
                                                "Removed the current DB file for restore :" +
                                                        databasePath.getAbsolutePath());
                                    }
                                    if (dbBackupFile.renameTo(databasePath)) {
                                        // ElvavoDB is reopened so that it works on the restored
                                        // file and not on the one that was deleted.
                                        ElvavoDB.reopen(getContext());

                                        // Since DB is reopened, so clear secret to re-generate it.
                                        ElvavoSimpleCrypto.clearStoredSecret();

                                        // Once restored, delete the backup DB file.
                                        if (dbBackupFile.delete()) {
                                            Log.debug(
                                                    "Removed old backup DB : " +
                                                            dbBackupFile.getAbsolutePath());
                                        }

                                        Log.error("Restored backed up DB.");
                                    } else {
                                        Log.error("dbBackupFile cannot be restore.");
                                    }
                                } else {

                                    Log.info("Process status : " , "remove Elvavo call log DB DB start.");
                                    // Context.deleteDatabase removes the call log database through
                                    // the Android database API, so files that belong with it go
                                    // too.
                                    getContext().deleteDatabase("call_log.db");
                                    Log.info("Process status : " , "remove Elvavo call log DB end.");

                                }
                            }
                        }

                        // Next, verified is stored as !nonVerifiedMode ||
                        // signupResponse.isVerified(). A normal sign-up with nonVerifiedMode false
                        // is always stored as verified. With nonVerifiedMode true, the server's
                        // isVerified decides, so true gives true and false gives false.
                        Log.debug("nonVerifiedMode:"+nonVerifiedMode);
                        Log.debug("signupResponse.isVerified():" + signupResponse.isVerified());

                        // SIGN UP successful
                        ElvavoDatabase$User.verified.setBoolean(!nonVerifiedMode ||
                                signupResponse.isVerified());
                        ElvavoDatabase$User.isoCountryCode.setString(isoCountryCode);
                        // The UI language is written straight into the local language preference
                        // store. It is not queued as a pending value for commit.
                        ClientPreference.language.setValue(language);

                        //Capture Application Provisional Information
                        if (signupResponse.getProvisionalInformation() != null) {
                            // These steps are the same as in applyProvisionalInformation, but
                            // without the version-upgrade check. The allocation update returns how
                            // many allocations changed, and zero is used when the server sent
                            // none.
                            final Collection<MUMSInstanceAllocation> allocations =
                                    signupResponse.getProvisionalInformation().getAllocations();

                            //apply instance allocation if returned
                            int allocationChangeCount =
                                    allocations != null ? ElvavoDatabase$System.updateAllocatedResources(
                                            allocations) : 0;

                            //save provisionalInformation
                            ElvavoDatabase$System.saveProvisionalInformation(
                                    signupResponse.getProvisionalInformation());
                            // The server info from the channel configuration is applied only after
                            // the provisional information has been saved.
                            applyServerInfo(channel.getConfiguration());

                            // onAllocationUpdated runs only when at least one allocation actually
                            // changed.
                            if (allocationChangeCount > 0) {
                                onAllocationUpdated();
                            }
                        }

                        // Credit information, the user profile and preferences are each stored
                        // only when the reply contains them. Otherwise the earlier local values
                        // are left as they are.
                        if (signupResponse.getCreditInfo() != null) {
                            ElvavoDatabase$UserCredit.saveCreditInformation(signupResponse.getCreditInfo());
                        }

                        if (signupResponse.getUserProfile() != null) {
                            final UserProfile up = new UserProfile();
                            up.putAttributes(signupResponse.getUserProfile());

                            ElvavoDatabase$User.saveUserProfile(up);
                        }

                        if (signupResponse.getPreferences() != null) {
                            // Preferences go through applyAttributes, which writes each known key
                            // straight into its store and logs and skips any unknown key.
                            ClientPreference.applyAttributes(signupResponse.getPreferences());
                        }

                        // Two configurations are updated from the reply. This object's
                        // configuration gets the carrier as server host, the bare JID as user
                        // name, the SSO token as user secret and the password as user token. The
                        // channel's configuration gets the plain user name, the password as
                        // password and the SSO token as token.
                        getConfiguration().setServerHost(signupResponse.getCarrierName());
                        getConfiguration().setUserName(jid.toBareJid());
                        getConfiguration().setUserSecret(signupResponse.getSsoToken());
                        getConfiguration().setUserToken(signupResponse.getPassword());

                        channel.getConfiguration().setUserName(signupResponse.getUsername());
                        channel.getConfiguration().setUserPassword(signupResponse.getPassword());
                        channel.getConfiguration().setUserToken(signupResponse.getSsoToken());

                        final String verifyCapabilities = signupResponse.getCapabilities();
                        final String verifySigniture = signupResponse.getCapsig();
                        final String verifyDeviceSecret = signupResponse.getDeviceSecret();
                        // The expiry is turned into text by concatenation. If the getter returns
                        // null, the result is the text null, not a null reference, and it passes
                        // the emptiness check below.
                        final String verifyExpires = signupResponse.getExpires() + "";

                        // The capability signature and the capabilities are each stored only when
                        // they are non-empty, and independently of each other. loginUser, by
                        // contrast, needs both to be present before it stores either one.
                        if (!Strings.isNullOrEmpty(verifySigniture)) {
                            ElvavoDatabase$UserVerify.verifyCapsig.setString(verifySigniture);
                            channel.getConfiguration().setVerifyCapsig(verifySigniture);
                        }

                        if (!Strings.isNullOrEmpty(verifyCapabilities)) {
                            ElvavoDatabase$UserVerify.verifyCapabilities.setString(verifyCapabilities);
                            channel.getConfiguration().setVerifyCapabilities(
                                    verifyCapabilities);
                        }

                        if (!Strings.isNullOrEmpty(verifyExpires)) {
                            ElvavoDatabase$UserVerify.verifyExpires.setString(verifyExpires);
                            channel.getConfiguration().setVerifyExpires(verifyExpires);
                        }

                        // The device secret is stored whenever it is not null, even when it is
                        // empty. It goes to both the channel configuration and the verify store.
                        if (verifyDeviceSecret != null) {
                            channel.getConfiguration().setDeviceSecret(verifyDeviceSecret);
                            ElvavoDatabase$UserVerify.setDeviceSecret(verifyDeviceSecret);
                        }

                        Collection<MUMSAdditionalIdentity> addIdentities = signupResponse.getAdditionalIdentities();
                        // This local phoneNumber shadows the method parameter. What gets stored is
                        // the server's E.164 number, not the number the caller passed in.
                        final String phoneNumber = signupResponse.getE164PhoneNumber();

                        if (phoneNumber != null) {
                            ElvavoDatabase$User.setPhoneNumber(phoneNumber);
                        }

                        if (addIdentities != null && !addIdentities.isEmpty()) {

                            Collection<DBAdditionalIdentity> ids = DBAdditionalIdentity.fromAdditionalIdentities(
                                    addIdentities);
                            // Each additional identity is tagged with whatever the database holds
                            // as the current user at this point, before connect below runs.
                            for (DBAdditionalIdentity id : ids) {
                                id.setJid(ElvavoDatabase$User.currentUser.getString());
                            }
                            ElvavoDatabase$User.saveAdditionalIdentities(ids, true);
                        }

                        // freshStartup and, further down, newSignup are set as flags in the system
                        // store for code that reads them after sign-up.
                        ElvavoDatabase$System.freshStartup.setBoolean(true);

                        // Facebook sign-in related
                        String firstNameOrFullName;
                        String lastName;
                        String middleName;
                        StringBuilder displayName;

                        Collection<MUMSSocialIdentity> identities  = signupResponse.getSocialIdentities();

                        if (identities != null && identities.size() > 0) {
                            // Only the first social identity returned is used. Any others are
                            // ignored.
                            final MUMSSocialIdentity sudId = identities.iterator().next();

                            if (sudId != null) {

                                // The display name joins first or full name, middle name and last
                                // name, adding a space only when text is already present. For
                                // example, first "Ann", no middle name and last "Lee" give "Ann
                                // Lee". With all three null the result is an empty string, and
                                // that empty string is still stored.
                                displayName = new StringBuilder();

                                if (sudId.getFirstNameOrFullName() != null) {
                                    firstNameOrFullName = sudId.getFirstNameOrFullName();
                                    displayName.append(firstNameOrFullName);
                                }

                                if (sudId.getMiddleName() != null) {
                                    middleName = sudId.getMiddleName();
                                    if (displayName.length() > 0) {
                                        displayName.append(" ");
                                    }
                                    displayName.append(middleName);
                                }

                                if (sudId.getLastName() != null) {
                                    lastName = sudId.getLastName();
                                    if (displayName.length() > 0) {
                                        displayName.append(" ");
                                    }
                                    displayName.append(lastName);
                                }

                                String fbDisplayName = displayName.toString();

                                Log.debug("user facebookName: " + fbDisplayName);
                                // The token, the built display name and the user id of that
                                // identity are written to the social store. A null token or id is
                                // passed through as null.
                                ElvavoDatabase$Social.facebookToken.setString(sudId.getAuthorizationToken());
                                ElvavoDatabase$Social.facebookDisplayName.setString(fbDisplayName);
                                ElvavoDatabase$Social.facebookId.setString(sudId.getUserId());
                            }
                        }

                        ElvavoDatabase$System.newSignup.setBoolean(true);
                        // The flags above are set before connect, and connect runs as the new user
                        // with the server's user name and password. Its return value is not
                        // checked. The caller's onResult follows only after this call returns.
                        connect(signupResponse.getUsername(), signupResponse.getPassword());
                    }
                } catch (Exception e) {
                    // Processing stopped part way, so earlier steps may already be stored.
                    // Verified state falls back to the mode alone, and the caller gets onError.
                    ElvavoDatabase$User.verified.setBoolean(!nonVerifiedMode);
                    // The exception is logged with its message, and then a fixed line marks where
                    // processing failed.
                    Log.warn("ElvavoConnect", e.getMessage(), e);
                    Log.debug(TAG, "Failed to process the sign up response");
                    if (callback != null) {
                        callback.onError(ElvavoIQ.newIQError(ElvavoError.ILLEGAL_STATE));
                    }
                    // Returning here keeps the caller from getting onResult as well as onError for
                    // the same reply.
                    return;
                }

                // Runs once processing completes, and also for replies that are not a
                // ElvavoResponse.
                if (callback != null) {
                    callback.onResult(statusCode, iq);
                }
            }

            @Override
            public void onError(final ElvavoIQ iq) {
                // A failed sign-up is logged to Answers and the channel is disconnected before the
                // error packet is forwarded to the caller.
                Answers.getInstance().logSignUp(new SignUpEvent().putSuccess(false));
                channel.disconnect();
                if (callback != null) {
                    callback.onError(iq);
                }
            }
        });

    }

    /**
     * Update verified state to true on server and automatically log user in with this.
     *
     * @param userName            The unique elvavo id for the user
     * @param carrier             The carrier for the user
     * @param deviceId            The phone number being verified
     * @param validationRequestId The validation request id passed in response of the phone number validation
     * @param countryCode           valid ISO 3166-1 alpha-2 code for the country of this number
     * @param language            Elvavo Client UI language
     * @param sourceIp            Optional parameter to pass source ip
     * @param callback            callback to listen to result of this operation.
     * @return error code
     */
    public int verifyAccountWithSdk(final String userName,
                                                 final String carrier,
                                                 final String deviceId,
                                                 final String validationRequestId,
                                                 final String countryCode,
                                                 final String language,
                                                 final String sourceIp,
                                                 final ElvavoIQCallback callback) {

        // Passive verification: no SMS code, passiveValidation true and validation type
        // VERIFICATION_SDK.
        return sendVerifiedStateUpdate(userName,
                carrier,
                deviceId,
                validationRequestId,
                null,
                countryCode,
                language,
                true,
                ValidationType.VERIFICATION_SDK,
                sourceIp,
                callback);

    }
    /**
     * Update verified state to true on server and automatically log user in with this.
     *
     * @param userName            The unique elvavo id for the user
     * @param carrier             The carrier for the user
     * @param deviceId            The phone number being verified
     * @param validationRequestId The validation request id passed in response of the phone number validation
     * @param smsCode             The SMS Code received as part of IQ
     * @param countryCode           valid ISO 3166-1 alpha-2 code for the country of this number
     * @param language            Elvavo Client UI language
     * @param sourceIp            Optional parameter to pass source ip
     * @param callback            callback to listen to result of this operation.
     * @return error code
     */
    public int verifyAccount(final String userName,
                                          final String carrier,
                                          final String deviceId,
                                          final String validationRequestId,
                                          final String smsCode,
                                          final String countryCode,
                                          final String language,
                                          final String sourceIp,
                                          final ElvavoIQCallback callback) {

        // SMS verification: the SMS code is sent, passiveValidation is false, and no validation
        // type is set, so the request's default stays.
        return sendVerifiedStateUpdate(userName,
                carrier,
                deviceId,
                validationRequestId,
                smsCode,
                countryCode,
                language,
                false,
                null,
                sourceIp,
                callback);
    }

    /**
     * Sends the verified-state update. On success it marks the user verified locally and then logs
     * in as userName at carrier. Once that login finishes, whichever way it ends, the caller gets
     * onResult with the verification's status code and packet.
     */
    public int sendVerifiedStateUpdate(final String userName,
                                       final String carrier,
                                       final String deviceId,
                                       final String validationRequestId,
                                       final String smsCode,
                                       final String countryCode,
                                       final String language,
                                       final boolean passiveValidation,
                                       final ValidationType validationType,
                                       final String sourceIp,
                                       final ElvavoIQCallback callback) {

        final ElvavoChannel channel = getChannel();
        final MUMSUpdateVerifiedStateRequest verifyRequest = new MUMSUpdateVerifiedStateRequest();
        verifyRequest.setValidationRequestId(validationRequestId);
        verifyRequest.setUsername(userName);
        verifyRequest.setCarrierName(carrier);
        // The deviceId argument fills the request's phone number field. The request's own device
        // id is taken from the configuration a few lines below.
        verifyRequest.setPhoneNumber(deviceId);
        verifyRequest.setSmsValidationCode(smsCode);
        verifyRequest.setCountryCode(countryCode);
        if(validationType!=null) {
            verifyRequest.setValidationType(validationType);
        }
        verifyRequest.setDeviceId(getConfiguration().getUniqueIdentifier());
        verifyRequest.setLanguage(language);
        verifyRequest.setPassiveValidation(passiveValidation);
        verifyRequest.setSourceIP(sourceIp);
        verifyRequest.setApplicationKey(getConfiguration().getApplicationKey());

        final ElvavoRequest req = new ElvavoRequest();
        req.setData(verifyRequest);

        return channel == null ? ElvavoError.NOT_CONNECTED_SERVER.getCode() :
               channel.sendIQ(req, new ElvavoIQCallback() {
            @Override
            public void onResult(final String statusCode, final ElvavoIQ packet) {
                // Any onResult reply marks the user verified locally, whatever the packet's type.
                // sendSignUpRequest, by contrast, checks for an ElvavoResponse first.
                ElvavoDatabase$User.verified.setBoolean(true);

                // Login runs as userName at carrier. Its return code is not used, and the caller
                // only hears back through the inner callbacks below.
                loginUser(userName, carrier, new ElvavoIQCallback() {
                    @Override
                    public void onResult(String loginStatusCode,
                            final ElvavoIQ loginResponse) {

                        if (callback != null) {
                            // After a successful login the caller gets the verification's status
                            // code and packet. The login's own status and reply are dropped.
                            callback.onResult(statusCode, packet);
                        }
                    }

                    @Override
                    public void onError(ElvavoIQ loginResponse) {
                        if (callback != null) {
                            // A failed login also ends in onResult with the verification's data,
                            // so the caller cannot tell from this callback whether the login
                            // worked.
                            callback.onResult(statusCode, packet);
                        }
                    }
                });

            }

            @Override
            public void onError(ElvavoIQ packet) {
                if (callback != null) {
                    callback.onError(packet);
                }
            }
        });
    }

    /**
     * Applies the provisional information from a login reply. A null value changes nothing. It
     * updates allocations, saves the information, applies server info when there is a channel, and
     * then decides whether to offer a version upgrade.
     */
    private void applyProvisionalInformation(final MUMSApplicationProvisionalInformation provisionalInfo) {
        if (provisionalInfo != null) {
            int allocationCount = 0;
            Collection<MUMSInstanceAllocation> allocations = provisionalInfo.getAllocations();
            if (allocations != null) {
                // Allocations are applied only when present. The returned count of changes decides
                // whether onAllocationUpdated runs.
                allocationCount = ElvavoDatabase$System.updateAllocatedResources(allocations);
            }

            ElvavoDatabase$System.saveProvisionalInformation(provisionalInfo);

            ElvavoChannel channel = getChannel();
            if (channel == null) {
                // Without a channel, the server info step is skipped but the rest still runs.
                Log.wtf("No ElvavoChannel yet!");
            } else {
                applyServerInfo(channel.getConfiguration());
            }

            if (allocationCount > 0) {
                onAllocationUpdated();
            }

            final MUMSVersionUpgrade versionUpgrade = provisionalInfo.getVersionUpgrade();

            // The last ignored upgrade version is read from the default shared preferences. A
            // value of -1 means no version was ever ignored, so any real app version counts as
            // newer than it.
            final SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getContext());
            final MUMSApplication app = getConfiguration()
                    .createApplication();
            final int appMajorVer = app.getVersionMajor();
            int appMinorVer = app.getVersionMinor();
            int appPatchVer = app.getVersionPatch();

            int ignoredUpgradeMajorVer = pref.getInt("ElvavoBinder_LAST_IGNORED_VERSION_UPGRADE_MAJOR", -1);
            int ignoredUpgradeMinorVer = pref.getInt("ElvavoBinder_LAST_IGNORED_VERSION_UPGRADE_MINOR", -1);
            int ignoredUpgradePatchVer = pref.getInt("ElvavoBinder_LAST_IGNORED_VERSION_UPGRADE_PATCH", -1);

            if (versionUpgrade != null) {

                Log.info(TAG, String.format("Upgrade version message received.\n"
                        + "Current Version: %d.%d.%d\n"
                        + "Ignored Version: %d.%d.%d\n"
                        + "Upgrade Version: %d.%d.%d\n"
                        + "Version isCritical: %b",
                        appMajorVer, appMinorVer, appPatchVer,
                        ignoredUpgradeMajorVer, ignoredUpgradeMinorVer, ignoredUpgradePatchVer,
                        versionUpgrade.getMajor(), versionUpgrade.getMinor(), versionUpgrade.getPatch(),
                        versionUpgrade.isCritical()));

                // Compare against the newer of the current and the last ignored version,
                // or against the current version only if the upgrade is critical.
                if (!versionUpgrade.isCritical() && appMajorVer <= ignoredUpgradeMajorVer) {
                    // Worked example with app 2.3.1, ignored 2.4.0 and a non-critical upgrade: the
                    // majors are equal and minor 3 is at most 4, and since 3 differs from 4, patch
                    // becomes 0 and minor becomes 4, so the baseline is 2.4.0. If the app's major
                    // is below the ignored major, the baseline takes the ignored minor and patch.
                    if (appMajorVer == ignoredUpgradeMajorVer) {
                        if (appMinorVer <= ignoredUpgradeMinorVer) {
                            if (appMinorVer != ignoredUpgradeMinorVer || appPatchVer <= ignoredUpgradePatchVer) {
                                appPatchVer = ignoredUpgradePatchVer;
                            }
                            appMinorVer = ignoredUpgradeMinorVer;
                        }
                    } else {
                        appPatchVer = ignoredUpgradePatchVer;
                        appMinorVer = ignoredUpgradeMinorVer;
                    }
                } else {
                    // Here the critical flag or a newer app major makes the app's own version the
                    // baseline. From this point ignoredUpgradeMajorVer holds the baseline's major.
                    ignoredUpgradeMajorVer = appMajorVer;
                }

                // The upgrade is offered only when it is strictly newer than the baseline,
                // comparing major, then minor, then patch. With baseline 2.4.0, an upgrade to
                // 2.4.0 is not offered and 2.4.1 is. A critical 2.4.0 is compared with app 2.3.1
                // instead, so it is offered.
                if (versionUpgrade.getMajor() > ignoredUpgradeMajorVer ||
                        (versionUpgrade.getMajor() == ignoredUpgradeMajorVer && (versionUpgrade.getMinor() > appMinorVer ||
                        (versionUpgrade.getMinor() == appMinorVer && versionUpgrade.getPatch() > appPatchVer)))) {

                    ElvavoConnectImpl.handleVersionUpgrade(versionUpgrade);
                }
            }
        }

    }

    /**
     * Login Elvavo service
     *
     * @param userName user name
     * @param carrier  the carrier where user login
     * @param callback callback to listen to result of this operation.
     * @return error code
     */
    public synchronized int loginUser(final String userName,
                                                   final String carrier,
                                                   final ElvavoIQCallback callback) {
        // The method is synchronized, but the reply callback runs later, outside that lock.
        final ElvavoChannel channel = getChannel();
        final MUMSUserLoginRequest req = new MUMSUserLoginRequest();
        req.setUsername(userName);
        req.setCarrierName(carrier);
        // No source IP is sent on login.
        req.setSourceIP(null);
        final String deviceId = getConfiguration().getUniqueIdentifier();
        req.setDeviceId(deviceId);
        req.setDeviceInformation(getConfiguration().createMobileDevice());
        req.setApplicationKey(getConfiguration().getApplicationKey());
        // The stored rate table version is sent, with "0" when none is stored. The server can then
        // decide whether the reply needs to include a rate table.
        req.setRatesVersion(ElvavoDatabase$User.rateTableVersion.getStringOrDefault("0"));

        final ElvavoRequest reqq = new ElvavoRequest(req);
        return channel == null ?
               ElvavoError.NOT_CONNECTED_SERVER.getCode() : channel.sendIQ(
                reqq, new ElvavoIQCallback() {
            @Override
            public void onResult(String statusCode,
                    final ElvavoIQ loginResponse) {

                // Only an ElvavoResponse is read. Other reply types skip straight to the shared
                // steps below.
                if (loginResponse instanceof ElvavoResponse) {
                    MUMSUserLoginResponse userLoginResponse = ((ElvavoResponse) loginResponse).readAs(
                            MUMSUserLoginResponse.class);
                    // When the body can't be read as a login response, only an error is logged.
                    // The steps after this block still run.
                    if (userLoginResponse != null) {
                        if (userLoginResponse.getCreditInfo() != null) {
                            ElvavoDatabase$UserCredit.saveCreditInformation(userLoginResponse.getCreditInfo());
                        }

                        // Each etag is written only when it is non-empty, so an empty value in the
                        // reply leaves the stored etag as it was.
                        if (!TextUtils.isEmpty(userLoginResponse.getChargingRateEtag())) {
                            ElvavoDatabase$RateTable.chargingRateEtag.setString(userLoginResponse.getChargingRateEtag());
                        }

                        if (!TextUtils.isEmpty(userLoginResponse.getExchangeRateEtag())) {
                            ElvavoDatabase$RateTable.exchangeRateEtag.setString(userLoginResponse.getExchangeRateEtag());
                        }

                        MUMSApplicationProvisionalInformation provisionalInformation = userLoginResponse.getProvisionalInformation();
                        // Allocations, server info and the version-upgrade check all happen here.
                        // A null value is ignored.
                        applyProvisionalInformation(provisionalInformation);

                        // The capability data is stored only when both the signature and the
                        // capabilities are present. The expiry is stored as a long in the verify
                        // store and as text in the channel configuration.
                        if (!Strings.isNullOrEmpty(
                                userLoginResponse.getCapsig()) &&
                                !Strings.isNullOrEmpty(
                                        userLoginResponse.getCapabilites())) {

                            ElvavoDatabase$UserVerify.verifyCapsig.setString(
                                    userLoginResponse.getCapsig());
                            channel.getConfiguration().setVerifyCapsig(
                                    userLoginResponse.getCapsig());

                            ElvavoDatabase$UserVerify.verifyCapabilities.setString(
                                    userLoginResponse.getCapabilites());
                            channel.getConfiguration().setVerifyCapabilities(
                                    userLoginResponse.getCapabilites());

                            ElvavoDatabase$UserVerify.verifyExpires.setLong(
                                    userLoginResponse.getExpires());
                            channel.getConfiguration().setVerifyExpires(
                                    String.valueOf(userLoginResponse.getExpires()));
                        }

                        RateTable rateTable = userLoginResponse.getRateTable();
                        // A rate table is in the reply only sometimes, and it replaces the local
                        // table only when present.
                        if (rateTable != null)
                            ManagedObjectFactory$ElvavoRateTable.updateRateTable(rateTable);
                    } else {
                        Log.error(TAG + ":loginUser",
                                "ERROR: No MUMSUserLoginResponse retrieve from userLogin respons");
                    }

                    // Logs a login event marked successful for any ElvavoResponse, including one
                    // whose body could not be read.
                    reportLoginFailure(userName, carrier, deviceId, true);
                }

                // From here the local userName shadows the parameter. onLoginSuccess gets the user
                // and carrier parsed from the database's current user, not from the arguments.
                // This runs for every reply, whether or not it is a ElvavoResponse.
                final String currentUser = ElvavoDatabase$User.currentUser.getString();
                // The user and carrier are taken from the current user stored in the database.
                // onLoginSuccess uses this carrier as the new server host when it is non-empty.
                final String userName = ElvavoStringUtils.parseName(currentUser);
                final String carrierName = ElvavoStringUtils.parseServer(currentUser);
                onLoginSuccess(userName, carrierName, null);

                if (callback != null) {
                    // The caller gets the raw status code and reply after local storage is
                    // updated.
                    callback.onResult(statusCode, loginResponse);
                }
            }

            @Override
            public void onError(ElvavoIQ loginResponse) {
                //login failure
                reportLoginFailure(userName, carrier, deviceId, false);
                if (callback != null) {
                    callback.onError(loginResponse);
                }
            }
        });
    }

    /**
     * Keeps the connection settings in step with the account that logged in: its carrier becomes
     * the server host. A null or empty carrier changes nothing.
     */
    private void onLoginSuccess(final String userName, final String carrier, final String password) {
        Log.debug(TAG, "Logged in as " + userName + "@" + carrier);
        final ElvavoConnectConfiguration configuration = getConfiguration();
        // Without a configuration there is nothing to update.
        if (configuration == null) {
            return;
        }
        if (!TextUtils.isEmpty(carrier)) {
            configuration.setServerHost(carrier);
        }
    }

    /**
     * Logs an Answers login event whose success flag comes from the caller, so the same method
     * records both successful and failed logins. Nothing is logged unless user name, carrier and
     * device id are all non-null.
     */
    private void reportLoginFailure(final String userName,
                                    final String carrier,
                                    final String deviceId,
                                    final boolean success) {
        if (userName != null && carrier != null && deviceId != null) {
            Log.debug("User could not login:" + userName + "@" + carrier + "/" + deviceId);
            LoginEvent loginEvent = new LoginEvent();
            loginEvent.putCustomAttribute("username", userName);
            loginEvent.putCustomAttribute("carrierName", carrier);
            loginEvent.putCustomAttribute("deviceId", deviceId);
            loginEvent.putSuccess(success);
            Answers.getInstance().logLogin(loginEvent);
        }
    }

    /**
     * Update the push token
     *
     * @param username    The unique elvavo id for the user
     * @param pushToken   pushToken to associate with user's device
     * @param callback    callback to listen to result of this operation.
     * @return error code
     */
    public int updatePushToken(final String username,
                                            final String pushToken,
                                            final ElvavoIQCallback callback) {


        // The push token request takes its carrier from the configuration's server host and its
        // device id from the configuration, while the user name comes from the caller.
        final ElvavoChannel channel = getChannel();
        final MUMSUpdatePushTokenRequest req = new MUMSUpdatePushTokenRequest();
        req.setApplicationKey(getConfiguration().getApplicationKey());
        req.setCarrierName(getConfiguration().getServerHost());
        req.setDeviceId(getConfiguration().getUniqueIdentifier());
        req.setUsername(username);
        req.setPushToken(pushToken);

        final ElvavoRequest reqq = new ElvavoRequest(req);
        return channel == null ? ElvavoError.NOT_CONNECTED_SERVER.getCode() :channel.sendIQ(reqq, new ElvavoIQCallback() {
            @Override
            public void onResult(final String statusCode, final ElvavoIQ iq) {
                try {
                    if (iq instanceof ElvavoResponse) {
                        final MUMSUpdatePushTokenResponse resp = ((ElvavoResponse) iq).readAs(
                                MUMSUpdatePushTokenResponse.class);

                        // The token stored is the one the server returns, not the argument. If the
                        // reply can't be read, the exception is caught and the caller gets onError
                        // with this reply packet.
                        ElvavoDatabase$System.gcmPushToken.setString(resp.getPushToken());
                    }

                    if (callback != null) {
                        callback.onResult(statusCode, iq);
                    }
                } catch (Exception e) {
                    Log.warn("ElvavoConnect", e.getMessage(), e);
                    if (callback != null) {
                        callback.onError(iq);
                    }
                }
            }

            @Override
            public void onError(ElvavoIQ iq) {
                // An error reply clears the stored push token to an empty string.
                ElvavoDatabase$System.gcmPushToken.setString("");

                if (callback != null) {
                    callback.onError(iq);
                }
            }
        });
    }

    /**
     * Finds the Android account of this app's account type whose name matches the current user's
     * name part, and removes every account of that type that doesn't match. It returns null when
     * there is no context or no match.
     */
    public Account createChannel() {
        Log.debug(TAG, "getSyncAccount");
        final Context context = getContext();
        Account syncAccount = null;

        if (context != null) {
            AccountManager accountManager = (AccountManager) context.getSystemService(
                    Context.ACCOUNT_SERVICE);
            Account[] account;
            // The account type comes from Authenticator, so only this app's accounts are looked at
            // or removed.
            account = accountManager.getAccountsByType(Authenticator.getAccountType(context));

            // Remove the accounts which do not match the logged in user
            String sourceUserName = ElvavoDatabase$User.currentUser.getString();

            // With no current user the name to match becomes empty, so every account of this type
            // whose name is not empty gets removed.
            if (sourceUserName == null) {
                sourceUserName = "";
            } else {
                sourceUserName = ElvavoStringUtils.parseName(sourceUserName);
            }

            if (account != null) {
                for (Account acc : account) {
                    // If more than one account has the matching name, the last one in the array is
                    // returned.
                    if (sourceUserName.equals(acc.name)) {
                        syncAccount = acc;
                    } else {
                        Log.error(TAG, "Incompatible account registered - " + acc.name);
                        // removeAccount is called with no callback or handler, so removal happens
                        // in the background and its result is not checked.
                        accountManager.removeAccount(acc, null, null);
                    }
                }
            }
        }
        return syncAccount;
    }

    /*
    * Returns whether a contact sync is in progress.
    */
    public boolean isContactSyncing() {
        // Reports the contact sync adapter's in-progress state.
        return ContactSyncAdapter.isSyncInProgress();
    }

    /**
     * Perform address book sync with notification and roster start.
     *
     * @param clearPrevious
     */
    @Override
    public void syncAddressBook(final boolean clearPrevious) {
        // Shows the sync notification and starts the roster afterwards.
        syncAddressBook(true, clearPrevious);
    }

    /**
     * Perform address book sync, starting the roster afterwards.
     */
    public void syncAddressBook(final boolean showNotification, final boolean clearPrevious) {
        // Lets the caller choose whether a notification is shown, but always starts the roster
        // afterwards.
        syncAddressBookWithFlags(showNotification, clearPrevious, true);
    }

    /**
     * Checks that a user is signed in, finds or creates the sync account, then enables automatic
     * contact sync and asks for a manual sync with the given flags. Each early return leaves sync
     * untouched.
     */
    public void syncAddressBookWithFlags(final boolean showNotification,
                                         final boolean clearPrevious,
                                         final boolean startRoster) {
        Log.debug(TAG, "SyncAddressBook : " + showNotification + " " + clearPrevious + " " + startRoster);

        // Without a stored current user there is no account to sync for, so nothing happens.
        if (Strings.isNullOrEmpty(ElvavoDatabase$User.currentUser.getString())) {
            Log.warn("Elvavo is not signed yet. No need to do address book sync!!!");
            return;
        }
        Account account = null;
        Context context = getContext();
        if (context != null) {
            final SharedPreferences pref =
                    PreferenceManager.getDefaultSharedPreferences(context);
            // One-time reset: the first call on a device finds this flag missing, sets it, and
            // deletes all sync accounts. The flag is written before the deletion, so the reset is
            // not repeated even if the deletion fails.
            final String resetFlag = "require_clear_contact_sync_flag_20151223_1126";
            final boolean reset =
                    pref.getBoolean(resetFlag, false);

            if (!reset) {
                Log.debug(TAG, "ContactSync - syncAddressBook, reset");
                pref.edit()
                        .putBoolean(resetFlag, true)
                        .apply();

                //Delete all sync accounts once, so that the reset is not repeated.
                SyncService.deleteAllSyncAccount(context);
            }

            // An account that is missing is created once through SyncService, and the lookup is
            // then tried once more.
            account = createChannel();
            if (account == null) {
                Log.error("Cannot get sync account!");
                Log.debug("Try to create a sync account");
                if (SyncService.createContactSyncAccount(context)) {
                    account = createChannel();
                }
            }

        } else {
            Log.warn("Context is null. Do nothing");

        }
        if(account == null){
            Log.error("Still cannot create a sync account. Maybe user is not yet login");
            return;
        }

        // A sync already running means this request is dropped, not queued, and auto-sync is left
        // as it is.
        if (ContactSyncAdapter.isSyncInProgress()) {
            Log.warn("Contact sync is already under progress. Skip this sync request.");
            return;
        }

        //enabling contacts sync
        Log.debug(TAG, "ContactSync - enabling auto-sync");
        // Automatic sync for the contacts authority is switched on before the one-off request.
        ContentResolver.setSyncAutomatically(
                account, ContactsContract.AUTHORITY, true);

        // clearPrevious and startRoster travel as extras for the contact sync adapter.
        // showNotification becomes the expedited flag. The manual flag makes Android run this sync
        // even when the user's automatic sync settings would block it.
        Bundle settingsBundle = new Bundle();
        settingsBundle.putBoolean("com.elvavo.account.ContactSyncAdapter.clearPrevious", clearPrevious);
        settingsBundle.putBoolean(ContentResolver.SYNC_EXTRAS_EXPEDITED, showNotification);
        settingsBundle.putBoolean("com.elvavo.account.ContactSyncAdapter.startRoster", startRoster);
        settingsBundle.putBoolean(ContentResolver.SYNC_EXTRAS_MANUAL, true);
        ContentResolver.requestSync(account, ContactsContract.AUTHORITY, settingsBundle);
    }

    /**
     * Deactivate the user.
     *
     * @param userName user name to get deactivated
     * @param callback callback to listen to result of this operation.
     * @return error code
     */
    @Override
    public int deactivateUser(final String userName, final ElvavoIQCallback callback) {
        // The user name is passed through parseName before sending, while the carrier comes from
        // the configuration and not from userName. The caller's callback gets the reply directly,
        // and nothing is cleared locally here.
        final ElvavoChannel channel = getChannel();
        final MUMSUserDeactivationRequest req = new MUMSUserDeactivationRequest();
        req.setUsername(ElvavoStringUtils.parseName(userName));
        req.setCarrierName(getConfiguration().getServerHost());
        req.setDeviceId(getConfiguration().getUniqueIdentifier());
        req.setApplicationKey(getConfiguration().getApplicationKey());
        final ElvavoRequest reqq = new ElvavoRequest(req);
        return channel == null ? ElvavoError.NOT_CONNECTED_SERVER.getCode() :channel.sendIQ(reqq, callback);
    }

    /**
     * Update User Privacy settings
     *
     * @param attributes Collection of attributes to be updated
     * @param callback   callback to listen to result of this operation.
     * @return error code
     */
    @Override
    public int updateUserPreferences(final Collection<MUMSPreferenceAttribute> attributes,
                                                  final ElvavoIQCallback callback) {
        // A null or empty collection returns ILLEGAL_STATE without sending or calling the
        // callback.
        if (attributes == null || attributes.size() == 0) {
            return ElvavoError.ILLEGAL_STATE.getCode();
        }

        final ElvavoChannel channel = getChannel();

        // The caller's attribute objects are changed in place: each one's action is set to SET
        // before sending.
        for (MUMSPreferenceAttribute attr : attributes) {
            attr.setAction(AttributeAction.SET);
        }

        final MUMSUserPreferencesRequest req = new MUMSUserPreferencesRequest();
        final ElvavoConnectConfiguration conf = getConfiguration();

        req.setDeviceId(conf.getUniqueIdentifier());
        req.setApplicationKey(conf.getApplicationKey());
        // The user name is the configuration's user name, which sign-up sets to the bare JID.
        req.setUsername(conf.getUserName());
        req.setCarrierName(conf.getServerHost());
        req.setAttributes(attributes);

        final ElvavoRequest reqq = new ElvavoRequest(req);
        return channel == null ? ElvavoError.NOT_CONNECTED_SERVER.getCode() : channel.sendIQ(reqq, callback);
    }

    @Override
    public int subscribePresence(final String contact, final IElvavoPacketListener callback) {
        final ElvavoChannel channel = getChannel();
        // Sends a subscribe presence from the stored current user to contact. Any reply is
        // forwarded to the caller's listener, including a null packet or an error presence.
        final ElvavoPresence req = new ElvavoPresence();
        req.setFrom(ElvavoDatabase$User.currentUser.getString());
        req.setTo(contact);
        req.setType(ElvavoPresence.Type.subscribe);
        return channel == null ? ElvavoError.NOT_CONNECTED_SERVER.getCode() : channel.sendPresenceWithListener(req, new IElvavoPacketListener() {
            @Override
            public void onPacketReceived(final String statusCode, final IElvavoPacket IElvavoPacket) {
                if (IElvavoPacket != null && IElvavoPacket instanceof ElvavoPresence) {
                    final ElvavoPresence presence = (ElvavoPresence)IElvavoPacket;
                    // On a non-error presence, a stored suggested profile for this contact becomes
                    // its user profile and the suggestion is deleted, so the contact stops
                    // appearing as a suggestion.
                    if (!ElvavoPresence.Type.error.equals(presence.getType())) {
                        final ManagedObjectContext moc = new ManagedObjectContext();

                        final DBSuggestedProfile suggestedProfile =
                                ManagedObjectFactory$SuggestedProfile
                                        .findSuggestedProfileByJid(contact,
                                                moc
                                        );
                        if (suggestedProfile != null) {
                            final UserProfile userProfile = suggestedProfile.toUserProfile();
                            ManagedObjectFactory$UserProfile.updateUserProfile(contact, userProfile,
                                    null);
                            ManagedObjectFactory$SuggestedProfile.deleteSuggestedProfilesByJid(
                                    contact);
                        }
                    }
                }
                if (callback != null) {
                    callback.onPacketReceived(statusCode, IElvavoPacket);
                }
            }
        });
    }

    @Override
    public int unsubscribePresence(final String contact, final IElvavoPacketListener callback) {
        final ElvavoChannel channel = getChannel();
        final ElvavoPresence req = new ElvavoPresence();
        req.setFrom(ElvavoDatabase$User.currentUser.getString());
        req.setTo(contact);
        req.setType(ElvavoPresence.Type.unsubscribe);
        // Unsubscribe sends the presence and hands the caller's listener straight to the channel,
        // with no local change.
        return channel == null ? ElvavoError.NOT_CONNECTED_SERVER.getCode() : channel.sendPresenceWithListener(req, callback);
    }

    /**
     * Get a list of recommendations for the user to add and store the ones matching
     * known users as suggested profiles.
     *
     * @param callback callback to listen to result of this operation.
     */
    @Override
    public int getRecommendations(final ElvavoIQCallback callback) {

        // Fetches recommendations and replaces the stored suggested profiles with those whose JID
        // matches a known user. The reply is then forwarded.
        final ElvavoChannel channel = getChannel();
        final MUSSGetRecommendationsRequest req = new MUSSGetRecommendationsRequest();
        req.setDeviceIdentifier(getConfiguration().getUniqueIdentifier());
        req.setCarrierName(getConfiguration().getServerHost());
        req.setUsername(getConfiguration().getUserName());

        final Time currentTime = new Time();
        currentTime.setToNow();
        // The request id is the text of the current local time.
        req.setRequestId(currentTime.toString());

        final UserSourcingFactory.GetRecommendationsRequest reqq = UserSourcingFactory.createGetRecommendationsRequest(
                req);

        return channel == null ? ElvavoError.NOT_CONNECTED_SERVER.getCode() : channel.sendIQ(reqq, new ElvavoIQCallback() {
            @Override
            public void onResult(final String statusCode, final ElvavoIQ iq) {
                // Expects the reply to be a ElvavoJsonResponseIQ carrying this response type.
                MUSSGetRecommendationsResponse res = (MUSSGetRecommendationsResponse)((ElvavoJsonResponseIQ)iq).getPayload();
                if (res != null) {
                    List<UserRecommendation> recommendations = res.getRecommendations();
                    // An empty or missing list leaves the stored suggestions untouched. A
                    // non-empty one clears the whole suggested-profile table first, so the result
                    // replaces what was there rather than being merged into it.
                    if(recommendations!=null&&recommendations.size()>0){

                        //clear recommend table first
                        DBSuggestedProfile.clearTable(
                                ElvavoDB.openWritableDatabase());
                        //get all recommend jid
                        final List<String> jids = Lists.newArrayList();

                        // JIDs are built as user name, @ and carrier name, and the same form is
                        // used for the match check and for the stored entity.
                        for (UserRecommendation recommendation : recommendations) {
                            jids.add(recommendation.getUsername() + "@" + recommendation.getCarrierName());
                        }

                        //check with user table and return all match jid
                        final List<String> matchedUsers = ManagedObjectFactory$ElvavoUser.findExistingJids(
                                jids);

                        // The sequence counts only the recommendations that are kept, in server
                        // order. If recommendations A, B and C arrive and only B is unknown, A is
                        // stored with sequence 0 and C with sequence 1.
                        int sequence = 0;
                        ManagedObjectContext context = new ManagedObjectContext();
                        for (UserRecommendation recommendation : recommendations) {
                            //if match current jid, then keep it.
                            if(matchedUsers.contains(recommendation.getUsername() + "@" + recommendation.getCarrierName())) {

                                DBSuggestedProfile entity =
                                        ManagedObjectFactory.newSuggestedProfile();
                                entity.setReason(recommendation.getReason().name());
                                entity.setSequence(sequence++);
                                entity.setType("GetRecommendations");
                                entity.setVerified(recommendation.isVerified());
                                entity.setPromoted(recommendation.isPromoted());

                                entity.setAdditionalInformation(recommendation.getAdditionalInformation());
                                entity.setJid(recommendation.getUsername() + "@" + recommendation.getCarrierName());

                                // Profile attributes are copied into the entity only when the
                                // recommendation has some.
                                if (recommendation.getAttributes() != null && recommendation.getAttributes().size() > 0) {
                                    final UserProfile userProfile = new UserProfile();
                                    userProfile.putAttributes(recommendation.getAttributes());
                                    entity.populateFrom(userProfile);
                                }
                                //save profile data into database
                                context.attach(entity);

                            }
                        }
                        // Every kept entity is saved in one call on the shared context, after the
                        // loop.
                        context.save();
                    }
                }
                // The callback is called without a null check here and in onError, so callers of
                // this method must pass one.
                callback.onResult(statusCode, iq);
            }

            @Override
            public void onError(final ElvavoIQ iq) {
                callback.onError(iq);
            }
        });
    }

    /**
     * Remove recommendation.
     * Cancels the recommended status of a user so he/she will not show up as recommendation
     *
     * @param phoneNumber The user name of the recommended user to remove
     * @param carrierName The carrier name of the recommended user to remove
     * @param callback    callback to listen to result of this operation.
     */
    @Override
    public int removeRecommendation(final String phoneNumber,
                                                  final String carrierName,
                                                  final ElvavoIQCallback callback) {
        // Sends the removal for phoneNumber at carrierName, identifying the requesting user by the
        // configuration's user name and host.
        final ElvavoChannel channel = getChannel();
        final MUSSRemoveRecommendationRequest req = new MUSSRemoveRecommendationRequest();
        req.setDeviceIdentifier(getConfiguration().getUniqueIdentifier());
        req.setCarrierName(getConfiguration().getServerHost());
        req.setUsername(getConfiguration().getUserName());
        req.setTargetCarrierName(carrierName);
        req.setTargetUsername(phoneNumber);

        final Time currentTime = new Time();
        currentTime.setToNow();
        req.setRequestId(currentTime.toString());

        final UserSourcingFactory.RemoveRecommendationRequest reqq = UserSourcingFactory.createRemoveRecommendationRequest(
                req);
        return channel == null ? ElvavoError.NOT_CONNECTED_SERVER.getCode() :channel.sendIQ(reqq, new ElvavoIQCallback() {
            @Override
            public void onResult(final String statusCode, final ElvavoIQ iq) {
                // Any non-null payload counts as success and deletes the local suggestion for that
                // JID. The reply is expected to be an ElvavoJsonResponseIQ.
                MUSSRemoveRecommendationResponse res = (MUSSRemoveRecommendationResponse)((ElvavoJsonResponseIQ)iq).getPayload();
                if (res != null){
                    ManagedObjectFactory$SuggestedProfile.deleteSuggestedProfilesByJid(phoneNumber + "@" +
                            carrierName);
                }
                // As in getRecommendations, this callback must not be null.
                callback.onResult(statusCode, iq);
            }

            @Override
            public void onError(final ElvavoIQ iq) {
                callback.onError(iq);
            }
        });
    }

    /**
     * Search for users within a range of a specific location.
     *
     * @param latitude  The exact latitude which the center of the search will be created at.
     * @param longitude The exact longitude which the center of the search will be created at.
     * @param radius    the range which should be used for the search.
     * @param callback  callback to listen to result of this operation.
     */
    @Override
    public int findUsersByLocation(final double latitude,
                                                    final double longitude,
                                                    final float radius,
                                                    final ElvavoIQCallback callback) {
        // The coordinates and radius are sent as given, and the reply goes to the caller without
        // any local storage.
        final ElvavoChannel channel = getChannel();
        final MUSSFindUsersByLocationRequest req = new MUSSFindUsersByLocationRequest();
        req.setDeviceIdentifier(getConfiguration().getUniqueIdentifier());
        req.setCarrierName(getConfiguration().getServerHost());
        req.setUsername(getConfiguration().getUserName());
        req.setCurrentLatitude(latitude);
        req.setCurrentLongitude(longitude);

        final Time currentTime = new Time();
        currentTime.setToNow();
        req.setRequestId(currentTime.toString());

        req.setRequiredRadius(radius);

        final UserSourcingFactory.FindUsersByLocationsRequest reqq = UserSourcingFactory.createFindUsersByLocationsRequest(
                req);
        return channel == null ? ElvavoError.NOT_CONNECTED_SERVER.getCode() :channel.sendIQ(reqq, callback);
    }

    /**
     * Search for a single user by the given attribute.
     *
     * @param searchAttributeType the type of search attribute which is used to search
     * @param attributeValues     The value to search which should match the search attribute type
     * @param callback            callback to listen to result of this operation.
     */

    @Override
    public int findSingleUser(final MUSSFindSingleUserRequest.SearchAttributeType searchAttributeType,
                                               final String attributeValues,
                                               final ElvavoIQCallback callback) {
        // Sends the search attribute type and value, and passes the reply straight to the caller.
        final ElvavoChannel channel = getChannel();
        final MUSSFindSingleUserRequest req = new MUSSFindSingleUserRequest();
        req.setDeviceIdentifier(getConfiguration().getUniqueIdentifier());
        req.setCarrierName(getConfiguration().getServerHost());
        req.setUsername(getConfiguration().getUserName());

        final Time currentTime = new Time();
        currentTime.setToNow();
        req.setRequestId(currentTime.toString());

        req.setAttributeType(searchAttributeType);
        req.setAttributeValue(attributeValues);

        final UserSourcingFactory.FindSingleUserRequest reqq = UserSourcingFactory.createFindSingleUserRequest(
                req);
        return channel == null ? ElvavoError.NOT_CONNECTED_SERVER.getCode() :channel.sendIQ(reqq, callback);
    }

    /**
     * Report a Elvavo User.
     *
     * @param userName    The user address of the user
     * @param carrierName The carrier name of the user
     * @param callback    callback to listen to result of this operation.
     */

    @Override
    public int reportUser(final String userName,
                                           final String carrierName,
                                           final ElvavoIQCallback callback) {
        // The target user and carrier are reported under the configuration's user. The reply is
        // forwarded unchanged.
        final ElvavoChannel channel = getChannel();
        final MUSSReportUserRequest req = new MUSSReportUserRequest();
        req.setDeviceIdentifier(getConfiguration().getUniqueIdentifier());
        req.setCarrierName(getConfiguration().getServerHost());
        req.setUsername(getConfiguration().getUserName());

        final Time currentTime = new Time();
        currentTime.setToNow();
        req.setRequestId(currentTime.toString());

        req.setTargetUsername(userName);
        req.setTargetCarrierName(carrierName);

        final UserSourcingFactory.ReportUserRequest reqq = UserSourcingFactory.createReportUserRequest(
                req);
        return channel == null ? ElvavoError.NOT_CONNECTED_SERVER.getCode() :channel.sendIQ(reqq, callback);
    }

    /**
     * Either state may be null, and that group of listeners is then skipped, so a single call can
     * notify one group or both. Listeners run on the caller's thread while the list lock is held,
     * so a listener must not add or remove listeners from inside its callback.
     */
    public final void notifyListeners(IContactSyncListener.ContactSyncState syncState, IContactLinkingListener.ContactLinkingState linkingState) {
        if (syncState != null) {
            synchronized (contactSyncListeners) {
                for (IContactSyncListener listener : contactSyncListeners) {
                    listener.onSyncStateChanged(syncState);
                }
            }
        }

        if (linkingState != null) {
            synchronized (contactLinkingListeners) {
                for (IContactLinkingListener listener : contactLinkingListeners) {
                    listener.onLinkingStateChanged(linkingState);
                }
            }
        }
    }

    /**
     * Reads the state kept statically by ContactSyncAdapter.
     */
    public final IContactSyncListener.ContactSyncState getContactSyncState() {
        return ContactSyncAdapter.getContactSyncState();
    }

    /**
     * Reads the state kept by ContactSyncExecutor.
     */
    public final IContactLinkingListener.ContactLinkingState getContactLinkingState() {
        return ContactSyncExecutor.getState();
    }

    public boolean addContactSyncListener(IContactSyncListener listener) {
        // Returns false when the listener is already in the list, so each listener is notified at
        // most once per change.
        return (!contactSyncListeners.contains(listener)) ? contactSyncListeners.add(listener) : false;
    }

    public boolean removeContactSyncListener(IContactSyncListener listener) {
        return contactSyncListeners.remove(listener);
    }

    public boolean addContactLinkingListener(IContactLinkingListener listener) {
        return (!contactLinkingListeners.contains(listener)) ? contactLinkingListeners.add(listener) : false;
    }

    public boolean removeContactLinkingListener(IContactLinkingListener listener) {
        return contactLinkingListeners.remove(listener);
    }

    /**
     * Each static preference below registers its key in the registry when the class is
     * initialised. Setters that go through the server put values into pendingValues, and commit
     * later sends them and, on success, writes them into each store.
     */
    public static class ClientPreference {
        /**
         * Maps a key to its preference. A second instance built with the same key would replace
         * the first one here.
         */
        private static final HashMap<String, ClientPreference> registry = new HashMap<String, ClientPreference>();
        /**
         * Values waiting to be sent by commit, keyed by preference. Each new value for a
         * preference replaces the earlier pending one.
         */
        static final HashMap<ClientPreference, String> pendingValues = Maps.newHashMap();

        public static final ClientPreference language =
                new ClientPreference("com.elvavo.personal.user.language.preference");

        public static final ExcludeSearch excludeSearchDirectPhone =
                new ExcludeSearch("com.elvavo.privacy.exclude.search.direct.phone");

        public static final ExcludeSearch excludeSearchDirectPin =
                new ExcludeSearch("com.elvavo.privacy.exclude.search.direct.pin");

        public static final ExcludeSearch excludeSearchDirectEmail =
                new ExcludeSearch("com.elvavo.privacy.exclude.search.direct.email");

        public static final ExcludeSearch excludeSearchContacts =
                new ExcludeSearch("com.elvavo.privacy.exclude.search.contacts");

        public static final ExcludeSearch excludeSearchLocation =
                new ExcludeSearch("com.elvavo.privacy.exclude.search.location");

        public static final Notification welcomeNotification =
                new Notification("com.elvavo.privacy.notification.welcome.setting");

        public static final Notification joinerNotification =
                new Notification("com.elvavo.privacy.notification.joiner.setting");

        public static final Notification callNotification =
                new Notification("com.elvavo.privacy.notification.call.setting");

        public static final Notification imNotification =
                new Notification("com.elvavo.privacy.notification.im.setting");

        public static final Notification voicemailNotification =
                new Notification("com.elvavo.privacy.notification.voicemail.setting");

        public static final Notification promotionalNotification =
                new Notification("com.elvavo.privacy.notification.promotional.setting");

        public static final ExcludeSearch lastSeenHidden =
                new ExcludeSearch("com.elvavo.privacy.lastseen.hidden");

        public static final ExcludeSearch displayedReceiptDisabled =
                new ExcludeSearch("com.elvavo.privacy.displayed.receipt.disabled");

        public static final BlockPreference blockUnknownCall =
                new BlockPreference("com.elvavo.privacy.block.unknown.call");

        public static final BlockPreference blockUnknownIm =
                new BlockPreference("com.elvavo.privacy.block.unknown.im");

        public static final BlockPreference blockUnknownGroup =
                new BlockPreference("com.elvavo.privacy.block.unknown.group");

        public static final ClientPreference backupKey =
                new ClientPreference("com.elvavo.backup.key");
        /**
         * The local store for this preference's key. Getters read it, and it changes only through
         * setValue, applyAttributes or a successful commit.
         */
        protected final ElvavoSettingStore store;

        ClientPreference(final String key) {
            store = new ElvavoSettingStore(key);
            registry.put(key, this);
        }

        public static int pendingCount() {
            return pendingValues.size();
        }

        public static synchronized void clearPending() {
            pendingValues.clear();
        }

        /**
         * Synchronized on the class, but the reply arrives later, outside that lock. Every outcome
         * clears at least the values that were sent: success, error reply, or an immediate send
         * failure.
         */
        public static synchronized void commit(final ClientPreferenceCallback callback) {
            // With nothing pending, the callback gets false at once and no request is sent.
            if (pendingValues.isEmpty()) {
                Log.warn("Nothing is pending to be committed");
                if (callback != null) {
                    callback.onResult(false);
                }
                return;
            }

            // The current instance must implement ElvavoConnectMassMarket, or this cast fails.
            final ElvavoConnectMassMarket mmissBinder = (ElvavoConnectMassMarket) ElvavoConnectImpl.getInstance();
            final Collection<MUMSPreferenceAttribute> attributes = Lists.newArrayListWithCapacity(pendingCount() + 1);

            for (Map.Entry<ClientPreference, String> entry : pendingValues.entrySet()) {

                final MUMSPreferenceAttribute readAttribute = new MUMSPreferenceAttribute();
                readAttribute.setName(entry.getKey().store.getKey());
                readAttribute.setValue(entry.getValue());

                // A preference whose store key is null is left out of the request, but it stays in
                // pendingValues and in the sent snapshot.
                if (readAttribute.getName() != null) {
                    attributes.add(readAttribute);
                }
            }

            // A snapshot of what is being sent, so the reply handler writes and clears exactly
            // these entries even if new values are queued meanwhile.
            final Map<ClientPreference, String> sentValues = new HashMap<ClientPreference, String>(pendingValues);
            int result =
                    mmissBinder.updateUserPreferences(attributes, new ElvavoIQCallback() {
                        @Override
                        public void onResult(final String statusCode, final ElvavoIQ iq) {
                            // Only a ElvavoResponse counts as success. The local stores are written
                            // from the values sent, and only those are cleared, so a value queued
                            // after the request went out stays pending.
                            boolean success = iq instanceof ElvavoResponse;
                            synchronized (ClientPreference.class) {
                                if (success) {
                                    for (Map.Entry<ClientPreference, String> entry : sentValues.entrySet()) {
                                        entry.getKey().store.setString(entry.getValue());
                                    }
                                }
                                // Entries are removed only where both preference and value match.
                                // For example, if language was sent as "en" and "fr" is queued
                                // before the reply, the "fr" entry stays pending. If "en" itself
                                // is queued again, it is removed.
                                pendingValues.entrySet().removeAll(sentValues.entrySet());
                            }

                            if (callback != null) {
                                callback.onResult(success);
                            }
                        }

                        @Override
                        public void onError(final ElvavoIQ iq) {
                            // On an error reply every pending value is cleared, including ones
                            // queued after the request went out, and no store is changed.
                            clearPending();
                            if (callback != null) {
                                callback.onResult(false);
                            }
                        }
                    });

            // A send that fails at once also clears everything. For example, when every key name
            // is null, the attribute list is empty and updateUserPreferences returns
            // ILLEGAL_STATE, so the pending values are dropped and the callback gets false.
            if (result != ElvavoError.NO_ERROR.getCode()) {
                clearPending();
                if (callback != null) {
                    callback.onResult(false);
                }
            }
        }

        public static ClientPreference find(String key) {
            // Returns null for a key that no preference registered.
            return registry.get(key);
        }

        /**
         * Writes server-sent values straight into the matching stores, without going through
         * pendingValues, and skips unknown names with a log line.
         */
        public static void applyAttributes(Collection<MUMSAttribute> attributes) {
            for (MUMSAttribute attribute : attributes) {
                ClientPreference attr = find(attribute.getName());
                if (attr == null) {
                    Log.error("Unknown ClientPreferences: " + attribute.getName() + ":" +
                            attribute.getValue());
                    continue;
                }

                attr.store.setString(attribute.getValue());
            }
        }

        /**
         * Queues a value for the next commit. A second call before commit replaces the first.
         */
        public void putPendingValue(final String value) {
            synchronized (ClientPreference.class) {
                pendingValues.put(this, value);
            }
        }

        public String getValue() {
            String value = store.getString();

            // When the language store is empty, the value under com.elvavo.user.language is used
            // and copied into it. A null found there is copied too.
            if (value == null && this.equals(language)) {
                value = new ElvavoSettingStore("com.elvavo.user.language").getString();
                setValue(value);
            }

            return value;
        }

        /**
         * Writes the local store directly. Nothing is sent to the server.
         */
        public void setValue(final String value) {
            store.setString(value);
        }

        public static class ExcludeSearch extends ClientPreference {

            ExcludeSearch(String key) {
                super(key);
            }

            /**
             * Queues "true" or "false" for the next commit. isEnabled reads only the stored value,
             * so it changes only after a successful commit or applyAttributes.
             */
            public void setEnabled(boolean enabled) {
                synchronized (ClientPreference.class) {
                    pendingValues.put(this, Boolean.valueOf(enabled).toString());
                }
            }

            public boolean isEnabled() {
                return store.getBoolean();
            }
        }

        /**
         * Behaves exactly as ExcludeSearch, with its own keys.
         */
        public static class BlockPreference extends ExcludeSearch {

            BlockPreference(String key) {
                super(key);
            }
        }

        public static class Notification extends ClientPreference {

            public enum NotificationType {
                BOTH,
                EMAIL,
                PUSH,
                DISABLED;

                /**
                 * The match is case-insensitive: "push" gives PUSH. A null or unknown text such as
                 * "sms" gives null rather than an exception.
                 */
                public static NotificationType fromString(String value) {
                    NotificationType notificationType = null;
                    if (value != null) {
                        try {
                            notificationType = NotificationType.valueOf(value.toUpperCase());
                        } catch (Exception e) {
                        }
                    }
                    return notificationType;
                }
            }

            Notification(String key) {
                super(key);
            }

            /**
             * Queues the enum name for commit. A null type is ignored and leaves any earlier
             * pending value in place.
             */
            public void setType(final NotificationType type) {
                if (type != null) {
                    synchronized (ClientPreference.class) {
                        pendingValues.put(this, type.name());
                    }
                }
            }

            /**
             * Reads the stored text, so a missing or unknown value gives null.
             */
            public NotificationType getType() {
                return NotificationType.fromString(store.getString());
            }
        }

        public interface ClientPreferenceCallback {
            void onResult(boolean success);
        }
    }

    /**
     * Connects the channel as its default user, polls every 500 ms until that user is connected,
     * and then runs the given task once. A missing channel, a failed connect or a timeout goes to
     * the callback's onError.
     */
    static class ConnectWaitTask extends ElvavoRunnable {
        final ElvavoConnectMassMarketImpl impl;
        private Runnable task = null;
        private ElvavoIQCallback callback = null;

        public ConnectWaitTask(ElvavoConnectMassMarketImpl impl, final Runnable task,
                               final ElvavoIQCallback callback) {
            this.impl = impl;
            this.task = task;
            this.callback = callback;
        }

        @Override
        public void run() {
            final ElvavoChannel channel = impl.getChannel();

            if (channel == null) {
                if (callback != null) {
                    callback.onError(ElvavoIQ.newIQError(ElvavoError.NOT_CONNECTED_SERVER));
                }
                Log.error("No ElvavoChannel yet!!!");
                return;
            }
            // The first connect uses the channel configuration's default user name with no further
            // credentials. A non-zero result ends the loop before the first poll.
            int resultCode =
                    channel.connect(channel.getConfiguration().getDefaultUserName(), null, null,
                            null);
            int waitTime = 0;
            final int counter = 500;
            final int timeout = 30001;
            final int resetCounter = 5000;
            // waitTime rises by 500 after each sleep. The values 0 to 30000 pass the check against
            // 30001, and after the sleep at 30000 the value 30500 fails it. That gives 61 sleeps,
            // with the last connection check at 30000.
            while (timeout > waitTime && resultCode == ElvavoError.NO_ERROR.getCode()) {
                if (channel.isDefaultUserConnected()) {
                    if (task != null) {
                        task.run();
                    }

                    break;
                } else {
                    try {
                        Thread.sleep(counter);
                    } catch (InterruptedException e) {
                        // After an interrupt the loop keeps waiting and still adds the 500 ms, so
                        // the timeout is not shortened.
                        e.printStackTrace();
                    }
                    waitTime += counter;
                    // Retry the connection every five seconds.
                    if (waitTime % resetCounter == 0) {
                        // Reconnects happen when waitTime reaches 5000, 10000 and so on up to
                        // 30000, six in all. A reconnect that returns an error ends the loop on
                        // the next check.
                        resultCode = channel.connect(channel.getConfiguration().getDefaultUserName(),
                                null, null, null);
                    }
                }
            }

            // Reaching the time limit reports SDK_TIMEOUT. A connect error is mapped through
            // fromCode instead. When the task ran, neither branch fires and the callback is left
            // to the task itself.
            if (timeout <= waitTime) {
                try {
                    if (callback != null) {
                        callback.onError(ElvavoIQ.newIQError(ElvavoError.SDK_TIMEOUT));
                    }
                } catch (Exception e) {
                    Log.error("Error on XMPP connect!", e);
                }
            } else if (resultCode != ElvavoError.NO_ERROR.getCode()) {
                try {
                    if (callback != null) {
                        callback.onError(
                                ElvavoIQ.newIQError(ElvavoError.fromCode(resultCode)));
                    }
                } catch (Exception e) {
                    Log.error("Error on XMPP connect!", e);
                }
            }
        }
    }
}

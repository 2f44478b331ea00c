/*
 * Turns the encrypted signup reply into a signed-in account. parseNetworkResponse hands the raw
 * response to parseSignUpResponse, which decrypts it with the AES key given to the constructor,
 * maps it to MUMSUserSignupResponse and then writes it out step by step. A matching database
 * backup is restored first, because the later writes go through ElvavoDB. After that come the
 * flags, provisional allocations, credit, profile, preferences, connection settings, verification
 * data, phone number and identities. The channel captured in the constructor and the
 * ElvavoConnectMassMarketImpl singleton both receive the credentials, and connect is called only
 * after every write.
 */
package com.elvavo.network.callback;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.common.base.Strings;
import com.elvavo.Log;
import com.elvavo.channel.ElvavoChannel;
import com.elvavo.channel.ElvavoJid;
import com.elvavo.connect.impl.ElvavoConnectImpl;
import com.elvavo.connect.impl.ElvavoConnectMassMarketImpl;
import com.elvavo.database.DBAdditionalIdentity;
import com.elvavo.database.ElvavoDB;
import com.elvavo.database.ElvavoDatabase;
import com.elvavo.json.ElvavoJson;
import com.elvavo.management.messages.MUMSResponse;
import com.elvavo.management.messages.MUMSUserSignupResponse;
import com.elvavo.management.messages.dto.MUMSAdditionalIdentity;
import com.elvavo.management.messages.dto.MUMSApplicationProvisionalInformation;
import com.elvavo.management.messages.dto.MUMSInstanceAllocation;
import com.elvavo.management.messages.dto.MUMSSocialIdentity;
import com.elvavo.network.RequestCipher;
import com.elvavo.okhttp.okhttputils.callback.Callback;
import com.elvavo.type.UserProfile;
import com.elvavo.utils.ElvavoSimpleCrypto;

import java.io.File;
import java.util.Collection;

import okhttp3.Response;
import com.elvavo.database.ElvavoDatabase$User;
import com.elvavo.database.ElvavoDatabase$System;
import com.elvavo.database.ElvavoDatabase$UserVerify;
import com.elvavo.database.ElvavoDatabase$Social;
import com.elvavo.database.ElvavoDatabase$UserCredit;

/**
 * Handles the signup reply: decrypts it, then writes the account into the database, preferences,
 * connection configuration and channel config. It runs inside parseNetworkResponse, so in OkHttpUtils it runs
 * off the main thread, before onResponse is posted.
 */
public abstract class SignUpCallback extends Callback<MUMSResponse> {

    private static final String logTag = SignUpCallback.class.getSimpleName();
    private Context context;
    private ElvavoChannel channel;
    /**
     * Key for RequestCipher.decrypt; the response body cannot be read as JSON without it.
     */
    private byte[] aesKey;
    /**
     * When false the user is stored as verified whatever the server says; see the verified write
     * in parseSignUpResponse.
     */
    private boolean nonVerifiedMode;
    private String accountName;
    private String clientId;

    @Override
    public MUMSResponse parseNetworkResponse(Response response) throws Exception {
        // Any exception thrown here reaches OkHttpUtils.execute, which turns it into onError
        // instead of onResponse.
        return parseSignUpResponse(response);
    }

    /**
     * Sets only the context; channel, aesKey and the other fields keep their defaults (null or
     * false).
     */
    public SignUpCallback(Context context) {
        this.context = context;
    }

    public SignUpCallback(Context context, byte[] aesKey, boolean nonVerifiedMode, String accountName, String clientId) {
        this.context = context;
        // The channel is taken from the ElvavoConnectImpl singleton once, at construction, so a
        // channel swapped in later is not the one configured here.
        channel = ElvavoConnectImpl.getInstance().getChannel();
        this.aesKey = aesKey;
        this.nonVerifiedMode = nonVerifiedMode;
        this.accountName = accountName;
        this.clientId = clientId;
    }

    public MUMSResponse parseSignUpResponse(Response response) throws Exception {
        // The response body is encrypted with the AES key
        String responseStr = response.body().string();
        // The decrypted text replaces the raw body; the JSON mapping below works on this plain
        // text.
        responseStr = RequestCipher.decrypt(responseStr, aesKey);
        Log.debug(logTag, "result received, length " + (responseStr == null ? 0 : responseStr.length()));
        MUMSUserSignupResponse mumsResponse = ElvavoJson.objectMapperWithNonNull().readValue(responseStr, MUMSUserSignupResponse.class);
        Log.debug(logTag, "signupResponse " + mumsResponse.toString());
        String userName = mumsResponse.getUsername();
        String carrierName = mumsResponse.getCarrierName();
        // The jid is built first because the backup restore matches it against the last signed-in
        // user. The restore must stay ahead of every database write below, since it can replace
        // the database file and re-initialise ElvavoDB.
        ElvavoJid jid = new ElvavoJid(userName, carrierName);
        Log.debug(logTag, "jid " + jid);

        //Get backed up database file.
        restoreDatabaseBackup(jid);

        Log.debug(logTag, "nonVerifiedMode:" + nonVerifiedMode);

        Log.debug(logTag, "signupResponse.isVerified():" + mumsResponse.isVerified());
        // Stored value is true unless both nonVerifiedMode is on and the server reports
        // unverified. For example, nonVerifiedMode true with isVerified false stores false;
        // nonVerifiedMode false stores true either way.
        ElvavoDatabase$User.verified.setBoolean(!nonVerifiedMode || mumsResponse.isVerified());

        // accountName and clientId are stored as given by the caller, with no null or format
        // check.
        ElvavoDatabase$User.isoCountryCode.setString(accountName);
        ElvavoConnectMassMarketImpl.ClientPreference.language.setValue(clientId);

        //Save provisional information and the rest of the signup response
        handleProvisionalInformation(mumsResponse.getProvisionalInformation());

        // Each optional section of the reply is saved only when present, so a missing section
        // leaves the earlier stored value in place.
        if (mumsResponse.getCreditInfo() != null) {
            ElvavoDatabase$UserCredit.saveCreditInformation(mumsResponse.getCreditInfo());
        }

        if (mumsResponse.getUserProfile() != null) {
            UserProfile userProfile = new UserProfile();
            userProfile.putAttributes(mumsResponse.getUserProfile());
            ElvavoDatabase$User.saveUserProfile(userProfile);
        }

        if (mumsResponse.getPreferences() != null) {
            ElvavoConnectMassMarketImpl.ClientPreference.applyAttributes(mumsResponse.getPreferences());
        }

        // The mass-market configuration gets the bare jid as user name, the SSO token as user
        // secret and the password as user token. The channel configuration below gets the plain
        // user name, the password as user password and the SSO token as user token.
        ElvavoConnectMassMarketImpl.getInstance().getConfiguration().setServerHost(mumsResponse.getCarrierName());
        ElvavoConnectMassMarketImpl.getInstance().getConfiguration().setUserName(jid.toBareJid());
        ElvavoConnectMassMarketImpl.getInstance().getConfiguration().setUserSecret(mumsResponse.getSsoToken());
        ElvavoConnectMassMarketImpl.getInstance().getConfiguration().setUserToken(mumsResponse.getPassword());

        channel.getConfiguration().setUserName(mumsResponse.getUsername());
        channel.getConfiguration().setUserPassword(mumsResponse.getPassword());
        channel.getConfiguration().setUserToken(mumsResponse.getSsoToken());

        // Verify data
        String verifyCaps = mumsResponse.getCapabilities();
        String verifySig = mumsResponse.getCapsig();
        String verifyDeviceSecret = mumsResponse.getDeviceSecret();
        // Built by string concatenation, so it is never null or empty and the verifyExpires block
        // below runs on every call.
        String verifyExpires = "" + mumsResponse.getExpires();

        // Each verification value goes both to the database and to the channel configuration, so
        // the two stay in step; empty values are skipped.
        if (!Strings.isNullOrEmpty(verifySig)) {
            ElvavoDatabase$UserVerify.verifyCapsig.setString(verifySig);
            channel.getConfiguration().setVerifyCapsig(verifySig);
        }

        if (!Strings.isNullOrEmpty(verifyCaps)) {
            ElvavoDatabase$UserVerify.verifyCapabilities.setString(verifyCaps);
            channel.getConfiguration().setVerifyCapabilities(verifyCaps);
        }

        if (!Strings.isNullOrEmpty(verifyExpires)) {
            ElvavoDatabase$UserVerify.verifyExpires.setString(verifyExpires);
            channel.getConfiguration().setVerifyExpires(verifyExpires);

        }

        // Unlike the values above, an empty device secret is still saved; only null is skipped.
        if (verifyDeviceSecret != null) {
            channel.getConfiguration().setDeviceSecret(verifyDeviceSecret);
            ElvavoDatabase$UserVerify.setDeviceSecret(verifyDeviceSecret);
        }

        String e164 = mumsResponse.getE164PhoneNumber();
        if (e164 != null) {
            ElvavoDatabase$User.setPhoneNumber(e164);
        }

        saveAdditionalIdentities(mumsResponse.getAdditionalIdentities());
        // Set even when the list was null or empty: it marks the fresh start, so the first
        // authentication runs the login request.
        ElvavoDatabase$System.freshStartup.setBoolean(true);
        saveSocialIdentity(mumsResponse.getSocialIdentities());
        // Marks this start as coming from a signup, alongside the freshStartup flag set above.
        ElvavoDatabase$System.newSignup.setBoolean(true);
        // Runs last, so the connection starts with the credentials, server info and flags written
        // above.
        ElvavoConnectMassMarketImpl.getInstance().connect(mumsResponse.getUsername(), mumsResponse.getPassword());
        Log.debug(logTag, "finish SignUpCallback signup response setting");
        return mumsResponse;
    }

    /**
     * Restores the backed up database file when the same user signs in again,
     * otherwise removes the call log database.
     */
    private void restoreDatabaseBackup(ElvavoJid jid) {
        // Looks for a sibling file named app.db.bak next to the app database.
        File dbFile = context.getDatabasePath("app.db");
        if (dbFile != null) {
            File dbBackupFile = new File(dbFile.getPath() + ".bak");
            if (dbBackupFile.exists() && dbBackupFile.isFile()) {
                SharedPreferences prefs = context.getSharedPreferences("ElvavoImportantConfig", Context.MODE_PRIVATE);
                String strCurrentSignInUserID = jid.toBareJid();
                // The default is empty, so when no user was stored before, the names never match
                // and the restore is skipped.
                String strSignedUserID = prefs.getString("com.elvavo.user.current.user", "");
                // The comparison ignores case, so two bare jids that differ only in letter case
                // count as the same user.
                if (!TextUtils.isEmpty(strCurrentSignInUserID) && !TextUtils.isEmpty(strSignedUserID) && strCurrentSignInUserID.equalsIgnoreCase(strSignedUserID)) {
                    // The result of the delete is only logged; the rename is tried either way.
                    if (dbFile.delete())
                        Log.debug(logTag, "Removed the current DB file for restore :" + dbFile.getAbsolutePath());

                    if (dbBackupFile.renameTo(dbFile)) {
                        // ElvavoDB is reopened so that the following writes land in the restored
                        // file rather than in the handle to the deleted one.
                        ElvavoDB.reopen(context);

                        ElvavoSimpleCrypto.clearStoredSecret();

                        if (dbBackupFile.delete())
                            Log.debug(logTag, "Removed old backup DB : " + dbBackupFile.getAbsolutePath());

                        Log.debug(logTag, "Restored backed up DB.");
                    } else {
                        Log.debug(logTag, "dbBackupFile cannot be restore.");
                    }
                } else {
                    // For a different user the backup file is kept and only the call log database
                    // is removed.
                    Log.debug(logTag, "Process status : remove Elvavo call log DB DB start.");
                    context.deleteDatabase("call_log.db");
                    Log.debug(logTag, "Process status : remove Elvavo call log DB end.");
                }
            }
        }
    }

    /**
     * A null argument does nothing. Allocations are saved before the provisional info and the
     * config apply. onAllocationUpdated fires only when at least one allocation changed.
     */
    private void handleProvisionalInformation(MUMSApplicationProvisionalInformation provisional) {

        if (provisional != null) {
            Collection<MUMSInstanceAllocation> allocations = provisional.getAllocations();

            boolean hasSIPServerInfo = false;
            if (allocations != null) {
                int numSaved = ElvavoDatabase$System.updateAllocatedResources(allocations);
                // hasSIPServerInfo is true only when updateAllocatedResources reports at least one
                // saved allocation; a null or empty collection leaves it false.
                hasSIPServerInfo = numSaved > 0;
            }
            ElvavoDatabase$System.saveProvisionalInformation(provisional);
            // Applies server info to the channel configuration after the provisional information
            // has been saved.
            ElvavoConnectMassMarketImpl.getInstance().applyServerInfo(channel.getConfiguration());

            if (hasSIPServerInfo)
                ElvavoConnectMassMarketImpl.getInstance().onAllocationUpdated();
        }
    }

    private void saveAdditionalIdentities(Collection<MUMSAdditionalIdentity> additionalIdentities) {
        // A null or empty collection writes nothing.
        if (additionalIdentities != null && !additionalIdentities.isEmpty()) {
            Collection<DBAdditionalIdentity> identities = DBAdditionalIdentity.fromAdditionalIdentities(additionalIdentities);
            for (DBAdditionalIdentity identity : identities) {
                // Every identity gets the same jid, read from ElvavoDatabase$User.currentUser,
                // which this method does not set itself.
                identity.setJid(ElvavoDatabase$User.currentUser.getString());
            }
            ElvavoDatabase$User.saveAdditionalIdentities(identities, true);
        }
    }

    /**
     * Saves the first social identity of the user.
     */
    private void saveSocialIdentity(Collection<MUMSSocialIdentity> user) {

        if (user != null && user.size() > 0) {
            // Only the first element in the collection's iteration order is used; any others are
            // ignored.
            MUMSSocialIdentity userSocial = user.iterator().next();
            if (userSocial != null) {
                // Parts are joined with single spaces, and null parts are skipped. For example,
                // first "Ann", middle null, last "Lee" gives "Ann Lee"; if all three are null, an
                // empty string is stored.
                StringBuilder fullName = new StringBuilder();

                if (userSocial.getFirstNameOrFullName() != null) {
                    fullName.append(userSocial.getFirstNameOrFullName());
                }

                if (userSocial.getMiddleName() != null) {
                    if (fullName.length() > 0)
                        fullName.append(" ");
                    fullName.append(userSocial.getMiddleName());
                }

                if (userSocial.getLastName() != null) {
                    if (fullName.length() > 0)
                        fullName.append(" ");
                    fullName.append(userSocial.getLastName());
                }

                String fullNameStr = fullName.toString();

                Log.debug(logTag, "user facebookName: " + fullNameStr);

                // Token and id are stored as given, so a null from the reply is written as is.
                ElvavoDatabase$Social.facebookToken.setString(userSocial.getAuthorizationToken());
                ElvavoDatabase$Social.facebookDisplayName.setString(fullNameStr);
                ElvavoDatabase$Social.facebookId.setString(userSocial.getUserId());
            }
        }
    }

}

package com.elvavo.account;

import android.accounts.AbstractAccountAuthenticator;
import android.accounts.Account;
import android.accounts.AccountAuthenticatorResponse;
import android.accounts.AccountManager;
import android.accounts.NetworkErrorException;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.elvavo.Log;
import com.elvavo.database.ElvavoDatabase$User;

/**
 * Account authenticator that starts the sign up flow when no user is logged in.
 */
public class Authenticator extends AbstractAccountAuthenticator {

    private static final String TAG = Authenticator.class.getSimpleName();

    private final Context context;

    public Authenticator(final Context context) {
        super(context);
        this.context = context;
    }

    /**
     * Returns the sign-up activity intent only when no user name is stored. With a user present it
     * returns null, so no account is added and no activity is shown.
     */
    @Override
    public Bundle addAccount(final AccountAuthenticatorResponse response, final String accountType, final String authTokenType, final String[] requiredFeatures, final Bundle options)
            throws NetworkErrorException {
        Log.debug(TAG, "addAccount");
        if (ElvavoDatabase$User.getUserName() == null) {
            final Bundle bundle = new Bundle();
            final Intent signupIntent = new Intent("com.elvavo.elvavo.ACTION.SIGN_UP");
            // Restricting the intent to this app's package keeps the sign-up action from resolving
            // to another app.
            signupIntent.setPackage(context.getPackageName());
            signupIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // The sign-up activity receives the response, under the key it reads, so it can report
            // the result back to AccountManager.
            signupIntent.putExtra("com.elvavo.elvavo.ACCOUNT_AUTHENTICATION_RESPONSE", response);
            bundle.putParcelable(AccountManager.KEY_INTENT, signupIntent);
            return bundle;
        }
        return null;
    }


    @Override
    public Bundle confirmCredentials(final AccountAuthenticatorResponse response, final Account account, final Bundle options) throws NetworkErrorException {
        // We don't support this
        return null;
    }

    @Override
    public Bundle editProperties(final AccountAuthenticatorResponse response, final String accountType) {
        // We don't support editing accounts, only deleting
        throw new UnsupportedOperationException();
    }

    /**
     * The result carries no KEY_AUTHTOKEN. The type written is the package name, the same value
     * getAccountType returns.
     */
    @Override
    public Bundle getAuthToken(final AccountAuthenticatorResponse response, final Account account, final String authTokenType, final Bundle options) throws NetworkErrorException {
        // We don't support auth tokens
        final Bundle result = new Bundle();
        result.putString(AccountManager.KEY_ACCOUNT_NAME, account.name); // no auth token, put the account name here
        result.putString(AccountManager.KEY_ACCOUNT_TYPE, context.getPackageName()); // put the account type here
        return result;
    }

    @Override
    public String getAuthTokenLabel(final String authTokenType) {
        // We don't support auth tokens
        return null;
    }

    /**
     * This always answers false, so any lookup that filters accounts by feature leaves these
     * accounts out.
     */
    @Override
    public Bundle hasFeatures(final AccountAuthenticatorResponse response, final Account account, final String[] features) throws NetworkErrorException {
        // We don't support any additional features
        final Bundle bundle = new Bundle();
        bundle.putBoolean(AccountManager.KEY_BOOLEAN_RESULT, false);
        return bundle;
    }

    @Override
    public Bundle updateCredentials(final AccountAuthenticatorResponse response, final Account account, final String authTokenType, final Bundle options) throws NetworkErrorException {
        // We don't support this
        return null;
    }

    public static String getAccountType(Context context) {
        return context.getPackageName();
    }

    /**
     * Removal is refused for a null account and for any account whose type is not this package
     * name.
     */
    @Override
    public Bundle getAccountRemovalAllowed(AccountAuthenticatorResponse response, Account account) {
        // Only an account of our own type may be removed.
        final Bundle result = new Bundle();
        result.putBoolean(AccountManager.KEY_BOOLEAN_RESULT, (account != null && getAccountType(context).equals(account.type)));
        return result;
    }
}

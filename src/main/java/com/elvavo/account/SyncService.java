/*
 * Runs a contact sync adapter as an Android service and manages the accounts it syncs. onCreate
 * builds one ContactSyncAdapter under a lock, and onBind hands out that adapter's binder, so
 * onCreate must run before onBind. The static methods add an account named after the signed-up
 * user, or remove every account of the app's account type, through AccountManager.
 */
package com.elvavo.account;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.google.common.base.Strings;
import com.elvavo.Log;
import com.elvavo.database.ElvavoDatabase;

import proguard.annotation.KeepPublicClassMembers;
import com.elvavo.database.ElvavoDatabase$User;

@KeepPublicClassMembers
public class SyncService extends Service {
	private static final String TAG = SyncService.class.getSimpleName();

	/* instance fields */
	private ContactSyncAdapter syncAdapter = null;
	/**
	 * Guards the one-time creation of syncAdapter in onCreate.
	 */
	private final Object syncLock = new Object();

	@Override
	public void onCreate()
	{
		Log.debug(TAG, "onCreate");

		// create the synchronization adapter
		synchronized(syncLock)
		{
			// The adapter is created only when none exists yet, so an existing one is kept.
			if (syncAdapter==null)
				syncAdapter = new ContactSyncAdapter(getApplicationContext(),true);
		}
	}

	@Override
	public IBinder onBind(Intent intent)
	{
		String action = intent.getAction();

		Log.debug(TAG, "onBind "+action);

		// Relies on onCreate having set syncAdapter; every bind gets the binder of the same
		// adapter.
		return syncAdapter.getSyncAdapterBinder();
	}

	/**
	 * Creates a contact sync account for the signed up user
	 */
	public static boolean createContactSyncAccount(final Context context){
		final String userName = ElvavoDatabase$User.getUserName();
		// A null or empty user name means no one has signed up yet, so no account is created and
		// false is returned.
		if (Strings.isNullOrEmpty(userName)){
			Log.warn("createContactSyncAccount : User is not signed up yet.");
			return false;
		}
		return createContactSyncAccount(context, userName);
	}

	/**
	 * Creates a contact sync account
	 *
	 * @param username
	 *            the account name
	 * @return true if account added
	 */
	public static synchronized boolean createContactSyncAccount(Context context,
			String username) {

		Log.debug("createContactSyncAccount : "+username);

		try {
			/* Create the contact sync account */

			// create the account
			Account newAccount = new Account(username,
					Authenticator.getAccountType(context));

			// create the account manager
			AccountManager accountManager = (AccountManager) context
					.getSystemService(ACCOUNT_SERVICE);

			// A false result falls through to return false. An exception from account creation is
			// logged and also gives false.
			if (accountManager.addAccountExplicitly(newAccount, null, null)) {
				Log.debug("Created ContactSyncAccount");
				return true;
			}
			else
				Log.debug("ContactSyncAccount already existed.");
		}
		catch (Exception e)
		{
			Log.error("Error on creating ContactSyncAccount!!!", e);
		}

		return false;
	}

	/**
	 * Deletes all contact sync accounts
	 */
	public static synchronized void deleteAllSyncAccount(Context context) {

		Log.debug("deleteAllSyncAccount");

		// create the account manager
		AccountManager accountManager = (AccountManager) context
				.getSystemService(ACCOUNT_SERVICE);

		Account[] accounts = accountManager
				.getAccountsByType(Authenticator.getAccountType(context));
		// A null array ends the method before any account is removed.
		if (accounts == null) {
			Log.error("deleteAllSyncAccount failed to get account manager!!!");
			return;
		}

		for (Account account : accounts) {
			// Removal is requested with no callback or handler, so the method can return before
			// the removals finish.
			accountManager.removeAccount(account, null, null);
		}
		return;
	}
}

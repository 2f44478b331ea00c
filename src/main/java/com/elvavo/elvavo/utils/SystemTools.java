/*
 * Account-level system operations: logout, wiping local data, restarting the process, device
 * checks and a throttled GC request. Logout runs in stages. confirmLogout shows a confirmation
 * dialog on the UI thread, and its positive button calls performLogout again with logoutDirectly
 * set. That starts a LogoutTask, which shows a progress dialog, runs resetUserData in the
 * background (saving the user, deleting the database, then clearAllLocalData), and finally calls
 * logoutAndFinish. restartApp schedules a relaunch of the splash screen one second ahead and then
 * kills its own process. ensureUserLoggedIn takes the same wipe-and-restart path when no user name
 * is stored.
 */
package com.elvavo.elvavo.utils;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;

import com.elvavo.Log;
import com.elvavo.account.SyncService;
import com.elvavo.database.ElvavoDB;
import com.elvavo.database.ElvavoDatabase;
import com.elvavo.elvavo.dialog.ElvavoDialogFactory;
import com.elvavo.elvavo.dialog.ElvavoProgressDialog;
import com.elvavo.elvavo.launch.LaunchSplashActivity;
import com.elvavo.elvavo.main.ApplicationClass;
import com.elvavo.elvavo.notification.NotificationManager;
import com.elvavo.elvavo.notification.NotificationType;
import com.elvavo.elvavo.utils.appbadge.AppBadgeManager;
import com.welvetra.wispiapp.R;

import java.io.File;
import com.elvavo.database.ElvavoDatabase$User;

public class SystemTools {
	private static final String logTag = SystemTools.class.getSimpleName();

	/**
	 * Called from LogoutTask.doInBackground, so the file and preference work runs off the UI
	 * thread.
	 */
	static void resetUserData(Context context) {
		backupUserAndDeleteDb(context);
	}

	public static boolean isXiaomiDevice()
	{
		// The brand check comes first. Only when it fails is the build fingerprint searched for
		// either marker.
		if ("XIAOMI".equals(Build.BRAND.toUpperCase()))
		{
			return true;
		}
		else
		{
			String check = Build.FINGERPRINT.toUpperCase();
			return check.contains("XIAOMI") || check.contains("MIUI");
		}
	}

	public static String getUserDomain() {
		String userDomain = "chat.example";
		String userName = ElvavoDatabase$User.currentUser.getString();
		if (!TextUtils.isEmpty(userName)) {
			int separatorLocation = userName.indexOf("@");
			if (separatorLocation >= 0) {
				userDomain = userName.substring(separatorLocation + 1);
			}
		}
		return userDomain;
	}

	public static boolean hasUserData() {
		String userName = ElvavoDatabase$User.currentUser.getString();
		return !TextUtils.isEmpty(userName);
	}

	public static void confirmLogout(final Activity activity) {
		performLogout(activity, false);
	}

	public static void performLogout(final Activity activity, final boolean logoutDirectly) {
		if (activity == null)
			return;

		// Both the dialog and the AsyncTask are created here on the UI thread, as Android
		// requires, whichever thread called performLogout.
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (logoutDirectly) {
					// On API 11 and later, the thread pool keeps the logout from waiting behind
					// other AsyncTasks, which execute() would run one at a time.
					if (Build.VERSION.SDK_INT >= 11) {
						new LogoutTask(activity).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
					} else {
						new LogoutTask(activity).execute();
					}
				} else {
					AlertDialog.Builder dialogBuilder = ElvavoDialogFactory.getInstance().buildFromResIdsWithIcon(activity,
							R.string.ss_logout,
							R.string.ss_confirm_logout_message,
							0);

					// If the factory returns null, no dialog appears and logout does not start.
					if (dialogBuilder != null) {
						dialogBuilder.setPositiveButton(R.string.ss_logout,
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog, int which) {
										dialog.dismiss();

										// Re-enters with logoutDirectly set, which skips the
										// dialog and starts the LogoutTask.
										performLogout(activity, true);
									}
								});
						dialogBuilder.setNegativeButton(R.string.CANCEL,
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										dialog.dismiss();
									}
								});
						dialogBuilder.show();
					}
				}
			}
		});
	}

	/**
	 * Backs up the current user and language, then deletes the database and all local data.
	 */
	private static void backupUserAndDeleteDb(Context context) {
		String userName = ElvavoDatabase$User.currentUser.getString();
		String language = PrefStore.getStringOrDefault("com.elvavo.application.language.string", ConfigUtils.getDefaultLocale().name());
		// Only the file named "app.db" is checked for the backup below.
		File DB = context.getDatabasePath("app.db");

		// Save the user data before delete the db file. (To backup user data)
		if (DB != null && DB.exists() && DB.isFile()) {
			// "ElvavoImportantConfig" is not among the preference files clearAllLocalData clears,
			// so the saved user and language survive the reset. commit() writes synchronously, so
			// the values are on disk before the database goes.
			SharedPreferences.Editor spLogin = context.getSharedPreferences("ElvavoImportantConfig", Context.MODE_PRIVATE).edit();
			spLogin.putString("com.elvavo.user.current.user", userName);
			spLogin.putString("com.elvavo.user.current.user.language", language);
			spLogin.commit();
		}
		// Delete the database of the user.
		DB.delete();
		// The file is already gone at this point. clearAllLocalData still resets the database
		// through ElvavoDB, then clears the rest of the app state.
		clearAllLocalData();
	}

	/**
	 * Wipes the user's local state in a fixed order: four preference files, the database, the sync
	 * accounts, app shortcuts, notifications, the launcher badge, then backup settings. Each clear
	 * uses commit(), so it is written before the next step starts. The method blocks on the
	 * caller's thread.
	 */
	public static void clearAllLocalData(){
		ApplicationClass context = ApplicationClass.getInstance();

		// Clear all user data stored in SharedPreference.
		SharedPreferences.Editor editor;
		Log.info(logTag, "Process status : remove user data from SharedPreference start.");
		editor = context.getSharedPreferences("ElvavoConfig", Context.MODE_PRIVATE).edit();
		editor.clear();
		editor.commit();
		editor = context.getSharedPreferences("com.elvavo.setting.notification", Context.MODE_PRIVATE).edit();
		editor.clear();
		editor.commit();
		editor = context.getSharedPreferences("PREF_EARN_CREDIT", Context.MODE_PRIVATE).edit();
		editor.clear();
		editor.commit();
		editor = context.getSharedPreferences("GA", Context.MODE_PRIVATE).edit();
		editor.clear();
		editor.commit();
		Log.info(logTag, "Process status : remove user data from SharedPreference end.");

		// Delete the database of the user.
		Log.info(logTag, "Process status : remove Elvavo DB start.");
		ElvavoDB.resetDatabase(context);
		Log.info(logTag, "Process status : remove Elvavo DB end.");

		// Delete the sync account of Android for the user.
		Log.info(logTag, "Process status : remove Elvavo sync account start.");
		SyncService.deleteAllSyncAccount(context);
		Log.info(logTag, "Process status : remove Elvavo sync account end.");

		// Shortcut handling runs only on API 25 (N_MR1) and later.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
			context.getShortcutHelper().deinitialize();
		}

		// Clear all notifications
		NotificationManager.getInstance().clearType(NotificationType.ALL);
		AppBadgeManager.resetBadge(context);

		// Reset backup preferences
		SettingChatBackupPreferences.resetBackupPreferences();


		Log.info(logTag, "Process status : End all process.");
	}

	public static void logoutAndFinish(Activity activity) {
		// The relaunch alarm is set before the process is killed. A pending alarm is held by the
		// system, so it still fires after the process dies.
		restartApp(activity);
		activity.finish();
	}

	public static void restartApp(Context context) {
		Log.warn(logTag, "*******************************************************************");
		Log.warn(logTag, "FORCE KILLING THE APP, commtting suicide, reinitialize application.");
		Log.warn(logTag, "*******************************************************************");

		// NEW_TASK is needed because the launch comes from outside an activity. CLEAR_TASK drops
		// the old back stack, so the app restarts fresh.
		Intent launchIntent = new Intent(context.getApplicationContext(), LaunchSplashActivity.class);
		launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
				| Intent.FLAG_ACTIVITY_CLEAR_TASK);

		// FLAG_CANCEL_CURRENT replaces any restart intent still pending with the same request
		// code, so only this one fires.
		PendingIntent restartIntent = PendingIntent.getActivity(context, 0, launchIntent, PendingIntent.FLAG_CANCEL_CURRENT);
		AlarmManager manager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		// RTC uses wall-clock time and does not wake a sleeping device, so the relaunch can wait
		// until the device is awake.
		manager.set(AlarmManager.RTC, System.currentTimeMillis() + 1000, restartIntent);

		android.os.Process.killProcess(android.os.Process.myPid());
	}

	public static void ensureUserLoggedIn(Activity activity) {
		// An empty stored user name counts as logged out. Local data is wiped and the app
		// restarts.
		if (!hasUserData()) {
			Log.warn(logTag, "User data is null.");
			clearAllLocalData();

			logoutAndFinish(activity);
		}
	}

	/**
	 * Time of the last System.gc() call in epoch milliseconds. Only requestGc reads and writes it,
	 * and it does so under the class lock.
	 */
	private static long lastGcTime = 0;
	public static boolean isGooglePlayInstalled() {
		Context context = ApplicationClass.getInstance().getApplicationContext();
		try {
			// A missing package throws NameNotFoundException instead of returning null. That case
			// is logged and gives false.
			PackageInfo playInfo = context.getPackageManager().getPackageInfo("com.android.vending", 0);
			if (playInfo != null) {
				return true;
			}
		} catch (PackageManager.NameNotFoundException e) {
			Log.error(e.getLocalizedMessage());
		}
		return false;
	}

	public static synchronized void requestGc() {
		long currentTime = System.currentTimeMillis();
		// Throttles GC requests. With the last GC at 10,000 ms, a call at 10,400 is skipped and a
		// call at 10,600 runs.
		if (currentTime - 500 > lastGcTime) {
			// More than 500 ms the last GC, we allow to do next gc
			Log.debug(logTag, "Do system gc()");
			System.gc();
			// The time is read after the GC finishes, so the 500 ms window starts when the
			// collection ends.
			lastGcTime = System.currentTimeMillis();
		} else {
			Log.warn(logTag, "Already perform gc in a short time.");
		}
	}

	public static long getMaxMemory() {
		return Runtime.getRuntime().maxMemory();
	}

	public static long buildTimestamp() {
		// Returns the same fixed epoch-millisecond value on every call, not the current time.
		return 1546851882060L;
	}

	/**
	 * Runs the logout off the UI thread. It shows a progress dialog before the work, resets user
	 * data in the background, then dismisses the dialog and restarts the app. It keeps a strong
	 * reference to the activity for the whole run.
	 */
	static class LogoutTask extends AsyncTask<Void, Void, Boolean> {
		private Activity activity;
		private ElvavoProgressDialog progressDialog;

		public LogoutTask(Activity activity) {
			this.activity = activity;
		}

		@Override
		protected void onPreExecute() {
			progressDialog = ElvavoDialogFactory.createProgressDialog(activity);
			// Not cancelable, so the user cannot dismiss it while data is being deleted.
			progressDialog.setCancelable(false);
			progressDialog.setMessageResId(R.string.ss_logout);
			progressDialog.showDialog();
		}

		@Override
		protected Boolean doInBackground(Void... nothing) {
			resetUserData(activity);
			return true;
		}

		@Override
		protected void onPostExecute(Boolean isSuccess) {
			onLogoutFinished(isSuccess);
		}

		protected void onLogoutFinished(Boolean isSuccess) {
			super.onPostExecute(isSuccess);

			// The dialog is dismissed only while it is still showing, and before the restart kills
			// the process.
			if (progressDialog.isShowing()) {
				progressDialog.dismiss();
			}

			logoutAndFinish(activity);
		}
	}
}

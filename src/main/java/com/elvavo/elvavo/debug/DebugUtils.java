/*
 * Holds developer switches and debug actions for the app. The log mode and the auto-call-log mode
 * are cached in static ints, where -1 means not yet loaded. Each getter loads its flag lazily from
 * PrefStore with default 0, and each setter writes only when the value changes, both under the
 * class lock. Other methods read and write plain PrefStore keys, edit provisional-information
 * attributes when a pin code is entered, clear media caches, deactivate the current user, and
 * build fixed instance allocations that sit alongside isPriorityEnabled.
 */
package com.elvavo.elvavo.debug;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;

import com.google.common.base.Strings;
import com.elvavo.Log;
import com.elvavo.channel.packet.ElvavoIQ;
import com.elvavo.connect.object.ElvavoIQCallback;
import com.elvavo.database.DBElvavoUserView;
import com.elvavo.database.ElvavoDB;
import com.elvavo.database.ElvavoDatabase;
import com.elvavo.json.ElvavoURLSpan;
import com.elvavo.elvavo.dialog.ElvavoDialogFactory;
import com.elvavo.elvavo.im.share.location.SearchLocationType;
import com.elvavo.elvavo.launch.LaunchIntroForUserActivity;
import com.elvavo.elvavo.main.ApplicationClass;
import com.elvavo.elvavo.main.MainActivity;
import com.elvavo.elvavo.utils.PrefStore;
import com.elvavo.elvavo.utils.SystemTools;
import com.elvavo.elvavo.utils.asset.AssetUtils;
import com.elvavo.elvavo.utils.cache.MediaCache;
import com.elvavo.management.messages.dto.MUMSApplicationProvisionalInformation;
import com.elvavo.management.messages.dto.MUMSAttribute;
import com.elvavo.management.messages.dto.MUMSInstanceAllocation;
import com.elvavo.management.messages.dto.MUMSInstanceAllocation.Priority;
import com.elvavo.management.messages.dto.MUMSInstanceAllocation.Type;
import com.elvavo.utils.ElvavoServiceExecutor;

import java.util.ArrayList;
import java.util.Collection;
import com.elvavo.database.ElvavoDatabase$User;
import com.elvavo.database.ElvavoDatabase$System;

public class DebugUtils {
	final static String TAG = DebugUtils.class.getSimpleName();

	/**
	 * Tri-state cache shared by setLogMode and isLogMode: -1 means not loaded, 0 means off and 1
	 * means on.
	 */
	private static int logMode = -1;
	/**
	 * Same tri-state cache for the auto-call-log flag, which is persisted under the key ending in
	 * "am".
	 */
	private static int autoCallLogMode = -1;

	/**
	 * Read by isPriorityEnabled for MAIN and FALLBACK; both start out false.
	 */
	private static boolean mainEnabled;
	private static boolean fallbackEnabled;

	/**
	 * Every member is static, so no instance is needed; the protected constructor still allows
	 * subclasses.
	 */
	protected DebugUtils() {
	}

	/**
	 * Enabling always stores 1. Disabling stores 0 unless the cached mode is already 0, so a
	 * mode not yet read from PrefStore (-1) is turned off too.
	 */
	public static void setAutoCallLogMode(boolean enable) {
		Log.debug(TAG, "setAutoCallLogMode " + enable);
		synchronized (DebugUtils.class) {
			// Stays -1 when disabling while the cache is already 0. Because -1 differs from 0, -1
			// is then written and cached. After that, isAutoCallLogMode reloads from PrefStore on
			// each call and still reports false.
			int pendingMode = -1;
			if (enable) {
				pendingMode = 1;
			} else {
				if (autoCallLogMode != 0) {
					pendingMode = 0;
				}
			}

			// Skips the PrefStore write when the new value equals the cached one.
			if (pendingMode != autoCallLogMode) {
				PrefStore.putInt("com.elvavo.elvavo.debug.DebugUtils.am", pendingMode);
				autoCallLogMode = pendingMode;
			}
		}
	}

	public static boolean isAutoCallLogMode() {
		// First call reads PrefStore with default 0, so a flag that was never set reports false.
		if (autoCallLogMode == -1) {
			synchronized (DebugUtils.class) {
				autoCallLogMode = PrefStore.getIntOrDefault("com.elvavo.elvavo.debug.DebugUtils.am", 0);
			}
		}
		// Only 1 counts as enabled; 0 and -1 both return false.
		return (autoCallLogMode == 1);
	}

	/**
	 * Same write-on-change logic as setAutoCallLogMode, applied to logMode and the key ending in
	 * "lm".
	 */
	public static void setLogMode(boolean enable) {
		Log.debug(TAG, "setAutoCallLogMode " + enable);
		synchronized (DebugUtils.class) {
			int pendingMode = -1;
			if (enable) {
				pendingMode = 1;
			} else {
				if (logMode != 0) {
					pendingMode = 0;
				}
			}

			if (pendingMode != logMode) {
				PrefStore.putInt("com.elvavo.elvavo.debug.DebugUtils.lm", pendingMode);
				logMode = pendingMode;
			}
		}
	}

	public static boolean isLogMode() {
		// Lazy load with default 0, so logging mode is off until it is enabled explicitly.
		if (logMode == -1) {
			synchronized (DebugUtils.class) {
				logMode = PrefStore.getIntOrDefault("com.elvavo.elvavo.debug.DebugUtils.lm", 0);
			}
		}
		return (logMode == 1);
	}

	public static SearchLocationType getSearchLocationType() {
		try {
			// valueOf throws when the stored text is not a constant name. The catch then rewrites
			// the preference to GOOGLE_PLACE, so later calls succeed directly.
			return SearchLocationType.valueOf(PrefStore.getStringOrDefault("com.elvavo.elvavo.debug.places.search.updated", SearchLocationType.GOOGLE_PLACE.toString()));
		} catch (Exception e) {
			setSearchLocationType(SearchLocationType.GOOGLE_PLACE);
			return SearchLocationType.GOOGLE_PLACE;
		}
	}

	public static void setSearchLocationType(SearchLocationType type) {
		// Stored via toString and parsed back with valueOf, so the round trip depends on toString
		// returning the constant name.
		PrefStore.putString("com.elvavo.elvavo.debug.places.search.updated", type.toString());
	}

	public static Dialog createDeviceInfoDialog(Context context) {
		final String message = String.format(
				"Build.Manufacturer: %1$s\nBuild.Device: %2$s\nBuild.Product: %3$s",
				Build.MANUFACTURER, Build.DEVICE, Build.PRODUCT);

		// The Dialog is returned after show(), so callers receive one that is already visible.
		return ElvavoDialogFactory.getInstance()
				.buildFromTexts(context, "Device Information", message)
				.show();
	}

	public static void applyChatroomTestSetting(int value)
	{
		// Maps a selection index onto two mutually exclusive preferences: 0 keeps only the youtube
		// key, 1 keeps only the plain key, and 2 removes both. Any other value changes nothing.
		// getChatroomTestMode reverses this mapping.
		switch(value)
		{
		case 0:
			PrefStore.putBoolean("com.elvavo.elvavo.test.chatroom.youtube", true);
			PrefStore.remove("com.elvavo.elvavo.test.chatroom.");
			break;
		case 1:
			PrefStore.putBoolean("com.elvavo.elvavo.test.chatroom.", true);
			PrefStore.remove("com.elvavo.elvavo.test.chatroom.youtube");
			break;
		case 2:
			PrefStore.remove("com.elvavo.elvavo.test.chatroom.");
			PrefStore.remove("com.elvavo.elvavo.test.chatroom.youtube");		
			break;
		}
	}

	public static int getChatroomTestMode()
	{
		boolean isYoutubeEnabled = PrefStore.getBoolean("com.elvavo.elvavo.test.chatroom.youtube", false);
		boolean isChatroomEnabled = PrefStore.getBoolean("com.elvavo.elvavo.test.chatroom.", false);

		// If both keys were true, 0 wins because the youtube key is checked first.
		if (isYoutubeEnabled) return 0;
		if (isChatroomEnabled) return 1;
		
		return 2;
	}

	public static void clearMediaCache(int value) {
		// 0 clears both disk and RAM, 1 clears RAM only, 2 deletes the disk cache only, and 3
		// overwrites cached files; other values do nothing.
		if(value == 0) {
			MediaCache.getInstance().deleteDiskCache();
			MediaCache.getInstance().clearRamCache();
		} else if(value == 1) {
			MediaCache.getInstance().clearRamCache();
		} else if(value == 2) {
			MediaCache.getInstance().deleteDiskCache();
		} else if(value == 3) {
			MediaCache.getInstance().overwriteCachedFiles();
		}
	}

	public static boolean isSystemDatabaseDisabled() {
		// Returns the negation of voipIceDisabled, and the setter stores the negation, so the pair
		// round-trips: setSystemDatabaseDisabled(true) stores false, and this method then returns
		// true.
		return !ElvavoDatabase$System.voipIceDisabled.getBoolean();
	}
	
	public static void setSystemDatabaseDisabled(boolean disable) {
		ElvavoDatabase$System.voipIceDisabled.setBoolean(!disable);
	}

	/**
	 * Returns true for a recognised pin and false otherwise, so the caller can treat other input
	 * normally. pinCode must not be null because equals is called on it.
	 */
	public static boolean handleDebugCode(final String pinCode, final FragmentActivity owner) {
		if (pinCode.equals("1118")) {
			ElvavoURLSpan.doInApp("inapp://rate_table#sms");
			return true;
		} else if (pinCode.equals("1128")) {
			ElvavoURLSpan.doInApp("inapp://rate_table#offnet");
			return true;
		} else if (pinCode.equals("1119")) {
			// debug to change alloted credits.
			final MUMSApplicationProvisionalInformation provInfo = ElvavoDatabase$System.getProvisionalInformation();
			// Toggles the credit upper limit. A positive value becomes "-1", and zero or a
			// negative value becomes "0.1". For example, "5" turns into "-1", and the next entry
			// turns it into "0.1".
			if(provInfo != null) {
				// Remains null only when no attribute has the upper-limit name, which selects the
				// add branch below.
				Double credits = null;
				
				Collection<MUMSAttribute> attributes = provInfo.getAttributes();
				for(MUMSAttribute attribute: attributes) {
					if("com.elvavo.application.credit.upperlimit".equals(attribute.getName())) {
						try {
							credits = Double.valueOf(attribute.getValue());
							if(credits > 0) {
								attribute.setValue(String.valueOf(-1));
							} else {
								attribute.setValue(String.valueOf(.1));
							}
						} catch (Exception e) {
							// Reached when Double.valueOf rejects the text. Setting credits here
							// keeps the add branch from also running.
							Log.error(TAG, "Unknown limited balance! - " + attribute.getValue());
							attribute.setValue(String.valueOf(.1));
							credits = .1;
						}
						// Only the first attribute with the matching name is changed.
						break;
					}
				}
				
				if(credits == null) {
					MUMSAttribute attribute = new MUMSAttribute();
					attribute.setName("com.elvavo.application.credit.upperlimit");
					attribute.setValue(String.valueOf(.1));
					// Added to the collection returned by getAttributes, which is then saved along
					// with provInfo.
					attributes.add(attribute);
				}
					
				ElvavoDatabase$System.saveProvisionalInformation(provInfo);
			}
			// Returns true even when no provisional information exists and nothing was saved.
			return true;
		}
		else if (pinCode.equals("2000")) {
			final MUMSApplicationProvisionalInformation provInfo = ElvavoDatabase$System.getProvisionalInformation();
			if (provInfo == null) {
				return true;
			}

			Collection<MUMSAttribute> attributes = provInfo.getAttributes();
			for (MUMSAttribute attribute : attributes) {
				// Boolean.valueOf is true only for "true" (ignoring case), so "true" becomes
				// "false" and any other text becomes "true". No attribute is added if none
				// matches.
				if (attribute.getName().equals("com.elvavo.application.earning.enabled")) {
					attribute.setValue(String.valueOf(!Boolean.valueOf(attribute.getValue())));
				}
			}

			ElvavoDatabase$System.saveProvisionalInformation(provInfo);
		} else if (pinCode.equals("3000")) {
			// Pin 3000 rebuilds the user view on the writable database.
			DBElvavoUserView.recreateView(ElvavoDB.openWritableDatabase());
		} else {
			return false;
		}

		// Reached by the 2000 and 3000 branches.
		return true;
	}

	public static void showUserTypeDialog(){

		// Built on MainActivity's active instance, which must exist when this is called.
		AlertDialog.Builder dialog = ElvavoDialogFactory.getInstance()
				.buildFromResIdsWithIcon(MainActivity.getActiveInstance(), 0, 0, 0);
		final String[] items = new String[] {
				"new user",
				"exist user"
		};
		dialog.setItems(items, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int i) {
				Intent intent = new Intent(ApplicationClass.getInstance(), LaunchIntroForUserActivity.class);
				// Index 0 starts the intro with newUser set to true; index 1 starts it without the
				// extra.
				if (i == 0) {
					intent.putExtra("newUser", true);
				}
				MainActivity.getActiveInstance().startActivity(intent);
			}
		});
		dialog.show();
	}

	/**
	 * Deactivates the current user and shows a dialog on success.
	 */
	public static void deactivateUser(final Context context)
	{
		ApplicationClass application = ApplicationClass.getInstance();
		// Without a connection, the method only logs; no request is sent.
		if (application.getElvavoConnect() != null) {
			String token = ElvavoDatabase$User.currentUser.getString();
			application.getElvavoConnect().getMassMarket().deactivateUser(token, new ElvavoIQCallback() {
				@Override
				public void onResult(String messageId, ElvavoIQ response) {
					// The dialog is posted to the main thread because Android UI must be touched
					// there.
					ElvavoServiceExecutor.postToMainThread(new Runnable() {
						@Override
						public void run() {
							showDeactivatedDialog(context);
						}
					});
				}

				@Override
				public void onError(ElvavoIQ response) {
					// On failure the method only logs; local data is kept and no dialog appears.
					String message = response.getError().getMessage();
					Log.debug(TAG, String.format("User(%s) deactivate failure:%s", ElvavoDatabase$User.currentUser.getString(), message));
				}
			});
		} else {
			Log.debug(TAG, "elvavoConnect is null, cannot userDeactiviation");
		}
	}

	static void showDeactivatedDialog(Context context) {
		// Local data is cleared before the dialog appears, so it is gone however the dialog is
		// closed.
		SystemTools.clearAllLocalData();
		ElvavoDialogFactory.getInstance()
				.buildFromTextsWithListener(context,"User Deactivated","Sucess!\nTalkbox is going to shutdown."
								, new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										ElvavoServiceExecutor.postToMainThread(new Runnable() {
											@Override
											public void run() {
												// Pressing the button ends the process through a
												// main-thread post.
												System.exit(0);
											}
										});
									}
								}
				)
				.create()
		.show();
	}


	public static void showThemeDeleteDialog(Activity activity) {
		AlertDialog.Builder dialog = ElvavoDialogFactory.getInstance()
				.buildWithIconRes(activity, "delete theme", null, 0);

		final String[] items = new String[] {
				"beach",
				"candy",
				"forest",
				"space battle"
		};
		dialog.setItems(items, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				String themeName = "";
				// Each list index maps to an asset theme name with "_android" appended. An index
				// outside 0 to 3 leaves the name empty, and no deletion happens.
				switch (which) {
					case 0:
						themeName = "beach_android";
						break;
					case 1:
						themeName = "candy_android";
						break;
					case 2:
						themeName = "forest_android";
						break;
					case 3:
						themeName = "space_battle_android";
						break;
				}
				if (!Strings.isNullOrEmpty(themeName)) {
					AssetUtils.deleteTheme(themeName);
				}
			}
		});
		dialog.show();
	}

	public static boolean isPriorityEnabled(Priority priority) {
		// Any other priority returns false; a null priority throws NullPointerException at the
		// switch.
		switch (priority) {
			case MAIN:
				return mainEnabled;
			case FALLBACK:
				return fallbackEnabled;
			default:
				return false;
		}
	}

	public static MUMSInstanceAllocation getInstanceAllocation(Type type, Priority priority) {
		// MAIN and FALLBACK each get an SBC allocation with its own fixed host; any other priority
		// yields null.
		if (priority == Priority.MAIN) {
			return buildInstanceAllocation(ApplicationClass.getInstance(),
					Priority.MAIN,
					"8.8.8.8");
		} else if (priority == Priority.FALLBACK) {
			return buildInstanceAllocation(ApplicationClass.getInstance(),
					Priority.FALLBACK,
					"10.10.10.10");
		}
		return null;
	}

	/**
	 * Each call builds a new SBC allocation on port 443 with protocol "sips" and a single
	 * attribute holding the priority's name.
	 */
	private static MUMSInstanceAllocation buildInstanceAllocation(Context context, Priority priority, String ip) {
		MUMSInstanceAllocation allocation = new MUMSInstanceAllocation();
		allocation.setType(MUMSInstanceAllocation.Type.SBC.getName());
		allocation.setHost(ip);
		allocation.setPort("443");
		allocation.setProtocol("sips");

		Collection<MUMSAttribute> attributes = new ArrayList<>();
		MUMSAttribute attribute = new MUMSAttribute();
		attribute.setName("com.elvavo.resource.priority");
		attribute.setValue(priority.name());
		attributes.add(attribute);

		allocation.setAttributes(attributes);
		return allocation;
	}
}

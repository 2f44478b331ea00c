/*
 * Builds the app's Android dialogs, mostly as AlertDialog builders styled with
 * R.style.AppNewAlertDialogStyle through newBuilder. The resource-id variants resolve strings and
 * then delegate to the text variants, so titles, messages and buttons are set in one place.
 * Instance methods are reached through a lazily created singleton. The static show* helpers call
 * getInstance themselves and display the dialog at once, while create* methods return unshown
 * dialogs for the caller to show. Button callbacks hand off to other parts of the app: calls,
 * settings, balance purchase, navigation and analytics.
 */
package com.elvavo.elvavo.dialog;

import android.app.Activity;
import com.elvavo.elvavo.utils.analytics.EventCategories;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.annotation.StringRes;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Pair;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.TextView;

import com.elvavo.Log;
import com.elvavo.chat.ElvavoChatType;
import com.elvavo.elvavo.call.CallManager;
import com.elvavo.elvavo.dialog.adapters.LEDColorSelectionAdapter;
import com.elvavo.elvavo.dialog.adapters.PhoneSelectListAdapter;
import com.elvavo.elvavo.dialog.adapters.SingleSelectionAdapter;
import com.elvavo.elvavo.im.fragment.chatRoom.PrepareFileShareTask;
import com.elvavo.elvavo.main.FragmentInfo;
import com.elvavo.elvavo.main.MainActivity;
import com.elvavo.elvavo.ui.profile.AccountVerificationFragment;
import com.elvavo.elvavo.utils.BalanceUtils;
import com.elvavo.elvavo.utils.SettingUtil;
import com.elvavo.elvavo.utils.StringUtil;
import com.elvavo.elvavo.utils.analytics.Analytics;
import com.elvavo.elvavo.utils.call.PhoneUtil;
import com.elvavo.elvavo.utils.permissions.PermissionRequestAction;
import com.elvavo.type.ElvavoError;
import com.welvetra.wispiapp.R;

import java.util.List;
import java.util.Locale;

public class ElvavoDialogFactory {
	/**
	 * Created on the first getInstance call and then reused for the life of the process; the
	 * factory keeps no other state.
	 */
	private static ElvavoDialogFactory instance;
	private static final String TAG = "ElvavoDialogFactory";

	/**
	 * Synchronized so two threads calling at the same time cannot each see null and create
	 * separate instances.
	 */
	public static synchronized ElvavoDialogFactory getInstance() {
		if (instance == null) {
			instance = new ElvavoDialogFactory();
		}
		return instance;
	}

    /**
     * Every builder from this factory passes through here, so changing the style changes almost
     * every AlertDialog in the app.
     */
    public AlertDialog.Builder newBuilder(@NonNull Context context) {
        return new AlertDialog.Builder(context, R.style.AppNewAlertDialogStyle);
    }

	/**
	 * Build an {@link AlertDialog.Builder} instance with specified title and
	 * message.
	 * 
	 * @param context
	 *            The context in which the Dialog will be shown
	 * @param titleResId
	 * @param messageResId
	 * 
	 * @return The dialog builder
	 */
    public AlertDialog.Builder buildFromResIds(
			Context context, @StringRes int titleResId, @StringRes int messageResId) {
		// Passes a null listener, so the OK button only closes the dialog.
		return buildFromResIdsWithListener(context, titleResId, messageResId, null);
	}

	/**
	 * Build an {@link AlertDialog.Builder} instance with specified title and
	 * message.
	 * 
	 * @param context
	 *            The context in which the Dialog will be shown
	 * @param titleResId
	 * @param messageResId
	 * @param listener - OnClick listener of OK button
	 */
    public AlertDialog.Builder buildFromResIdsWithListener(
    		Context context, @StringRes int titleResId, @StringRes int messageResId, DialogInterface.OnClickListener listener) {
		// A res id of 0 means "none" and becomes null rather than being looked up, so the builder
		// gets a null title or message and leaves that part out.
		final String title = (titleResId == 0) ? null : context.getString(titleResId);
		final String message = (messageResId == 0) ? null : context.getString(messageResId);

		return buildFromTextsWithListener(context, title, message, listener);
	}

    public AlertDialog.Builder buildFromTexts(
			Context context, String title, String message) {
		return buildFromTextsWithListener(context, title, message, null);
	}

    /**
     * The OK button always closes the dialog after the listener runs, including when the listener
     * is null.
     */
    public AlertDialog.Builder buildFromTextsWithListener(
			Context context, String title, String message, DialogInterface.OnClickListener listener) {
        AlertDialog.Builder builder = newBuilder(context);

		builder.setTitle(title);
		builder.setMessage(message);
		builder.setPositiveButton(android.R.string.ok, listener);
		return builder;
	}

    /**
     * Same as the text builder but with only a Cancel button, passed as the negative button.
     */
    public AlertDialog.Builder buildNegativeFromTexts(
            Context context, String title, String message, DialogInterface.OnClickListener listener) {
        AlertDialog.Builder builder = newBuilder(context);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setNegativeButton(android.R.string.cancel, listener);
        return builder;
	}

	/**
	 * Create a title-less dialog with the given layout as its content.
	 * 
	 * @param context
	 *            The context in which the Dialog will be shown
	 * @param contentView
	 * 
	 * @return The dialog which is not shown yet
	 */
	public Dialog createDialogWithLayout(Context context, int contentView) {
		// The layout is set on a dialog that has already dropped its title bar, so the content
		// fills the whole window.
		final Dialog result = createPlainDialog(context);
		result.setContentView(contentView);
		return result;
	}

	/**
	 * Initializing a dialog with empty contents, without assigning any text
	 * 
	 * @param context
	 *            The context in which the Dialog will be shown
	 */
	public Dialog createPlainDialog(Context context) {
        final Dialog result = new Dialog(context, R.style.AppNewAlertDialogStyle);
		// Window features must be requested before content is added, which is why
		// createDialogWithLayout calls setContentView only after this returns.
		result.requestWindowFeature(Window.FEATURE_NO_TITLE);
		return result;
	}

    public AlertDialog.Builder buildFromResIdsWithIcon(
			Context context, @StringRes int titleResId, @StringRes int messageResId,
			@DrawableRes int iconResId) {

		// As in buildFromResIdsWithListener, 0 means no title or message. The list dialogs below
		// pass 0 for the message so that AlertDialog shows their adapter list instead of a
		// message.
		final String title = (titleResId == 0) ? null : context.getString(titleResId);
		final String message = (messageResId == 0) ? null : context.getString(messageResId);

		return buildWithIconRes(context, title, message, iconResId);
	}

    public AlertDialog.Builder buildWithIconRes(
			Context context, CharSequence title, CharSequence message, @DrawableRes int icon) {

        AlertDialog.Builder builder = newBuilder(context);
		// An icon id of 0 sets no icon, which is how the list and permission dialogs get an
		// icon-less header.
		builder.setIcon(icon);
		builder.setTitle(title);
		builder.setMessage(message);
		return builder;
	}

    public AlertDialog.Builder buildTwoButtons(
			Context context, CharSequence title, CharSequence message,
			CharSequence textPositive, DialogInterface.OnClickListener listenerPositive,
			CharSequence textNegative, DialogInterface.OnClickListener listenerNegative) {

        AlertDialog.Builder builder = newBuilder(context);

		// Each part is added only when its text is non-empty. For example, an empty textNegative
		// adds only the positive button, and that button's listener is then simply ignored.
		if (!TextUtils.isEmpty(title)) {
			builder.setTitle(title);
		}
		
		if (!TextUtils.isEmpty(message)) {
			builder.setMessage(message);
		}
		
		if (!TextUtils.isEmpty(textPositive)) {
			builder.setPositiveButton(textPositive, listenerPositive);
		}
		
		if (!TextUtils.isEmpty(textNegative)) {
			builder.setNegativeButton(textNegative, listenerNegative);
		}
		
		return builder;
	}

    public AlertDialog.Builder buildWithOkCancel(Context context,
			CharSequence title, CharSequence message,
			DialogInterface.OnClickListener okListener,
			DialogInterface.OnClickListener cancelListener) {

        // Uses the platform OK and Cancel strings as the two button labels, so either listener may
        // be null and the button still closes the dialog.
        return buildTwoButtons(context, title, message,
				context.getString(android.R.string.ok), okListener,
				context.getString(android.R.string.cancel), cancelListener);
	}

	public Dialog createDefaultNoNetworkDialog(Context context) {
        return createNoNetworkDialog(context, null);
	}

	public Dialog createNoNetworkDialog(Context context, DialogInterface.OnClickListener listener) {
		// Logged at error level on each creation, so the log records each time the user was told
		// the network was missing.
		Log.error(TAG, "No network available");
		return buildFromResIdsWithListener(context, R.string.wispi_dialog_title, R.string.CONNECTION_REQUIRED_MESSAGE, listener).create();
	}

    public Dialog createAnotherCallDialog(Context context) {
        Log.error(TAG, "You are currently on another call!");
        return buildFromResIds(context, R.string.reminder, R.string.ONLY_ONE_CALL).create();
    }

    public AlertDialog createRequestErrorDialog(Context context,
			int resultCode) {
        // A result code of -1 is treated as having no error code. It skips the ElvavoError lookup,
        // logs an empty description and shows the generic message.
        String errorDesc = resultCode == -1 ? "" :
            ElvavoError.fromCode(resultCode).getDescription();
		Log.error(TAG, String.format("Request Error! Error code : %d , Description : %s ", resultCode, errorDesc));
        // Any other code is shown to the user in the dynamic message. For example, resultCode 42
        // formats error_generic_dynamic with 42.
        String message = resultCode == -1 ? context.getString(R.string.error_generic) :
            context.getString(R.string.error_generic_dynamic, resultCode);
        return buildFromTexts(context, context.getString(R.string.reminder), message
        ).create();
	}

    public AlertDialog.Builder buildReminderDialog(Context context, String message) {
        return buildFromTexts(context, context.getString(R.string.reminder), message);
	}

	/**
	 * Returns null when no usable activity exists. That happens when the context is not an
	 * AppCompatActivity and there is no active MainActivity or it has been kicked out, so callers
	 * must null-check the result.
	 */
	public static ElvavoProgressDialog createProgressDialog(Context context) {
		AppCompatActivity appCompatActivity = null;

		if (context instanceof AppCompatActivity) {
			appCompatActivity = (AppCompatActivity) context;
		}

		if (appCompatActivity == null) {
			MainActivity activity = MainActivity.getActiveInstance();

			if (activity != null) {
				if (!activity.isKickedOut()) {
					appCompatActivity = activity;
				}
			}
		}

		ElvavoProgressDialog progressDialog = null;
		if (appCompatActivity != null) {
			progressDialog = new ElvavoProgressDialog();
			// The progress dialog is fragment-based and needs the activity's support
			// FragmentManager before it can be shown.
			progressDialog.setFragmentManager(appCompatActivity.getSupportFragmentManager());
		}

		return progressDialog;
	}

	public Dialog createServicesUnavailableDialog(Context context) {
		Log.error(TAG, "Elvavo Services not available");
		// A title id of 0 gives a dialog with only the message and an OK button.
		return buildFromResIds(context, 0,
				R.string.SERVICE_NOT_AVAIlABLE).create();
	}

	public VoiceMailDialog createVoiceMailDialog(Context context) {
		return new VoiceMailDialog(context);
	}

	public AudioRecordDialog createAudioRecordDialog(Context context, String subject, String teacherName, String absolutePath) {
		return new AudioRecordDialog(context, subject, teacherName ,absolutePath);
	}

	public AlertDialog createErrorDialog(Context context, ElvavoError errorCode) {
		// The dialog has no title. Its only text is the description carried by the ElvavoError
		// value.
		return buildFromTexts(context, null, errorCode.getDescription())
				.create();
	}

	public Dialog createUnsupportedFileTypeDialog(Context context) {
		return buildFromResIds(context, R.string.ERROR, R.string.unsupported_file_type).create();
	}

	public Dialog createFileTooLargeDialog(Context context) {
		return buildFromResIds(context, R.string.ERROR, R.string.file_too_large).create();
	}

	// Dialog for deleting messages for me or for all
    public Dialog createDeleteMessagesDialog(@NonNull Context context, int count,
			boolean isHostUser, @NonNull ElvavoChatType chatType, String userName,
			@NonNull final DeleteDialogClickListener clickListener) {
        AlertDialog.Builder builder = newBuilder(context);

		// A count above 1 picks the plural title; 1, 0 or negative counts get the singular title.
		int title = count > 1 ? R.string.delete_Messages : R.string.delete_Message;
		builder.setTitle(title);

		// The custom view is inflated through a theme wrapper so that its text and checkbox match
		// the dialog style and not the caller's theme.
		ContextThemeWrapper ctw = new ContextThemeWrapper(context, R.style.AppNewAlertDialogStyle);
		View view = android.view.View.inflate(ctw, R.layout.delete_for_all_checkbox, null);

		String message = context.getString(R.string.delete_messages_count, count);
		((TextView) view.findViewById(R.id.alert_message)).setText(message);

		final CheckBox checkBox = (CheckBox) view.findViewById(R.id.delete_for_all_checkmark);
		// Only the host user can delete for others. For a non-group chat the checkbox names the
		// other user; for a group it uses the generic delete-for-all text.
		if (isHostUser) {
			String checkboxText = ElvavoChatType.GROUP != chatType ?
					context.getString(R.string.msg_delete_option_user, userName) :
					context.getString(R.string.delete_for_all_text);
			checkBox.setText(checkboxText);
		} else {
			// For a non-host user the checkbox is hidden, but its checked state is still read and
			// passed to onConfirm.
			checkBox.setVisibility(View.GONE);
		}

        builder.setView(view);

        builder.setPositiveButton(R.string.ALERT_POPUP_OK, (dialog, which) -> {
            // The checkbox state is read when the button is pressed, then the dialog is closed if
            // it is still showing after onConfirm returns.
            clickListener.onConfirm(dialog, which, checkBox.isChecked());
            if (dialog instanceof AlertDialog) {
                AlertDialog alertDialog = (AlertDialog) dialog;
                if (alertDialog.isShowing()) {
                    alertDialog.dismiss();        
                }
            }
        });
        // "No" has a null listener, so it just closes the dialog and the click listener is never
        // called.
        builder.setNegativeButton(android.R.string.no, null);
        AlertDialog d = builder.create();

        return d;
	}

	public static void showLowBalanceDialog(final Context context) {
		// A null context is logged and nothing is shown, because building the dialog needs the
		// context's resources.
		if (context == null) {
			Log.error(TAG, "context in showLowBalanceDialog is null");
			return;
		}
        AlertDialog.Builder builder = getInstance().newBuilder(context);
		builder.setTitle(R.string.wispi);
		builder.setMessage(R.string.low_balance_dialog_message);
		String buyCredits = context.getResources().getString(R.string.buy_credits).toUpperCase();
		String gotIt = context.getResources().getString(android.R.string.ok).toUpperCase();
		// Labels are upper-cased by hand. "Buy credits" is the negative button and opens the
		// purchase flow before closing; "OK" is the positive button and only closes.
		builder.setNegativeButton(buyCredits, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				BalanceUtils.openBuyCredits(context);
				dialog.dismiss();
			}
		});
		builder.setPositiveButton(gotIt, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});

		builder.show();
	}

	public static void showDeletePostsDialog(final Context context, int count,
			final DialogInterface.OnClickListener clickListener) {
		if (context == null) {
			return;
		}
        AlertDialog.Builder builder = getInstance().newBuilder(context);

		builder.setTitle(R.string.message);
		// Only the plural form is formatted with the count. For example, count 3 fills in 3, while
		// count 1 uses the quantity string as it is.
		String text = StringUtil.getQuantityStringRes(R.plurals.delete_posts, count);
		if (count > 1) {
			text = String.format(text, count);
		}
		builder.setMessage(text);

		String cancel = StringUtil.getStringRes(android.R.string.cancel).toUpperCase();
		String ok = StringUtil.getStringRes(android.R.string.ok).toUpperCase();

		builder.setNegativeButton(cancel, (dialog, which) -> dialog.dismiss());

		// The listener is optional, and the dialog closes after it runs either way.
		builder.setPositiveButton(ok, (dialog, which) -> {
            if (clickListener != null) {
                clickListener.onClick(dialog, which);
            }

            dialog.dismiss();
        });

		builder.create().show();
	}

	public static void showPhoneSelectDialog(Context context, List<Pair<String,String>> paList,
			final DialogInterface.OnClickListener listener) {
        // The adapter keeps track of which number the user picked. The item-click listener below
        // only logs, so the Call button reads the choice from the adapter.
        final PhoneSelectListAdapter adapter = new PhoneSelectListAdapter(context, paList);
        // Passing 0 for the message and icon leaves both unset, so AlertDialog shows the adapter
        // list.
        final AlertDialog.Builder builder = getInstance().buildFromResIdsWithIcon(context, R.string.ss_phone_number, 0, 0);
		builder.setAdapter(adapter, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				Log.error(getTag(), "item");
			}
		});
		builder.setPositiveButton(R.string.capital_call, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				Pair<String, String> item = adapter.getSelectedItem();
				CallManager callManager = CallManager.getInstance();
				// A non-null second value in the pair starts an on-net call with it. Otherwise the
				// first value is normalized to international format with the user's region code
				// and dialed off-net.
				if (item.second != null) {
					callManager.startOnNetCall(item.second, false);
				} else {
					String dialNumber = PhoneUtil.normalizePhoneNumberWithIdd(item.first, PhoneUtil.getUserRegionCode());
					callManager.placeOffNetCall(dialNumber, null, false);
				}
				// The caller's listener runs only after the call has been started.
				if (listener != null) {
					listener.onClick(dialog, which);
				}
			}
		});
		builder.setNegativeButton(context.getResources().getString(R.string.CANCEL).toUpperCase(),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Log.error(getTag(), "NEGATIVE");
					}
				});
		builder.create().show();
	}

	public static void showSingleSelectionDialog(Context context, List<String> list, int titleRes,
											  int selectPosition, final OnItemSelectedListener listener) {
        // The title comes from titleRes, with no message so the list is shown. The adapter is
        // given selectPosition so that it can mark the current choice.
        final AlertDialog.Builder builder = getInstance().buildFromResIdsWithIcon(context, titleRes, 0, 0);
        final SingleSelectionAdapter adapter = new SingleSelectionAdapter(context, list, selectPosition);

		builder.setAdapter(adapter, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Tapping an item passes its index to the listener and closes the dialog. The
				// listener must be non-null, because it is called with no check.
				listener.onItemSelected(which);
				if (dialog != null) {
					dialog.dismiss();
				}
			}
		});
		builder.setNegativeButton(context.getResources().getString(R.string.CANCEL).toUpperCase(),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						// Cancel reports -1, which callers can tell apart from any real list
						// index, which starts at 0.
						listener.onItemSelected(-1);
					}
				});
		builder.create().show();
	}

	public static void showLedColorDialog(Context context, int title, int curColorIndex,
										final OnItemSelectedListener listener) {
        final AlertDialog.Builder builder = getInstance().buildFromResIdsWithIcon(context, title, 0, 0);
        final LEDColorSelectionAdapter adapter = new LEDColorSelectionAdapter(context, curColorIndex);

		// List taps have no dialog-level listener, so nothing is reported until SET is pressed,
		// and then the adapter's current selection is read.
		builder.setAdapter(adapter, null);
		builder.setPositiveButton(context.getResources().getString(R.string.SET).toUpperCase(), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				listener.onItemSelected(adapter.getSelectedPosition());
			}
		});
		builder.setNegativeButton(context.getResources().getString(R.string.disable_notification).toUpperCase(),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						// The disable button reports -2, a value separate from any color index
						// returned by SET.
						listener.onItemSelected(-2);
					}
				});
		builder.create().show();
	}

	public static Dialog createVerificationDialog(final MainActivity activity) {
        AlertDialog.Builder builder = getInstance().newBuilder(activity);
		builder.setMessage(R.string.VERIFICATION_ACCOUNT_POPUP_MESSAGE);
		// The only button is neutral. It logs the verification event and then pushes the
		// verification screen, with ADD so that back returns to the previous screen.
		builder.setNeutralButton(R.string.VERIFICATION_VERIFY_NOW, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				Analytics.logEvent(EventCategories.Account.Single.verifyUser);
				activity.getNavigationManager().beginTransaction()
						.replace(new AccountVerificationFragment())
						.setBackStackStrategy(FragmentInfo.BackStackStrategy.ADD)
						.commit();
			}
		});
		return builder.create();
	}

	public Dialog createPhoneNumberDialog(Context context, final DialogInterface.OnClickListener listener) {
        AlertDialog.Builder builder = getInstance().buildWithIconRes(context,
				context.getString(R.string.PHONENUMBER_TITLE), context.getString(R.string.PHONENUMBER_CLOSE, 5), 0);
		builder.setNegativeButton(R.string.DISMISS, listener);
		return builder.create();
	}

	public Dialog createLocalDatabaseDialog(Context context, final DialogInterface.OnClickListener listener) {
        AlertDialog.Builder builder = newBuilder(context);

		builder.setTitle(R.string.wispi);
		builder.setMessage(R.string.local_database_dialog_message);

		// Clear history is handed to the caller's listener; Cancel only closes the dialog.
		builder.setPositiveButton(R.string.clear_history, listener);
		builder.setNegativeButton(R.string.CANCEL, null);

		return builder.create();
	}

	public Dialog createLeaveGroupDialog(Context context, final DialogInterface.OnClickListener listener) {

        AlertDialog.Builder builder = getInstance().newBuilder(context);

		builder.setTitle(context.getString(R.string.elvavo_app_name));
		builder.setMessage(context.getString(R.string.msg_delete_and_leave_group));

		// Build a cancellation button for canceling the dialog
		builder.setNegativeButton(R.string.CANCEL, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});

		// Build a confirmation button for continuing the deleting task
		builder.setPositiveButton(R.string.ALERT_POPUP_OK, listener);

		return builder.create();
	}

	public Dialog createDataRoamingDialog(final Context context,
			final DialogInterface.OnClickListener listener) {

		// Inflated without a parent because the builder attaches the view with setView.
		View view = LayoutInflater.from(context).inflate(R.layout.checkbox_do_not_ask_again, null);
		final CheckBox checkBox = (CheckBox) view.findViewById(R.id.do_not_ask_checkbox);
        AlertDialog.Builder builder = newBuilder(context);
		builder.setTitle(R.string.wispi);
		builder.setMessage(R.string.warning_data_roaming);
		builder.setView(view);

		// Continue button: stores the "do not ask again" choice, then notifies the listener
		builder.setPositiveButton(R.string.CONTINUE, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The setting is written before the listener runs, so anything the listener reads
				// from SettingUtil already reflects the checkbox. The listener must be non-null.
				SettingUtil.setDoNotAskAgainDataRoaming(context, checkBox.isChecked());
				listener.onClick(dialog, which);
			}
		});

		// Cancel button: stores the "do not ask again" choice and dismisses the dialog
		builder.setNegativeButton(R.string.CANCEL, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				SettingUtil.setDoNotAskAgainDataRoaming(context, checkBox.isChecked());
				dialog.dismiss();
			}
		});

		return builder.create();
	}

    public void showPermissionRequestDialog(Context context, String permission) {
        // The format string gets three values in order: the permission group's label, the app name
        // and the group's description, all looked up from the permission through
        // PermissionRequestAction.
        String message = String.format(Locale.getDefault(),
                context.getString(R.string.permission_request_message),
                context.getString(PermissionRequestAction.getGroupLabel(permission)),
                context.getString(R.string.wispi),
                context.getString(PermissionRequestAction.getGroupDescription(permission)));

        buildWithIconRes(context, null, message, 0)
            .setPositiveButton(R.string.Settings, (dialog, which) -> {
                Intent intent = new Intent();
                intent.setAction(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                Uri uri = Uri.fromParts("package", context.getPackageName(), null);
                intent.setData(uri);
                context.startActivity(intent);
            })
            .setNegativeButton(R.string.CANCEL, null)
            .show();
    }

	/**
	 * Gives the listeners inside the static dialog methods the log tag.
	 */
	static String getTag() {
		return TAG;
	}
	
    /**
     * No title or buttons. The listener receives the index of the tapped choice in the choices
     * array, and selecting an item closes the dialog.
     */
    public Dialog createChoiceDialog(Context context, CharSequence[] choices, DialogInterface.OnClickListener listener) {
        AlertDialog.Builder builder = newBuilder(context);
        builder.setItems(choices, listener);
        return builder.create();
    }

    public Dialog createFileShareErrorDialog(Activity mActivity, PrepareFileShareTask.Error errorCode) {
        Dialog dialog = null;

        // The two known share errors reuse the specific size and type dialogs; any other error
        // gets the generic file-sharing error text.
        switch (errorCode) {
            case FILE_SIZE_LIMIT:
                dialog = ElvavoDialogFactory.getInstance().createFileTooLargeDialog(mActivity);
                break;
            case NOT_SUPPORTED_TYPE:
                dialog = ElvavoDialogFactory.getInstance().createUnsupportedFileTypeDialog(mActivity);
                break;
            default:
                AlertDialog.Builder builder = ElvavoDialogFactory.getInstance().buildFromResIdsWithListener(
                        mActivity,
                        R.string.ERROR,
                        R.string.error_file_sharing,
                        null);
                if (builder != null) {
                    dialog = builder.create();
                }
        }

        return dialog;
    }
}

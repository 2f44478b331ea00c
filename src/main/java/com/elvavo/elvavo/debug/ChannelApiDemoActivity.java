/*
 * Lets a tester choose a channel API call from a spinner in the action bar, type a space-separated
 * parameter line, and run that call against the channel chat library, with output written to an
 * on-screen console. Submitting stores the text in lastInput, clears the field, maps the spinner
 * position back to an ApiItem and dispatches through runApiItem to one handler per item. Most
 * handlers disable the submit button and pass a callback object built with this activity, so the
 * result can be reported back to it. Media items first open a picker. onActivityResult then has
 * the chosen file processed in a background task and hands it, together with lastInput, to an
 * upload or send method.
 */
package com.elvavo.elvavo.debug;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Spinner;

import com.elvavo.Log;
import com.elvavo.channel.packet.ElvavoPubSubItem;
import com.elvavo.channel.packet.channelchat.ChannelMessageRetrieveRequest;
import com.elvavo.chat.ChannelPostManager;
import com.elvavo.chat.ElvavoCCC;
import com.elvavo.chat.ElvavoChatChannel;
import com.elvavo.chat.ElvavoChatMember;
import com.elvavo.chat.MessageElementFactory;
import com.elvavo.connect.impl.ElvavoConnectImpl;
import com.elvavo.database.DBChannelChatRoom;
import com.elvavo.database.ElvavoDatabase$User;
import com.elvavo.database.ManagedObjectContext;
import com.elvavo.elvavo.utils.IntentManager;
import com.elvavo.filetransfer.FileServer;
import com.elvavo.elvavo.utils.IntentManager.Type;
import com.elvavo.type.ElvavoError;
import com.elvavo.utils.ChannelChatRoomManager;
import com.elvavo.utils.ElvavoServiceExecutor;
import com.welvetra.wispiapp.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import com.elvavo.chat.ElvavoCCC$Property;

public class ChannelApiDemoActivity extends AppCompatActivity {
	/**
	 * Tag passed to Log.debug for each exception caught in this class.
	 */
	private static final String LOG_TAG = "ChannelApiDemoActivity";

	/**
	 * Starts this screen with an explicit intent; a null context is ignored instead of causing an
	 * exception.
	 */
	public static void launch(Context context) {
		if (context == null) return;

		Intent intent = new Intent();
		intent.setClass(context, ChannelApiDemoActivity.class);
		context.startActivity(intent);
	}

	private EditText inputField;
	private ImageButton submitButton = null;
	/**
	 * Package-visible so the helper classes given this activity can write to it. Some printers
	 * below do not check it for null and depend on their callers to do so.
	 */
	ConsoleTextView consoleLog = null;
	private Spinner apiSpinner;

	/**
	 * Text of the most recent submission, kept so that onActivityResult can use it as the
	 * parameter once a picker returns. It starts empty, so it is never null.
	 */
	String lastInput = "";

	/**
	 * Builds the action-bar spinner before looking up views. The submit listener is attached only
	 * if the button exists in the layout, but inputField is later used without a null check.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.layout_channel_api_demo_activity);
		setupActionBar();

		inputField = (EditText) findViewById(R.id.et_text_input);
		consoleLog = (ConsoleTextView) findViewById(R.id.tv_console_log);
		submitButton = (ImageButton) findViewById(R.id.btn_submit);
		if (submitButton != null) {
			submitButton.setOnClickListener(new ChannelApiDemoActivity$SubmitClickListener(this));
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.channel_api_demo_options, menu);
		return true;
	}

	/**
	 * Handles only the clear item, which empties the console when one exists. Every other item
	 * falls through to the superclass.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = false;
		int id = item.getItemId();
		if (id == R.id.menu_clear) {
			if (consoleLog != null) {
				consoleLog.clearText();
			}
			result = true;
		}

		if (!result) {
			result = super.onOptionsItemSelected(item);
		}
		return result;
	}

	/**
	 * Routes each picker result by its request code. On RESULT_OK the chosen media is processed in
	 * the background and delivered to the matching callback. On any other result, the upload or
	 * send method gets a null file, which only re-enables the submit button. Icons are limited to
	 * 128 and 60000 and message images to 512 and 256000, while audio and video go through without
	 * limits. Unknown request codes are ignored.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == ChannelApiDemoActivity.REQUEST_OPEN_IMAGE) {
			if (resultCode == Activity.RESULT_OK) {
				processMediaFileLimited(this, data, 128, 60000, new ChannelApiDemoActivity$ChannelIconFileCallback(this));
			} else {
				uploadChannelIconFile(lastInput, null);
			}
		} else if (requestCode == ChannelApiDemoActivity.REQUEST_OPEN_IMAGE_MESSAGE) {
			if (resultCode == Activity.RESULT_OK) {
				processMediaFileLimited(this, data, 512, 256000, new ChannelApiDemoActivity$ImageMessageFileCallback(this));
			} else {
				sendImageMessage(lastInput, null);
			}
		} else if (requestCode == ChannelApiDemoActivity.REQUEST_OPEN_AUDIO) {
			if (resultCode == Activity.RESULT_OK) {
				processMediaFile(this, data, new ChannelApiDemoActivity$AudioMessageFileCallback(this));
			} else {
				sendAudioMessage(lastInput, null);
			}
		} else if (requestCode == ChannelApiDemoActivity.REQUEST_OPEN_VIDEO) {
			if (resultCode == Activity.RESULT_OK) {
				processMediaFile(this, data, new ChannelApiDemoActivity$VideoMessageFileCallback(this));
			} else {
				sendVideoMessage(lastInput, null);
			}
		}
	}

	/**
	 * Replaces the title with a spinner listing every ApiItem name in declaration order. Without a
	 * support action bar, apiSpinner stays null and submitInput does nothing beyond clearing the
	 * field.
	 */
	private void setupActionBar() {
		final ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			List<String> values = new ArrayList<String>();
			for (ChannelApiDemoActivity$ApiItem item : ChannelApiDemoActivity$ApiItem.values()) {
				values.add(item.name());
			}
			ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.debug_simple_spinner_dropdown_item, values);
			apiSpinner = new Spinner(this);
			apiSpinner.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
			apiSpinner.setAdapter(adapter);
			actionBar.setCustomView(apiSpinner);
			actionBar.setDisplayShowTitleEnabled(false);
			actionBar.setDisplayShowCustomEnabled(true);
		}
	}

	/**
	 * Blocks another submission while a call is running. It does nothing when the layout has no
	 * submit button.
	 */
	void setSubmitEnabled(boolean enabled) {
		if (submitButton != null) {
			submitButton.setEnabled(enabled);
		}
	}

	/**
	 * Stores and clears the typed text before dispatching, so the text survives in lastInput for a
	 * later picker result even though the field is empty. Nothing runs when the spinner or console
	 * is missing, or when no item is selected and the position is -1.
	 */
	final void submitInput() {
		lastInput = inputField.getText().toString();
		inputField.setText("");
		if (apiSpinner != null && consoleLog != null) {
			ChannelApiDemoActivity$ApiItem[] apiItems = ChannelApiDemoActivity$ApiItem.values();
			int pos = apiSpinner.getSelectedItemPosition();
			// The spinner position maps back to an ChannelApiDemoActivity$ApiItem by index. This holds because
			// setupActionBar fills the spinner from ChannelApiDemoActivity$ApiItem.values() in the same order.
			if (pos >= 0 && pos < apiItems.length) {
				runApiItem(apiItems[pos], lastInput);
			}
		}
	}

	/**
	 * Request codes for startActivityForResult. They must stay distinct so that onActivityResult
	 * can tell which picker returned.
	 */
	private static final int REQUEST_OPEN_IMAGE = 1000;
	private static final int REQUEST_OPEN_IMAGE_MESSAGE = 1001;
	private static final int REQUEST_OPEN_AUDIO = 1002;
	private static final int REQUEST_OPEN_VIDEO = 1003;

	/**
	 * Logs the step, wraps the image pick intent in a system chooser and waits for
	 * onActivityResult with the given code. The audio and video variants below differ only in
	 * media type and chooser title.
	 */
	private void pickImage(int requestCode) {

		if (consoleLog != null) {
			consoleLog.appendLine("selectPicture");
		}

		Intent pick = IntentManager.createPickIntent(Type.IMAGE);
		Intent intent = Intent.createChooser(pick, "Select Picture");
		startActivityForResult(intent, requestCode);
	}

	private void pickAudio(int requestCode) {

		if (consoleLog != null) {
			consoleLog.appendLine("selectAudio");
		}

		Intent pick = IntentManager.createPickIntent(Type.AUDIO);
		Intent intent = Intent.createChooser(pick, "Select Audio");
		startActivityForResult(intent, requestCode);
	}

	private void pickVideo(int requestCode) {

		if (consoleLog != null) {
			consoleLog.appendLine("selectVideo");
		}

		Intent pick = IntentManager.createPickIntent(Type.VIDEO);
		Intent intent = Intent.createChooser(pick, "Select Video");
		startActivityForResult(intent, requestCode);
	}

	/**
	 * Prints a header with the item name and the input, then calls the handler for that item. A
	 * null item is ignored and a null param becomes empty, so handlers can call methods on param.
	 * consoleLog is used unchecked here; submitInput checks it before calling.
	 */
	public void runApiItem(ChannelApiDemoActivity$ApiItem item, String param) {
		if (item == null) return;

		if (param == null) {
			param = "";
		}

		consoleLog.appendLine("====================");
		consoleLog.appendLine(item.name());
		consoleLog.appendLine("input:" + param);
		consoleLog.appendLine("");

		// Each case calls exactly one handler. An item that has no case here only gets its header
		// printed.
		switch (item) {
			case CreateChannel:
				this.createChannel(param);
				break;

			case RetrieveChannel_Local:
				this.retrieveLocalChannel(param);
				break;

			case RetrieveSpecificChannel:
				this.retrieveChannel(param);
				break;

			case RetrieveSubscribedChannel_local:
				this.retrieveSubscribedChannelsLocal(param);
				break;

			case RetrieveSubscribedChannel:
				this.retrieveSubscribedChannels(param);
				break;

			case DeleteChannel:
				this.deleteChannel(param);
				break;

			case UpdateChannelTitle:
				this.updateChannelTitle(param);
				break;

			case UpdateChannelDescription:
				this.updateChannelDescription(param);
				break;

			case UpdateChannelTheme:
				this.updateChannelTheme(param);
				break;

			case UploadChannelIcon:
				this.uploadChannelIcon(param);
				break;

			case InviteSubscribersAsMember:
				this.inviteSubscribersAsMember(param);
				break;

			case PromoteAdmin:
				this.promoteAdmin(param);
				break;

			case DemoteAdmin:
				this.demoteAdmin(param);
				break;

			case RemoveSubscribers:
				this.removeSubscribers(param);
				break;

			case Subscribe:
				this.subscribe(param);
				break;

			case Unsubscribe:
				this.unsubscribe(param);
				break;

			case SetMuteMode:
				this.setMuteMode(param);
				break;

			case SetAlertMode:
				this.setAlertMode(param);
				break;

			case SetSmartNotification:
				this.setSmartNotification(param);
				break;

			case RetrieveRecentMessages:
				this.retrieveRecentMessages(param);
				break;

			case RetrieveNextMessages:
				this.retrieveNextMessages(param);
				break;

			case RetrievePrevousMessages:
				this.retrievePreviousMessages(param);
				break;

			case RetrieveMessages:
				this.retrieveMessages(param);
				break;

			case RetrieveChannelsUnreadDetail:
				this.retrieveChannelsUnreadDetail(param);
				break;

			case SuspendChannel:
				this.suspendChannel(param);
				break;

			case ActiveChannel:
				this.activateChannel(param);
				break;

			case ReportChannel:
				this.reportChannel(param);
				break;

			case PublishTextMessage:
				this.publishTextMessage(param);
				break;

			case PublishImageMessage:
				this.publishImageMessage(param);
				break;

			case PublishVideoMessage:
				this.publishVideoMessage(param);
				break;

			case PublishAudioMessage:
				this.publishAudioMessage(param);
				break;

			case PublishYouTubeMessage:
				this.publishYouTubeMessage(param);
				break;

			case PublishITuneMessage:
				this.publishITuneMessage(param);
				break;

			case PublishStickerMessage:
				this.publishStickerMessage(param);
				break;

			case PublishVoiceStickerMessage:
				this.publishVoiceStickerMessage(param);
				break;

			case PublishAnimationMessage:
				this.publishAnimationMessage(param);
				break;

			case RetrieveRecentMsgAndSave:
				this.retrieveRecentMsgAndSave(param);
				break;

			case SyncSubscribedChannel:
				this.syncSubscribedChannel(param);
				break;
		}
	}

	/**
	 * Returns at once, because the work is posted to the main looper and is not run inline.
	 * Nothing is posted for a null context or intent, and in that case the callback is never
	 * reached. maxDimension and maxFileSize are handed unchanged to the runnable.
	 */
	public static void processMediaFileLimited(final Context context, final Intent data, final int maxDimension, final int maxFileSize, final ChannelApiDemoActivity$HandleSelectMediaFileCallback callback) {
		if (context == null || data == null) return;

		// Decoding and writing run in a background task; its progress goes to the callback.
		Handler handler = new Handler(context.getMainLooper());
		handler.post(new ChannelApiDemoActivity$StartImageFileTaskRunnable(context, data, maxDimension, maxFileSize, callback));
	}

	/**
	 * Same hand-off as processMediaFileLimited but without size limits; it is used for audio and
	 * video.
	 */
	public static void processMediaFile(final Context context, final Intent data, final ChannelApiDemoActivity$HandleSelectMediaFileCallback callback) {
		if (context == null || data == null) return;

		Handler handler = new Handler(context.getMainLooper());
		handler.post(new ChannelApiDemoActivity$StartMediaFileTaskRunnable(context, data, callback));
	}

	/**
	 * Queries the content resolver for the DATA column of the uri and returns the value from the
	 * first row. It returns null for a null uri, a null or empty cursor, or any exception, which
	 * is logged. The cursor is closed after the catch, so it is closed on failure as well.
	 */
	public static String getFilePathFromUri(Context context, Uri contentUri) {
		String path = null;
		if (contentUri != null) {
			Cursor cursor = null;
			try {
				String[] proj = {MediaStore.Images.Media.DATA};
				cursor = context.getContentResolver().query(contentUri, proj, null, null, null);
				if (cursor != null) {
					int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
					if (cursor.moveToFirst()) {
						path = cursor.getString(column_index);
					}
				}
			} catch (Exception e) {
				Log.debug(LOG_TAG, e.toString(), e);
			}
			if (cursor != null) {
				cursor.close();
			}
		}
		return path;
	}

	/**
	 * Encodes the bitmap as JPEG at decreasing quality and writes the last encoding to file. It
	 * returns true only if writing and flushing succeed, and the written data can still exceed
	 * sizeLimit when even the lowest quality is too large. When recycle is set, the bitmap is
	 * recycled even if saving failed.
	 */
	public static boolean saveBitmapAsJpeg(Bitmap bitmap, File file, int sizeLimit, boolean recycle) {
		boolean result = false;
		if (bitmap != null && file != null) {
			//compress
			int quality = 100;
			ByteArrayOutputStream stream;
			int size;
			// Starts at quality 100 and steps down by 10 until the size fits or quality reaches 0.
			// With sizeLimit 60000 and a 90000-byte encoding at 100, it tries 90, then 80, and
			// stops at the first size of 60000 or less. At most ten encodings are made, the last
			// at quality 10.
			do {
				stream = new ByteArrayOutputStream();
				bitmap.compress(Bitmap.CompressFormat.JPEG, quality, stream);
				size = stream.size();
				quality -= 10;
			} while (quality > 0 && size > sizeLimit);
			//save to file
			FileOutputStream fo = null;
			// A write error is logged and leaves result false. The stream is closed separately,
			// and a failure on close is only logged, so it does not change a result that is
			// already true.
			try {
				fo = new FileOutputStream(file);
				fo.write(stream.toByteArray());
				fo.flush();
				result = true;
			} catch (Exception e) {
				Log.debug(LOG_TAG, e.toString(), e);
			}
			if (fo != null) {
				try {
					fo.close();
				} catch (Exception e) {
					Log.debug(LOG_TAG, e.toString(), e);
				}
			}
			try {
				stream.close();
			} catch (Exception ex) {
				Log.debug(LOG_TAG, ex.toString(), ex);
			}
		}
		// Sits outside the null-file branch, so the bitmap is recycled even when file is null.
		// After this the caller must not draw or encode it again.
		if (bitmap != null && recycle && !bitmap.isRecycled()) {
			try {
				bitmap.recycle();
			} catch (Exception e) {
				Log.debug(LOG_TAG, e.toString(), e);
			}
		}
		return result;
	}

	/**
	 * Creates an empty, uniquely named file in a temp folder under external storage, creating the
	 * folder if needed. A null prefix or suffix becomes empty. File.createTempFile rejects a
	 * prefix shorter than three characters, and that or any other failure is logged and returns
	 * null.
	 */
	static File createTempFile(String prefix, String suffix) {
		if (prefix == null) {
			prefix = "";
		}
		if (suffix == null) {
			suffix = "";
		}
		File result = null;
		File dir = new File(Environment.getExternalStorageDirectory(), "temp");
		if (!dir.exists()) {
			dir.mkdirs();
		}
		try {
			result = File.createTempFile(prefix, suffix, dir);
		} catch (Exception e) {
			Log.debug(LOG_TAG, e.toString(), e);
		}
		return result;
	}

	/**
	 * Writes one line of the form error:<name> message:<payload>, using x when the error is null.
	 * For example, UNKNOWN with payload abc prints error:UNKNOWN message:abc.
	 */
	void printError(ElvavoError error, String payload) {
		String message = "";
		message += "error:";
		if (error != null) {
			message += error.name();
		} else {
			message += "x";
		}
		message += " message:" + payload;
		if (consoleLog != null) {
			consoleLog.appendLine(message);
		}
	}

	/**
	 * Prints the stored fields of a local room. The picture, theme, creator and admin lines are
	 * looked up again through ElvavoCCC by channel id, using a fresh ManagedObjectContext, instead
	 * of being read from room.
	 */
	void printChannelRoom(DBChannelChatRoom room) {
		if (consoleLog != null && room != null) {
			ManagedObjectContext moc = new ManagedObjectContext();
			consoleLog.appendLine("");
			consoleLog.appendLine("DBChannelChatRoom:");
			consoleLog.appendLine("ChannelId:" + room.getChannelId());
			consoleLog.appendLine("ChannelName:" + room.getChannelName());
			consoleLog.appendLine("ChannelDescription:" + room.getDescription());
			consoleLog.appendLine("OwnerJID:" + room.getOwner());
			consoleLog.appendLine("Type:" + room.getType());
			consoleLog.appendLine("SubscribeStatus:" + room.getSubscribeStatus());
			consoleLog.appendLine("CreateDate:" + room.getCreationDate(-1L));
			consoleLog.appendLine("LastUpdate:" + room.getLastUpdate(-1L));
			consoleLog.appendLine("TotalSubscribers:" + room.getTotalSubscribers());
			consoleLog.appendLine("AddedByCreator:" + room.getSubscribersAddedByCreator());
			consoleLog.appendLine("MuteMode:" + room.isMuteMode());
			consoleLog.appendLine("AlertMode:" + room.isAlertMode());
			consoleLog.appendLine("SmartNotification:" + room.isSmartNotification());
			consoleLog.appendLine("ReadOnly:" + room.isReadonly());
			consoleLog.appendLine("ProfilePhoto:" + ElvavoCCC.getRoomProperty(moc, room.getChannelId(), ElvavoCCC$Property.channelImageUrl));
			consoleLog.appendLine("ThemeId:" + ElvavoCCC.getRoomProperty(moc, room.getChannelId(), ElvavoCCC$Property.theme));
			consoleLog.appendLine("owner:");
			printMember(ElvavoCCC.getChannelCreator(moc, room.getChannelId()));
			consoleLog.appendLine("admin:");
			printMembers(ElvavoCCC.getChannelAdmins(moc, room.getChannelId()));
			consoleLog.appendLine("");
		}
	}

	/**
	 * Prints an ElvavoChatChannel, including its owner and admins. Nothing is printed when the
	 * console or the channel is null.
	 */
	void printChannel(ElvavoChatChannel channel) {
		if (consoleLog != null && channel != null) {
			consoleLog.appendLine("");
			consoleLog.appendLine("ElvavoChatChannel:");
			consoleLog.appendLine("ChannelId:" + channel.getChannelId());
			consoleLog.appendLine("ChannelName:" + channel.getTitle());
			consoleLog.appendLine("ChannelDescription:" + channel.getDescription());
			consoleLog.appendLine("Privacy:" + channel.getChannelPrivacy());
			consoleLog.appendLine("TotalSubscribers:" + channel.getNumOfSubscribers());
			consoleLog.appendLine("AddedByCreator:" + channel.getNumOfSubscribersAdded());
			consoleLog.appendLine("ProfilePhoto:" + channel.getProfilePhoto());
			consoleLog.appendLine("ProfilePhotoUrl:" + channel.getProfilePhotoUrl());
			consoleLog.appendLine("ThemeId:" + channel.getTheme());
			consoleLog.appendLine("ChannelStatus:" + channel.getChannelStatus());
			consoleLog.appendLine("owner:");
			printMember(channel.getOwner());
			consoleLog.appendLine("admin:");
			printMembers(channel.getAdministrators());
			consoleLog.appendLine("");
		}
	}

	/**
	 * A null array prints nothing, and printMember skips null entries.
	 */
	private void printMembers(ElvavoChatMember[] members) {
		if (members != null) {
			for (ElvavoChatMember member : members) {
				printMember(member);
			}
		}
	}

	/**
	 * Prints only the jid. consoleLog must be non-null; printChannelRoom and printChannel check
	 * this before calling.
	 */
	private void printMember(ElvavoChatMember member) {
		if (member != null) {
			consoleLog.appendLine("member:" + member.getJid());
		}
	}

	/**
	 * Prints each item in order. printItem writes to consoleLog without a null check, so callers
	 * need the console to be present.
	 */
	void printItems(ElvavoPubSubItem[] items) {
		if (items != null) {
			for (ElvavoPubSubItem item : items) {
				printItem(item);
			}
		}
	}

	private void printItem(ElvavoPubSubItem item) {
		if (item != null) {
			consoleLog.appendLine("");
			consoleLog.appendLine("NodeId:" + item.getNode());
			consoleLog.appendLine("MessageId:" + item.getItemId());
			consoleLog.appendLine("PreviousMessageId:" + item.getPrevId());
			consoleLog.appendLine("Body:" + item.getBody());
			consoleLog.appendLine("CreationDate:" + item.getCreationDate());
			// A negative unread count is treated as unset and left out.
			if (item.getUnreadCount() >= 0) {
				consoleLog.appendLine("UnreadCount:" + item.getUnreadCount());
			}
			consoleLog.appendLine("");
		}
	}

	/**
	 * A null list prints nothing, and null entries are skipped.
	 */
	void printSubscriptionInfos(List<MessageElementFactory.ChannelSubscriptionInfo> infos) {
		if (infos != null) {
			for (MessageElementFactory.ChannelSubscriptionInfo info : infos) {
				printSubscriptionInfo(info);
			}
		}
	}

	/**
	 * Prints the subscription fields, then the nested channel data through printChannel, which
	 * skips a null channel.
	 */
	private void printSubscriptionInfo(MessageElementFactory.ChannelSubscriptionInfo info) {
		if (info != null) {
			consoleLog.appendLine("");
			consoleLog.appendLine("channelSubscriptionInfo:");
			consoleLog.appendLine("Jid:" + info.getJid());
			consoleLog.appendLine("NodeId:" + info.getNodeId());
			consoleLog.appendLine("Subscription:" + info.getSubscription());
			printChannel(info.getChannelData());
			consoleLog.appendLine("");
		}
	}

	/**
	 * Passes the input as the first argument and builds the name and description from it. For
	 * example, input news gives Name of news and Description of news. Privacy is fixed to PUBLIC.
	 */
	public void createChannel(String param) {
		setSubmitEnabled(false);
		ElvavoCCC.createChannel(param, "Name of " + param, "Description of " + param,
				ElvavoChatChannel.ChannelPrivacy.PUBLIC, new ChannelApiDemoActivity$CreateChannelCallback(this));
	}

	/**
	 * Runs synchronously on the calling thread, so unlike most handlers it re-enables the submit
	 * button itself. It prints not found when the local lookup returns null.
	 */
	public void retrieveLocalChannel(String param) {
		setSubmitEnabled(false);
		ManagedObjectContext moc = new ManagedObjectContext();
		DBChannelChatRoom room = ElvavoCCC.getChannelChatRoom(moc, param);
		if (room != null) {
			printChannelRoom(room);
		} else {
			if (consoleLog != null) {
				consoleLog.appendLine("not found");
			}
		}
		setSubmitEnabled(true);
	}

	public void retrieveChannel(String param) {
		setSubmitEnabled(false);
		ElvavoCCC.retrieveChannelChatRoom(param, new ChannelApiDemoActivity$RetrieveChannelCallback(this));
	}

	/**
	 * Reads the local subscriptions on the executor thread instead of the UI thread.
	 */
	public void retrieveSubscribedChannelsLocal(String param) {
		setSubmitEnabled(false);
		ElvavoServiceExecutor.submit(new ChannelApiDemoActivity$PrintLocalSubscribedChannelsRunnable(this));
	}

	public void retrieveSubscribedChannels(String param) {
		setSubmitEnabled(false);
		ElvavoCCC.retrieveAllChannelChatRooms(new ChannelApiDemoActivity$RetrieveSubscribedChannelsCallback(this));
	}

	public void deleteChannel(String param) {
		setSubmitEnabled(false);
		ElvavoCCC.deleteChannel(param, new ChannelApiDemoActivity$DeleteChannelCallback(this));
	}

	/**
	 * Splits the input at the first space only, so the title may contain spaces. For example, abc
	 * My new title gives channel abc and title My new title. Input without a space becomes the
	 * channel id with an empty title, and empty input sends two empty strings.
	 */
	public void updateChannelTitle(String param) {
		setSubmitEnabled(false);
		String channelId, channelName;
		if (!TextUtils.isEmpty(param)) {
			String[] strings = param.split(" ", 2);
			if (strings.length >= 2) {
				channelId = strings[0];
				channelName = strings[1];
			} else {
				channelId = param;
				channelName = "";
			}
		} else {
			channelId = "";
			channelName = "";
		}
		ElvavoCCC.updateChannelTitle(channelId, channelName, new ChannelApiDemoActivity$UpdateChannelTitleCallback(this));
	}

	/**
	 * Same parsing as updateChannelTitle, with the text after the first space used as the
	 * description.
	 */
	public void updateChannelDescription(String param) {
		setSubmitEnabled(false);
		String channelId, channelDescription;
		if (!TextUtils.isEmpty(param)) {
			String[] strings = param.split(" ", 2);
			if (strings.length >= 2) {
				channelId = strings[0];
				channelDescription = strings[1];
			} else {
				channelId = param;
				channelDescription = "";
			}
		} else {
			channelId = "";
			channelDescription = "";
		}
		ElvavoCCC.updateChannelDescription(channelId, channelDescription, new ChannelApiDemoActivity$UpdateChannelDescriptionCallback(this));
	}

	/**
	 * Same parsing as updateChannelTitle, with the text after the first space used as the theme.
	 */
	public void updateChannelTheme(String param) {
		setSubmitEnabled(false);
		String channelId, channelTheme;
		if (!TextUtils.isEmpty(param)) {
			String[] strings = param.split(" ", 2);
			if (strings.length >= 2) {
				channelId = strings[0];
				channelTheme = strings[1];
			} else {
				channelId = param;
				channelTheme = "";
			}
		} else {
			channelId = "";
			channelTheme = "";
		}
		ElvavoCCC.updateChannelTheme(channelId, channelTheme, new ChannelApiDemoActivity$UpdateChannelThemeCallback(this));
	}

	/**
	 * Only opens the picker. The icon is uploaded later by uploadChannelIconFile, with lastInput
	 * as the channel id.
	 */
	public void uploadChannelIcon(String param) {
		setSubmitEnabled(false);
		pickImage(REQUEST_OPEN_IMAGE);
	}

	/**
	 * Called with the picker result. A null, missing or non-regular file, or an empty current-user
	 * jid, only re-enables the submit button. Errors thrown synchronously by the upload call are
	 * logged and printed as UNKNOWN; later results go to the upload listener.
	 */
	public void uploadChannelIconFile(final String channelId, File file) {
		final String userJid = ElvavoDatabase$User.currentUser.getString();
		if (file != null && file.exists() && file.isFile() && !TextUtils.isEmpty(userJid)) {
			// The channel's profile image lives on the file server under
			// channels/<channelId>@<carrier>?subscriber=<user jid>.
			String target = "channels/" + channelId + "@" + ElvavoDatabase$User.carrier.getString()
					+ "?subscriber=" + Uri.encode(userJid, "@");
			// For example, channel abc, carrier x and user jid a b@x give
			// channels/abc@x?subscriber=a%20b@x, because Uri.encode escapes the space but keeps @
			// as is.
			try {
				ElvavoConnectImpl.getInstance().getFileUpload().uploadFileByPath(null, file.getAbsolutePath(), target,
						FileServer.Store.profile, false, new ChannelApiDemoActivity$ChannelIconUploadListener(this));
			} catch (Exception e) {
				Log.debug(LOG_TAG, e.toString(), e);
				printError(ElvavoError.UNKNOWN, channelId);
				setSubmitEnabled(true);
			}
		} else {
			setSubmitEnabled(true);
		}
	}

	/**
	 * Splits on every single space. The first token is the channel id and the rest are mobiles, so
	 * c1 111 222 invites two with the MEMBER role. Doubled spaces produce empty tokens, which are
	 * passed on as empty mobiles.
	 */
	public void inviteSubscribersAsMember(String param) {
		setSubmitEnabled(false);
		String channelId;
		List<String> mobiles = new ArrayList<String>();
		if (!TextUtils.isEmpty(param)) {
			String[] strings = param.split(" ");
			channelId = strings[0];
			for (int i = 1; i < strings.length; i++) {
				mobiles.add(strings[i]);
			}
		} else {
			channelId = "";
		}
		ElvavoCCC.modifyChannelSubscribers(channelId, mobiles.toArray(new String[mobiles.size()]), ElvavoChatChannel.SubscribeRole.MEMBER,
				new ChannelApiDemoActivity$InviteSubscribersCallback(this));
	}

	/**
	 * Same parsing as inviteSubscribersAsMember, but the mobiles go to
	 * demoteChannelAdministrators.
	 */
	public void demoteAdmin(String param) {
		setSubmitEnabled(false);
		String channelId;
		List<String> mobiles = new ArrayList<String>();
		if (!TextUtils.isEmpty(param)) {
			String[] strings = param.split(" ");
			channelId = strings[0];
			for (int i = 1; i < strings.length; i++) {
				mobiles.add(strings[i]);
			}
		} else {
			channelId = "";
		}
		ElvavoCCC.demoteChannelAdministrators(channelId, mobiles.toArray(new String[mobiles.size()]), new ChannelApiDemoActivity$DemoteAdminCallback(this));
	}

	/**
	 * Same parsing, but promotion is done by setting the PUBLISHER role through
	 * modifyChannelSubscribers.
	 */
	public void promoteAdmin(String param) {
		setSubmitEnabled(false);
		String channelId;
		List<String> mobiles = new ArrayList<String>();
		if (!TextUtils.isEmpty(param)) {
			String[] strings = param.split(" ");
			channelId = strings[0];
			for (int i = 1; i < strings.length; i++) {
				mobiles.add(strings[i]);
			}
		} else {
			channelId = "";
		}
		ElvavoCCC.modifyChannelSubscribers(channelId, mobiles.toArray(new String[mobiles.size()]), ElvavoChatChannel.SubscribeRole.PUBLISHER,
				new ChannelApiDemoActivity$PromoteAdminCallback(this));
	}

	/**
	 * Same parsing. Removal is done by setting the NONE role on each listed mobile.
	 */
	public void removeSubscribers(String param) {
		setSubmitEnabled(false);
		String channelId;
		List<String> mobiles = new ArrayList<String>();
		if (!TextUtils.isEmpty(param)) {
			String[] strings = param.split(" ");
			channelId = strings[0];
			for (int i = 1; i < strings.length; i++) {
				mobiles.add(strings[i]);
			}
		} else {
			channelId = "";
		}
		ElvavoCCC.modifyChannelSubscribers(channelId, mobiles.toArray(new String[mobiles.size()]), ElvavoChatChannel.SubscribeRole.NONE,
				new ChannelApiDemoActivity$RemoveSubscribersCallback(this));
	}

	/**
	 * Subscribes the current user to the channel whose id is the whole input.
	 */
	public void subscribe(String param) {
		setSubmitEnabled(false);
		ElvavoCCC.subscribeChannel(param, new ChannelApiDemoActivity$SubscribeCallback(this));
	}

	public void unsubscribe(String param) {
		setSubmitEnabled(false);
		ElvavoCCC.unsubscribeChannel(param, new ChannelApiDemoActivity$UnsubscribeCallback(this));
	}

	/**
	 * Expects a channel id and a flag separated by a space. Only a flag of exactly 1 turns mute
	 * on, so c1 1 enables it, while c1 0, c1 yes or plain c1 disable it. Empty input sends an
	 * empty id with false.
	 */
	public void setMuteMode(String param) {
		setSubmitEnabled(false);
		String channelId = "";
		boolean muteMode = false;
		if (!TextUtils.isEmpty(param)) {
			channelId = param;
			String[] strings = param.split(" ", 2);
			if (strings.length >= 2) {
				channelId = strings[0];
				muteMode = "1".equals(strings[1]) ? true : false;
			}
		}
		ElvavoCCC.setDeliverPreference(channelId, muteMode, new ChannelApiDemoActivity$SetMuteModeCallback(this));
	}

	/**
	 * Same id-and-flag parsing as setMuteMode, passed to setAlertPreference.
	 */
	public void setAlertMode(String param) {
		setSubmitEnabled(false);
		String channelId = "";
		boolean alertMode = false;
		if (!TextUtils.isEmpty(param)) {
			channelId = param;
			String[] strings = param.split(" ", 2);
			if (strings.length >= 2) {
				channelId = strings[0];
				alertMode = "1".equals(strings[1]) ? true : false;
			}
		}
		ElvavoCCC.setAlertPreference(channelId, alertMode, new ChannelApiDemoActivity$SetAlertModeCallback(this));
	}

	/**
	 * Same id-and-flag parsing as setMuteMode, passed to setSmartNotificationPreference.
	 */
	public void setSmartNotification(String param) {
		setSubmitEnabled(false);
		String channelId = "";
		boolean smartNotificationMode = false;
		if (!TextUtils.isEmpty(param)) {
			channelId = param;
			String[] strings = param.split(" ", 2);
			if (strings.length >= 2) {
				channelId = strings[0];
				smartNotificationMode = "1".equals(strings[1]) ? true : false;
			}
		}
		ElvavoCCC.setSmartNotificationPreference(channelId, smartNotificationMode, new ChannelApiDemoActivity$SetSmartNotificationCallback(this));
	}

	/**
	 * Asks for at most five recent messages of the channel named by the whole input.
	 */
	public void retrieveRecentMessages(String param) {
		setSubmitEnabled(false);
		int limit = 5;
		ElvavoCCC.retrieveRecentMessages(param, limit, new ChannelApiDemoActivity$RetrieveRecentMessagesCallback(this));
	}

	/**
	 * Takes a channel id and a message id, then asks retrieveOlderMessages for up to five messages
	 * relative to that id. A missing message id is sent as empty.
	 */
	public void retrieveNextMessages(String param) {
		setSubmitEnabled(false);
		String channelId, messageId;
		int limit = 5;
		if (!TextUtils.isEmpty(param)) {
			String[] strings = param.split(" ", 2);
			if (strings.length >= 2) {
				channelId = strings[0];
				messageId = strings[1];
			} else {
				channelId = param;
				messageId = "";
			}
		} else {
			channelId = "";
			messageId = "";
		}
		ElvavoCCC.retrieveOlderMessages(channelId, messageId, limit, new ChannelApiDemoActivity$RetrieveNextMessagesCallback(this));
	}

	/**
	 * Same parsing as retrieveNextMessages, but it calls retrieveNewerMessages.
	 */
	public void retrievePreviousMessages(String param) {
		setSubmitEnabled(false);
		String channelId, messageId;
		int limit = 5;
		if (!TextUtils.isEmpty(param)) {
			String[] strings = param.split(" ", 2);
			if (strings.length >= 2) {
				channelId = strings[0];
				messageId = strings[1];
			} else {
				channelId = param;
				messageId = "";
			}
		} else {
			channelId = "";
			messageId = "";
		}
		ElvavoCCC.retrieveNewerMessages(channelId, messageId, limit, new ChannelApiDemoActivity$RetrievePreviousMessagesCallback(this));
	}

	/**
	 * Takes a channel id followed by message ids and asks for exactly those, with the limit set to
	 * the number of ids. For example, c1 m1 m2 requests two messages.
	 */
	public void retrieveMessages(String param) {
		setSubmitEnabled(false);
		String channelId;
		List<String> messageIds = new ArrayList<String>();
		if (!TextUtils.isEmpty(param)) {
			String[] strings = param.split(" ");
			channelId = strings[0];
			for (int i = 1; i < strings.length; i++) {
				messageIds.add(strings[i]);
			}
		} else {
			channelId = "";
		}
		ElvavoCCC.retrieveChannelMessages(ChannelMessageRetrieveRequest.QueryPurpose.PARTICULAR,
				channelId, messageIds.toArray(new String[messageIds.size()]), false, messageIds.size(),
				new ChannelApiDemoActivity$RetrieveMessagesCallback(this));
	}

	/**
	 * Every space-separated token is a channel id, each paired with timestamp 0. Empty input still
	 * sends one empty id, because splitting an empty string returns a one-element array.
	 */
	public void retrieveChannelsUnreadDetail(String param) {
		setSubmitEnabled(false);
		String[] channelIds = param.split(" ");
		long[] timestamps = new long[channelIds.length];
		for (int i = 0; i < timestamps.length; i++) {
			timestamps[i] = 0;
		}
		ElvavoCCC.retrieveUnreadStatus(channelIds, timestamps, new ChannelApiDemoActivity$RetrieveUnreadDetailCallback(this));
	}

	/**
	 * Suspending and reactivating both go through updateChannelStatus, differing only in the
	 * status value.
	 */
	public void suspendChannel(String param) {
		setSubmitEnabled(false);
		ElvavoCCC.updateChannelStatus(param, ElvavoChatChannel.ChannelStatus.SUSPENDED,
				new ChannelApiDemoActivity$SuspendChannelCallback(this));
	}

	public void activateChannel(String param) {
		setSubmitEnabled(false);
		ElvavoCCC.updateChannelStatus(param, ElvavoChatChannel.ChannelStatus.ACTIVE,
				new ChannelApiDemoActivity$ActivateChannelCallback(this));
	}

	/**
	 * Takes the channel id, then the text after the first space as the second value. Without a
	 * space, only the id is sent, with an empty second value.
	 */
	public void reportChannel(String param) {
		setSubmitEnabled(false);
		String channelId = "";
		String channelReported = "";
		if (!TextUtils.isEmpty(param)) {
			channelId = param;
			String[] strings = param.split(" ", 2);
			if (strings.length >= 2) {
				channelId = strings[0];
				channelReported = strings[1];
			}
		}
		ElvavoCCC.reportChannel(channelId, channelReported, new ChannelApiDemoActivity$ReportChannelCallback(this));
	}

	public void publishTextMessage(final String param) {
		setSubmitEnabled(false);
		// The post is built and saved on the executor thread, then published; the result is
		// printed by the publish callback.
		ElvavoServiceExecutor.submit(new ChannelApiDemoActivity$PublishTextPostRunnable(this, param));
	}

	/**
	 * Only opens the picker. The image is sent later by sendImageMessage from onActivityResult,
	 * with lastInput as param.
	 */
	public void publishImageMessage(String param) {
		setSubmitEnabled(false);
		pickImage(REQUEST_OPEN_IMAGE_MESSAGE);
	}

	/**
	 * Requires an existing regular file; otherwise it only re-enables the submit button. The post
	 * is built on the executor thread from param and file.
	 */
	public void sendImageMessage(final String param, final File file) {
		if (file != null && file.exists() && file.isFile()) {
			setSubmitEnabled(false);
			ElvavoServiceExecutor.submit(new ChannelApiDemoActivity$PublishImagePostRunnable(this, param, file));
		} else {
			setSubmitEnabled(true);
		}
	}

	/**
	 * Only opens the video picker. The file comes back through onActivityResult to
	 * sendVideoMessage.
	 */
	public void publishVideoMessage(String param) {
		setSubmitEnabled(false);
		pickVideo(REQUEST_OPEN_VIDEO);
	}

	/**
	 * Same file check and hand-off as sendImageMessage, using the video post runnable.
	 */
	public void sendVideoMessage(final String param, final File file) {
		if (file != null && file.exists() && file.isFile()) {
			setSubmitEnabled(false);
			ElvavoServiceExecutor.submit(new ChannelApiDemoActivity$PublishVideoPostRunnable(this, param, file));
		} else {
			setSubmitEnabled(true);
		}
	}

	/**
	 * Only opens the audio picker. The file comes back through onActivityResult to
	 * sendAudioMessage.
	 */
	public void publishAudioMessage(String param) {
		setSubmitEnabled(false);
		pickAudio(REQUEST_OPEN_AUDIO);
	}

	/**
	 * Same file check and hand-off as sendImageMessage, using the audio post runnable.
	 */
	public void sendAudioMessage(final String param, final File file) {
		if (file != null && file.exists() && file.isFile()) {
			setSubmitEnabled(false);
			ElvavoServiceExecutor.submit(new ChannelApiDemoActivity$PublishAudioPostRunnable(this, param, file));
		} else {
			setSubmitEnabled(true);
		}
	}

	public void publishYouTubeMessage(final String param) {
		setSubmitEnabled(false);
		// The post is built and saved on the executor thread, then published; the result is
		// printed by the publish callback.
		ElvavoServiceExecutor.submit(new ChannelApiDemoActivity$PublishYouTubePostRunnable(this, param));
	}

	public void publishITuneMessage(final String param) {
		setSubmitEnabled(false);
		// The post is built and saved on the executor thread, then published; the result is
		// printed by the publish callback.
		ElvavoServiceExecutor.submit(new ChannelApiDemoActivity$PublishITunesPostRunnable(this, param));
	}

	public void publishStickerMessage(final String param) {
		setSubmitEnabled(false);
		// The post is built and saved on the executor thread, then published; the result is
		// printed by the publish callback.
		ElvavoServiceExecutor.submit(new ChannelApiDemoActivity$PublishStickerPostRunnable(this, param));
	}

	public void publishVoiceStickerMessage(final String param) {
		setSubmitEnabled(false);
		// The post is built and saved on the executor thread, then published; the result is
		// printed by the publish callback.
		ElvavoServiceExecutor.submit(new ChannelApiDemoActivity$PublishVoiceStickerPostRunnable(this, param));
	}

	public void publishAnimationMessage(final String param) {
		setSubmitEnabled(false);
		// The post is built and saved on the executor thread, then published; the result is
		// printed by the publish callback.
		ElvavoServiceExecutor.submit(new ChannelApiDemoActivity$PublishAnimationPostRunnable(this, param));
	}

	public void retrieveRecentMsgAndSave(final String param) {
		setSubmitEnabled(false);
		// The recent posts are fetched and saved by the post manager; the callback prints how many
		// new posts were stored.
		ChannelPostManager.getInstance().retrieveRecentPosts(param, 5, new ChannelApiDemoActivity$RetrieveRecentPostsCallback(this));
	}

	/**
	 * With input, syncs that one channel; with empty input, syncs every subscribed channel. The
	 * submit button is left enabled, and no result is printed to the console.
	 */
	public void syncSubscribedChannel(final String param) {
		if (!TextUtils.isEmpty(param)) {
			ChannelChatRoomManager.getInstance().syncChannelInfo(param);
		} else {
			ChannelChatRoomManager.getInstance().syncSubscribedChannels();
		}
		if (consoleLog != null) {
			consoleLog.appendLine("Please read the log to see the result.");
		}
	}


}

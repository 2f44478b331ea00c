package com.elvavo.elvavo.im.fragment.chatRoom;
import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.Unbinder;
import com.google.common.collect.Lists;
import com.elvavo.Log;
import com.elvavo.chat.ElvavoChatMember;
import com.elvavo.chat.ElvavoChatRoom;
import com.elvavo.chat.ElvavoChatType;
import com.elvavo.connect.IElvavoConnect;
import com.elvavo.connect.listener.IElvavoPresenceListener;
import com.elvavo.connect.object.IChatRoomListener;
import com.elvavo.database.DBChatMessageView;
import com.elvavo.database.DBElvavoUser;
import com.elvavo.database.ElvavoDatabase;
import com.elvavo.database.ManagedObjectContext;
import com.elvavo.database.ManagedObjectFactory;
import com.elvavo.filetransfer.ProgressListener;
import com.elvavo.elvavo.call.CallManager;
import com.elvavo.elvavo.call.ICallSession;
import com.elvavo.elvavo.camera.PictureCameraHelper;
import com.elvavo.elvavo.camera.video.VideoProcessingHelper;
import com.elvavo.elvavo.camera.video.VideoShareService;
import com.elvavo.elvavo.dialog.ElvavoDialogFactory;
import com.elvavo.elvavo.im.fragment.chatRoom.bubble.ChatRoomAdapter;
import com.elvavo.elvavo.im.fragment.chatRoom.bubble.ChatRoomBubble;
import com.elvavo.elvavo.im.fragment.chatRoom.bubble.ReplyContent;
import com.elvavo.elvavo.im.fragment.chatRoom.loading.MessageHolder;
import com.elvavo.elvavo.im.ui.AttachmentsPanel;
import com.elvavo.elvavo.im.ui.ExEditText;
import com.elvavo.elvavo.im.ui.inputbar.InputBar;
import com.elvavo.elvavo.im.ui.sharepanel.EmoticonInputController;
import com.elvavo.elvavo.im.ui.sharepanel.SharePanelActionType;
import com.elvavo.elvavo.im.ui.sharepanel.SharePanelOnItemClickListener;
import com.elvavo.elvavo.im.ui.sharepanel.SharePanelType;
import com.elvavo.elvavo.imageeditor.PickMediaSession;
import com.elvavo.elvavo.maaiipath.IElvavoPath;
import com.elvavo.elvavo.main.ApplicationClass;
import com.elvavo.elvavo.main.FragmentNavigationManager;
import com.elvavo.elvavo.main.MainActivity;
import com.elvavo.elvavo.main.WindowCallbackDelegate;
import com.elvavo.elvavo.mediagallery.SharedMediaActivity;
import com.elvavo.elvavo.multiplemediaselect.multimediafile.ShareMediaCheckedItemsSet;
import com.elvavo.elvavo.multiplemediaselect.multimediafolder.MediaObject;
import com.elvavo.elvavo.multiplemediaselect.multimediafolder.MediaType;
import com.elvavo.elvavo.ui.ShareMediaController;
import com.elvavo.elvavo.ui.contacts.BlockUserHelper;
import com.elvavo.elvavo.ui.contacts.ReportUserHelper;
import com.elvavo.elvavo.ui.contacts.UserInfo;
import com.elvavo.elvavo.utils.ChatRoomUtil;
import com.elvavo.elvavo.utils.FileUtil;
import com.elvavo.elvavo.utils.SettingUtil;
import com.elvavo.elvavo.utils.asset.AssetUtils;
import com.elvavo.elvavo.utils.call.PhoneUtil;
import com.elvavo.type.ElvavoError;
import com.welvetra.wispiapp.R;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.Semaphore;
import java.util.concurrent.atomic.AtomicBoolean;
import com.elvavo.database.ElvavoDatabase$User;
import com.elvavo.elvavo.main.MainActivity$IOnBackPressedInterceptor;

public class ChatRoomFragment extends ThemeFragment implements View.OnTouchListener, IElvavoPresenceListener, IChatRoomListener,
		ChatRoomBubble.MessageItemContextualCallback, ExEditText.OnRightDrawableClickListener,
		EmoticonInputController.Listener, SharePanelOnItemClickListener, IElvavoPath, FragmentNavigationManager.FragmentProcessor,
		MainActivity$IOnBackPressedInterceptor, WindowCallbackDelegate.ApplicationWindowDelegate, ShareMediaController.Adapter,
		ShareMediaController.Callback

{


	static final String logTag = ChatRoomFragment.class.getSimpleName();

	/**
	 * Static, so the map is shared by all instances and outlives any single fragment.
	 */
	private static final HashMap<String, ShowEphemeralTask> ephemeralTasks = new HashMap<>();

	@BindView
	ExEditText mEditText;
	@BindView
	LoadMoreTopListView mListView;

	private DBChatMessageView messageView;

	private ProgressListener progressListener;
	private ChatRoomAdapter chatAdapter;
	private AlertDialog alertDialog;

	private InputBar inputBar;

	private String hasPendingAction;

	protected Map<String, String> attributes = null;

	protected String draftText2 = null;

	ElvavoChatMember chatMember;
	ElvavoChatRoom chatRoom;

	private TextView costText;

	private String draftText;
	private HashMap<String, ReplyContent> replyContents;
	private Bundle savedState;
	private ChatRoomSituationManager situationManager;

	private View activeLayer;

	//Attachments
	private AttachmentsPanel attachmentsPanel;
	private Unbinder unbinder;
	private boolean consumeTouch;
	private EmoticonInputController emoticonController;
	private ShareMediaController shareMediaController;
	private int mediaRequestCode = 114;

	/**
	 * Static, so every fragment instance shares one worker thread and its tasks run one after
	 * another in submit order.
	 */
	private static ExecutorService executor = Executors.newSingleThreadExecutor();

	private Queue<String> audioQueue = new ConcurrentLinkedQueue<>();
	private Map<String, Future> pendingFutures = new HashMap<>();

	/**
	 * One permit with fair ordering: at most one holder at a time, and waiting threads are granted
	 * it in arrival order.
	 */
	private Semaphore loadSemaphore = new Semaphore(1, true);

	/**
	 * Volatile makes a newly assigned list visible across threads; it does not guard changes made
	 * to the list's contents.
	 */
	private volatile List<MessageHolder> messageHolders = new ArrayList<>();
	private AtomicBoolean isLoading = new AtomicBoolean(false);

	Handler uiHandler = new MyHandler(this);

	private Intent pendingIntent = new Intent();

	private boolean needsRefresh;
	private Dialog dialog;

	private String phoneNumber;

	private String roomId;

	private int loadMoreCount;

	private static Queue<String> pendingQueue = new ConcurrentLinkedQueue<>();

	/**
	 * Ordinals of these constants travel as the arg1 of handler message 1180, so reordering or
	 * inserting constants changes which type a queued message decodes to.
	 */
	public enum LoadMsgsType {
		FIRST_LOAD,
		LOAD_MORE,
		OUTGOING,
		INCOMING_MSG,
		ACTION_UPDATE,
		REMOVE_MSG,
		UPDATE_MESSAGE,
		USER_PROFILE_CHANGED,
		UPDATE_MESSAGE_CONTENT,
		UI_REFRESH,
		SCROLL_TO
	}

	// For video sharing
	private BroadcastReceiver intentReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			onVideoShareBroadcast(intent);
		}
	};

	@Override
	public void onSharePanelAction(SharePanelType type, String keyName, String emoticons, int deviatInDp, SharePanelActionType actionType) {
		// Emoticons are inserted through the emoticon controller, stickers, animations and voice
		// stickers are sent as assets, and any other type is ignored.
		switch (type) {
			case emoticon:
				emoticonController.handleEmoticon(emoticons, deviatInDp, actionType);
				break;
			case sticker:
				sendAsset(AssetUtils.AssetType.Sticker, keyName, emoticons, actionType);
				break;
			case animation:
				sendAsset(AssetUtils.AssetType.Animation, keyName, emoticons, actionType);
				break;
			case voice_sticker:
				sendAsset(AssetUtils.AssetType.VoiceSticker, keyName, emoticons, actionType);
				break;
			default:
				break;
		}

	}

	@Override
	public void onEmoticonControllerUpdate(EmoticonInputController emoticonInputController) {

	}

	private class HandleImageGalleryTask implements PrepareImageShareTask$EventListener {

		private String caption = "";

		private HandleImageGalleryTask(String caption) {
			this.caption = caption;
		}

		@Override
		public void onPrepareStart(Context context) {
		}

		@Override
		public void onPrepareFinished(Context context, File file, Bitmap bitmap, boolean needResizeChecking, String caption) {
			if (chatRoom != null) {
				if (needResizeChecking) {
					// With resize checking, only the caption is passed on and the prepared file
					// and bitmap are not used here.
					sendFileMessage(caption, 10);
				} else {
					sendImageMessage(file, caption, this.caption);
				}

				if (isVisible()) {
					mListView.scrollToPositionTop2(chatAdapter.getDataCount() + 1);
					attachmentsPanel.collapse();
				}
			}
		}

		@Override
		public void onPrepareFailed(Context context) {
			showUnsupportedFileError();
		}
	}

	private void onVideoShareBroadcast(Intent intent) {
		String action = intent.getAction();
		String roomId = intent.getStringExtra("com.elvavo.elvavo.camera.video.VideoShareService.EXTRA_CHATROOM_ID");
		// Video share broadcasts are local to the process but not to this room, so events without
		// a room id or for another room are ignored.
		if (roomId != null && this.roomId.equals(roomId)) {
			switch (action) {
				case "com.elvavo.elvavo.camera.video.VideoShareService.BROADCAST_ACTION_PREPARE_UPLOAD":
					attachmentsPanel.collapse();
					break;
				case "com.elvavo.elvavo.camera.video.VideoShareService.BROADCAST_ACTION_UPLOAD_CONFIRMED":
					if (!(getActivity() == null || getActivity().isFinishing()) && mListView != null)
						mListView.scrollToPositionTop2(chatAdapter.getDataCount() + 1);
					break;
				case "com.elvavo.elvavo.camera.video.VideoShareService.BROADCAST_ACTION_EXCEED_MAX_SIZE":
					Activity activity = getActivity();
					if (activity != null && !activity.isFinishing()) {
						// 200 is the value filled into the video_exceed_max_msg text.
						ElvavoDialogFactory.getInstance().createAlertDialog(activity, activity.getResources().getString(R.string.reminder), activity.getResources().getString(R.string.video_exceed_max_msg, Integer.valueOf(200))).show();
					}
					break;
				case "com.elvavo.elvavo.camera.video.VideoShareService.BROADCAST_ACTION_SHARE_FAIL":
					// A missing error extra reads as 0, which matches no case and so shows
					// nothing.
					int errorCode = intent.getIntExtra("com.elvavo.elvavo.camera.video.VideoShareService.EXTRA_ERROR", 0);
					handleVideoShareError(errorCode);
					break;
				case "com.elvavo.elvavo.camera.video.VideoShareService.BROADCAST_ACTION_REFRESH_CHATROOM":
					String messageId = VideoShareService.getMessageId(intent.getExtras());
					LoadMsgsType type = VideoShareService.getLoadMsgsType(intent.getExtras());
					// 1180: refresh the chat room
					uiHandler.obtainMessage(1180, type.ordinal(), -1, messageId).sendToTarget();
					break;
				case "com.elvavo.elvavo.camera.video.VideoShareService.BROADCAST_ACTION_VIDEO_UPDATE_PATH":
					String messageId2 = VideoShareService.getMessageId(intent.getExtras());
					// The id from the broadcast is used to look up the message view, and the id of
					// its underlying chat message is what gets posted for an UPDATE_MESSAGE
					// refresh.
					uiHandler.obtainMessage(1180, LoadMsgsType.UPDATE_MESSAGE.ordinal(), -1,
							ManagedObjectFactory.ChatMessageView.findByMessageId(messageId2).getChatMessage().getMessageId()).sendToTarget();
					break;
				default:
					// The four compression actions registered below have no case here and reach
					// this branch, as does any other action.
					VideoProcessingHelper.handleBroadcast(intent);
					break;
			}
		}
	}

	private void handleVideoShareError(int errorCode) {
		switch (errorCode) {
			// Only code 100 produces a visible error. Every other code is ignored.
			case 100:
				showUnsupportedFileError();
				break;
			default:
				break;
		}

	}

	private void registerVideoShareReceiver() {
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.elvavo.elvavo.camera.video.VideoShareService.BROADCAST_ACTION_EXCEED_MAX_SIZE");
		intentFilter.addAction("com.elvavo.elvavo.camera.video.VideoShareService.BROADCAST_ACTION_PREPARE_UPLOAD");
		intentFilter.addAction("com.elvavo.elvavo.camera.video.VideoShareService.BROADCAST_ACTION_REFRESH_CHATROOM");
		intentFilter.addAction("com.elvavo.elvavo.camera.video.VideoShareService.BROADCAST_ACTION_UPLOAD_CONFIRMED");
		intentFilter.addAction("com.elvavo.elvavo.camera.video.VideoShareService.BROADCAST_ACTION_SHARE_FAIL");
		intentFilter.addAction("com.elvavo.elvavo.camera.video.VideoShareService.BROADCAST_ACTION_VIDEO_START_COMPRESSING");
		intentFilter.addAction("com.elvavo.elvavo.camera.video.VideoShareService.BROADCAST_ACTION_VIDEO_FINISH_COMPRESSING");
		intentFilter.addAction("com.elvavo.elvavo.camera.video.VideoShareService.BROADCAST_ACTION_VIDEO_PROGRESS_COMPRESSING");
		intentFilter.addAction("com.elvavo.elvavo.camera.video.VideoShareService.BROADCAST_ACTION_VIDEO_ERROR_COMPRESSING");
		intentFilter.addAction("com.elvavo.elvavo.camera.video.VideoShareService.BROADCAST_ACTION_VIDEO_UPDATE_PATH");
		LocalBroadcastManager.getInstance(getActivity()).registerReceiver(intentReceiver, intentFilter);
	}

	@Override
	public String getChatRoomId() {
		return roomId;
	}

	@Override
	public String getSendToTitle() {
		// Gives an empty string when there is no pending action. Otherwise the send_to string, a
		// space and the pending action value.
		return hasPendingAction != null ? getString(R.string.send_to) + " " + hasPendingAction : "";
	}

	@Override
	public boolean isMultiSelectEnabled() {
		return false;
	}

	@Override
	public ShareMediaCheckedItemsSet getCheckedItemsSet() {
		return null;
	}

	private void updateInputBarState() {
		String draft = chatRoom == null ? null : chatRoom.getDraftText();

		boolean hasDraft = !TextUtils.isEmpty(draft);

		// The send button is hidden only when there is no draft, the attachments panel is absent
		// or hidden, and no messages are selected.
		if (!hasDraft && (attachmentsPanel == null || !attachmentsPanel.isPanelVisible()) && !hasSelectedMessages()) {
			inputBar.setSendButtonVisible(false);
		} else if (mEditText != null && hasDraft) {
			mEditText.setText(draft);
		} else {
			inputBar.setSendButtonVisible(true);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.debug(logTag, "onActivityResult");
		IElvavoConnect connect = ApplicationClass.getInstance().getElvavoConnect();
		if (connect != null)
			connect.setInBackground(false);
		FragmentActivity activity = getActivity();

		if (activity == null)
			return;

		// If the share controller consumes the result, nothing below runs, including the request
		// code 211 handling.
		if (shareMediaController.handleActivityResult(requestCode, resultCode, data))
			return;

		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
				// Picked images go through the editor, and the editor's result returns as 170 or
				// 180. A 180 result sends with resize checking turned on.
				case 150:
					startImageEdit(data, activity, 170);
					break;
				case 160:
					startImageEdit(data, activity, 180);
					break;
				case 170:
				case 180:
					if (data != null && data.hasExtra("PICK_MEDIA_READY_KEY"))
						sendImageFile(new File(data.getStringExtra("PICK_MEDIA_READY_KEY")), requestCode == 180);
					break;
				case 210:
					handleMediaPick(data, activity, resultCode, activity);

					break;
				default:
					break;
			}
		} else if (resultCode == Activity.RESULT_CANCELED) {
			switch (requestCode) {
				case 190:
					Log.debug(logTag, "Back form the location setting");
					break;
				case 210:
					// The cancel is forwarded only when the pending media request used code 500.
					// The default code is 114.
					if (mediaRequestCode == 500)
						shareMediaController.onPickCancelled();
					break;
				default:
					break;
			}
		}

		// This runs for request code 211 whether the result was OK or cancelled.
		if (requestCode == 211) {
			SharedMediaActivity.start(getContext(), ElvavoChatType.NATIVE, Lists.newArrayList(new String[]{roomId}), hasPendingAction, draftText);
		}
	}

	/**
	 * A photo whose own path is not detected as an image is retried through the path resolved from
	 * its file Uri before the unsupported-file error is shown.
	 */
	private void handleMediaPick(Intent data, Activity activity, int resultCode, Context context) {
		final MediaObject mediaObject = (MediaObject) data.getSerializableExtra("media_item");
		final MediaType mediaType = mediaObject.getMediaType();
		final String caption = mediaObject.getCaption();
		if (mediaType == MediaType.PHOTO) {
			String path = mediaObject.getPath();
			final File file = new File(path);
			if (FileUtil.getFileType(file) == FileUtil.FileType.Image) {
				ChatRoomUtil.prepareImageShare(context, file, false, new HandleImageGalleryTask(caption));
			} else {

				String imagePath = getPicturePath(Uri.fromFile(file));
				if (imagePath != null) {
					File file2 = new File(imagePath);
					if (FileUtil.getFileType(file2) == FileUtil.FileType.Image) {
						ChatRoomUtil.prepareImageShare(context, file2, false, new HandleImageGalleryTask(caption));
					} else
						showUnsupportedFileError();
				} else {
					showUnsupportedFileError();
				}


			}


		} else if (mediaType == MediaType.VIDEO) {
			if (SettingUtil.shouldWarnBeforeVideoShare()) {
				// When the warning setting is on, the video is sent only from the dialog's click
				// callback. Dismissing the dialog any other way sends nothing.
				ElvavoDialogFactory.getInstance().createVideoShareWarningDialog(getContext(),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialogInterface, int which) {
								sendVideoFromMedia(mediaObject, data, resultCode, caption);
							}
						}).show();
			} else {
				sendVideoFromMedia(mediaObject, data, resultCode, caption);
			}
		}
	}

	private void sendVideoFromMedia(MediaObject mediaObject, Intent data, int resultCode, String caption) {

		String imagePath = mediaObject.getPath();
		File file = new File(imagePath);
		if (FileUtil.getFileType(file) == FileUtil.FileType.Video) {
			// pendingIntent is one reused field, so each call overwrites the data and type set by
			// the previous share.
			pendingIntent.setDataAndType(
					data.getData(),
					data.getType()
			);
			handleVideoShare(pendingIntent, mediaRequestCode, resultCode, caption, mediaObject.isOriginal());
		} else {
			showUnsupportedFileError();
		}
	}

	private void sendMediaList(ArrayList<MediaObject> mediaPickResultList, final boolean needResizeChecking, final Context context) {
		for (final MediaObject mediaObject : mediaPickResultList) {
			final MediaType mediaType = mediaObject.getMediaType();
			final String caption = mediaObject.getCaption();
			if (mediaType == MediaType.PHOTO) {
				String path = mediaObject.getPath();

				final File file = new File(path);
				final FileUtil.FileType fileType = FileUtil.getFileType(file);
				// Every photo is posted with the same 300 ms delay, so they run about 300 ms later
				// in list order. The file type is read before posting, not when the task runs.
				uiHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						if (fileType == FileUtil.FileType.Image) {
							ChatRoomUtil.prepareMultiImageShare(context, file, needResizeChecking, new HandleImageGalleryTask(caption));
						} else {
							showUnsupportedFileError();
						}
					}
				}, 300);

			} else if (mediaType == MediaType.VIDEO) {
				if (SettingUtil.shouldWarnBeforeVideoShare()) {
					ElvavoDialogFactory.getInstance().createVideoShareWarningDialog(getContext(),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialogInterface, int which) {
									sendVideo(mediaObject, context, caption);
								}
							}).show();
				} else
					sendVideo(mediaObject, context, caption);
			}
		}

	}

	private void sendVideo(MediaObject mediaObject, Context context, String caption) {
		// The panel is collapsed and the attachments hidden before the type check, so an
		// unsupported file still closes them.
		attachmentsPanel.collapse();
		hideAttachments();
		final String imagePath = mediaObject.getPath();

		Uri videoUri = PictureCameraHelper.getUriForFile(context,
				new File(imagePath));
		Intent data = new Intent();
		data.setData(videoUri);
		boolean isOriginal = mediaObject.isOriginal();
		if (FileUtil.getFileType(new File(imagePath)) == FileUtil.FileType.Video) {
			startVideoShare(data, isOriginal, caption);
		} else {
			showUnsupportedFileError();
		}
	}

	private void sendImageFile(File file, boolean needResizeChecking) {
		// A null file shows a generic error toast and nothing is sent.
		if (file == null) {
			Log.error(logTag, "Got null Uri!!!");
			Toast.makeText(getActivity(), getResources().getString(R.string.ERROR), Toast.LENGTH_LONG).show();
		} else if (file != null) {
			Log.debug(logTag, "SendImage file location is " + file.getAbsolutePath());

			if (FileUtil.getFileType(file) == FileUtil.FileType.Image) {
				ChatRoomUtil.prepareImageShare(getContext(), file, needResizeChecking, new HandleImageGalleryTask(""));
			} else {
				showUnsupportedFileError();
			}
		}
	}

	public void startImageEdit(Intent data, Context context, int requestCode) {
		// Returns with only a log when there is no result Uri. Otherwise the editor's result comes
		// back under the given request code.
		if (data == null || data.getData() == null) {
			Log.error(logTag, "startImageEditActivity data is null!");
			return;
		}

		PickMediaSession.start(this,
				new PickMediaSession.Builder()
						.setImageType(PickMediaSession.ImageType.CHAT_MESSAGE)
						.setEditEnabled(true),
				PickMediaSession.Task.EDIT,
				requestCode,
				data.getData());
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Menu actions are handled only while the options menu should show. Apart from
		// delete-and-leave, every item still falls through to the superclass.
		if (shouldDisplayOptionsMenu()) {
			if (R.id.chat_room_delete_and_leave_group == item.getItemId()) {
				confirmDeleteRoom();
				return true;
			}

			switch (item.getItemId()) {
				case 1110:
					startCall();
					break;

				case 1140:
					// Off-net call: needs a phone number and a verified account, then formats the
					// number with the current country ISO.
					if (checkCallAllowed()) {
						if (phoneNumber == null) {
							int errorCode = ElvavoError.GENERIC_OPERATION_NOT_DEFINED.getCode();
							if (getActivity() != null)
								ElvavoDialogFactory.getInstance().createErrorDialog(getActivity(), errorCode).show();

							Log.warn(logTag, "No phone number");
							break;
						}

						if (!ElvavoDatabase$User.isVerified()) {
							showAccountVerificationDialog();
							break;
						}

						String outNumber = phoneNumber;

						// Format the phone number
						String countryISO = PhoneUtil.getCountryIso();
						outNumber = PhoneUtil.formatNumber(outNumber, countryISO);

						List<ElvavoChatMember> chatMembers = chatRoom.getMembers();
						String destJid = null;

						if (chatMembers.size() > 0) {
							// The JID is the first member's msisdn joined to the current domain
							// with "@", e.g. msisdn 85291234567 and domain d give "85291234567@d".
							destJid = chatMembers.get(0).getMsisdn() + "@" + ElvavoDatabase$User.currentDomain.get();
							ManagedObjectContext moc = new ManagedObjectContext();
							DBElvavoUser user = ManagedObjectFactory.ElvavoUser.findByJid(destJid, moc);
							// An unknown or inactive user clears the JID, so the call is made with
							// the number alone.
							if (user == null || !user.isActive()) {
								destJid = null;
							}
						}

						CallManager callManager = CallManager.getInstance();
						// The call is placed only if CallManager does not block this number and
						// JID pair.
						if (!callManager.shouldBlockCall(outNumber, destJid)) {
							callManager.makeOffnetCall(outNumber, destJid, false);
						}
					}
					break;

				case 1280:
					// Passes both AUDIO and VIDEO media modes to start a video call.
					startCall(ICallSession.Media.AUDIO, ICallSession.Media.VIDEO);
					break;

				case R.id.clear_chat_history:
					ChatRoomUtil.clearChatHistory(getActivity(), chatRoom, new ChatRoomUtil.ClearChatListener() {
						@Override
						public void onCleared() {
							// The holder list is emptied and handed back to the adapter before the
							// room reloads, so the cleared messages disappear even before the
							// reload completes.
							messageHolders.clear();
							chatAdapter.setData(messageHolders);
							chatAdapter.refresh();
							refreshNativeRoom(true);
						}
					});
					break;

				case R.id.block_user:
					new BlockUserHelper(this)
							.block(getUserInfoList(), chatRoom.getRoomId());
					break;

				case R.id.report_user:
					new ReportUserHelper(this)
							.report(getUserInfoList(), chatRoom.getRoomId());
					break;

				default:
					break;
			}
		}

		return super.onOptionsItemSelected(item);
	}

	private void startCall(ICallSession.Media... mediaModes) {
		if (checkCallAllowed()) {
			List<ElvavoChatMember> chatMembers = chatRoom.getMembers();

			// Only a room with exactly one member can be called. The JID is passed only when that
			// member is a Elvavo user.
			if (chatMembers.size() == 1) {
				ElvavoChatMember member = chatMembers.get(0);

				CallManager.getInstance().makeCall(member.getUserId(),
						member.getUserType().isElvavoUser() ? member.getJid() : null,
						false,
						mediaModes);

			} else {
				Log.warn(logTag, "startCall: Call button should not be shown in MUC or self chatroom");
			}
		}
	}

	/**
	 * Returns an empty list when there is no chat member, and at most one entry otherwise.
	 */
	private List<UserInfo> getUserInfoList() {
		List<UserInfo> userInfoList = new ArrayList<>();

		if (chatMember != null) {
			final String userId = chatMember.getUserId();

			final UserInfo userInfo = new UserInfo();
			userInfo.setUserId(userId);
			userInfo.setProfile(ManagedObjectFactory.UserProfile.findByJid(userId));
			userInfoList.add(userInfo);
		}

		return userInfoList;
	}

}

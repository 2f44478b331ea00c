/*
 * Builds the single NotificationItem for the ongoing-call notification from an OngoingCallHolder.
 * createItem treats a holder with exactly one account as one call, reading status and media at
 * index 0 to pick the description, timer summary and avatar; any other count gets a merged-call
 * description, a null status and no avatar. The status and alerted flag then decide the preview
 * screen and the only-alert-once flag, and each holder action becomes a notification button that
 * opens the call screen.
 */
package com.elvavo.elvavo.notification.call.ongoingcall;

import android.app.PendingIntent;
import android.content.Context;
import android.support.v4.app.NotificationCompat.Action;
import android.text.TextUtils;

import com.google.common.collect.Lists;
import com.elvavo.elvavo.call.NotificationCallAction;
import com.elvavo.elvavo.calllog.CallMedia;
import com.elvavo.elvavo.calllog.CallResult;
import com.elvavo.elvavo.calllog.ElvavoCallLogHelper;
import com.elvavo.elvavo.main.ApplicationClass;
import com.elvavo.elvavo.notification.NotificationChannelItem;
import com.elvavo.elvavo.notification.NotificationChannelType;
import com.elvavo.elvavo.notification.NotificationItem;
import com.elvavo.elvavo.notification.utils.NotificationUtils;
import com.elvavo.elvavo.ui.call.voip.IVoipCallView.IVoipCallPresenter.CallStatus;
import com.elvavo.elvavo.utils.NotificationsPrefStore.PopupOptions;
import com.elvavo.elvavo.utils.StringUtil;
import com.elvavo.elvavo.utils.image.ImageManager;
import com.welvetra.wispiapp.R;

import java.util.ArrayList;
import java.util.List;

public class OnGoingCallFactory {

	private static OnGoingCallFactory instance;

	/**
	 * Lazily creates the shared factory on the first call and returns the same instance
	 * afterwards.
	 */
	public static OnGoingCallFactory getInstance() {
		if (instance == null) {
			instance = new OnGoingCallFactory();
		}
		return instance;
	}

	public NotificationItem createItem(OngoingCallHolder holder) {
		Context context = ApplicationClass.getInstance().getApplicationContext();

		List<String> accountIds = holder.getAccountIds();
		String title = joinNames(holder.getAccountIds());
		String summaryText = null;
		// Stays null unless there is exactly one call, so the TALKING check and the preview and
		// alert helpers fall back to their defaults.
		CallStatus callStatus = null;
		String description;
		AvatarIncomingCallData data = null;
		if (accountIds.size() == 1) {
			callStatus = holder.getStatuses().get(0);
			// Reads index 0 of the status and media lists, so these must hold an entry whenever
			// accountIds holds one.
			description = callTitleFor(context, callStatus, holder.getMediaTypes().get(0));
			String displayName = getPrimaryContact(holder);
			// The first display name, or the first photo URL when there are no names, fills the
			// avatarKey slot and the account id fills callerId.
			data = new AvatarIncomingCallData(displayName, accountIds.get(0));
		} else {
			description = context.getString(R.string.merged_call);
		}

		// Only a single call in TALKING state gets a summary, built from the call-result text of
		// each call id.
		if (callStatus == CallStatus.TALKING) {
			summaryText = formatCallTimes(context, holder.getCallIds());
		}

		boolean isNewIncomingCall = isNewIncomingCall(callStatus, holder.isAlerted());
		NotificationItem.PreviewScreen previewScreen = previewScreenFor(callStatus, holder.isAlerted());

		NotificationItem.Builder builder = new NotificationItem.Builder(47, title, description, createContentIntent())
				.setChannelItem(new NotificationChannelItem(NotificationChannelType.CALLS))
				.setSummaryText(summaryText)
				.setAutoCancel(true)
				.setPopupOption(PopupOptions.NO_POPUP)
				.setActions(buildActions(holder.getActions()))
				.setEffects(new NotificationOngoingCallEffect())
				.setPreviewScreen(previewScreen)
				.setOnlyAlertOnce(isNewIncomingCall)
				.setTimestamp(System.currentTimeMillis());

		applyAvatar(builder, data);

		return builder.build();
	}

	/**
	 * ALWAYS only for the four ringing-phase statuses before the holder is alerted; e.g. RINGING
	 * with isAlerted false gives ALWAYS, the same status once alerted gives NEVER, and TALKING,
	 * held or null gives NEVER.
	 */
	private NotificationItem.PreviewScreen previewScreenFor(CallStatus callStatus, boolean isAlerted) {
		if (callStatus == null) return NotificationItem.PreviewScreen.NEVER;
		switch (callStatus) {
			case INCOMING_CALL_WAITING_TO_ANSWER:
			case ANSWERING_INCOMING:
			case RINGING:
			case OUTGOING_CALL_WAITING_TO_ANSWER:
				return isAlerted ? NotificationItem.PreviewScreen.NEVER : NotificationItem.PreviewScreen.ALWAYS;
			case TALKING:
			case LOCAL_HELD:
			default:
				break;
		}
		return NotificationItem.PreviewScreen.NEVER;
	}

	/**
	 * True only for an unanswered incoming call not yet alerted; the result feeds
	 * setOnlyAlertOnce.
	 */
	private boolean isNewIncomingCall(CallStatus callStatus, boolean isAlerted) {
		if (callStatus != CallStatus.INCOMING_CALL_WAITING_TO_ANSWER) return false;
		return !isAlerted;
	}

	private String joinNames(List<String> names) {
		return TextUtils.join(StringUtil.space, names);
	}

	/**
	 * Maps status and media to a string resource; answering and talking states pick the video or
	 * voice variant, RINGING ignores media, and statuses not listed fall to UNKNOWN.
	 */
	private String callTitleFor(Context context, CallStatus status, CallMedia media) {

		int res;
		switch (status) {
			case INCOMING_CALL_WAITING_TO_ANSWER:
			case ANSWERING_INCOMING:
				res = CallMedia.VIDEO == media ? R.string.incoming_video_call : R.string.incoming_voice_call;
				break;
			case OUTGOING_CALL_WAITING_TO_ANSWER:
			case ANSWERING_OUTGOING:
				res = CallMedia.VIDEO == media ? R.string.outgoing_video_call : R.string.outgoing_voice_call;
				break;
			case RINGING:
				res = R.string.call_status_ringing;
				break;
			case TALKING:
			case LOCAL_HELD:
			case REMOTE_HELD:
				res = CallMedia.VIDEO == media ? R.string.ongoing_video_call : R.string.voice_call;
				break;
			default:
				res = R.string.UNKNOWN;
				break;
		}
		return context.getString(res);
	}

	private String getPrimaryContact(OngoingCallHolder holder) {
		List<String> displayNames = holder.getDisplayNames();
		if (displayNames != null && !displayNames.isEmpty()) {
			return displayNames.get(0);
		}
		List<String> photoUrls = holder.getPhotoUrls();
		if (photoUrls != null && !photoUrls.isEmpty()) {
			return photoUrls.get(0);
		}
		return null;
	}

	private PendingIntent createContentIntent() {
		return NotificationUtils.createCallScreenPendingIntent(47, (NotificationCallAction) null);
	}

	private String formatCallTimes(Context context, List<Long> callIds) {
		List<String> callResults = Lists.newArrayList();
		for (Long callId : callIds) {
			callResults.add(ElvavoCallLogHelper.getCallResultText(callId, context, CallResult.Normal));
		}
		return TextUtils.join(StringUtil.space, callResults);
	}

	/**
	 * Each button's text is chosen with the total action count, and its pending intent is keyed by
	 * that action's call id.
	 */
	private List<Action> buildActions(List<NotificationCallAction> actions) {
		Context context = ApplicationClass.getInstance().getApplicationContext();

		List<Action> result = new ArrayList<>();
		for (NotificationCallAction action : actions) {
			Action builder = NotificationUtils.createActionBuilder(
					action.getNotificationRes(),
					NotificationUtils.createCallScreenPendingIntent(action.getActionCallId(), action),
					context.getString(action.getButtonTextRes(actions.size()))
			).build();
			result.add(builder);
		}
		return result;
	}

	/**
	 * Skips the large icon when there is no avatar data or both the caller id and avatar key are
	 * empty.
	 */
	private void applyAvatar(NotificationItem.Builder builder, AvatarIncomingCallData data) {
		if (data == null) return;
		String callerId = data.callerId;
		String avatarKey = data.avatarKey;
		if (TextUtils.isEmpty(callerId) && TextUtils.isEmpty(avatarKey)) return;
		builder.setLargeIcon(ImageManager.getInstance().fetchIncomingCallAvatar(avatarKey, callerId));
	}

	class AvatarIncomingCallData {
		final String avatarKey;
		final String callerId;

		AvatarIncomingCallData(String avatarKey, String callerId) {
			this.avatarKey = avatarKey;
			this.callerId = callerId;
		}
	}
}

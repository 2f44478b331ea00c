/*
 * Carries the data for one call or a merge of several as parallel lists, where the same index in
 * accountIds, statuses, callIds, mediaTypes, displayNames and photoUrls describes the same call,
 * plus the notification actions and an alerted flag. It is Parcelable, so writeToParcel and the
 * Parcel constructor must handle the fields in the same order.
 */
package com.elvavo.elvavo.notification.call.ongoingcall;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.common.collect.Lists;
import com.elvavo.elvavo.call.NotificationCallAction;
import com.elvavo.elvavo.calllog.CallMedia;
import com.elvavo.elvavo.ui.call.voip.IVoipCallView.IVoipCallPresenter.CallStatus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class OngoingCallHolder implements Parcelable {

	public static final Creator<OngoingCallHolder> CREATOR = new Creator<OngoingCallHolder>() {
		@Override
		public OngoingCallHolder createFromParcel(Parcel in) {
			return new OngoingCallHolder(in);
		}

		@Override
		public OngoingCallHolder[] newArray(int size) {
			return new OngoingCallHolder[size];
		}
	};
	private final List<String> accountIds;
	private final List<CallStatus> statuses;
	private final List<Long> callIds;
	private final List<CallMedia> mediaTypes;
	private final List<String> displayNames;
	private final List<String> photoUrls;
	private List<NotificationCallAction> actions = new ArrayList<>();
	private boolean alerted;

	/**
	 * Reads fields in exactly the order writeToParcel writes them; reordering either side shifts
	 * every later field.
	 */
	protected OngoingCallHolder(Parcel in) {
		accountIds = in.createStringArrayList();
		statuses = new ArrayList<>();
		in.readList(statuses, CallStatus.class.getClassLoader());
		actions = new ArrayList<>();
		in.readList(actions, NotificationCallAction.class.getClassLoader());
		callIds = new ArrayList<>();
		in.readList(callIds, Long.class.getClassLoader());
		mediaTypes = new ArrayList<>();
		in.readList(mediaTypes, CallMedia.class.getClassLoader());
		displayNames = in.createStringArrayList();
		photoUrls = in.createStringArrayList();
		// The alerted flag travels as the int 1 for true and 0 for false.
		alerted = in.readInt() == 1;
	}

	/**
	 * Single-call holder: every list has exactly one entry, made with Collections.singletonList,
	 * so these lists cannot be added to; actions start empty and alerted starts false.
	 */
	public OngoingCallHolder(String accountId, String displayName, String photoUrl, CallStatus status, Long callId, CallMedia mediaType) {
		accountIds = Collections.singletonList(accountId);
		statuses = Collections.singletonList(status);
		callIds = Collections.singletonList(callId);
		mediaTypes = Collections.singletonList(mediaType);
		displayNames = Collections.singletonList(displayName);
		photoUrls = Collections.singletonList(photoUrl);
	}

	/**
	 * Concatenates each holder's lists in order, so index positions stay aligned across the lists;
	 * e.g. holders for calls A and B give accountIds [A, B] and statuses [statusA, statusB].
	 * Actions and the alerted flag are not copied, so the merged holder starts with no actions and
	 * alerted false.
	 */
	public OngoingCallHolder(List<OngoingCallHolder> holders) {
		accountIds = Lists.newArrayList();
		statuses = Lists.newArrayList();
		callIds = Lists.newArrayList();
		mediaTypes = Lists.newArrayList();
		displayNames = Lists.newArrayList();
		photoUrls = Lists.newArrayList();
		for (OngoingCallHolder item : holders) {
			accountIds.addAll(item.getAccountIds());
			statuses.addAll(item.getStatuses());
			callIds.addAll(item.getCallIds());
			mediaTypes.addAll(item.getMediaTypes());
			displayNames.addAll(item.getDisplayNames());
			photoUrls.addAll(item.getPhotoUrls());
		}
	}

	public void setAlerted(boolean alerted) {
		this.alerted = alerted;
	}

	public void setActions(List<NotificationCallAction> actions) {
		this.actions = actions;
	}

	/**
	 * Empty means no accounts, e.g. a merge of an empty holder list.
	 */
	public boolean isEmpty() {
		return accountIds.size() == 0;
	}

	public List<String> getAccountIds() {
		return accountIds;
	}

	public List<CallStatus> getStatuses() {
		return statuses;
	}

	public List<NotificationCallAction> getActions() {
		return actions;
	}

	public List<Long> getCallIds() {
		return callIds;
	}

	public List<CallMedia> getMediaTypes() {
		return mediaTypes;
	}

	public boolean hasStatus(CallStatus status) {
		return statuses.contains(status);
	}

	public List<String> getDisplayNames() {
		return displayNames;
	}

	public List<String> getPhotoUrls() {
		return photoUrls;
	}

	public boolean isAlerted() {
		return alerted;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeStringList(accountIds);
		dest.writeList(statuses);
		dest.writeList(actions);
		dest.writeList(callIds);
		dest.writeList(mediaTypes);
		dest.writeStringList(displayNames);
		dest.writeStringList(photoUrls);
		dest.writeInt(alerted ? 1 : 0);
	}
}

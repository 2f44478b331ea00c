/*
 * Turns one OngoingCallHolder into the call notification container: createContainer gets a single
 * item from the shared OnGoingCallFactory and wraps it under the call group key, with the same id
 * 47 the factory uses for the item.
 */
package com.elvavo.elvavo.notification.call.ongoingcall;

import com.elvavo.elvavo.notification.NotificationItem;
import com.elvavo.elvavo.notification.utils.NotificationContainer;
import com.elvavo.elvavo.notification.utils.NotificationContainer.ContentState;
import com.elvavo.elvavo.notification.utils.NotificationContainerTask;
import com.elvavo.elvavo.ui.call.voip.IVoipCallView.IVoipCallPresenter.CallStatus;

import java.util.Collections;
import java.util.List;

public class CallTask extends NotificationContainerTask {

	private final OngoingCallHolder holder;

	public CallTask(OngoingCallHolder holder) {
		this.holder = holder;
	}

	@Override
	public NotificationContainer createContainer() {
		NotificationItem notificationItem = OnGoingCallFactory.getInstance().createItem(holder);
		NotificationContainer.Builder builder = new NotificationContainer.Builder("GROUP_KEY_CALL", 47)
				.setNotificationItems(Collections.singletonList(notificationItem)).setContentState(resolveContentState(holder.getStatuses()));
		return builder.build();
	}

	/**
	 * Any unanswered incoming status makes the content NEW, e.g. [TALKING,
	 * INCOMING_CALL_WAITING_TO_ANSWER] gives NEW; every other list, including an empty one, stays
	 * SAME.
	 */
	private NotificationContainer.ContentState resolveContentState(List<CallStatus> callStatuses) {
		ContentState result = ContentState.SAME;

		for (CallStatus status : callStatuses) {
			if (status == CallStatus.INCOMING_CALL_WAITING_TO_ANSWER) {
				result = ContentState.NEW;
			}
		}

		return result;
	}
}

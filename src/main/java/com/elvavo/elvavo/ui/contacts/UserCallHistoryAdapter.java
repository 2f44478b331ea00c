/*
 * Shows the calls of one call log entry in a RecyclerView, one row per call. The constructor fixes
 * the rows once: up to five sub items of a grouped entry, or the entry alone. getItemCount and
 * each CallHolder read that list through the adapter. onCreateViewHolder inflates a row and wraps
 * it in a CallHolder, and onBindViewHolder passes the position to that holder, which fills the
 * title, date line and status and picks the title colour and icon.
 */
package com.elvavo.elvavo.ui.contacts;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elvavo.elvavo.calllog.CallResult;
import com.elvavo.elvavo.calllog.ElvavoCallLogHelper;
import com.elvavo.elvavo.improve.dto.CallLogItem;
import com.elvavo.elvavo.main.ApplicationClass;
import com.elvavo.elvavo.utils.LanguageUtil;
import com.elvavo.elvavo.widget.recycleview.AbsRecyclerViewAdapter;
import com.welvetra.wispiapp.R;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class UserCallHistoryAdapter extends AbsRecyclerViewAdapter
{
	/**
	 * Used to inflate rows and to resolve colours, labels and drawables during bind.
	 */
	final Context context;
	final List<CallLogItem> items;

	public UserCallHistoryAdapter(Context context, CallLogItem item)
	{
		this.context = context;

		// A grouped item shows at most five of its sub items, otherwise the item itself
		if (item.getSubItemCount() > 0)
		{
			List<CallLogItem> subItems = item.getSubItems();

			// For example, eight sub items give rows for positions 0 to 4, and a list of five or
			// fewer is used whole.
			this.items = subItems.size() > 5 ? subItems.subList(0, 5) : subItems;
		}
		else
		{
			// A one-element list, so getItemCount returns 1 and position 0 binds the entry itself.
			this.items = new ArrayList<>(1);

			this.items.add(item);
		}
	}

	class CallHolder extends AbsViewHolder
	{
		/**
		 * Holds the adapter so bind can reach its items and context.
		 */
		final UserCallHistoryAdapter adapter;

		private final TextView dayView;
		private final TextView statusView;
		private final TextView titleView;

		public CallHolder(UserCallHistoryAdapter adapter, View view)
		{
			super(view);

			this.adapter = adapter;

			this.dayView = (TextView) view.findViewById(R.id.user_call_history_day);
			this.statusView = (TextView) view.findViewById(R.id.user_call_history_status);
			this.titleView = (TextView) view.findViewById(R.id.user_call_history_title);
		}

		@Override
		public void bind(int position)
		{
			super.bind(position);

			// The position indexes the same list that getItemCount sized.
			CallLogItem item = adapter.items.get(position);
			CallResult result = item.getResult();

			titleView.setText(ElvavoCallLogHelper.getCallTypeLabel(
					adapter.context, item.getVideo(), !item.isOffnet(), result, item.getMedia()));
			dayView.setText(formatSubtitle(item));
			// The end time is stored in seconds and converted to milliseconds, e.g. 90 becomes
			// 90000; this call uses the application context rather than the adapter's.
			statusView.setText(ElvavoCallLogHelper.getCallResultText(
					TimeUnit.SECONDS.toMillis(item.getEndTime()),
					ApplicationClass.getInstance().getApplicationContext(), result));

			boolean isVideoCall = item.getVideo();
			// These defaults stay only for a video call that ended normally and is not off-net.
			int color = R.color.conf_free_call_log_type_text_color_new;
			int res = R.drawable.ic_call_history_incoming_free;

			// Video call with a result other than Normal gives the missed colour and icon, and a
			// normal off-net video call gives the paid colour with the incoming icon. A non-video
			// call is styled by off-net alone: on-net gets the free outgoing icon, off-net the
			// paid colour and paid outgoing icon.
			if (isVideoCall) {
				if (CallResult.Normal != result) {
					color = R.color.conf_missed_call_log_type_text_color_new;
					res = R.drawable.ic_call_history_missed;
				} else if (item.isOffnet()) {
					color = R.color.conf_paid_call_log_type_text_color_new;
				}
			} else if (!item.isOffnet()) {
				res = R.drawable.ic_call_history_outgoing_free;
			} else {
				color = R.color.conf_paid_call_log_type_text_color_new;
				res = R.drawable.ic_call_history_outgoing_paid;
			}

			// Colour and icon are set on every bind, so a reused holder never keeps the previous
			// row's styling; the icon goes on the left and the zeros clear the other sides.
			titleView.setTextColor(ContextCompat.getColor(adapter.context, color));
			titleView.setCompoundDrawablesWithIntrinsicBounds(res, 0, 0, 0);
		}

		private String formatSubtitle(CallLogItem item)
		{
			// Both labels are built from the item's duration and joined as "date, time" in the
			// current app locale.
			String dateLabel = ElvavoCallLogHelper.formatCallDateLabel(adapter.context, 0L, item.getDuration(), false);
			String timeLabel = ElvavoCallLogHelper.formatCallTime(item.getDuration(), adapter.context);

			return String.format(LanguageUtil.getCurrentLocale().getLocale(), "%s, %s", dateLabel, timeLabel);
		}
	}

	@Override
	public int getItemCount()
	{
		return this.items.size();
	}

	@Override
	public CallHolder onCreateViewHolder(ViewGroup parent, int viewType)
	{
		return createCallHolder(parent, viewType);
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
	{
		bindCallHolder((CallHolder) holder, position);
	}

	public CallHolder createCallHolder(ViewGroup parent, int viewType)
	{
		LayoutInflater inflater = LayoutInflater.from(context);
		// attachToRoot is false because the RecyclerView attaches the row itself.
		View view = inflater.inflate(R.layout.call_history_item, parent, false);

		CallHolder holder = new CallHolder(this, view);

		return holder;
	}

	public void bindCallHolder(CallHolder holder, int position)
	{
		holder.bind(position);
	}
}

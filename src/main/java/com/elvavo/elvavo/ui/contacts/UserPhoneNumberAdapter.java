/*
 * Lists a contact's phone numbers in a RecyclerView. Each row shows the formatted number, free
 * call and video call icons, and a collapsible panel of call and SMS rates. The constructor sorts
 * the given list in place so preferred numbers come first, and rows then index that same list.
 * Each PhoneNumberHolder is the click listener of its buttons and has the adapter as its item
 * listener, so taps reach onItemClick and onItemLongClick, which map the view id to a call on the
 * OnClickPhoneNumberButtonListener. The expand state lives in the expand icon's tag and is reset
 * to collapsed on every bind.
 */
package com.elvavo.elvavo.ui.contacts;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.common.util.UriUtil;
import com.elvavo.elvavo.utils.StringUtil;
import com.elvavo.elvavo.utils.call.PhoneUtil;
import com.elvavo.elvavo.widget.ElvavoImageView;
import com.elvavo.elvavo.widget.recycleview.AbsRecyclerViewAdapter;
import com.elvavo.elvavo.widget.recycleview.AbsRecyclerViewAdapter.OnItemClickListener;
import com.elvavo.elvavo.widget.recycleview.AbsRecyclerViewAdapter.OnItemLongClickListener;
import com.elvavo.utils.RateTableManager;
import com.elvavo.utils.RateTableManager.RateInfoItem;
import com.welvetra.wispiapp.R;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class UserPhoneNumberAdapter extends AbsRecyclerViewAdapter implements OnItemClickListener, OnItemLongClickListener
{
	final Context context;
	final List<UserInfo> infos;
	/**
	 * Receives every action routed from onItemClick and onItemLongClick.
	 */
	private final OnClickPhoneNumberButtonListener listener;

	public UserPhoneNumberAdapter(Context context, List<UserInfo> infos, OnClickPhoneNumberButtonListener listener)
	{
		this.context = context;
		this.infos = infos;

		// Collections.sort is stable, so numbers with the same preferred flag keep their input
		// order. The caller's list itself is reordered, since infos is the same reference.
		Collections.sort(this.infos, new Comparator()
		{
			@Override
			public int compare(Object lhs, Object rhs)
			{
				return UserPhoneNumberAdapter.this.comparePreferred((UserInfo) lhs, (UserInfo) rhs);
			}
		});

		this.listener = listener;
	}

	public enum Function
	{
		FreeChat, FreeCall, ElvavoOut, ElvavoSms
	}

	class PhoneNumberHolder extends AbsViewHolder
	{
		final UserPhoneNumberAdapter adapter;

		private final ImageView callIcon;
		private final ImageView videoCallIcon;
		private final TextView phoneNumberView;
		private final View functionContainer;
		private final TextView callCostView;
		private final TextView smsRatesView;
		final ElvavoImageView expandIcon;
		final FrameLayout ratesContainer;

		PhoneNumberHolder(UserPhoneNumberAdapter adapter, View view)
		{
			super(view);

			this.adapter = adapter;

			this.phoneNumberView = (TextView) view.findViewById(R.id.phone_number);
			this.callIcon = (ImageView) view.findViewById(R.id.icon_call);
			this.callIcon.setOnClickListener(this);
			this.videoCallIcon = (ImageView) view.findViewById(R.id.icon_video_call);
			this.videoCallIcon.setOnClickListener(this);
			this.functionContainer = view.findViewById(R.id.func_btn_container);
			this.functionContainer.setOnLongClickListener(this);
			// Tapping the container acts like tapping the expand icon; expandIcon is read when the
			// click happens, after the constructor has assigned it.
			this.functionContainer.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					expandIcon.callOnClick();
				}
			});
			this.callCostView = (TextView)view.findViewById(R.id.call_cost);
			this.smsRatesView = (TextView)view.findViewById(R.id.sms_rates_tv);

			this.expandIcon = (ElvavoImageView) view.findViewById(R.id.iv_expand);
			// expandListener is a field initializer, so it is already set when this constructor
			// body runs.
			this.expandIcon.setOnClickListener(this.expandListener);

			this.ratesContainer = (FrameLayout) view.findViewById(R.id.rates_container);
			// Sets the tag before any click can happen, so the Integer cast in expandListener
			// always finds a value.
			collapseRates();

			View container = view.findViewById(R.id.call_container);
			container.setOnClickListener(this);
			container = view.findViewById(R.id.sms_container);
			container.setOnClickListener(this);
		}

		@Override
		public void bind(int position)
		{
			UserInfo info = adapter.infos.get(position);

			bindUserInfo(info);
			bindRate(this.callCostView, info.getCallRate());
			bindRate(this.smsRatesView, info.getSmsRate());

			// Holders are reused across rows, so collapsing here stops an expanded panel from
			// showing on another number.
			collapseRates();
		}

		private void collapseRates()
		{
			this.expandIcon.setTag(Integer.valueOf(R.drawable.ic_down_grey600_24dp));
			this.expandIcon.setImageURI(UriUtil.getUriForResourceId(R.drawable.ic_down_grey600_24dp));
			this.ratesContainer.setVisibility(View.GONE);
		}

		private void bindRate(TextView view, RateInfoItem item)
		{
			if (item != null && item.getRate() > 0)
			{
				String[] labels = item.getLabels();

				// With two or more labels the second is shown through toApproximate; with exactly
				// one, that label is shown as is.
				if (labels.length >= 2)
				{
					view.setText(RateTableManager.toApproximate(labels[1]));
					return;
				}
				else if (labels.length >= 1)
				{
					view.setText(labels[0]);
					return;
				}
			}

			// Reached for a null item, a rate of zero or less, or no labels; clearing keeps a
			// reused view from showing another row's rate.
			view.setText("");
		}

		private void bindUserInfo(UserInfo info)
		{
			final boolean isFreeCall = info.isFreeCall();

			this.callIcon.setImageDrawable(isFreeCall ? ContextCompat.getDrawable(this.adapter.context, R.drawable.ic_call_history_free_call) : null);
			this.callIcon.setVisibility(isFreeCall ? View.VISIBLE : View.GONE);

			this.videoCallIcon.setImageDrawable(isFreeCall ? ContextCompat.getDrawable(this.adapter.context, R.drawable.call_history_video) : null);
			this.videoCallIcon.setVisibility(info.isFreeCall() ? View.VISIBLE : View.GONE);

			String number = PhoneUtil.formatPhoneNumber(info.getPhoneNumber(), true);

			// With no formatted number the function container is hidden, so its click and long
			// click cannot fire.
			this.functionContainer.setVisibility(!TextUtils.isEmpty(number) ? View.VISIBLE : View.GONE);

			// Phone Number
			this.phoneNumberView.setText(TextUtils.isEmpty(number) ? "" : number);
			// Compares highlightText with the display name through StringUtil.containsIgnoreCase.
			// highlightText is null until setHighlightText is called.
			this.phoneNumberView.setTextColor(StringUtil.containsIgnoreCase((CharSequence) this.adapter.highlightText, (CharSequence) info.getDisplayName()) ?
					ContextCompat.getColor(this.adapter.context, R.color.profile_button_blue) : ContextCompat.getColor(this.adapter.context, R.color.profile_info_value));
		}

		private View.OnClickListener expandListener = new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// The tag holds the drawable id of the current arrow: down means collapsed and up
				// means expanded. Any other value leaves the row unchanged.
				int tag = (Integer) v.getTag();

				switch (tag)
				{
					case R.drawable.ic_down_grey600_24dp:
						expandIcon.setTag(Integer.valueOf(R.drawable.ic_up_grey600_24dp));
						expandIcon.setImageURI(UriUtil.getUriForResourceId(R.drawable.ic_up_grey600_24dp));
						ratesContainer.setVisibility(View.VISIBLE);
						break;

					case R.drawable.ic_up_grey600_24dp:
						collapseRates();
						break;
				}
			}
		};
	}

	public interface OnClickPhoneNumberButtonListener
	{
		/**
		 * isPaid and isVideo come from onItemClick: the call container sends true and false, and
		 * the call icon sends false and false.
		 */
		void onCallClick(UserInfo info, boolean isPaid, boolean isVideo);
		void onVideoCallClick(UserInfo info);
		void onSmsClick(UserInfo info, boolean fChat, boolean elvavoSms);
		void onNameLongClick(String name);
	}

	@Override
	public int getItemCount()
	{
		return this.infos.size();
	}

	@Override
	public PhoneNumberHolder onCreateViewHolder(ViewGroup parent, int viewType)
	{
		return createPhoneNumberHolder(parent, viewType);
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
	{
		bindPhoneNumberHolder((PhoneNumberHolder) holder, position);
	}

	public UserPhoneNumberAdapter.PhoneNumberHolder createPhoneNumberHolder(ViewGroup parent, int viewType)
	{
		LayoutInflater inflater = LayoutInflater.from(this.context);

		View view = inflater.inflate(R.layout.profile_top_buttons_layout, parent, false);

		PhoneNumberHolder holder = new PhoneNumberHolder(this, view);
		// Routes the holder's clicks and long clicks back to this adapter's onItemClick and
		// onItemLongClick.
		holder.setOnItemClickListener(this);
		holder.setOnItemLongClickListener(this);

		return holder;
	}

	public void bindPhoneNumberHolder(PhoneNumberHolder holder, int position)
	{
		holder.bind(position);
	}

	private int comparePreferred(UserInfo lhs, UserInfo rhs)
	{
		// Example: lhs preferred and rhs not gives -1, so lhs sorts first. Equal flags give 0.
		return lhs.isPreferred() == rhs.isPreferred() ? 0 : lhs.isPreferred() ? -1 : 1;
	}

	private String highlightText;

	public void setHighlightText(String text)
	{
		// Only rows bound after this call use the new text for their colour.
		this.highlightText = text;
	}

	@Override
	public void onItemClick(View v, int position)
	{
		UserInfo info = this.infos.get(position);

		// The container ids go to the rate-bearing actions and the icons to the free call and
		// video actions; any other id does nothing.
		switch (v.getId())
		{
			case R.id.call_container:
				listener.onCallClick(info, true, false);
				break;

			case R.id.sms_container:
				listener.onSmsClick(info, false, true);
				break;

			case R.id.icon_call:
				listener.onCallClick(info, false, false);
				break;

			case R.id.icon_video_call:
				listener.onVideoCallClick(info);
				break;
		}
	}

	@Override
	public boolean onItemLongClick(View v, int position)
	{
		// Only the function container consumes the long click; other views return false so the
		// event is not marked handled.
		switch (v.getId())
		{
			case R.id.func_btn_container:
				listener.onNameLongClick(this.infos.get(position).getDisplayName());
				return true;
		}

		return false;
	}
}

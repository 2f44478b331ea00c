/*
 * Mutable holder for one phone number of a contact and what it can do: display name,
 * formatted-number source, capability flags and SMS and call rates. UserPhoneNumberAdapter sorts
 * on preferred, shows icons from freeCall and fills rate texts from callRate and smsRate.
 */
package com.elvavo.elvavo.ui.contacts;

import com.elvavo.utils.RateTableManager.RateInfoItem;

public class UserInfo
{
	private String label;
	private String displayName;
	private String phoneNumber;
	private String subtitle;

	/**
	 * elvavoUser is kept apart from freeCall. UserPhoneNumberAdapter reads only freeCall to decide
	 * whether the call and video icons show.
	 */
	private boolean elvavoUser;
	/**
	 * Preferred numbers are sorted to the top by UserPhoneNumberAdapter.
	 */
	private boolean preferred;
	private boolean verified;
	private boolean hidden;
	private boolean starred;

	private RateInfoItem smsRate;
	/**
	 * A rate text is shown only when this item is non-null and its rate is above zero; otherwise
	 * the text stays empty.
	 */
	private RateInfoItem callRate;

	private boolean chatEnabled;
	/**
	 * When true, the adapter shows both the call and the video call icons; when false both are
	 * hidden.
	 */
	private boolean freeCall;
	private boolean videoCall;

	// Getter and setter
	public String getPhoneNumber()
	{
		// Passed to PhoneUtil.formatPhoneNumber; an empty result hides the row's function buttons.
		return phoneNumber;
	}

	public void setPhoneNumber(String phoneNumber)
	{
		this.phoneNumber = phoneNumber;
	}

	public String getDisplayName()
	{
		// Used for the highlight colour and handed to onNameLongClick.
		return displayName;
	}

	public void setDisplayName(String displayName)
	{
		this.displayName = displayName;
	}

	public boolean isElvavoUser()
	{
		return elvavoUser;
	}

	public void setElvavoUser(boolean elvavoUser)
	{
		this.elvavoUser = elvavoUser;
	}

	public boolean isPreferred()
	{
		return preferred;
	}

	public void setPreferred(boolean preferred)
	{
		this.preferred = preferred;
	}

	public boolean isVerified()
	{
		return verified;
	}

	public void setVerified(boolean verified)
	{
		this.verified = verified;
	}

	public void setHidden(boolean hidden)
	{
		this.hidden = hidden;
	}

	public void setStarred(boolean starred)
	{
		this.starred = starred;
	}

	public RateInfoItem getSmsRate()
	{
		return smsRate;
	}

	public void setSmsRate(RateInfoItem smsRate)
	{
		this.smsRate = smsRate;
	}

	public RateInfoItem getCallRate()
	{
		return callRate;
	}

	public void setCallRate(RateInfoItem callRate)
	{
		this.callRate = callRate;
	}

	public void setChatEnabled(boolean chatEnabled)
	{
		this.chatEnabled = chatEnabled;
	}

	public boolean isFreeCall()
	{
		return freeCall;
	}

	public void setFreeCall(boolean freeCall)
	{
		this.freeCall = freeCall;
	}

	public boolean isVideoCall()
	{
		return videoCall;
	}

	public void setVideoCall(boolean videoCall)
	{
		this.videoCall = videoCall;
	}

	public String getLabel()
	{
		return this.label;
	}

	public String getSubtitle()
	{
		return subtitle;
	}

	public void setSubtitle(String subtitle)
	{
		this.subtitle = subtitle;
	}
}

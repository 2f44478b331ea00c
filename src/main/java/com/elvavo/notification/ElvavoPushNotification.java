/*
 * Models one push notification as an Android Bundle holding string and serializable values.
 * createFromType picks the subclass for a type string, then populate copies a decoded JSON payload
 * into the bundle, and the getters read values back by key. Subclasses add typed getters over the
 * same protected bundle, so all notification state lives in that one Bundle. Getters return null
 * until populate or a setter has stored the key.
 */
package com.elvavo.notification;

import android.os.Bundle;

import com.elvavo.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ElvavoPushNotification
{
	/**
	 * Maps a type name or alias to its subclass, and unknown types fall back to a plain
	 * ElvavoPushNotification. Because of the unchecked cast, a wrong T fails at the caller's
	 * assignment.
	 */
	@SuppressWarnings("unchecked")
	public static <T extends ElvavoPushNotification> T createFromType(String type)
	{
		ElvavoPushNotification notification;

		ElvavoPushNotificationType elvavoType = ElvavoPushNotificationType.fromNameOrAlias(type);

		switch (elvavoType)
		{
			case IncomingCall:
				notification = new IncomingCallNotification();
				break;
			case IncomingCallSocial:
				notification = new IncomingCallSocialNotification();
				break;
			case IncomingFile:
				notification = new IncomingFileNotification();
				break;
			case IncomingFileSocial:
				notification = new IncomingFileSocialNotification();
				break;
			case IncomingMessage:
				notification = new IncomingMessageNotification();
				break;
			case IncomingMessageSoical:
				notification = new IncomingMessageSocialNotification();
				break;
			case MissedCall:
				notification = new MissedCallNotification();
				break;
			case MisssedCallSocial:
				notification = new MissedCallSocialNotification();
				break;
			case BalanceInfo:
				notification = new BalanceInfoNotification();
				break;
			case NewJoiner:
				notification = new NewJoinerNotification();
				break;
			case NewJoinerSocial:
				notification = new NewJoinerSocialNotification();
				break;
			case EarnCreditUpdate:
				notification = new EarnCreditUpdateNotification();
				break;
			case ProfileUpdate:
				notification = new ProfileUpdateNotification();
				break;
			case CustomMessage:
				notification = new CustomNotification();
				break;
			case PaymentActivationCode:
				notification = new PaymentActivationNotificaion();
				break;
			case SyncAddressBook:
				notification = new SyncAddressBookNotification();
				break;
			case GiftReceived:
				notification = new GiftReceivedNotification();
				break;
			case SocialGiftReceived:
				notification = new SocialGiftReceivedNotification();
				break;
			case GiftSent:
				notification = new GiftSentNotification();
				break;
			case SocialGiftSent:
				notification = new SocialGiftSentNotification();
				break;
			case ElvavoUpdate:
				notification = new ElvavoUpdateNotification();
				break;
			case SocialAlert:
				notification = new SocialAlertNotification();
				break;
			// Channel message types have no case of their own; they share one class that keeps the
			// resolved type. Any other type is logged and gets the base class, so parsing still
			// succeeds with only the generic getters.
			default:
				if(IncomingChannelMessageNotification.isChannelMessageType(elvavoType))
				{
					notification = new IncomingChannelMessageNotification(elvavoType);
				}
				else
				{
					Log.debug("NO PREDECLARED PUSH NOTIFICATION:" + type);
					notification = new ElvavoPushNotification();
				}
				break;
		}

		return (T) notification;
	}
	
	/**
	 * Re-resolves the stored string on each call, so it reflects whatever populate or setType last
	 * put under "type".
	 */
	public ElvavoPushNotificationType getNotificationType()
	{
		return ElvavoPushNotificationType.fromNameOrAlias(bundle.getString("type"));
	}

	public String getType()
	{
		return bundle.getString("type");
	}
	
	public void setType(String type)
	{
		bundle.putString("type", type);
	}
	
	public String getMessage()
	{
		return bundle.getString("message");
	}
	
	public void setMessage(String message)
	{
		bundle.putString("message", message);
	}

	@SuppressWarnings("unchecked")
	public ArrayList<Map<String, String>> getAttributes()
	{
		// Returns the list kept by setAttributes, or null when nothing was stored under that key.
		return (ArrayList<Map<String, String>>) bundle.getSerializable("attribues");
	}

	public void setAttributes(ArrayList<Map<String, String>> attributes)
	{
		bundle.putSerializable("attribues", attributes);
	}
	
	public Bundle getBundle()
	{
		return bundle;		
	}

	/**
	 * The delay is kept under a namespaced key and returned as the raw string, with no parsing.
	 */
	public String getDelay()
	{
		return bundle.getString("com.elvavo.notification.delay");
	}

	public void setDelay(String delay)
	{
		bundle.putString("com.elvavo.notification.delay", delay);
	}

	/**
	 * Single store for every value; subclasses read it directly and getBundle hands out this same
	 * instance, so writes made through it are seen by every getter.
	 */
	protected Bundle bundle = new Bundle();

	/**
	 * Stores each attribute as a plain string under its own name; being final, subclasses cannot
	 * change how attributes land in the bundle.
	 */
	protected final boolean putAttribute(String name, String value)
	{
		bundle.putString(name, value);
		return true;
	}

	public String getString(String name)
	{
		return bundle.getString(name);
	}

	/**
	 * Expects the payload keys "attributes" (a list of maps with "name" and "value"), "body" and
	 * "type"; logs and returns false when any step throws.
	 */
	@SuppressWarnings("unchecked")
    public boolean populate(Map<String,Object> pushMsgPayloadMap)
	{
		try
		{
			// A payload without an attributes list leaves attribs null, so the loop below throws
			// and populate returns false.
			List<Map<String, String>> attribs = (List<Map<String, String>>) pushMsgPayloadMap.get("attributes");
			// The whole list is also kept, but only when it is an ArrayList; any other List fails
			// this cast, is logged, and parsing goes on.
			try
			{
				setAttributes((ArrayList<Map<String, String>>) attribs);
			}
			catch (Exception e)
			{
				Log.error("", e.getMessage(), e);
			}
			// Example: {"name":"item","value":"42"} becomes bundle key "item" = "42", which
			// GiftNotification.getItemId later reads.
			for (Map<String, String> att: attribs)
			{
				String name = att.get("name");
				String value = att.get("value");
				
				if (!putAttribute(name, value))
				{
					Log.error("CANNOT set this attriute: name:" + name
					        + " value:" + value + " will put as string directly");
					bundle.putString(name, value);
				}
				
			}
			// Set after the attributes, so the payload's body and type overwrite any attribute
			// also named "message" or "type"; a non-string body or type throws and yields false.
			setMessage((String) pushMsgPayloadMap.get("body"));
			setType((String) pushMsgPayloadMap.get("type"));
			
			return true;
		}
		catch (Exception e)
		{
			Log.error("ElvavoConnect", e.getMessage(), e);
			Log.error("Failed to parse json");
			return false;
		}
	}
	
	/**
	 * 判断是否是由于pushed这套机制发过来的push
	 */
	public final boolean isPushed()
	{
		// Case-insensitive match; an absent key gives false rather than an exception.
		return "pushed".equalsIgnoreCase(getString("com.elvavo.notification.type"));
	}
}

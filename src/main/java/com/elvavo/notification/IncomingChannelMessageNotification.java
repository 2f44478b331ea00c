/*
 * Push for any channel message type; createFromType builds it with the resolved type, and it
 * exposes channel id, jid, preview and timestamp from short bundle keys.
 */
package com.elvavo.notification;

public class IncomingChannelMessageNotification extends ElvavoPushNotification
{
	private ElvavoPushNotificationType type = null;
	
	public IncomingChannelMessageNotification(ElvavoPushNotificationType type)
	{
		this.type = type;
	}

	public String getChannelId()
	{
		return bundle.getString("c");        
	}

	public String getJid()
	{
		return bundle.getString("j");
	}

	public String getPreview()
	{
		return bundle.getString("p");        
	}

	/**
	 * Reads "ts" as a string; a missing or non-numeric value is swallowed and reported as 0, so
	 * "abc" gives 0.
	 */
	public long getTimestamp()
	{
		long timestamp = 0;

		try
		{
			timestamp = Long.parseLong(bundle.getString("ts"));
		}
		catch(Exception e)
		{

		}

		return timestamp;
	}

    /**
     * Decides which types createFromType routes here: sixteen channel variants, from messages and
     * media to invites, mutes and post edits or deletions; any other type returns false.
     */
    public static boolean isChannelMessageType(ElvavoPushNotificationType type)
    {
        switch(type)
        {
            case IncomingChannelMessage:
            case IncomingChannelFile:
            case IncomingChannelImage:
            case IncomingChannelAudio:
            case IncomingChannelVideo:
            case IncomingChannelImageEphemeral:
			case IncomingChannelSticker:
	        case IncomingChannelVoiceSticker:
            case IncomingChannelAnimation:
            case IncomingChannelOnlineAudio:
            case IncomingChannelOnlineVideo:
            case IncomingChannelInvite:
	        case IncomingChannelInviteAdmin:
        	case IncomingChannelMuteMessage:
			case IncomingChannelPostEdited:
			case IncomingChannelPostDeleted:
                return true;
            default:
                return false;
        }
    }
}

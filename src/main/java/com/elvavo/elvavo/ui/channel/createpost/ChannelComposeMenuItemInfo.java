package com.elvavo.elvavo.ui.channel.createpost;

/**
 * Holds resource ids for one compose menu entry's icon, label and description.
 */
public class ChannelComposeMenuItemInfo {
    public int iconRes;
    public int labelRes;
    public int descriptionRes;
}

package com.elvavo.elvavo.ui.channel.createpost;

/**
 * Holds resource ids for one compose menu entry's icon, label and description, the composer it
 * opens, and how the menu treats it.
 */
public class ChannelComposeMenuItemInfo {
    public int iconRes;
    public int selectedIconRes;
    public int labelRes;
    public int descriptionRes;

    /**
     * Selecting the item swaps in its composer; an item that does not is only reported to the
     * callback, which opens the composer itself when its content is ready.
     */
    public boolean switchesComposer = true;

    /**
     * Taps on a disabled item are ignored.
     */
    public boolean enabled = true;

    public ChannelComposerType composerType;

    public ChannelComposeMenuItemInfo(int iconRes, int selectedIconRes, int labelRes, ChannelComposerType composerType) {
        this.iconRes = iconRes;
        this.selectedIconRes = selectedIconRes;
        this.labelRes = labelRes;
        this.composerType = composerType;
    }

    public ChannelComposeMenuItemInfo(int iconRes, int selectedIconRes, int labelRes, boolean switchesComposer,
                                      boolean enabled, ChannelComposerType composerType) {
        this(iconRes, selectedIconRes, labelRes, composerType);
        this.switchesComposer = switchesComposer;
        this.enabled = enabled;
    }
}

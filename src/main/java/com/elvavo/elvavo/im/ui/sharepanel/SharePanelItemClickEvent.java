package com.elvavo.elvavo.im.ui.sharepanel;

/**
 * One tap in the share panel, as handed from the panel to a composer: the panel it came from, the
 * item's text (asset id, or the emoticon code), its path (package id or file path), its index
 * (resource id or count) and what the tap asks for.
 */
public class SharePanelItemClickEvent {

    public final SharePanelType panelType;
    public final String text;
    public final String path;
    public final int index;
    public final SharePanelActionType actionType;

    public SharePanelItemClickEvent(SharePanelType panelType, String text, String path, int index,
                                    SharePanelActionType actionType) {
        this.panelType = panelType;
        this.text = text;
        this.path = path;
        this.index = index;
        this.actionType = actionType;
    }
}

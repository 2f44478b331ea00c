/*
 * Works out the text and icons of a post's status line from the post's delivery status, action
 * type, timestamp and counter. isMine holds post.isStarred() and changes several results.
 * PostStatusView creates one helper for each update and reads every value from it.
 */
package com.elvavo.elvavo.ui.channel.views;

import com.m800.sdk.IM800Message.MessageStatus;
import com.elvavo.Log;
import com.elvavo.database.ChannelPostActionType;
import com.elvavo.elvavo.ui.channel.postload.PostData;
import com.elvavo.elvavo.utils.StringUtil;
import com.welvetra.wispiapp.R;

class PostDataHelper {

    /**
     * Each array holds four drawable ids in left, top, right, bottom order, as
     * setCompoundDrawablesWithIntrinsicBounds expects; 0 means no drawable. The static arrays are
     * returned as they are, not copied.
     */
    private static final int[] leftErrorIcons = new int[] {R.drawable.chat_error, 0, 0, 0};
    private static final int[] bottomErrorIcons = new int[] {0, 0, R.drawable.chat_error, 0};
    private static final int[] noIcons = new int[] {0, 0, 0, 0};
    private final MessageStatus status;
    private final PostData post;
    private final boolean isMine;

    PostDataHelper(PostData post) {
        this.post = post;
        this.status = post.getStatus();
        this.isMine = post.isStarred();
    }

    /**
     * Returns null when there is no positive timestamp. It returns "" for a failed delivery when
     * isMine is true, and the formatted time in every other case.
     */
    String getStatusText() {
        if (!this.hasSentTime())
            return null;

        String text = post.getFormattedTime();

        switch (status) {
            case OUTGOING_DELIVERING:
                return text;
            case OUTGOING_DELIVERY_FAILED:
                if (isMine) {
                    return "";
                }
                return text;

        }
        return text;
    }

    /**
     * A failed delivery shows the error icon at the bottom, or no icon when isMine. A
     * server-received post shows it on the left only when isMine and the action is not DELETE.
     */
    int[] getStatusIcons() {

        switch (post.getStatus()) {
            case OUTGOING_DELIVERING:
                break;
            case OUTGOING_DELIVERY_FAILED:
                if (isMine)
                    return noIcons;
                return bottomErrorIcons;
            case OUTGOING_SERVER_RECEIVED:
                ChannelPostActionType actionType = post.getActionType();
                if (isMine && actionType != ChannelPostActionType.DELETE)
                    return leftErrorIcons;
                break;
        }
        return noIcons;
    }

    /**
     * CREATE, and EDIT when isMine, give the status override text or "". EDIT for other posts
     * gives the edited label, and any other action type gives "".
     */
    String getEditLabel() {

        ChannelPostActionType actionType = post.getActionType();
        switch (actionType) {
            case CREATE:
                return getStatusTextOr("");
            case EDIT:
                if (isMine) {
                    return getStatusTextOr("");
                } else {
                    return StringUtil.getStringRes(R.string.msg_status_edited);
                }
        }
        return "";
    }

    /**
     * True only when isMine and the post is still delivering or has failed delivery; this drives
     * the progress bar.
     */
    boolean isPending() {
        switch (status) {
            case OUTGOING_DELIVERING:
            case OUTGOING_DELIVERY_FAILED:
                if (isMine) {
                    return true;
                }
                break;
        }
        return false;
    }

    String getStatusTextOr(String defaultText) {

        // -1 marks that no override string was picked, so defaultText is returned.
        int resId = -1;
        switch (status) {
            case OUTGOING_DELIVERING:
            case OUTGOING_DELIVERY_FAILED:
                if (isMine)
                    resId = R.string.pending_to_delete_post;
                break;
            case OUTGOING_SERVER_RECEIVED:
                if (isMine && post.getActionType() != ChannelPostActionType.DELETE)
                    resId = R.string.delete_failed;
                break;
        }
        return (resId != -1) ? StringUtil.getStringRes(resId) : defaultText;
    }


    /**
     * A timestamp of 0 or below counts as not yet sent.
     */
    boolean hasSentTime() {
        return post.getTimestamp() > 0;
    }

    /**
     * A negative counter gives null and zero gives ""; PostStatusView hides the count in both
     * cases. Larger values are formatted by StringUtil.humanReadableCount.
     */
    public String getViewCountText() {
        int numberOfviews = post.getCounter();
        if (numberOfviews < 0) {
            Log.debug("Number of views does not exist for post " + post.getPostKeyValue());
            return null;
        } else if (numberOfviews == 0) {
            return "";
        }

        return StringUtil.humanReadableCount(numberOfviews);
    }
}

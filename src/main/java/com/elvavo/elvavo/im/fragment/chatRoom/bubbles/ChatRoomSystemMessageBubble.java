/*
 * Binds a room system notification into three text views of the notification layout. bindMessage
 * gets the text from ChatRoomUtil.getRoomStateText and takes one of two paths. It either spreads
 * the text over header, body and footer, or hands all of it to openUrl, which formats it into the
 * body and hides the other two. The split path sets all three views and makes header and footer
 * visible itself.
 */
package com.elvavo.elvavo.im.fragment.chatRoom.bubbles;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.elvavo.Log;
import com.elvavo.elvavo.im.fragment.chatRoom.loading.model.RoomStateMessage;
import com.elvavo.elvavo.utils.ChatRoomUtil;
import com.elvavo.elvavo.utils.ChatRoomUtil$TextUsage;
import com.elvavo.elvavo.utils.LanguageUtil;
import com.elvavo.utils.ElvavoStringUtils;
import com.welvetra.wispiapp.R;

/**
 * Renders a system notification of a room (joins, leaves, subject, theme, photo and admin
 * changes). With an RTL language and a "(...)" part holding a colon, the text is split three ways:
 * the bracketed part goes to the header, a known action phrase to the body and the remainder to
 * the footer. In every other case the whole text goes to the body. A system message cannot be
 * selected or tapped.
 */
class ChatRoomSystemMessageBubble extends ChatRoomBubble {
    private static final String TAG = ChatRoomSystemMessageBubble.class.getSimpleName();

    /**
     * Both entries name the same notification layout, so every variant inflates the views the
     * constructor looks up.
     */
    protected static final int[] layouts = {
            R.layout.chat_room_bubble_notification,
            R.layout.chat_room_bubble_notification};
    private final TextView headerText; //body_header
    /**
     * Gets the rest of the text once the action phrase is removed, or the not-supported text after
     * a failure.
     */
    private final TextView footerText; //body_footer

    ChatRoomSystemMessageBubble(View itemView, Context context) {
        super(itemView, context);
        // bodyText is inherited from ChatRoomBubble and must be set here, because both bind paths
        // write to it.
        bodyText = (TextView) itemView.findViewById(R.id.msg_body); //body
        this.headerText = (TextView) itemView.findViewById(R.id.msg_body_header);
        this.footerText = (TextView) itemView.findViewById(R.id.msg_body_footer);
    }

    /**
     * The system text is built in bindMessage, not taken from the raw content.
     */
    @Override
    protected void bindText(String text) {
    }

    @Override
    protected void bindMessage(RoomStateMessage message) {
        // Fetched once because it serves both the empty-text case and the catch block.
        String notSupportedText = context.getResources().getString(R.string.not_supported_message_type_error);
        String text = ChatRoomUtil.getRoomStateText(context, message, ChatRoomUtil$TextUsage.Default, notSupportedText, -1);

        // Empty text shows the not-supported message in the body.
        if (TextUtils.isEmpty(text)) {
            openUrl(notSupportedText);
            return;
        }

        try {
            // The split is tried only when the first ")" follows the first "(". For "a) b (c",
            // indexOf(")") is 1 and indexOf("(") is 5, so the whole text goes to the body.
            if (LanguageUtil.isPersian() && text.indexOf("(") >= 0 && text.indexOf(")") > text.indexOf("(")) {
                // Takes the first "(" through the first ")" inclusive; "X joined (10:42)" gives
                // "(10:42)". Both brackets are known to be present and in order here.
                String sub_msg_time_info = text.substring(text.indexOf("("), text.indexOf(")") + 1);
                Log.debug(TAG, "subClassBindView: date = " + sub_msg_time_info);

                // A bracket without a colon, such as "(admin)", is not taken for a time, so the
                // text goes whole to the body.
                if (sub_msg_time_info.contains(":")) {
                    // String.replace removes every copy of the bracketed part; for "X joined
                    // (10:42)" this leaves "X joined ".
                    String sub_msg_info = text.replace(sub_msg_time_info, "");

                    // Each phrase is its template with the %1$s and (%2$s) placeholders cut out,
                    // leaving only the fixed words and their spaces.
                    String msgStrToDate_Join = context.getResources().getString(R.string.CHAT_SYSTEM_MSG_JOIN).replace("%1$s", "").replace("(%2$s)", "");
                    String msgStrToDate_ChangedTheme = context.getResources().getString(R.string.CHAT_SYSTEM_MSG_CHANGED_THEME).replace("%1$s", "").replace("(%2$s)", "");
                    String msgStrToDate_ChangedGroupImage = context.getResources().getString(R.string.CHAT_SYSTEM_MSG_CHANGED_GROUPIMAGE).replace("%1$s", "").replace("(%2$s)", "");
                    String msgStrToDate_ChangedSubject = context.getResources().getString(R.string.CHAT_SYSTEM_MSG_CHANGED_SUBJECT).replace("%1$s", "").replace("(%2$s)", "");
                    String msgStrToDate_Left = context.getResources().getString(R.string.CHAT_SYSTEM_MSG_LEFT).replace("%1$s", "").replace("(%2$s)", "");
                    String msgStrToDate_ChangedAdmin = context.getResources().getString(R.string.CHAT_SYSTEM_MSG_CHANGED_ADMIN).replace("%1$s", "").replace("(%2$s)", "");
                    String msgStrToDate_ChangedMember = context.getResources().getString(R.string.CHAT_SYSTEM_MSG_CHANGED_MEMBER).replace("%1$s", "").replace("(%2$s)", "");

                    // check records which phrase matched: 1 to 7 in the order tested below, or 0
                    // for none.
                    int check = 0;
                    // A phrase counts as present when removing it makes the text shorter. The
                    // tests stop at the first hit, so a text holding two phrases takes the earlier
                    // number. For example, with a join phrase of " joined ", "X joined " leaves
                    // payload "X" and sets check 1.
                    String payload = sub_msg_info.replace(msgStrToDate_Join, "");
                    if (payload.length() < sub_msg_info.length()) {
                        //Join
                        check = 1;
                    } else {
                        payload = sub_msg_info.replace(msgStrToDate_ChangedTheme, "");
                        if (payload.length() < sub_msg_info.length()) {
                            //Change theme
                            check = 2;
                        } else {
                            payload = sub_msg_info.replace(msgStrToDate_ChangedGroupImage, "");
                            if (payload.length() < sub_msg_info.length()) {
                                //Change Group image
                                check = 3;
                            } else {
                                payload = sub_msg_info.replace(msgStrToDate_ChangedSubject, "");
                                if (payload.length() < sub_msg_info.length()) {
                                    //Change Subject
                                    check = 4;
                                } else {
                                    payload = sub_msg_info.replace(msgStrToDate_Left, "");
                                    if (payload.length() < sub_msg_info.length()) {
                                        //Left
                                        check = 5;
                                    } else {
                                        payload = sub_msg_info.replace(msgStrToDate_ChangedAdmin, "");
                                        if (payload.length() < sub_msg_info.length()) {
                                            //Changed Admin
                                            check = 6;
                                        } else {
                                            payload = sub_msg_info.replace(msgStrToDate_ChangedMember, "");
                                            if (payload.length() < sub_msg_info.length()) {
                                                //Changed Member
                                                check = 7;
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }

                    // If the text was only the phrase, there is nothing for the footer, so the
                    // text goes whole to the body. With no match, payload holds the last test's
                    // result, which check > 0 keeps out.
                    if ((check > 0) && (payload.length() > 0)) {
                        String newPayload = ElvavoStringUtils.toDisplayText(payload);
                        // The body gets the matched phrase alone, padded with a space on each
                        // side. The default branch is not reached, because check is 1 to 7 here.
                        switch (check) {
                            case 1: {
                                bodyText.setText(" " + msgStrToDate_Join + " ");
                                break;
                            }
                            case 2: {
                                bodyText.setText(" " + msgStrToDate_ChangedTheme + " ");
                                break;
                            }
                            case 3: {
                                bodyText.setText(" " + msgStrToDate_ChangedGroupImage + " ");
                                break;
                            }
                            case 4: {
                                bodyText.setText(" " + msgStrToDate_ChangedSubject + " ");
                                break;
                            }
                            case 5: {
                                bodyText.setText(" " + msgStrToDate_Left + " ");
                                break;
                            }
                            case 6: {
                                bodyText.setText(" " + msgStrToDate_ChangedAdmin + " ");
                                break;
                            }
                            case 7: {
                                bodyText.setText(" " + msgStrToDate_ChangedMember + " ");
                                break;
                            }
                            default: {
                                break;
                            }
                        }
                        // The header shows the bracketed part as it stood, brackets included.
                        headerText.setText(sub_msg_time_info);
                        footerText.setText(newPayload);

                        // Made visible here because an earlier openUrl bind of these views left
                        // them gone.
                        headerText.setVisibility(View.VISIBLE);
                        footerText.setVisibility(View.VISIBLE);
                    } else {
                        openUrl(text);
                    }
                } else {
                    openUrl(text);
                }
            } else {
                openUrl(text);
            }

        } catch (Exception e) {
            // Any exception in the split is logged, and the not-supported text is put in the
            // footer.
            Log.error(TAG, "Error during setting System Message! ", e);
            footerText.setText(notSupportedText);
        }
    }

    /**
     * Formats the full text and puts it in the body. The header and footer are hidden.
     */
    private void openUrl(String text) {
        text = ElvavoStringUtils.toDisplayText(text);
        bodyText.setText(text);
        // Hiding both leaves only the body showing, undoing what the split path made visible on an
        // earlier bind.
        headerText.setVisibility(View.GONE);
        footerText.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View v) {
        //nothing to do when click
    }

    @Override
    public boolean onLongClick(View v) {
        // Returning false tells Android this listener did not handle the long press.
        return false;
    }
}

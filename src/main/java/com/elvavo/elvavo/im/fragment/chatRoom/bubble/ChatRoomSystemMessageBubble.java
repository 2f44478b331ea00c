/*
 * Renders a chat system notification, such as a join, leave or subject change, in a bubble with a
 * body and an optional header and footer. onBind gets the display text from ChatRoomUtil. On
 * right-to-left languages, when the text has a bracketed part containing a colon, it tries to
 * split the text into three parts: the bracketed part goes in the header, the fixed wording of a
 * matched string template goes in the body, and the remaining text goes in the footer. When no
 * split is possible, or the text is empty, openUrl puts the whole formatted text into the body and
 * hides the header and footer. Clicks are ignored.
 */
package com.elvavo.elvavo.im.fragment.chatRoom.bubble;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.elvavo.Log;
import com.elvavo.elvavo.im.fragment.chatRoom.loading.MessageHolder;
import com.elvavo.elvavo.main.MainActivity;
import com.elvavo.elvavo.utils.ChatRoomUtil;
import com.elvavo.elvavo.utils.LanguageUtil;
import com.elvavo.utils.ElvavoStringUtils;
import com.welvetra.wispiapp.R;

import java.util.List;

class ChatRoomSystemMessageBubble extends ChatRoomBubble {
    private static final String TAG = ChatRoomSystemMessageBubble.class.getSimpleName();

    /**
     * Both entries name the same notification layout, so a system message gets that layout
     * whichever entry is used.
     */
    protected static final int[] LAYOUT_IDS = {
            R.layout.chat_room_bubble_notification,
            R.layout.chat_room_bubble_notification};
    /**
     * Header and footer are shown only by the split path in onBind and hidden by openUrl, so each
     * bind sets their visibility and a reused holder does not keep the previous message's parts.
     */
    private final TextView bodyText; //body
    private final TextView headerText; //body_header
    private final TextView footerText; //body_footer

    ChatRoomSystemMessageBubble(View itemView, MainActivity activity) {
        super(itemView, activity);
        this.bodyText = rootView.findViewById(R.id.msg_body);
        this.headerText = rootView.findViewById(R.id.msg_body_header);
        this.footerText = rootView.findViewById(R.id.msg_body_footer);
    }

    @Override
    protected int getLongClickViewId() {
        return -1; //no listen click again
    }

    @Override
    protected void onBind(List<MessageHolder> allMessages) {
        // The not-supported string serves as the fallback passed to getDisplayText, as the body
        // for an empty result, and as the footer text when binding throws.
        String notSupportedText = activity.getResources().getString(R.string.not_supported_message_type_error);
        String text = ChatRoomUtil.getDisplayText(activity, messageView, getSenderDisplayName(), ChatRoomUtil.TextUsage.Default, notSupportedText, -1);

        // Empty text shows the not-supported message in the body.
        if (TextUtils.isEmpty(text)) {
            openUrl(notSupportedText);
            return;
        }

        try {
            // The split runs only for right-to-left languages. It also needs a "(" that comes
            // before the first ")"; that order keeps the substring indices below valid.
            if (LanguageUtil.isRtlLanguage() && text.indexOf("(") >= 0 && text.indexOf(")") > text.indexOf("(")) {
                // Takes the first "(" through the first ")" inclusive; "X joined (10:42)" gives
                // "(10:42)". Both brackets are known to be present and in order here.
                String sub_msg_time_info = text.substring(text.indexOf("("), text.indexOf(")") + 1);
                Log.debug(TAG, "subClassBindView: date = " + sub_msg_time_info);

                // The colon separates a time such as "(10:42)" from other bracketed text such as
                // "(admin)". Text of the second kind is shown whole.
                if (sub_msg_time_info.contains(":")) {
                    // replace removes every occurrence of the bracketed part, so "X joined
                    // (10:42)" becomes "X joined ".
                    String sub_msg_info = text.replace(sub_msg_time_info, "");

                    // Each template loses its "%1$s" and "(%2$s)" placeholders, leaving only its
                    // fixed wording. A template "%1$s joined (%2$s)" would become " joined ". The
                    // seven templates are tried in this order below.
                    String msgStrToDate_Join = activity.getResources().getString(R.string.CHAT_SYSTEM_MSG_JOIN).replace("%1$s", "").replace("(%2$s)", "");
                    String msgStrToDate_ChangedTheme = activity.getResources().getString(R.string.CHAT_SYSTEM_MSG_CHANGED_THEME).replace("%1$s", "").replace("(%2$s)", "");
                    String msgStrToDate_ChangedGroupImage = activity.getResources().getString(R.string.CHAT_SYSTEM_MSG_CHANGED_GROUPIMAGE).replace("%1$s", "").replace("(%2$s)", "");
                    String msgStrToDate_ChangedSubject = activity.getResources().getString(R.string.CHAT_SYSTEM_MSG_CHANGED_SUBJECT).replace("%1$s", "").replace("(%2$s)", "");
                    String msgStrToDate_Left = activity.getResources().getString(R.string.CHAT_SYSTEM_MSG_LEFT).replace("%1$s", "").replace("(%2$s)", "");
                    String msgStrToDate_ChangedAdmin = activity.getResources().getString(R.string.CHAT_SYSTEM_MSG_CHANGED_ADMIN).replace("%1$s", "").replace("(%2$s)", "");
                    String msgStrToDate_ChangedMember = activity.getResources().getString(R.string.CHAT_SYSTEM_MSG_CHANGED_MEMBER).replace("%1$s", "").replace("(%2$s)", "");

                    // check records which template matched, with 0 meaning none. The first
                    // template whose removal shortens the text wins, so wording contained in a
                    // later template is claimed by the earlier one. A template that strips to an
                    // empty string never shortens the text, so it never matches.
                    int check = 0;
                    // For example, removing " joined " from "Alice joined " leaves payload
                    // "Alice". When nothing matches, payload keeps the last attempt's result, but
                    // check stays 0 and it is not used.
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

                    // The split needs both a matched template and leftover text. If the text was
                    // only template wording, payload is empty and the whole text is shown instead.
                    if ((check > 0) && (payload.length() > 0)) {
                        String newPayload = ElvavoStringUtils.formatDisplayText(payload);
                        switch (check) {
                            case 1: {
                                // The body shows the template's fixed wording padded with spaces,
                                // not the original text; the variable part goes to the footer.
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
                        // The header gets the bracketed time and the footer the formatted
                        // leftover, for example "(10:42)" and "Alice".
                        headerText.setText(sub_msg_time_info);
                        footerText.setText(newPayload);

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
            // On any exception during the split, only the footer text is set to the not-supported
            // message.
            Log.error(TAG, "Error during setting System Message! ", e);
            footerText.setText(notSupportedText);
        }
    }

    /**
     * Formats the full text and puts it in the body. The header and footer are hidden.
     */
    private void openUrl(String text) {
        // Formatting is applied to the whole text here; the split path formats only the payload.
        text = ElvavoStringUtils.formatDisplayText(text);
        bodyText.setText(text);
        headerText.setVisibility(View.GONE);
        footerText.setVisibility(View.GONE);
    }

    @Override
    public void onItemClick(View v, int position) {
        //nothing to do when click
    }
}

/*
 * Base view holder for chat room message rows in a RecyclerView adapter. Three static switches map
 * a message's direction and content type to a numeric view type, that type to a layout resource,
 * and the type to a concrete bubble subclass; all three must stay in step whenever a type is
 * added. bind() stores the message in a shared field and fills the parts common to every bubble:
 * time, sender avatar and name in group chats, date header, unread bar, selection background,
 * reply preview, forwarded header and body text. It then hands off to the subclass's bindMessage.
 * Clicks on the avatar, forwarded header and reply preview go to the IMessageEvent listener, while
 * other clicks and long clicks go to the parent layout, unless a link tap has already consumed the
 * touch.
 */
package com.elvavo.elvavo.im.fragment.chatRoom.bubbles;

import android.content.Context;
import android.os.Looper;
import android.support.v4.content.ContextCompat;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.m800.sdk.IM800Message;
import com.m800.sdk.IM800Message.MessageContentType;
import com.m800.sdk.IM800Message.MessageDirection;
import com.elvavo.Log;
import com.elvavo.chat.ElvavoChatType;
import com.elvavo.json.ElvavoMessageReplacer;
import com.elvavo.elvavo.call.CallUtils;
import com.elvavo.elvavo.dialog.ElvavoDialogFactory;
import com.elvavo.elvavo.im.fragment.chatRoom.events.IMessageEvent;
import com.elvavo.elvavo.im.fragment.chatRoom.loading.model.ForwardPostInfo;
import com.elvavo.elvavo.im.fragment.chatRoom.loading.model.RoomMediaInfo;
import com.elvavo.elvavo.im.fragment.chatRoom.loading.model.RoomReplyInfo;
import com.elvavo.elvavo.im.fragment.chatRoom.loading.model.RoomStateMessage;
import com.elvavo.elvavo.main.ApplicationClass;
import com.elvavo.elvavo.ui.textlink.TagLinkMovementMethod;
import com.elvavo.elvavo.utils.ChatRoomUtil;
import com.elvavo.elvavo.utils.DateUtil;
import com.elvavo.elvavo.utils.FileUtil;
import com.elvavo.elvavo.utils.UiUtils;
import com.elvavo.elvavo.utils.image.ImageManager;
import com.elvavo.elvavo.utils.linkify.ElvavoLinkify;
import com.elvavo.elvavo.widget.ElvavoImageView;
import com.elvavo.elvavo.widget.extended.InterceptViewGroup;
import com.elvavo.elvavo.widget.recycleview.AbsRecyclerViewAdapter;
import com.elvavo.utils.ElvavoNetworkUtil;
import com.elvavo.utils.ElvavoServiceExecutor;
import com.elvavo.utils.ElvavoStringUtils;
import com.welvetra.wispiapp.R;

import java.util.Date;

public abstract class ChatRoomBubble extends AbsRecyclerViewAdapter.AbsViewHolder implements View.OnClickListener {

    private static final String TAG = "ChatRoomBubble";

    /**
     * Used for resources, colors, time formatting, dialogs and the call check.
     */
    protected final Context context;

    /**
     * Views are found by id in the constructor; a given layout may omit any of them, so many uses
     * check for null first.
     */
    private TextView headerDate;
    protected TextView bodyText;
    protected TextView timeText;
    protected TextView chatName;
    private TextView replyContent;
    private TextView replyTitle;
    private TextView forwardedFrom;
    private ElvavoImageView replyImage;
    private ImageView replyLine;
    private ElvavoImageView userIcon;
    protected InterceptViewGroup parentLayout;
    private View forwardedLayout;
    private View replyHolder;
    private View unreadBar;
    private TextView unreadText;

    /**
     * Shared with the click handlers: getHandled() tells onClick and onLongClick that a link tap
     * already consumed the touch, so they stop.
     */
    protected TagLinkMovementMethod linkMovementMethod = new TagLinkMovementMethod();

    /**
     * One static replacer for all bubbles; bindText uses it to turn raw message text into a
     * Spanned.
     */
    static final ImplElvavoMessageReplacer REPLACER = new ImplElvavoMessageReplacer();

    /**
     * Set by bind(); methods that read it, such as isOutgoingStatus, getBubbleBackground and
     * onClick, assume bind has already run.
     */
    protected RoomStateMessage message;

    /**
     * Assigned only by createBubble; onClick calls it without a null check.
     */
    protected IMessageEvent eventListener;

    /**
     * Looks up the shared views, registers this holder as click listener on the forwarded header,
     * reply preview and avatar when they exist, and applies the link movement method. bind calls
     * bindMovementMethod again after binding, so the body text gets it even if a subclass assigns
     * bodyText after this constructor.
     */
    protected ChatRoomBubble(View convertView, Context context) {
        super(convertView);
        this.context = context;
        unreadBar = convertView.findViewById(R.id.unread_bar);
        unreadText = (TextView) convertView.findViewById(R.id.text_unread_bar);
        headerDate = (TextView) convertView.findViewById(R.id.header_date);
        timeText = (TextView) convertView.findViewById(R.id.msg_time);
        chatName = (TextView) convertView.findViewById(R.id.chat_name);
        userIcon = (ElvavoImageView) convertView.findViewById(R.id.chat_user_icon);
        parentLayout = (InterceptViewGroup) convertView.findViewById(R.id.mms_layout_view_parent);

        replyTitle = (TextView) convertView.findViewById(R.id.reply_bubble_title);
        replyImage = (ElvavoImageView) convertView.findViewById(R.id.reply_bubble_content_image);
        replyLine = (ImageView) convertView.findViewById(R.id.reply_bubble_line);
        replyContent = (TextView) convertView.findViewById(R.id.reply_bubble_content);
        replyHolder = convertView.findViewById(R.id.reply_bubble_holder);

        forwardedLayout = convertView.findViewById(R.id.forwarded_root_layout);
        forwardedFrom = (TextView) convertView.findViewById(R.id.text_forwarded_from_value);
        if (forwardedLayout != null) {
            forwardedLayout.setOnClickListener(this);
        }
        if (replyHolder != null) {
            replyHolder.setOnClickListener(this);
        }
        if(chatName != null) {
            // A zero mask turns off auto-link detection, so the sender name is never turned into a
            // link.
            chatName.setAutoLinkMask(0);
        }

        if(userIcon != null) {
            userIcon.setOnClickListener(this);
        }

        bindMovementMethod();
    }

    /**
     * Any direction other than INCOMING uses the outgoing table. Example: an incoming image gives
     * 7 and an outgoing image gives 8.
     */
    public static int getViewType(RoomStateMessage data) {
        if (MessageDirection.INCOMING == data.direction) {
            return ChatRoomBubble.getIncomingViewType(data);
        }
        return ChatRoomBubble.getOutgoingViewType(data);
    }

    /**
     * Incoming types, each paired with an outgoing type one higher; group chat system events share
     * type 6 in both directions, and unmatched content types fall back to 4.
     */
    private static int getIncomingViewType(RoomStateMessage data) {
        switch (data.contentType) {
            case video:
                return 9;
            case image:
                return 7;
            case audio:
                return 13;
            case ephemeral:
                return 11;
            case sticker:
                return 0;
            case groupchat_property:
            case groupchat_joined:
            case groupchat_left:
            case groupchat_subject:
            case groupchat_roles_admin:
            case groupchat_roles_member:
            case groupchat_theme:
            case groupchat_image:
                return 6;
            case animation:
                return 2;
            case location:
                return 29;
            case file:
                // A file whose media info says Audio gets the music-file type 27 instead of the
                // generic file type 25; missing media info falls back to 25.
                if (isAudioFile(data.getMediaInfo(), FileUtil.FileType.Audio)) {
                    return 27;
                }
                return 25;
            case youtube:
                return 17;
            case youku:
                return 19;
            case itunes:
                return 21;
            case sms:
                return 23;
            case zalnomex:
                return 31;
            case voice_sticker:
                return 15;
            default:
                return 4;
        }
    }

    /**
     * Outgoing counterpart of getIncomingViewType, using the other number of each pair (unmatched
     * types fall back to 5, system events still give 6).
     */
    private static int getOutgoingViewType(RoomStateMessage data) {
        switch (data.contentType) {
            case video:
                return 10;
            case image:
                return 8;
            case audio:
                return 14;
            case ephemeral:
                return 12;
            case sticker:
                return 1;
            case groupchat_property:
            case groupchat_joined:
            case groupchat_left:
            case groupchat_subject:
            case groupchat_roles_admin:
            case groupchat_roles_member:
            case groupchat_theme:
            case groupchat_image:
                return 6;
            case animation:
                return 3;
            case location:
                return 30;
            case file:
                if (isAudioFile(data.getMediaInfo(), FileUtil.FileType.Audio)) {
                    return 28;
                }
                return 26;
            case youtube:
                return 18;
            case youku:
                return 20;
            case itunes:
                return 22;
            case sms:
                return 24;
            case zalnomex:
                return 32;
            case voice_sticker:
                return 16;
            default:
                return 5;
        }
    }

    /**
     * Calling equals on the passed type rather than on media.fileType means a null fileType simply
     * gives false.
     */
    private static boolean isAudioFile(RoomMediaInfo media, final FileUtil.FileType type) {
        if (media != null && type.equals(media.fileType)) {
            return true;
        }
        return false;
    }

    // Each bubble kind has an incoming and an outgoing view type; system messages share a single one.
    public static ChatRoomBubble createBubble(View convertView, Context context, IMessageEvent event, int type) {
        // Every number that getIncomingViewType or getOutgoingViewType can return must have a case
        // here, or the default throws IllegalStateException. The listener is attached after
        // construction. Types 27 and 28 are the only ones whose type value is passed to the
        // constructor.
        ChatRoomBubble bubble;
        switch (type) {
            case 4:
            case 5:
                bubble = new ChatRoomNormalBubble(convertView, context);
                break;
            case 7:
            case 8:
                bubble = new ChatRoomImageBubble(convertView, context);
                break;
            case 6:
                bubble = new ChatRoomSystemMessageBubble(convertView, context);
                break;
            case 11:
            case 12:
                bubble = new ChatRoomEphemeralBubble(convertView, context);
                break;
            case 13:
            case 14:
                bubble = new ChatRoomAudioBubble(convertView, context);
                break;
            case 1:
            case 0:
                bubble = new ChatRoomStickerBubble(convertView, context);
                break;
            case 9:
            case 10:
                bubble = new ChatRoomVideoBubble(convertView, context);
                break;
            case 2:
            case 3:
                bubble = new ChatRoomAnimationBubble(convertView, context);
                break;
            case 29:
            case 30:
                bubble = new ChatRoomLocationBubble(convertView, context);
                break;
            case 25:
            case 26:
                bubble = new ChatRoomFileBubble(convertView, context);
                break;
            case 17:
            case 18:
                bubble = new ChatRoomYouTubeBubble(convertView, context);
                break;
            case 19:
            case 20:
                bubble = new ChatRoomYouKuBubble(convertView, context);
                break;
            case 21:
            case 22:
                bubble = new ChatRoomITunesBubble(convertView, context);
                break;
            case 31:
            case 32:
                bubble = new ChatRoomZalnomexBubble(convertView, context);
                break;
            case 23:
            case 24:
                bubble = new ChatRoomSmsBubble(convertView, context);
                break;
            case 27:
            case 28:
                bubble = new ChatRoomMusicFileBubble(convertView, context, type);
                break;
            case 15:
            case 16:
                bubble = new ChatRoomVoiceStickerBubble(convertView, context);
                break;
            default:
                throw new IllegalStateException("Default should not be reached");
        }

        bubble.setEventListener(event);
        return bubble;
    }

    /**
     * Incoming types take index 1 of the subclass's layout array and outgoing types take index 0.
     * For example, 4 gives ChatRoomNormalBubble.layoutIds[1] and 5 gives layoutIds[0]. The shared
     * system type 6 uses index 1. Any number not listed throws UnsupportedOperationException.
     */
    public static int getResourceIdForType(int type) {
        switch (type) {
            case 4:
                return ChatRoomNormalBubble.layoutIds[1];
            case 5:
                return ChatRoomNormalBubble.layoutIds[0];
            case 7:
                return ChatRoomImageBubble.LAYOUTS[1];
            case 8:
                return ChatRoomImageBubble.LAYOUTS[0];
            case 6:
                return ChatRoomSystemMessageBubble.layouts[1];
            case 11:
                return ChatRoomEphemeralBubble.layouts[1];
            case 12:
                return ChatRoomEphemeralBubble.layouts[0];
            case 13:
                return ChatRoomAudioBubble.layoutIds[1];
            case 14:
                return ChatRoomAudioBubble.layoutIds[0];
            case 0:
                return ChatRoomStickerBubble.layoutIds[1];
            case 1:
                return ChatRoomStickerBubble.layoutIds[0];
            case 9:
                return ChatRoomVideoBubble.layouts[1];
            case 10:
                return ChatRoomVideoBubble.layouts[0];
            case 29:
                return ChatRoomLocationBubble.layouts[1];
            case 30:
                return ChatRoomLocationBubble.layouts[0];
            case 25:
                return ChatRoomFileBubble.layouts[1];
            case 26:
                return ChatRoomFileBubble.layouts[0];
            case 2:
                return ChatRoomAnimationBubble.bubbleLayouts[1];
            case 3:
                return ChatRoomAnimationBubble.bubbleLayouts[0];
            case 17:
                return ChatRoomYouTubeBubble.layoutIds[1];
            case 18:
                return ChatRoomYouTubeBubble.layoutIds[0];
            case 19:
                return ChatRoomYouKuBubble.layoutIds[1];
            case 20:
                return ChatRoomYouKuBubble.layoutIds[0];
            case 21:
                return ChatRoomITunesBubble.bubbleLayouts[1];
            case 22:
                return ChatRoomITunesBubble.bubbleLayouts[0];
            case 31:
                return ChatRoomZalnomexBubble.layoutIds[1];
            case 32:
                return ChatRoomZalnomexBubble.layoutIds[0];
            case 23:
                return ChatRoomSmsBubble.layoutIds[1];
            case 24:
                return ChatRoomSmsBubble.layoutIds[0];
            case 27:
                return ChatRoomMusicFileBubble.layoutIds[1];
            case 28:
                return ChatRoomMusicFileBubble.layoutIds[0];
            case 15:
                return ChatRoomVoiceStickerBubble.layoutIds[1];
            case 16:
                return ChatRoomVoiceStickerBubble.layoutIds[0];
            default:
                throw new UnsupportedOperationException("Unhandled item: " + type);
        }
    }

    /**
     * Returns true when CallUtils.restrictIfCallActive reports a restriction, and false otherwise,
     * logging the false result.
     */
    protected boolean isInCallRestricted(boolean isInterruptChat) {
        if (CallUtils.restrictIfCallActive(context)) {
            return true;
        }
        Log.debug(TAG, "isInCallRestricted: " + false);
        return false;
    }

    /**
     * Runs the task inline when already on the main thread, otherwise posts it through
     * ElvavoServiceExecutor, so view updates from background callbacks land on the main thread.
     */
    void runOnMainThread(Runnable runnable) {
        if (Looper.getMainLooper().getThread() == Thread.currentThread()) {
            runnable.run();
        } else {
            ElvavoServiceExecutor.postToMainThread(runnable);
        }
    }

    /**
     * Does nothing until bodyText has been assigned.
     */
    void bindMovementMethod() {
        if (bodyText != null) {
            bodyText.setMovementMethod(linkMovementMethod);
        }
    }

    /**
     * True only for the three in-progress or failed outgoing states; every other status, delivered
     * ones included, gives false.
     */
    boolean isOutgoingStatus() {
        switch (message.status) {
            case OUTGOING_DELIVERING:
            case OUTGOING_DELIVERY_FAILED:
            case OUTGOING_PROCESSING:
                return true;
        }
        return false;
    }

    public InterceptViewGroup getParentLayout() {
        return this.parentLayout;
    }

    public RoomStateMessage getMessage() {
        return message;
    }

    /**
     * Setting a background resource can replace the view's padding with the drawable's own
     * padding, so the four paddings are saved first and restored afterwards; setPadding takes them
     * in left, top, right, bottom order.
     */
    void setTimeBackground(int resId) {
        int t = timeText.getPaddingTop();
        int l = timeText.getPaddingLeft();
        int r = timeText.getPaddingRight();
        int b = timeText.getPaddingBottom();
        timeText.setBackgroundResource(resId);
        timeText.setPadding(l, t, r, b);
    }

    /**
     * Puts the double-tick status icon on the right of the time and forces white text; the flag
     * passed on is true whenever the chat is a group.
     */
    void bindTimeDrawable(RoomStateMessage message) {
        boolean isGroupChatSingle = ElvavoChatType.GROUP == message.chatType;
        int icon = ChatRoomUtil.getDoubleTickIcon(message.status, isGroupChatSingle);
        timeText.setCompoundDrawablesWithIntrinsicBounds(0, 0, icon, 0);
        timeText.setTextColor(context.getResources().getColor(R.color.bubble_timestamp_white_text_color));
    }

    /**
     * Single-tick variant: the icon and the text color both come from ChatRoomUtil based on the
     * delivery status.
     */
    void bindTimeColor(RoomStateMessage message) {
        boolean isGroupChatSingle = ElvavoChatType.GROUP == message.chatType;
        int icon = ChatRoomUtil.getTickIcon(message.status, isGroupChatSingle, false);
        timeText.setCompoundDrawablesWithIntrinsicBounds(0, 0, icon, 0);
        timeText.setTextColor(context.getResources().getColor(ChatRoomUtil.getTimestampColor(message.status)));
    }

    /**
     * The message field is set first because bindTime and the later steps read it. Each optional
     * view is reset in both branches because recycled holders otherwise keep the previous row's
     * state. The order is common parts, then forwarded header, body text, subclass content, and
     * finally the movement method.
     */
    public final void bind(final RoomStateMessage data) {
        this.message = data;
        bindTime();

        if (userIcon != null) {
            final ElvavoChatType chatType = this.message.chatType;
            // Outside group chats there is no per-sender avatar or name, so both are removed from
            // layout.
            if (ElvavoChatType.GROUP != chatType) {
                userIcon.setVisibility(View.GONE);
                if (chatName != null) {
                    chatName.setVisibility(View.GONE);
                }
            } else if (this.message.isExpanded()) {
                userIcon.setVisibility(View.VISIBLE);
                // The avatar is loaded with the NATIVE type, keyed by the sender's id and name.
                ImageManager.getInstance().loadAvatarByType(userIcon, ElvavoChatType.NATIVE, this.message.senderId, this.message.senderName);
                if (chatName != null) {
                    chatName.setVisibility(View.VISIBLE);
                    chatName.setText(this.message.senderName);
                }
            } else {
                if (chatName != null) {
                    chatName.setVisibility(View.GONE);
                }
                // INVISIBLE rather than GONE keeps the avatar's space, so bubbles without an
                // avatar stay lined up with those that show one.
                userIcon.setVisibility(View.INVISIBLE);
            }
        }

        if (headerDate != null) {
            // The date header is shown when isHidden() is true, with the message date formatted by
            // DateUtil.formatRelativeDate.
            if (this.message.isHidden()) {
                headerDate.setVisibility(View.VISIBLE);
                headerDate.setText(DateUtil.formatRelativeDate(new Date(this.message.date), context));
            } else {
                headerDate.setVisibility(View.GONE);
            }
        }

        if (unreadBar != null) {
            // Only a position above zero shows the unread bar; zero or a negative value hides it.
            if (this.message.getPosition() > 0) {
                unreadBar.setVisibility(View.VISIBLE);
                unreadText.setText(context.getResources().getString(R.string.chat_unread_message_bar));
            } else {
                unreadBar.setVisibility(View.GONE);
            }
        }


        if (parentLayout != null) {
            if (this.message.isSelected()) {
                parentLayout.setBackgroundColor(context.getResources().getColor(R.color.selected_message));
            } else {
                parentLayout.setBackgroundColor(context.getResources().getColor(android.R.color.transparent));
            }
        }
        if (replyHolder != null) {
            // bindReply writes to the reply views without null checks, so a layout that has the
            // reply holder must also have its title, line, content and image.
            if (this.message.hasReplyInfo()) {
                replyHolder.setVisibility(View.VISIBLE);
                bindReply(this.message.getReplyInfo());

            } else {
                replyHolder.setVisibility(View.GONE);
            }
        }
        Log.debug("Binding Main Bubble Message!");
        // Shows or hides the forwarded-from header before the body text is set.
        onFailure();
        // The raw content goes through bindText, which strips the forward header, before the
        // subclass binds its own parts.
        bindText(this.message.content);
        bindMessage(message);
        bindMovementMethod();
    }


    /**
     * Uses the device's own time format (12 or 24 hour). An edited message wraps the formatted
     * time in the msg_status_edited_format string, for example "10:15" passed as its argument.
     */
    protected void bindTime() {
        // bind time
        if (timeText != null) {
            final java.text.DateFormat dateFormat = android.text.format.DateFormat.getTimeFormat(context);
            final String timeFormatted = dateFormat.format(message.date);

            if (message.actionStatus == IM800Message.ActionStatus.EDIT) {
                final String timeEditedFormatted = context.getResources().getString(R.string.msg_status_edited_format, timeFormatted);
                timeText.setText(timeEditedFormatted);
            } else {
                timeText.setText(timeFormatted);
            }
        }
    }

    /**
     * Called by bind after every shared view has been filled, with the same message that is stored
     * in the field.
     */
    abstract void bindMessage(RoomStateMessage data);

    /**
     * Final, so the adapter always reaches the overridable onRecycle hook, which does nothing by
     * default.
     */
    @Override
    public final void onRecycled() {
        onRecycle();
    }

    protected void onRecycle() {

    }

    /**
     * Left empty: the adapter's item click listeners are ignored, and clicks are handled in
     * onClick instead.
     */
    @Override
    public void setOnItemClickListener(AbsRecyclerViewAdapter.OnItemClickListener onItemClickListener) {
    }

    @Override
    public void setOnItemLongClickListener(AbsRecyclerViewAdapter.OnItemLongClickListener onItemLongClickListener) {
    }


    /**
     * For a forwarded message the header is removed from the text first; a null text skips that
     * step, and the replacer turns null or empty input into an empty span, which then hides the
     * body.
     */
    void bindText(String message) {
        if (message != null && this.message.hasForwardInfo()) {
            message = this.message.getForwardInfo().removeHeader(message);
        }
        // The cast holds because the replacer returns a SpannableString, which implements
        // Spannable.
        Spannable spannable = (Spannable) REPLACER.toEmoticonSpanned(message);
        setSpannableText(spannable, false);
    }

    /**
     * Empty text hides the body and returns before linkify runs. When stringFormated is true,
     * BufferType.NORMAL is passed; otherwise the one-argument setText is used. Gravity is then
     * chosen from the content by UiUtils.
     */
    final void setSpannableText(Spannable spannable, boolean stringFormated) {
        if (bodyText != null) {
            if (TextUtils.isEmpty(spannable)) {
                bodyText.setVisibility(View.GONE);
                return;
            }
            bodyText.setVisibility(View.VISIBLE);
            applyLinkify(spannable);
            if (stringFormated) {
                bodyText.setText(spannable, TextView.BufferType.NORMAL);
            } else {
                bodyText.setText(spannable);
            }
            UiUtils.setGravityByContent(spannable, bodyText);
        }
    }

    /**
     * ElvavoLinkify adds link spans to the given spannable itself, so it must run before the text
     * is set on the view.
     */
    void applyLinkify(Spannable spannableString) {
        int linkifyMask = 127;
        ElvavoLinkify.addLinks(spannableString, linkifyMask);
    }

    /**
     * Incoming replies use a blue line, primary title color and grey content; outgoing replies use
     * a green line, green title and green content.
     */
    private void bindReply(RoomReplyInfo replyInfo) {
        replyTitle.setText(replyInfo.title);
        int backgrandRes, titleColor;
        int contentColor = R.color.green_light;
        if (replyInfo.direction == MessageDirection.INCOMING) {
            titleColor = R.color.primary;
            contentColor = R.color.text_grey;
            backgrandRes = R.drawable.reply_line_blue;

        } else {
            backgrandRes = R.drawable.reply_line_green;
            titleColor = R.color.green_light;
        }
        replyLine.setBackgroundResource(backgrandRes);
        replyTitle.setTextColor(ContextCompat.getColor(context, titleColor));
        replyContent.setText(replyInfo.content);
        // The direction's content color applies only when coloredContent is set; otherwise the
        // content is black.
        replyContent.setTextColor(ContextCompat.getColor(context, replyInfo.coloredContent ? contentColor : R.color.black));
        // The thumbnail is shown only for a non-empty image path, loaded as a one-element
        // candidate list.
        if (!TextUtils.isEmpty(replyInfo.imagePath)) {
            replyImage.setVisibility(View.VISIBLE);
            ImageManager.getInstance().loadFirstExistingFile(replyImage, new String[]{replyInfo.imagePath});
        } else {
            replyImage.setVisibility(View.GONE);
        }
    }

    /**
     * Does nothing for layouts lacking either forwarded view. Otherwise it hides the header when
     * there is no forward info and shows the sender from ForwardPostInfo when there is.
     */
    private void onFailure() {
        if (forwardedFrom == null || forwardedLayout == null) {
            return;
        }
        final ForwardPostInfo info = message.getForwardInfo();
        if (info == null) {
            forwardedLayout.setVisibility(View.GONE);
            return;
        }
        forwardedLayout.setVisibility(View.VISIBLE);
        forwardedFrom.setText(info.getSpannedMessage());
    }

    private void setEventListener(IMessageEvent eventListener) {
        this.eventListener = eventListener;
    }

    /**
     * Returns early when a link tap already handled the touch or the content type is unsupported.
     * Otherwise the avatar calls starMessage, the forwarded header calls markRead and the reply
     * preview calls shareMessage on the listener.
     */
    @Override
    public void onClick(View v) {
        Log.debug("OnClick Main Bubble...");
        if (linkMovementMethod.getHandled()) {
            Log.debug(TAG, "onClick for Linkify!");
            return;
        } else if (MessageContentType.unsupport.equals(this.message.contentType)) {
            Log.error(TAG, "onClick for Unsupported!");
            return;
        }

        switch (v.getId()) {
            case R.id.chat_user_icon:
                eventListener.starMessage(this.message);
                break;
            case R.id.forwarded_root_layout:
                eventListener.markRead(this.message);
                break;
            case R.id.reply_bubble_holder:
                eventListener.shareMessage(this.message);
                break;
            default:
                // Any other view id forwards the click to the parent layout, so the row's own
                // click handling runs.
                InterceptViewGroup parent = getParentLayout();
                if (parent != null) {
                    parent.performClick();
                }
                break;
        }
    }


    /**
     * A handled link tap returns true to consume the long press; otherwise the parent's result is
     * returned, or false when there is no parent layout.
     */
    @Override
    public boolean onLongClick(View v) {
        Log.debug("onLongClick Main Bubble...");
        if (linkMovementMethod.getHandled()) {
            Log.debug(TAG, "onLongClick for Linkify!");
            return true;
        }
        InterceptViewGroup parent = getParentLayout();
        return parent != null && parent.performLongClick();
    }

    /**
     * Highlighted messages take the selected drawables, all others the plain ones. Example: an
     * outgoing message that is neither highlighted nor expanded gets talking_bubble_right_same.
     */
    int getBubbleBackground() {
        if (message.isHighlighted()) {
            return getSelectedBubbleDrawable();
        }
        return getDuration();
    }

    /**
     * Expanded messages get the plain bubble drawable, others the "_same" variant; any direction
     * other than incoming or outgoing throws.
     */
    private int getDuration() {
        switch (message.direction) {
            case INCOMING:
                if (message.isExpanded()) {
                    return R.drawable.talking_bubble_left;
                }
                return R.drawable.talking_bubble_left_same;
            case OUTGOING:
                if (message.isExpanded()) {
                    return R.drawable.talking_bubble_right;
                }
                return R.drawable.talking_bubble_right_same;
            default:
                throw new IllegalArgumentException("MessageDirection unknown type");
        }
    }

    /**
     * Same choice as getDuration but from the selected drawables, with the same exception for an
     * unknown direction.
     */
    private int getSelectedBubbleDrawable() {
        switch (message.direction) {
            case INCOMING:
                if (message.isExpanded()) {
                    return R.drawable.talking_bubble_left_selected;
                }
                return R.drawable.talking_bubble_left_same_selected;
            case OUTGOING:
                if (message.isExpanded()) {
                    return R.drawable.talking_bubble_right_selected;
                }
                return R.drawable.talking_bubble_right_same_selected;
            default:
                throw new IllegalArgumentException("MessageDirection unknown type");
        }
    }

    /**
     * When offline, shows the default no-network dialog and returns false, so callers can skip
     * network work; returns true when connected.
     */
    boolean checkNetwork() {
        if (!ElvavoNetworkUtil.isNetworkConnected()) {
            ElvavoDialogFactory.getInstance().createDefaultNoNetworkDialog(context).show();
            return false;
        }
        return true;
    }

    /**
     * Null or empty input gives an empty SpannableString. Other text is passed through
     * ElvavoStringUtils.escapeSpecialChars and wrapped in a plain SpannableString, without extra
     * spans.
     */
    static final class ImplElvavoMessageReplacer implements ElvavoMessageReplacer {
        @Override
        public Spanned toEmoticonSpanned(String elvavoMessageFormat) {
            if (TextUtils.isEmpty(elvavoMessageFormat)) {
                return new SpannableString("");
            }
            elvavoMessageFormat = ElvavoStringUtils.escapeSpecialChars(elvavoMessageFormat);
            return new SpannableString(elvavoMessageFormat);
        }

        @Override
        public String toReadableString(String elvavoMessageFormat) {
            return ApplicationClass.getInstance().getResources().getString(R.string.system_message_goto, elvavoMessageFormat.replaceAll("inapp://", ""));
        }
    }
}

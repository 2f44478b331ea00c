package com.elvavo.elvavo.im.fragment.chatRoom.bubble;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.drawable.ScalingUtils;
import com.google.android.gms.maps.model.LatLng;
import com.google.common.base.Strings;
import com.m800.sdk.IM800Message;
import com.elvavo.Log;
import com.elvavo.chat.EmbeddedResource;
import com.elvavo.chat.ElvavoChatMember;
import com.elvavo.chat.ElvavoChatType;
import com.elvavo.chat.ElvavoMessage;
import com.elvavo.chat.MessageElementFactory;
import com.elvavo.database.DBChatMessage;
import com.elvavo.database.DBChatMessageView;
import com.elvavo.database.DBChatParticipantView;
import com.elvavo.database.ElvavoDatabase;
import com.elvavo.filetransfer.FileDownload;
import com.elvavo.filetransfer.ProgressListener;
import com.elvavo.json.EmbeddedJsonElement;
import com.elvavo.json.ElvavoJsonMessage;
import com.elvavo.json.ElvavoJsonMessageFactory;
import com.elvavo.json.ElvavoMessageReplacer;
import com.elvavo.json.ElvavoURLSpan;
import com.elvavo.elvavo.call.CallUtils;
import com.elvavo.elvavo.dialog.DeleteDialogClickListener;
import com.elvavo.elvavo.dialog.ElvavoDialogFactory;
import com.elvavo.elvavo.im.fragment.chatRoom.loading.MessageHolder;
import com.elvavo.elvavo.im.fragment.chatRoom.loading.model.ForwardPostInfo;
import com.elvavo.elvavo.im.share.zalnomex.ZalnomexUtil;
import com.elvavo.elvavo.main.ApplicationClass;
import com.elvavo.elvavo.main.FragmentInfo;
import com.elvavo.elvavo.main.MainActivity;
import com.elvavo.elvavo.ui.channel.TagLinkMovementMethod;
import com.elvavo.elvavo.ui.profile.AccountVerificationFragment;
import com.elvavo.elvavo.utils.BalanceUtils;
import com.elvavo.elvavo.utils.ChatRoomUtil;
import com.elvavo.elvavo.utils.ConfigUtils;
import com.elvavo.elvavo.utils.DateUtil;
import com.elvavo.elvavo.utils.FileUtil;
import com.elvavo.elvavo.utils.ElvavoLinkify;
import com.elvavo.elvavo.utils.PrefStore;
import com.elvavo.elvavo.utils.UiUtils;
import com.elvavo.elvavo.utils.analytics.GoogleAnalyticsEventCatagories;
import com.elvavo.elvavo.utils.analytics.GoogleAnalyticsManager;
import com.elvavo.elvavo.utils.asset.AssetUtils;
import com.elvavo.elvavo.utils.audio.AudioPlayerEventListener;
import com.elvavo.elvavo.utils.image.ImageDownloader;
import com.elvavo.elvavo.utils.image.ImageHolder;
import com.elvavo.elvavo.utils.image.ImageManager;
import com.elvavo.elvavo.widget.ElvavoImageView;
import com.elvavo.elvavo.widget.recycleview.AbsRecyclerViewAdapter;
import com.elvavo.management.messages.dto.MUMSInstanceAllocation;
import com.elvavo.utils.ElvavoNetworkUtil;
import com.elvavo.utils.ElvavoServiceExecutor;
import com.elvavo.utils.ElvavoStringUtils;
import com.welvetra.wispiapp.R;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public abstract class ChatRoomBubble extends AbsRecyclerViewAdapter.AbsViewHolder
        implements View.OnClickListener, AbsRecyclerViewAdapter.OnItemClickListener {

    private static final String logTag = ChatRoomBubble.class.getSimpleName();
    protected final View itemView;
    protected static ImplElvavoMessageReplacer messageReplacer = new ImplElvavoMessageReplacer();

    public enum MessageBubbleType {
        ChatRoomStickerIncomingBubble,
        ChatRoomStickerOutgoingBubble,
        ChatRoomAnimationIncomingBubble,
        ChatRoomAnimationOutgoingBubble,
        ChatRoomNormalIncomingBubble,
        ChatRoomNormalOutgoingBubble,
        ChatRoomSystemMessageBubble,
        ChatRoomDeleteMessageBubble,
        ChatRoomImageIncomingBubble,
        ChatRoomImageOutgoingBubble,
        ChatRoomVideoIncomingBubble,
        ChatRoomVideoOutgoingBubble,
        ChatRoomEphemeralIncomingBubble,
        ChatRoomEphemeralOutgoingBubble,
        ChatRoomAudioIncomingBubble,
        ChatRoomAudioOutgoingBubble,
        ChatRoomVoiceStickerIncomingBubble,
        ChatRoomVoiceStickerOutgoingBubble,
        ChatRoomYouTubeIncomingBubble,
        ChatRoomYouTubeOutgoingBubble,
        ChatRoomYouKuIncomingBubble,
        ChatRoomYouKuOutgoingBubble,
        ChatRoomITunesIncomingBubble,
        ChatRoomITunesOutgoingBubble,
        ChatRoomSmsIncomingBubble,
        ChatRoomSmsOutgoingBubble,
        ChatRoomFileIncomingBubble,
        ChatRoomFileOutgoingBubble,
        ChatRoomZalnomexIncomingBubble,
        ChatRoomZalnomexOutgoingBubble,
        ChatRoomLocationIncomingBubble,
        ChatRoomLocationOutgoingBubble,
    }

    protected MainActivity activity;
    protected DBChatMessageView messageView;
    protected DBChatMessageView replyMessageView;
    protected DBChatMessage message;
    protected String messageId;
    protected ForwardPostInfo forwardPostInfo;

    protected MessageItemContextualCallback callback;

    private final View unreadBar;
    private final TextView unreadBarText;

    private final TextView headerDate;

    protected final TextView timeText;
    private final TextView chatNameText;
    private DBChatParticipantView chatMember;
    private final ElvavoImageView userIcon;
    private final View mmsLayout;
    private final TagLinkMovementMethod linkMovementMethod;
    private boolean showHeaderDate;
    private boolean selected;
    protected TextView messageText;

    private final ImageHolder defaultImageHolder;

    private int unreadCount;

    private long unreadAnchorTime = -1;
    private String unreadAnchorId = null;
    private String unreadAnchorSender = null;
    private int unreadBarPosition = -100;
    private int position = -1;

    // Reply Info
    private TextView replyTitle;
    private ElvavoImageView replyImage;
    private ImageView replyLine;
    private TextView replyContentView;
    private View replyHolder;

    // Forward Info
    private TextView forwardedFromLabel;
    private TextView forwardedFromValue;

    protected View longClickView;

    protected ChatRoomBubble(View view, MainActivity activity) {
        super(view);
        this.itemView = view;
        this.activity = activity;

        unreadBar = itemView.findViewById(R.id.unread_bar);
        unreadBarText = (TextView) itemView.findViewById(R.id.text_unread_bar);
        headerDate = (TextView) itemView.findViewById(R.id.header_date);
        timeText = (TextView) itemView.findViewById(R.id.msg_time);
        chatNameText = (TextView) itemView.findViewById(R.id.chat_name);
        userIcon = (ElvavoImageView) itemView.findViewById(R.id.chat_user_icon);
        mmsLayout = itemView.findViewById(R.id.mms_layout_view_parent);

        // Reply Info
        replyTitle = (TextView) itemView.findViewById(R.id.reply_bubble_title);
        replyImage = (ElvavoImageView) itemView.findViewById(R.id.reply_bubble_content_image);
        replyLine = (ImageView) itemView.findViewById(R.id.reply_bubble_line);
        replyContentView = (TextView) itemView.findViewById(R.id.reply_bubble_content);
        replyHolder = itemView.findViewById(R.id.reply_bubble_holder);

        // Forward Info
        forwardedFromLabel = (TextView) itemView.findViewById(R.id.text_forwarded_from_label);
        forwardedFromValue = (TextView) itemView.findViewById(R.id.text_forwarded_from_value);

        defaultImageHolder = new ImageHolder();
        defaultImageHolder.defaultImage = R.drawable.cover_image;
        defaultImageHolder.displayType = ImageDownloader.DisplayType.COVER_PHOTO;

        if (replyHolder != null) {
            replyHolder.setOnClickListener(this);
            replyHolder.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    //Interceps click to parent (mmsLayout)
                    mmsLayout.performLongClick();
                    return true;
                }
            });
        }

        if (chatNameText != null) {
            //Disable linking for the name
            chatNameText.setAutoLinkMask(0);
        }
        if (userIcon != null) {
            userIcon.setOnClickListener(this);
        }

        int longClickViewId = getLongClickViewId();
        if (longClickViewId > 0) {
            longClickView = itemView.findViewById(longClickViewId);
            if (longClickView == null) {
                Log.e(logTag, "Missing Long Clickable ID: " + longClickViewId);
            } else {
                longClickView.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        if (callback.canStartLongClick()) {
                            linkMovementMethod.resetLinkClick();
                            callback.startSelection(ChatRoomBubble.this);
                        }
                        return true;
                    }
                });
            }
        }

        if (mmsLayout != null) {
            mmsLayout.setOnClickListener(this);
            mmsLayout.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (callback.canStartLongClick()) {
                        callback.startSelection(ChatRoomBubble.this);
                    }
                    return true;
                }
            });
        }

        setContentView(this);

        linkMovementMethod = new TagLinkMovementMethod();
    }

    static MessageBubbleType resolveBubbleType(DBChatMessage message) {
        final MessageBubbleType bubbleType;
        final IM800Message.MessageContentType messageContentType = message.getContentType();

        if (IM800Message.ActionStatus.DELETE == message.getActionStatus()) {
            bubbleType = MessageBubbleType.ChatRoomDeleteMessageBubble;
        } else if (IM800Message.MessageDirection.INCOMING == message.getDirection()) {
            switch (messageContentType) {
                case video:
                    bubbleType = MessageBubbleType.ChatRoomVideoIncomingBubble;
                    break;
                case image:
                    bubbleType = MessageBubbleType.ChatRoomImageIncomingBubble;
                    break;
                case sticker:
                    bubbleType = MessageBubbleType.ChatRoomStickerIncomingBubble;
                    break;
                case animation:
                    bubbleType = MessageBubbleType.ChatRoomAnimationIncomingBubble;
                    break;
                case audio:
                    bubbleType = MessageBubbleType.ChatRoomAudioIncomingBubble;
                    break;
                case sms:
                    bubbleType = MessageBubbleType.ChatRoomSmsIncomingBubble;
                    break;
                case youtube:
                    bubbleType = MessageBubbleType.ChatRoomYouTubeIncomingBubble;
                    break;
                case youku:
                    bubbleType = MessageBubbleType.ChatRoomYouKuIncomingBubble;
                    break;
                case itunes:
                    bubbleType = MessageBubbleType.ChatRoomITunesIncomingBubble;
                    break;
                case location:
                    bubbleType = MessageBubbleType.ChatRoomLocationIncomingBubble;
                    break;
                case ephemeral:
                    bubbleType = MessageBubbleType.ChatRoomEphemeralIncomingBubble;
                    break;
                case zalnomex:
                    bubbleType = MessageBubbleType.ChatRoomZalnomexIncomingBubble;
                    break;
                case voice_sticker:
                    bubbleType = MessageBubbleType.ChatRoomVoiceStickerIncomingBubble;
                    break;
                case groupchat_property:
                case groupchat_joined:
                case groupchat_left:
                case groupchat_image:
                case groupchat_roles_admin:
                case groupchat_roles_member:
                case groupchat_subject:
                case groupchat_theme: {
                    bubbleType = MessageBubbleType.ChatRoomSystemMessageBubble;
                }
                break;
                case file:
                    bubbleType = MessageBubbleType.ChatRoomFileIncomingBubble;
                    break;
                default:
                    bubbleType = MessageBubbleType.ChatRoomNormalIncomingBubble;
                    break;
            }
        } else {
            switch (messageContentType) {
                case video:
                    bubbleType = MessageBubbleType.ChatRoomVideoOutgoingBubble;
                    break;
                case image:
                    bubbleType = MessageBubbleType.ChatRoomImageOutgoingBubble;
                    break;
                case sticker:
                    bubbleType = MessageBubbleType.ChatRoomStickerOutgoingBubble;
                    break;
                case animation:
                    bubbleType = MessageBubbleType.ChatRoomAnimationOutgoingBubble;
                    break;
                case audio:
                    bubbleType = MessageBubbleType.ChatRoomAudioOutgoingBubble;
                    break;
                case sms:
                    bubbleType = MessageBubbleType.ChatRoomSmsOutgoingBubble;
                    break;
                case youtube:
                    bubbleType = MessageBubbleType.ChatRoomYouTubeOutgoingBubble;
                    break;
                case youku:
                    bubbleType = MessageBubbleType.ChatRoomYouKuOutgoingBubble;
                    break;
                case itunes:
                    bubbleType = MessageBubbleType.ChatRoomITunesOutgoingBubble;
                    break;
                case location:
                    bubbleType = MessageBubbleType.ChatRoomLocationOutgoingBubble;
                    break;
                case ephemeral:
                    bubbleType = MessageBubbleType.ChatRoomEphemeralOutgoingBubble;
                    break;
                case zalnomex:
                    bubbleType = MessageBubbleType.ChatRoomZalnomexOutgoingBubble;
                    break;
                case voice_sticker:
                    bubbleType = MessageBubbleType.ChatRoomVoiceStickerOutgoingBubble;
                    break;
                case groupchat_property:
                case groupchat_joined:
                case groupchat_left:
                case groupchat_image:
                case groupchat_roles_admin:
                case groupchat_roles_member:
                case groupchat_subject:
                case groupchat_theme: {
                    bubbleType = MessageBubbleType.ChatRoomSystemMessageBubble;
                }
                break;
                case file:
                    bubbleType = MessageBubbleType.ChatRoomFileOutgoingBubble;
                    break;
                default:
                    bubbleType = MessageBubbleType.ChatRoomNormalOutgoingBubble;
                    break;
            }
        }
        return bubbleType;
    }

    protected boolean isInCallRestricted(boolean isLoudSpeaker) {
        if (CallUtils.isInCall(activity)) {
            return true;
        } else {
            Log.debug(logTag, "isInCallRestricted: false");
            return false;
        }
    }

    static ChatRoomBubble create(View view, MainActivity activity, MessageItemContextualCallback callback, MessageBubbleType bubbleType) {
        ChatRoomBubble chatRoomBubble;
        switch (bubbleType) {
            case ChatRoomVideoIncomingBubble:
            case ChatRoomVideoOutgoingBubble:
                chatRoomBubble = new ChatRoomVideoBubble(view, activity);
                break;
            case ChatRoomImageIncomingBubble:
            case ChatRoomImageOutgoingBubble:
                chatRoomBubble = new ChatRoomImageBubble(view, activity);
                break;
            case ChatRoomAudioIncomingBubble:
            case ChatRoomAudioOutgoingBubble:
                chatRoomBubble = new ChatRoomAudioBubble(view, activity);
                break;
            case ChatRoomStickerIncomingBubble:
            case ChatRoomStickerOutgoingBubble:
                chatRoomBubble = new ChatRoomStickerBubble(view, activity);
                break;
            case ChatRoomAnimationIncomingBubble:
            case ChatRoomAnimationOutgoingBubble:
                chatRoomBubble = new ChatRoomAnimationBubble(view, activity);
                break;
            case ChatRoomNormalIncomingBubble:
            case ChatRoomNormalOutgoingBubble:
                chatRoomBubble = new ChatRoomNormalBubble(view, activity);
                break;
            case ChatRoomSystemMessageBubble:
                chatRoomBubble = new ChatRoomSystemMessageBubble(view, activity);
                break;
            case ChatRoomDeleteMessageBubble:
                chatRoomBubble = new ChatRoomDeleteMessageBubble(view, activity);
                break;
            case ChatRoomVoiceStickerIncomingBubble:
            case ChatRoomVoiceStickerOutgoingBubble:
                chatRoomBubble = new ChatRoomVoiceStickerBubble(view, activity);
                break;
            case ChatRoomYouTubeIncomingBubble:
            case ChatRoomYouTubeOutgoingBubble:
                chatRoomBubble = new ChatRoomYouTubeBubble(view, activity);
                break;
            case ChatRoomYouKuIncomingBubble:
            case ChatRoomYouKuOutgoingBubble:
                chatRoomBubble = new ChatRoomYouKuBubble(view, activity);
                break;
            case ChatRoomITunesIncomingBubble:
            case ChatRoomITunesOutgoingBubble:
                chatRoomBubble = new ChatRoomITunesBubble(view, activity);
                break;
            case ChatRoomSmsIncomingBubble:
            case ChatRoomSmsOutgoingBubble:
                chatRoomBubble = new ChatRoomSmsBubble(view, activity);
                break;
            case ChatRoomEphemeralIncomingBubble:
            case ChatRoomEphemeralOutgoingBubble:
                chatRoomBubble = new ChatRoomEphemeralBubble(view, activity);
                break;
            case ChatRoomFileIncomingBubble:
            case ChatRoomFileOutgoingBubble:
                chatRoomBubble = new ChatRoomFileBubble(view, activity);
                break;
            case ChatRoomZalnomexIncomingBubble:
            case ChatRoomZalnomexOutgoingBubble:
                chatRoomBubble = new ChatRoomZalnomexBubble(view, activity);
                break;
            case ChatRoomLocationIncomingBubble:
            case ChatRoomLocationOutgoingBubble:
                chatRoomBubble = new ChatRoomLocationBubble(view, activity);
                break;
            default:
                throw new IllegalStateException("Default should not be reached");
        }

        chatRoomBubble.callback = callback;
        chatRoomBubble.initLinkMovement();
        return chatRoomBubble;
    }

    static int getBubbleDrawableIndex(MessageBubbleType type) {

        int returnIndex = -1;
        switch (type) {
            case ChatRoomImageIncomingBubble:
                returnIndex = ChatRoomImageBubble.bubbleLayouts[1];
                break;
            case ChatRoomImageOutgoingBubble:
                returnIndex = ChatRoomImageBubble.bubbleLayouts[0];
                break;
            case ChatRoomVideoIncomingBubble:
                returnIndex = ChatRoomVideoBubble.LAYOUT_IDS[1];
                break;
            case ChatRoomVideoOutgoingBubble:
                returnIndex = ChatRoomVideoBubble.LAYOUT_IDS[0];
                break;
            case ChatRoomNormalIncomingBubble:
                returnIndex = ChatRoomNormalBubble.layoutIds[1];
                break;
            case ChatRoomNormalOutgoingBubble:
                returnIndex = ChatRoomNormalBubble.layoutIds[0];
                break;
            case ChatRoomSystemMessageBubble:
                returnIndex = ChatRoomSystemMessageBubble.LAYOUT_IDS[1];
                break;
            case ChatRoomDeleteMessageBubble:
                returnIndex = ChatRoomDeleteMessageBubble.layoutIds[1];
                break;
            case ChatRoomAudioIncomingBubble:
                returnIndex = ChatRoomAudioBubble.bubbleLayouts[1];
                break;
            case ChatRoomAudioOutgoingBubble:
                returnIndex = ChatRoomAudioBubble.bubbleLayouts[0];
                break;
            case ChatRoomStickerIncomingBubble:
                returnIndex = ChatRoomStickerBubble.layoutIds[1];
                break;
            case ChatRoomStickerOutgoingBubble:
                returnIndex = ChatRoomStickerBubble.layoutIds[0];
                break;
            case ChatRoomAnimationIncomingBubble:
                returnIndex = ChatRoomAnimationBubble.layoutIds[1];
                break;
            case ChatRoomAnimationOutgoingBubble:
                returnIndex = ChatRoomAnimationBubble.layoutIds[0];
                break;
            case ChatRoomVoiceStickerIncomingBubble:
                returnIndex = ChatRoomVoiceStickerBubble.layoutIds[1];
                break;
            case ChatRoomVoiceStickerOutgoingBubble:
                returnIndex = ChatRoomVoiceStickerBubble.layoutIds[0];
                break;
            case ChatRoomYouTubeIncomingBubble:
                returnIndex = ChatRoomYouTubeBubble.layoutIds[1];
                break;
            case ChatRoomYouTubeOutgoingBubble:
                returnIndex = ChatRoomYouTubeBubble.layoutIds[0];
                break;
            case ChatRoomYouKuIncomingBubble:
                returnIndex = ChatRoomYouKuBubble.layoutIds[1];
                break;
            case ChatRoomYouKuOutgoingBubble:
                returnIndex = ChatRoomYouKuBubble.layoutIds[0];
                break;
            case ChatRoomITunesIncomingBubble:
                returnIndex = ChatRoomITunesBubble.layoutIds[1];
                break;
            case ChatRoomITunesOutgoingBubble:
                returnIndex = ChatRoomITunesBubble.layoutIds[0];
                break;
            case ChatRoomSmsIncomingBubble:
                returnIndex = ChatRoomSmsBubble.layoutIds[1];
                break;
            case ChatRoomSmsOutgoingBubble:
                returnIndex = ChatRoomSmsBubble.layoutIds[0];
                break;
            case ChatRoomEphemeralIncomingBubble:
                returnIndex = ChatRoomEphemeralBubble.layoutIds[1];
                break;
            case ChatRoomEphemeralOutgoingBubble:
                returnIndex = ChatRoomEphemeralBubble.layoutIds[0];
                break;
            case ChatRoomFileIncomingBubble:
                returnIndex = ChatRoomFileBubble.layouts[1];
                break;
            case ChatRoomFileOutgoingBubble:
                returnIndex = ChatRoomFileBubble.layouts[0];
                break;
            case ChatRoomZalnomexIncomingBubble:
                returnIndex = ChatRoomZalnomexBubble.layouts[1];
                break;
            case ChatRoomZalnomexOutgoingBubble:
                returnIndex = ChatRoomZalnomexBubble.layouts[0];
                break;
            case ChatRoomLocationIncomingBubble:
                returnIndex = ChatRoomLocationBubble.layoutIds[1];
                break;
            case ChatRoomLocationOutgoingBubble:
                returnIndex = ChatRoomLocationBubble.layoutIds[0];
                break;
            default:
                Log.e(logTag, "Unhandled item: " + type);
        }
        return returnIndex;
    }

    protected void runOnMainThread(Runnable runnable) {
        if (Looper.getMainLooper().getThread() == Thread.currentThread()) {
            runnable.run();
        } else {
            ElvavoServiceExecutor.postOnMainThread(runnable);
        }
    }

    protected void initLinkMovement() {
        if (forwardedFromValue != null) {
            forwardedFromValue.setMovementMethod(linkMovementMethod);
        }

        if (messageText != null) {
            messageText.setMovementMethod(linkMovementMethod);
        }
    }

    protected boolean isOutgoingPending() {
        switch (message.getStatus()) {
            case OUTGOING_DELIVERING:
            case OUTGOING_PROCESSING:
            case OUTGOING_DELIVERY_FAILED:
                return true;
        }
        return false;
    }

    protected String getJsonMessageText(ElvavoJsonMessage jsonMessage) {
        List<EmbeddedJsonElement> jsonElements = jsonMessage.getContents();

        String text = jsonElements.size() > 0 ? jsonElements.get(0).getMessage() : "";
        return text;
    }

    protected String getJsonMessageHref(ElvavoJsonMessage jsonMessage) {
        List<EmbeddedJsonElement> jsonElements = jsonMessage.getContents();

        String mediaURL = jsonElements.size() > 2 ?
                FileDownload.buildUrl(ElvavoDatabase.System.getServerAddress(MUMSInstanceAllocation.Type.FS, MUMSInstanceAllocation.Priority.MAIN), jsonElements.get(2).getHref()) : "";

        return mediaURL;
    }

    public void setUnreadPosition(int unreadPosition) {
        unreadBarPosition = unreadPosition;
    }

    public void setUnreadInfo(long time, String id, String sender, int count) {
        unreadAnchorTime = time;
        unreadAnchorId = id;
        unreadAnchorSender = sender;
        unreadCount = count;
    }

    public boolean canLongClick() {
        return true;
    }

    /**
     * Called to save media content
     */
    public void saveContent() {
    }

    protected static String formatTime(long longTime, Context context) {
        java.text.DateFormat timeFormat = DateFormat.getTimeFormat(context);
        return timeFormat.format(longTime);
    }

    protected static String formatDate(long time, Context context) {
        return DateUtil.formatDate(new Date(time), context);
    }

    protected Dialog createOptionsDialog() {
        final ArrayList<String> items = new ArrayList<>();

        IM800Message.MessageStatus messageStatus = message.getStatus();
        final IM800Message.MessageContentType type = message.getContentType();
        if (type == IM800Message.MessageContentType.sms && messageStatus == IM800Message.MessageStatus.OUTGOING_DELIVERING) {
            return null;
        }

        boolean isForwardPost = forwardPostInfo != null;
        List<ChatRoomUtil.ChatBubbleOption> options = ChatRoomUtil.getBubbleOptions(messageView, isForwardPost);
        if (options.size() == 0) {
            return null;
        } else {
            for (ChatRoomUtil.ChatBubbleOption option : options) {
                items.add(option.getLabel(activity));
            }
        }

        final EmbeddedResource embeddedResource = messageView.getEmbeddedResource();
        final String packageId = embeddedResource == null ? null : embeddedResource.packageId;

        final int creditIndex = items.indexOf(ChatRoomUtil.ChatBubbleOption.Credit.getLabel(activity));
        final int copyIndex = items.indexOf(ChatRoomUtil.ChatBubbleOption.Copy.getLabel(activity));
        final int deleteIndex = items.indexOf(ChatRoomUtil.ChatBubbleOption.Delete.getLabel(activity));
        final int forwardIndex = items.indexOf(ChatRoomUtil.ChatBubbleOption.Forward.getLabel(activity));
        final int replyIndex = items.indexOf(ChatRoomUtil.ChatBubbleOption.Reply.getLabel(activity));
        final int retryIndex = items.indexOf(ChatRoomUtil.ChatBubbleOption.Retry.getLabel(activity));
        final int storeIndex = items.indexOf(ChatRoomUtil.ChatBubbleOption.Store.getLabel(activity));
        final int editIndex = items.indexOf(ChatRoomUtil.ChatBubbleOption.Edit.getLabel(activity));
        final int saveIndex = items.indexOf(ChatRoomUtil.ChatBubbleOption.Save.getLabel(activity));

        AlertDialog.Builder builder = ElvavoDialogFactory.getInstance().createBuilder(activity);
        builder.setTitle(R.string.choose_action).setItems(items.toArray(new String[items.size()]), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialog, int which) {
                if (which == creditIndex) {
                    GoogleAnalyticsManager.getInstance(activity).sendEvent(GoogleAnalyticsEventCatagories.Account.SingleEvents.OPEN_CREDIT_OPTION, 1L);
                    if (ElvavoDatabase.User.isAccountVerified()) {
                        if (ElvavoDatabase.UserCredit.BALANCE.getIntValue() != 0 && ConfigUtils.isBalanceEnabled()) {
                            BalanceUtils.showBalance(activity);
                        } else {
                            showAccountDialog();
                        }
                    } else {
                        GoogleAnalyticsManager.getInstance(activity).sendEvent(GoogleAnalyticsEventCatagories.Account.SingleEvents.OPEN_ACCOUNT_VERIFICATION, 1L);
                        activity
                            .getFragmentNavigator()
                            .beginTransaction()
                            .setFragment(new AccountVerificationFragment())
                            .setBackStackStrategy(FragmentInfo.BackStackStrategy.ADD)
                            .commit();
                    }
                } else if (which == copyIndex) {
                    callback.copyMessage(messageView.getElvavoMessage());
                } else if (which == deleteIndex) {
                    onBeforeDelete();
                    callback.confirmDelete(null, message.getMessageId());
                } else if (which == forwardIndex) {
                    callback.forwardMessage(messageView.getElvavoMessage());
                } else if (which == replyIndex) {
                    callback.replyTo(createReplyContent());
                } else if (which == retryIndex) {
                    if (type == IM800Message.MessageContentType.video && messageView.getElvavoMessage() != null && messageView.getElvavoMessage().getMessageData() != null) {
                        callback.resendMessage(messageView.getElvavoMessage(), messageView.getElvavoMessage().getMessageData().getResendFlag());
                    } else {
                        callback.resendMessage(messageView.getElvavoMessage(), false);
                    }
                } else if (which == storeIndex) {
                    String url = "inapp://";
                    if (!Strings.isNullOrEmpty(packageId)) {
                        url = "inapp://store_detail?itemid=" + packageId + "&keep_content=0";
                    }
                    ElvavoURLSpan.doInApp(url);
                } else if (which == editIndex) {
                    callback.editMessage(message);
                    dialog.dismiss();
                } else if (which == saveIndex) {
                    if (type == IM800Message.MessageContentType.video || type == IM800Message.MessageContentType.image) {
                        if (hasStoragePermission()) {
                            ChatRoomUtil.saveMedia(messageId);
                        } else {
                            callback.saveImage(ChatRoomBubble.this);
                        }
                    } else {
                        if (checkNetwork()) {
                            if (hasStoragePermission()) {
                                saveContent();
                            } else {
                                callback.saveFile(ChatRoomBubble.this);
                            }
                        }
                    }
                    dialog.dismiss();
                }
            }
        });

        return builder.create();
    }

    private boolean hasStoragePermission() {
        return ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Called before a delete is requested
     */
    protected void onBeforeDelete() {

    }

    protected String getPreviewText() {
        return null;
    }

    protected String getSenderName() {
        return null;
    }


    void setBubbleBackground(int resId) {
        int paddingTop = timeText.getPaddingTop();
        int paddingLeft = timeText.getPaddingLeft();
        int paddingRight = timeText.getPaddingRight();
        int paddingBottom = timeText.getPaddingBottom();
        timeText.setBackgroundResource(resId);
        timeText.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
    }

    void applyStatusStyle() {
        boolean isGroupChat = ElvavoChatType.GROUP == messageView.getChatType();
        int iconId = ChatRoomUtil.getStatusIcon(message.getStatus(), message.getReadState(), isGroupChat);
        timeText.setCompoundDrawablesWithIntrinsicBounds(0, 0, iconId, 0);
        timeText.setTextColor(activity.getResources().getColor(ChatRoomUtil.getStatusTextColor(message.getStatus(), isGroupChat)));
    }

    void applyOutgoingStatusStyle() {
        boolean isGroupChat = ElvavoChatType.GROUP == messageView.getChatType();
        int iconId = ChatRoomUtil.getMediaStatusIcon(message.getStatus(), message.getReadState(), isGroupChat, false);
        timeText.setCompoundDrawablesWithIntrinsicBounds(0, 0, iconId, 0);
        timeText.setTextColor(activity.getResources().getColor(ChatRoomUtil.getMediaStatusTextColor(message.getStatus(), isGroupChat)));
    }

    private void showAccountDialog() {
        final String ok = activity.getString(R.string.ACCOUNT_OK);
        final String go_now = activity.getString(R.string.ACCOUNT_GONOW);

        AlertDialog.Builder dlg = ElvavoDialogFactory.getInstance().createMessageBuilder(activity, activity.getString(R.string.reminder), ok, 0);
        dlg.setPositiveButton(go_now, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                GoogleAnalyticsManager.getInstance(activity).sendEvent(GoogleAnalyticsEventCatagories.Account.SingleEvents.OPEN_BUY_CREDIT_URL, 1L);
                openUrl(ChatRoomBubble.getCreditUrl());
            }
        });
        dlg.setNegativeButton(android.R.string.cancel, null);

        dlg.show();
    }

    private boolean openUrl(String url) {
        try {
            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            activity.startActivity(intent);
        } catch (Exception e) {
            Log.debug(logTag, e.toString());
            return false;
        }

        return true;
    }

    public static String getCreditUrl() {
        String url = ApplicationClass.getInstance().getApplicationContext().getString(R.string.conf_buy_credit_url);
        String lang = PrefStore.getString("com.elvavo.application.language.string", ConfigUtils.getDefaultLanguage().name());
        return url.replaceAll("\\[lang\\]", lang == null ? "" : lang);
    }

    /**
     * Returns true if this message does not continue a run of messages from the same sender.
     */
    protected boolean isGroupBoundary(List<MessageHolder> list) {
        int pos = position;
        while (pos > 0) {
            pos--;

            DBChatMessageView olderMessage = list.get(pos).messageView;
            MessageBubbleType bubbleType = resolveBubbleType(olderMessage.getChatMessage());
            if (bubbleType == MessageBubbleType.ChatRoomSystemMessageBubble) {
                return true;
            }

            if (olderMessage.getChatMessage().getSenderId() != messageView.getChatMessage().getSenderId()) {
                return true;
            }

            if (bubbleType != MessageBubbleType.ChatRoomDeleteMessageBubble) {
                return false;
            }
        }

        return true;
    }

    public View getItemView() {
        return itemView;
    }

    protected void updateUserIcon(List<MessageHolder> items) {
        if (userIcon != null) {
            if (ElvavoChatType.GROUP != messageView.getChatType()) {
                Log.e(logTag, "Icons supported only GROUP Types!");
                userIcon.setVisibility(View.GONE);
            } else if (items == null || messageView.getSenderJid() == null) {
                userIcon.setVisibility(View.INVISIBLE);
            } else if (isGroupBoundary(items) || IM800Message.MessageContentType.unsupport == message.getContentType()) {
                userIcon.setVisibility(View.VISIBLE);
                ImageManager.getInstance().loadAvatar(userIcon, chatMember);
            } else {
                userIcon.setVisibility(View.INVISIBLE);
            }
        }
    }

    private void setShowName(boolean isNameShow) {
        if (chatNameText != null) {
            if (isNameShow) {
                chatNameText.setText(getSenderDisplayName());
                chatNameText.setVisibility(View.VISIBLE);
            } else {
                chatNameText.setVisibility(View.GONE);
            }
        }
    }


    boolean acceptsFile(MessageElementFactory.EmbeddedFile fileElement) {
        return false;
    }

    protected final void bindMessage(List<MessageHolder> items, int index) {
        MessageHolder holder = items.get(index);

        position = index;
        messageView = holder.messageView;
        replyMessageView = holder.linkedMessageView;
        chatMember = messageView.getParticipant();

        message = messageView.getChatMessage();
        forwardPostInfo = holder.forwardPostInfo;
        messageId = message.getMessageId();
        long time = message.getTime();
        String timeString = formatTime(time, activity);
        if (message.getActionStatus() == IM800Message.ActionStatus.EDIT) {
            timeString = activity.getResources().getString(R.string.msg_status_edited) + " " + timeString;
        }
        if (timeText != null) {
            timeText.setText(timeString);
        }
        updateUserIcon(items);
        if (chatNameText != null) {
            boolean isNameShow = (isGroupBoundary(items) || IM800Message.MessageContentType.unsupport == message.getContentType()) && messageView.getChatType() == ElvavoChatType.GROUP;
            setShowName(isNameShow);
        }
        if (showHeaderDate) {
            String dateString = formatDate(time, activity);
            headerDate.setVisibility(View.VISIBLE);
            headerDate.setText(dateString);
        } else {
            headerDate.setVisibility(View.GONE);
        }

        // setting unread info
        if (unreadBar != null) {
            if (ConfigUtils.isUnreadBarByPosition()) {
                if (Math.max(position, 0) == unreadBarPosition) {
                    unreadBar.setVisibility(View.VISIBLE);
                    String unreadString = unreadBarText.getContext().getString(R.string.chat_unread_message_bar);
                    unreadBarText.setText(String.format(unreadString, unreadCount));
                } else {
                    unreadBar.setVisibility(View.GONE);
                }
            } else if (unreadAnchorTime >= 0 && !TextUtils.isEmpty(unreadAnchorId) && !TextUtils.isEmpty(unreadAnchorSender)) {
                if ((position == 0 && (time > unreadAnchorTime)) || messageId.equals(unreadAnchorId)) {
                    unreadBar.setVisibility(View.VISIBLE);
                    String unreadString = unreadBarText.getContext().getString(R.string.chat_unread_message_bar);
                    unreadBarText.setText(String.format(unreadString, unreadCount));
                } else {
                    unreadBar.setVisibility(View.GONE);
                }
            } else {
                unreadBar.setVisibility(View.GONE);
            }
        }

        if (mmsLayout != null) {
            if (callback.isSelectionMode() && callback.isMediaCached(messageId)) {
                mmsLayout.setBackgroundColor(activity.getResources().getColor(R.color.selected_message));
            } else {
                mmsLayout.setBackgroundColor(activity.getResources().getColor(android.R.color.transparent));
            }
        } else {
            Log.e(logTag, "mMsLayout missing!");
        }

        if (holder.hasLinkedView()) {
            bindReply(holder);
            replyHolder.setVisibility(View.VISIBLE);
        } else if (replyHolder != null) {
            replyHolder.setVisibility(View.GONE);
        }

        Log.debugUntagged("Binding Bubble Message! " + messageView.toLogString());

        setForwardInfo(forwardPostInfo);
        setMessageText(message.getBody());

        onBind(items);
    }

    protected void setMessageText(String text) {
        //Decode text
        if (text != null && forwardPostInfo != null) {
            text = forwardPostInfo.decodeMessage(text);
        }

        Spanned htmlProcessedText = messageReplacer.bindTextView(messageText).toEmoticonSpanned(text);
        applyText((Spannable) htmlProcessedText, false);
    }

    protected final void applyText(Spannable spannable, boolean isProcessed) {
        if (messageText != null) {

            if (TextUtils.isEmpty(spannable)) {
                messageText.setVisibility(View.GONE);
            } else {
                messageText.setVisibility(View.VISIBLE);
                linkify(spannable);
                if (isProcessed) {
                    messageText.setText(spannable, TextView.BufferType.NORMAL);
                } else {
                    messageText.setText(spannable);
                }
                UiUtils.applySpans(spannable, messageText);
            }
        }
    }

    public void linkify(Spannable spannable) {
        ElvavoLinkify.addLinks(spannable, 63);
    }

    private void bindReply(MessageHolder messageHolder) {
        String title;
        String urlImage = null;
        DBChatMessageView linkedMessage = messageHolder.linkedMessageView;

        String sender = getReplySender(messageHolder);
        replyTitle.setText(sender);

        switch (linkedMessage.getChatMessage().getContentType()) {
            case image:
            case video:
                title = linkedMessage.getChatMessage().getContentType() == IM800Message.MessageContentType.image ?
                        activity.getString(R.string.reply_content_title_image) :
                        activity.getString(R.string.reply_content_title_video);

                setReplyContent(title, true, true);

                ImageManager.getInstance().loadImage(replyImage, new String[]{linkedMessage.getThumbnailUrl(), linkedMessage.getMediaUrl()});
                break;
            case sticker:
            case voice_sticker:
            case animation:
                title = activity.getString(R.string.reply_content_title_sticker);
                setReplyContent(title, true, false);
                break;
            case ephemeral:
                title = activity.getString(R.string.reply_content_title_ephemeral);
                setReplyContent(title, true, false);
                break;
            case audio:
                title = activity.getString(R.string.reply_content_title_voice);
                setReplyContent(title, true, false);
                break;
            case youtube:
                title = activity.getString(R.string.reply_content_title_web_video);
                setReplyContent(title, true, true);

                MessageElementFactory.EmbeddedYouTubeResource youTubeResource = (MessageElementFactory.EmbeddedYouTubeResource) linkedMessage.getEmbeddedResource();
                if (youTubeResource != null) {
                    ImageDownloader.getInstance().displayImage(replyImage, defaultImageHolder, youTubeResource.thumbnail, new SimpleBitmapDisplayer());
                }

                replyImage.setVisibility(View.VISIBLE);
                break;
            case youku:
                title = activity.getString(R.string.reply_content_title_web_video);
                setReplyContent(title, true, true);

                MessageElementFactory.EmbeddedYouKuResource youKuResource = (MessageElementFactory.EmbeddedYouKuResource) linkedMessage.getEmbeddedResource();
                if (youKuResource != null) {
                    ImageDownloader.getInstance().displayImage(replyImage, defaultImageHolder, youKuResource.thumbnail, new SimpleBitmapDisplayer());
                }

                replyImage.setVisibility(View.VISIBLE);
                break;
            case itunes:
                title = activity.getString(R.string.reply_content_title_itunes);
                setReplyContent(title, true, false);
                break;
            case file:
                title = FileUtil.getFileTitle(linkedMessage.getEmbeddedFile(), activity);
                setReplyContent(title, true, false);
                break;
            case zalnomex:
                EmbeddedResource embeddedResource = linkedMessage.getEmbeddedResource();
                if (embeddedResource != null) {
                    String json = embeddedResource.toJsonString();
                    urlImage = ZalnomexUtil.getThumbnailUrl(json);
                    if (urlImage != null && replyImage.getController() == null) {
                        ImageManager.getInstance().loadImageUri(replyImage, Uri.parse(urlImage), null, ScalingUtils.ScaleType.g, null);
                    }
                }
                title = activity.getString(R.string.content_title_zalnomex);
                setReplyContent(title, true, urlImage != null);
                break;
            case location:
                title = activity.getString(R.string.add_friends_settings_location);
                setReplyContent(title, true, false);
                break;
            case normal:
                title = ForwardPostInfo.extractMessage(ElvavoStringUtils.toDisplayText(linkedMessage.getChatMessage().getBody()));
                setReplyContent(title, false, false);

                break;
            case json:
                ElvavoJsonMessage elvavoJsonMessage = ElvavoJsonMessageFactory.parseJson(linkedMessage.getChatMessage().getBody());

                if (elvavoJsonMessage != null) {
                    title = getJsonMessageText(elvavoJsonMessage);
                    setReplyContent(title, false, true);

                    urlImage = getJsonMessageHref(elvavoJsonMessage);
                    ImageDownloader.getInstance().displayImage(replyImage, defaultImageHolder, urlImage, new SimpleBitmapDisplayer());
                }

                break;

        }

    }

    private String getReplySender(MessageHolder messageHolder) {
        String senderName = messageHolder.text;
        if (senderName == null) {
            DBChatParticipantView chatMember = messageHolder.linkedMessageView.getParticipant();
            senderName = chatMember.getDisplayName();
        }

        return senderName;
    }

    private void setReplyContent(CharSequence title, boolean isReferenceContent, boolean isImageTitle) {
        IM800Message.MessageDirection direction = message.getDirection();

        int textColor = direction == IM800Message.MessageDirection.INCOMING ? R.color.primary : R.color.green_light;
        int contentTextColor = direction == IM800Message.MessageDirection.INCOMING ? R.color.text_grey : R.color.green_light;
        int replyLineResId = direction == IM800Message.MessageDirection.INCOMING ? R.drawable.reply_line_blue : R.drawable.reply_line_green;

        replyLine.setBackgroundResource(replyLineResId);
        replyTitle.setTextColor(ContextCompat.getColor(activity, textColor));

        replyContentView.setText(title);
        replyContentView.setTextColor(ContextCompat.getColor(activity, isReferenceContent ? contentTextColor : R.color.black));
        replyImage.setVisibility(isImageTitle ? View.VISIBLE : View.GONE);
    }

    private void setForwardInfo(ForwardPostInfo forwardPostInfo) {
        if (forwardedFromLabel != null && forwardedFromValue != null) {
            if (forwardPostInfo == null) {
                forwardedFromValue.setVisibility(View.GONE);
                forwardedFromLabel.setVisibility(View.GONE);
            } else {
                forwardedFromValue.setText(forwardPostInfo.getSpannedMessage());
                forwardedFromValue.setVisibility(View.VISIBLE);
                forwardedFromLabel.setVisibility(View.VISIBLE);
            }
        }
    }

    protected String getSenderDisplayName() {
        String senderDisplayName;
        if (messageView.getChatType() == ElvavoChatType.SYSTEM_TEAM) {
            senderDisplayName = ElvavoChatMember.getSystemTeamName();
        } else if (chatMember == null) {
            if (messageView.getSenderJid().equals(ElvavoDatabase.User.JID.getStringValue())) {
                return ElvavoDatabase.User.getProfile().getName();
            } else {
                return ElvavoChatMember.getDefaultName();
            }
        } else {
            senderDisplayName = chatMember.getDisplayName();
        }

        if (TextUtils.isEmpty(senderDisplayName)) {
            senderDisplayName = ElvavoChatMember.getDefaultName();
            callback.refreshSender(chatMember.getJid());
        }

        return senderDisplayName;
    }

    protected final IM800Message.MessageDirection getDirection() {
        return message.getDirection();
    }

    protected abstract int getLongClickViewId();

    @Override
    public void onItemClick(View view, int position) {
        //Was the linkMovementMethod clicked?
        if (linkMovementMethod.isLinkClicked()) {
            //Do not process the click, but let the linkMovementMethod to capture the click & do its job.
            Log.debug(logTag, "Intercept clicking for Linkify!");
        } else {
            if (!callback.isSelectionMode() && !IM800Message.MessageContentType.unsupport.equals(message.getContentType())) {

                switch (view.getId()) {
                    case R.id.reply_bubble_holder:
                        callback.openReplyMessage(replyMessageView);
                        return;
                    case R.id.chat_user_icon:
                        callback.openProfile(chatMember);
                        return;
                }
            }

            if (callback.isSelecting()) {
                callback.onBubbleSelected(this);
            } else if (callback.isOptionsEnabled()) {
                callback.showDialog(createOptionsDialog());
            }
        }
    }

    protected abstract void onBind(List<MessageHolder> items);

    protected int getBackgroundRes(List<MessageHolder> items) {
        return selected ? getSelectedBubbleBackground(items) : getIncomingBubbleBackground(items);
    }

    private int getIncomingBubbleBackground(List<MessageHolder> items) {
        boolean isNewGroup = isGroupBoundary(items);
        int dres;
        switch (message.getDirection()) {
            case INCOMING:
                dres = isNewGroup ? R.drawable.talking_bubble_left : R.drawable.talking_bubble_left_same;
                break;
            case OUTGOING:
                dres = isNewGroup ? R.drawable.talking_bubble_right : R.drawable.talking_bubble_right_same;
                break;
            default:
                throw new IllegalArgumentException("DBChatMessage MessageDirection unknown type");
        }

        return dres;
    }

    private int getSelectedBubbleBackground(List<MessageHolder> items) {
        boolean isNewGroup = isGroupBoundary(items);
        int dres;
        switch (message.getDirection()) {
            case INCOMING:
                dres = isNewGroup ? R.drawable.talking_bubble_left_selected : R.drawable.talking_bubble_left_same_selected;
                break;
            case OUTGOING:
                dres = isNewGroup ? R.drawable.talking_bubble_right_selected : R.drawable.talking_bubble_right_same_selected;
                break;
            default:
                throw new IllegalArgumentException("DBChatMessage MessageDirection unknown type");
        }

        return dres;
    }

    void setSelected(boolean selected) {
        this.selected = selected;
    }


    public DBChatMessageView getMessageView() {
        return messageView;
    }

    public ForwardPostInfo getForwardPostInfo() {
        return forwardPostInfo;
    }

    public ReplyContent createReplyContent() {
        return new ReplyContent(getSenderName(), getPreviewText(), forwardPostInfo, messageView);
    }

    void setShowHeaderDate(boolean showHeaderDate) {
        this.showHeaderDate = showHeaderDate;
    }

    protected boolean checkNetwork() {

        if (!ElvavoNetworkUtil.isNetworkAvailable()) {
            ElvavoDialogFactory.getInstance().createNoNetworkDialog(itemView.getContext()).show();
            return false;
        }
        return true;
    }

    /**
     * Message item context menu callback
     */
    public interface MessageItemContextualCallback {

        boolean canStartLongClick();

        boolean canSelect(DBChatMessageView messageView);

        boolean isOptionsEnabled();

        boolean isSelecting();

        boolean isSelectionMode();

        void onBubbleSelected(ChatRoomBubble chatRoomBubble);

        void startSelection(ChatRoomBubble chatRoomBubble);

        void copyMessage(final ElvavoMessage message);

        void copyText(String text);

        void confirmDelete(DeleteDialogClickListener listener, final String... messageId);

        boolean canDeleteMessage(ElvavoMessage message);

        void editMessage(final DBChatMessage message);

        void forwardMessage(final ElvavoMessage message);

        void downloadMessage(final DBChatMessageView messageView, final ProgressListener listener, final boolean open);

        void saveBytes(DBChatMessageView messageView, byte[] imageBytes);

        void resendMessage(ElvavoMessage message, boolean chatBotResponse);

        boolean isMediaCached(String messageId);

        void showDialog(Dialog dialog);

        void saveFile(ChatRoomBubble chatRoomBubble);

        void saveImage(ChatRoomBubble chatRoomBubble);

        void replyTo(ReplyContent createReplyContent);

        void previewMessage(final ElvavoMessage message);

        void openReplyMessage(final DBChatMessageView messageView);

        void openLink(String url, boolean isImage);

        void openLocation(LatLng location, String url);

        void shareMessage(DBChatMessageView messageView);

        void shareUrl(String url, String shareMessage);

        void refreshSender(String sender);

        void openProfile(DBChatParticipantView participantView);

        void openAsset(final AssetUtils.AssetType assetType, final String assetUrl);

        void playAsset(final AssetUtils.AssetType assetType, final String assetUrl, final AudioPlayerEventListener listener);

        void openEmbeddedUrl(String url);

        void openBrowser(String url);

        boolean isAvailable(String messageId);

        boolean isDownloading(String messageId);
    }

    protected static final class ImplElvavoMessageReplacer implements ElvavoMessageReplacer {

        private TextView textView;

        public final ElvavoMessageReplacer bindTextView(TextView textView) {
            this.textView = textView;
            return this;
        }

        @Override
        public Spanned toEmoticonSpanned(String s) {
            if (TextUtils.isEmpty(s)) {
                return new SpannableString("");
            }

            return new SpannableString(ElvavoStringUtils.toDisplayText(s));
        }

        @Override
        public String toReadableString(String url) {
            return ApplicationClass.getInstance().getResources().getString(R.string.system_message_goto, url.replaceAll("inapp://", ""));
        }
    }
}

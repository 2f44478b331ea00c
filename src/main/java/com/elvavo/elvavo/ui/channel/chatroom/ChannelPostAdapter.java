/*
 * Feeds a RecyclerView of channel posts from a SortedList that mixes posts with built-in rows: a
 * header, one date row per day, a new-posts label and a progress row. The PostProvider drives it
 * through callbacks. onInitialized seeds the label and progress row. onCacheUpdated applies add,
 * update and remove batches while keeping the id map, view counts, per-post upload/download states
 * and day sections in step. onViewsCounted pushes view-count payloads. Positions are found by
 * binary search over the list's date order, so postDataById must hold the exact PostData whose
 * timestamp placed each row, and setActionModes and setViewTracker must run before holders are
 * clicked, bound or attached.
 */
package com.elvavo.elvavo.ui.channel.chatroom;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.support.v7.app.AlertDialog;
import android.support.v7.util.SortedList;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.common.base.Function;
import com.google.common.collect.Iterables;
import com.m800.sdk.IM800Message;
import com.elvavo.Log;
import com.elvavo.database.ChannelPostActionType;
import com.elvavo.database.DBChannelChatRoom;
import com.elvavo.database.ElvavoDatabase$User;
import com.elvavo.elvavo.dialog.ElvavoDialogFactory;
import com.elvavo.elvavo.ui.actionmode.EditPostActionMode;
import com.elvavo.elvavo.ui.actionmode.MultiselectContextualActionMode;
import com.elvavo.elvavo.ui.channel.chatroom.channelroomitem.PostListItem;
import com.elvavo.elvavo.ui.channel.chatroom.channelroomitem.PostListItemDate;
import com.elvavo.elvavo.ui.channel.chatroom.channelroomitem.PostListItemHeader;
import com.elvavo.elvavo.ui.channel.chatroom.channelroomitem.PostListItemNewPosts;
import com.elvavo.elvavo.ui.channel.chatroom.channelroomitem.PostListItemPost;
import com.elvavo.elvavo.ui.channel.chatroom.channelroomitem.PostListItemProgress;
import com.elvavo.elvavo.ui.channel.chatroom.channelroomitem.PostListItemType;
import com.elvavo.elvavo.ui.channel.chatroom.viewHolder.AnimationItemViewHolder;
import com.elvavo.elvavo.ui.channel.chatroom.viewHolder.AudioItemViewHolder;
import com.elvavo.elvavo.ui.channel.chatroom.viewHolder.BaseFileItemViewHolder;
import com.elvavo.elvavo.ui.channel.chatroom.viewHolder.BasicItemViewHolder;
import com.elvavo.elvavo.ui.channel.chatroom.viewHolder.ChannelPostViewHolder;
import com.elvavo.elvavo.ui.channel.chatroom.viewHolder.DateSectionViewHolder;
import com.elvavo.elvavo.ui.channel.chatroom.viewHolder.FileItemViewHolder;
import com.elvavo.elvavo.ui.channel.chatroom.viewHolder.HeaderSectionViewHolder;
import com.elvavo.elvavo.ui.channel.chatroom.viewHolder.ImageItemViewHolder;
import com.elvavo.elvavo.ui.channel.chatroom.viewHolder.LoadingSectionViewHolder;
import com.elvavo.elvavo.ui.channel.chatroom.viewHolder.MusicFileItemViewHolder;
import com.elvavo.elvavo.ui.channel.chatroom.viewHolder.MusicItemViewHolder;
import com.elvavo.elvavo.ui.channel.chatroom.viewHolder.NewMessagesViewHolder;
import com.elvavo.elvavo.ui.channel.chatroom.viewHolder.StickerItemViewHolder;
import com.elvavo.elvavo.ui.channel.chatroom.viewHolder.TextItemViewHolder;
import com.elvavo.elvavo.ui.channel.chatroom.viewHolder.VideoItemViewHolder;
import com.elvavo.elvavo.ui.channel.chatroom.viewHolder.VoiceStickerItemViewHolder;
import com.elvavo.elvavo.ui.channel.chatroom.viewHolder.YouTubeItemViewHolder;
import com.elvavo.elvavo.ui.channel.chatroom.viewHolder.callback.ChannelPostContextualCallback;
import com.elvavo.elvavo.ui.channel.chatroom.viewHolder.callback.ForwardChannelCallback;
import com.elvavo.elvavo.ui.channel.postload.PostCacheUpdateCallback;
import com.elvavo.elvavo.ui.channel.postload.PostChangeActionType;
import com.elvavo.elvavo.ui.channel.postload.PostData;
import com.elvavo.elvavo.ui.channel.postload.PostId;
import com.elvavo.elvavo.ui.channel.postload.PostLoadCallback;
import com.elvavo.elvavo.ui.channel.postload.PostProvider;
import com.elvavo.elvavo.ui.channel.postload.pagination.ChannelPagingDirector;
import com.elvavo.elvavo.utils.ChatRoomUtil;
import com.elvavo.elvavo.utils.FileUtil;
import com.elvavo.elvavo.utils.audio.AudioPlayer;
import com.elvavo.elvavo.utils.image.LoadImageTaskManager;
import com.elvavo.elvavo.utils.indexmap.IndexedMap;
import com.elvavo.elvavo.widget.extended.InterceptLinearGroup;
import com.elvavo.utils.ChatRoomMediaUploadManager;
import com.elvavo.utils.ElvavoServiceExecutor;
import com.welvetra.wispiapp.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

public class ChannelPostAdapter extends RecyclerView.Adapter
        implements PostCacheUpdateCallback, PostLoadCallback, PostProvider.InitCallback, PostProvider.NumberOfViewsListener {

    /**
     * Set through setViewTracker. trackPostViewed calls it on the first attach of each post, so it
     * must be set before any content row is attached.
     */
    private PostViewTracker viewTracker;

    /**
     * Source of pages, counts and the most recent post. The constructor and setPostProvider
     * register this adapter for its load, cache and view-count callbacks.
     */
    private PostProvider postProvider;

    /**
     * Set by setChatRoom. The header holder reads its creation date, and canLoadMore returns false
     * while it is null.
     */
    DBChannelChatRoom chatRoom;

    /**
     * Post ids grouped by epoch day (millis divided by DAY_IN_MILLIS). A day's date row exists in
     * items while its set is non-empty, and updateDateSections keeps the two in step.
     */
    private final HashMap<Integer, HashSet<String>> postIdsByDay = new HashMap<>();

    /**
     * Ids already reported to the view tracker, so reattaching a row or getting a fresh PostData
     * for the same id does not track it twice.
     */
    private final HashSet<String> attachedPostIds = new HashSet<>();

    /**
     * Latest known view count per post id. It is filled from incoming posts and onViewsCounted,
     * and written back onto PostData during a full bind.
     */
    private final HashMap<String, Integer> numberOfViews = new HashMap<>();

    private int todayEpochDay = (int) (System.currentTimeMillis() / DateUtils.DAY_IN_MILLIS);

    /**
     * Field initialisers run before the constructor body, so this exists when the SortedList is
     * built; binarySearchItem also reuses its compare and identity checks.
     */
    private final SortedList.Callback<PostListItem> sortCallback = new ChannelPostAdapter$PostListSortCallback(this, this);

    /**
     * Most recent post, used to place the new posts label.
     */
    private PostData latestPost;

    private Context context;

    /**
     * All rows in display order. Every add, remove and update goes through this list so the sort
     * callback notifies the adapter.
     */
    final SortedList<PostListItem> items;

    /**
     * Receives context dialogs and post actions such as save, share, delete and edit, and is also
     * handed to every view holder.
     */
    private ChannelPostContextualCallback contextualCallback;

    private EditPostActionMode editPostMode;

    private MultiselectContextualActionMode multiselectMode;

    private LoadImageTaskManager thumbnailTaskManager;

    private LoadImageTaskManager mediaTaskManager;

    /**
     * Stored by reference, so states created here for new posts are visible to whoever passed the
     * map in. Keys are post ids.
     */
    private HashMap<String, ChannelChatRoomFragment$ChannelPostDataState> postDataStates;

    private ChannelPostAdapter$ChannelPermissionProvider permissionProvider;

    private RecyclerView recyclerView;
    /**
     * Scroll listener that asks the provider for pages. It is created in onAttachedToRecyclerView
     * and replaced when the provider changes.
     */
    private ChannelPagingDirector pagingDirector;

    private HashSet<String> pendingPostIds = new HashSet<>();

    /**
     * The PostData instance currently shown for each id. positionOfPostId rebuilds a searchable
     * item from its timestamp, so it is updated together with items in onCacheUpdated.
     */
    private final HashMap<String, PostData> postDataById = new HashMap<>();

    public ChannelPostAdapter(Context context, PostProvider postProvider, LoadImageTaskManager imageManager,
                              LoadImageTaskManager mediaTaskManager, HashMap<String, ChannelChatRoomFragment$ChannelPostDataState> postDataStates,
                              ChannelPostContextualCallback contextualCallback, ChannelPostAdapter$ChannelPermissionProvider permissionProvider) {

        this.context = context;
        // Built here rather than as a field initialiser, after sortCallback, which it needs.
        items = new SortedList<>(PostListItem.class, sortCallback);
        this.contextualCallback = contextualCallback;
        thumbnailTaskManager = imageManager;
        this.mediaTaskManager = mediaTaskManager;
        this.postDataStates = postDataStates;
        this.permissionProvider = permissionProvider;
        this.postProvider = postProvider;
        // Registration happens at construction, so cache and load callbacks may arrive before the
        // adapter is attached to a RecyclerView.
        this.postProvider.addLoadCallback(this);
        this.postProvider.addCacheCallback(this);
        this.postProvider.setViewsListener(this);

    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Every holder created by createItemViewHolder is a ChannelPostViewHolder, so this cast
        // holds.
        bindPost((ChannelPostViewHolder) holder, position);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List payloads) {
        // RecyclerView passes an empty list when a full rebind is needed, and bindPostWithPayloads
        // falls back to bindPost in that case.
        bindPostWithPayloads((ChannelPostViewHolder) holder, position, payloads);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemViewHolder(parent, viewType);
    }

    @Override
    public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
        // Attaching a row to the window is what counts as the post being viewed.
        trackPostViewed((ChannelPostViewHolder) holder);
    }

    @Override
    public void onViewDetachedFromWindow(RecyclerView.ViewHolder holder) {
        // Detach only drops the download subscriptions of file rows; the full holder cleanup waits
        // for onViewRecycled.
        releaseFileHolder((ChannelPostViewHolder) holder);
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        releaseHolder((ChannelPostViewHolder) holder);
    }

    public void trackPostViewed(ChannelPostViewHolder holder) {
        // onViewAttachedToWindow delegates here instead of calling super, so the base attach
        // behaviour runs from this call.
        super.onViewAttachedToWindow(holder);
        final PostData postData = holder.getPostData();

        // Skips section rows, posts already flagged through hasComments, and ids already tracked.
        // setHasComments(true) marks this PostData instance, and attachedPostIds covers later
        // instances with the same id.
        if (postData == null || postData.hasComments() || attachedPostIds.contains(postData.getPostKeyValue())) {
            return;
        }

        postData.setHasComments(true);
        attachedPostIds.add(postData.getPostKeyValue());

        // Media posts also pass the key of asPostData()'s result to the tracker, ahead of the
        // post's own key.
        if (postData.hasMedia()) {
            viewTracker.trackPost(postData.asPostData().getPostKeyValue());
        }

        viewTracker.trackPost(postData.getPostKeyValue());
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        this.recyclerView = recyclerView;
        // Each attach builds a fresh paging listener bound to this RecyclerView and the current
        // provider.
        pagingDirector = new ChannelPagingDirector(this.recyclerView, 15, postProvider);
        this.recyclerView.addOnScrollListener(pagingDirector);
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        // The director stays in its field after detach, which is how setPostProvider knows one was
        // created before.
        recyclerView.removeOnScrollListener(pagingDirector);
        this.recyclerView = null;
    }

    @Override
    public void onInitialized(boolean remoteSuccess, String scrollPostId, IndexedMap<PostId, PostData> pagedPosts) {

        // The latest post sets the label's place: the label is timed one millisecond after it, so
        // it sorts next to that post.
        latestPost = postProvider.getRecentPost();

        // Batching merges the label and progress inserts into one set of notifications;
        // notifyDataSetChanged at the end refreshes every row anyway.
        items.beginBatchedUpdates();

        // Built only to find the scroll target. The label actually inserted is created inside
        // updateNewPostsLabel with the same timestamp.
        final PostListItemNewPosts newPostsLabel = latestPost != null ?
                new PostListItemNewPosts(latestPost.getTimestamp() + 1) :
                null;

        // The label is added only when the provider reports a positive total count.
        updateNewPostsLabel();

        // The only progress row. insertProgressItem later finds it by searching with another new
        // PostListItemProgress.
        items.add(new PostListItemProgress());

        items.endBatchedUpdates();

        if (recyclerView != null && scrollPostId != null) {
            int position;

            // When the target is the latest post, the view lands on the new-posts label. Example:
            // latest post at 1000 ms gives a label at 1001 ms; if the count was 0 no label was
            // added, positionOf returns -1 and no scroll happens.
            if (newPostsLabel != null && scrollPostId.equals(latestPost.getPostKeyValue())) {
                // Scroll to the new posts label
                position = positionOf(newPostsLabel);
            } else {
                // Scroll to the post
                position = positionOfPostId(scrollPostId);
            }

            // Both lookups return -1 on a miss, and this range check filters that out.
            if(position >= 0 && position < items.size()){
                scrollToPagedPosition(position);
            }
        }

        notifyDataSetChanged();
    }

    /**
     * Removes the paging listener for the length of the scrollToPosition call, then adds it back.
     * recyclerView must be non-null.
     */
    public void scrollToPagedPosition(int position){
        recyclerView.removeOnScrollListener(pagingDirector);
        recyclerView.scrollToPosition(position);
        recyclerView.addOnScrollListener(pagingDirector);
    }

    public void setChatRoom(DBChannelChatRoom chatRoom) {
        this.chatRoom = chatRoom;
        // The header is added later on the main thread. The Runnable reads the field when it runs,
        // so a second setChatRoom before then changes the date it uses.
        ElvavoServiceExecutor.postToMainThread(new Runnable() {
            @Override
            public void run() {
                items.beginBatchedUpdates();
                PostListItemHeader header = new PostListItemHeader(ChannelPostAdapter.this.chatRoom.getCreationDate(0));
                items.add(header);
                items.endBatchedUpdates();
            }
        });
    }

    /**
     * Must be called before any content row is bound or touched, because bindPost and the item
     * listeners use both modes directly.
     */
    public void setActionModes(MultiselectContextualActionMode multiselectMode, EditPostActionMode editPostMode) {
        this.multiselectMode = multiselectMode;
        this.editPostMode = editPostMode;
    }

    public void setPostProvider(PostProvider postProvider) {
        this.postProvider = postProvider;
        // Registers on the new provider the same way the constructor does.
        this.postProvider.addLoadCallback(this);
        this.postProvider.addCacheCallback(this);
        this.postProvider.setViewsListener(this);

        // Rebuilds the director only if one was ever created. After a detach recyclerView is null,
        // so the new director gets null and is not registered as a listener.
        if(pagingDirector != null){
            if (recyclerView != null) {
                recyclerView.removeOnScrollListener(pagingDirector);
            }
            pagingDirector = new ChannelPagingDirector(recyclerView, 15, this.postProvider);
            if (recyclerView != null) {
                recyclerView.addOnScrollListener(pagingDirector);
            }
        }

    }

    /**
     * viewType is a PostListItemType ordinal from getItemViewType. Any value matching none of the
     * branches creates a text holder.
     */
    public ChannelPostViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        final LayoutInflater inflater = LayoutInflater.from(context);
        final ChannelPostViewHolder holder;

        if (viewType == PostListItemType.HEADER.ordinal()) {
            final View view = inflater.inflate(R.layout.channel_post_header, parent, false);
            // The header holder gets its own header item built from chatRoom, so chatRoom must be
            // set before a header row is laid out.
            holder = new HeaderSectionViewHolder(new PostListItemHeader(chatRoom.getCreationDate(0)), view, contextualCallback);
        } else if (viewType == PostListItemType.DATE.ordinal()) {
            final View view = inflater.inflate(R.layout.channel_post_header_date, parent, false);
            holder = new DateSectionViewHolder(view, contextualCallback);
        } else if (viewType == PostListItemType.PROGRESS.ordinal()) {
            final View view = inflater.inflate(R.layout.channel_loading_section, parent, false);
            holder = new LoadingSectionViewHolder(view, contextualCallback);
        } else if (viewType == PostListItemType.NEW_POSTS_LABEL.ordinal()) {
            final View view = inflater.inflate(R.layout.channel_post_unread_messages, parent, false);
            holder = new NewMessagesViewHolder(view, contextualCallback);
        } else if (viewType == PostListItemType.IMAGE_ITEM.ordinal()) {
            final ViewGroup itemView = (ViewGroup) inflater.inflate(R.layout.channel_post_image_item, parent, false);
            holder = new ImageItemViewHolder(contextualCallback, itemView);

            // Content holders get the selection, click and forward listeners; header, date,
            // progress and label rows get none.
            bindItemListeners(itemView, (BasicItemViewHolder) holder);
        } else if (viewType == PostListItemType.AUDIO_ITEM.ordinal()) {
            final ViewGroup itemView = (ViewGroup) inflater.inflate(R.layout.channel_post_audio_item, parent, false);
            holder = new AudioItemViewHolder(contextualCallback, itemView, 0);

            bindItemListeners(itemView, (BasicItemViewHolder) holder);
        } else if (viewType == PostListItemType.MUSIC_ITEM.ordinal()) {
            final ViewGroup itemView = (ViewGroup) inflater.inflate(R.layout.channel_post_music_item, parent, false);
            holder = new MusicItemViewHolder(thumbnailTaskManager, contextualCallback, itemView, 0);

            bindItemListeners(itemView, (BasicItemViewHolder) holder);
        } else if (viewType == PostListItemType.VIDEO_ITEM.ordinal()) {
            final ViewGroup itemView = (ViewGroup) inflater.inflate(R.layout.channel_post_video_item, parent, false);
            holder = new VideoItemViewHolder(contextualCallback, itemView);

            bindItemListeners(itemView, (BasicItemViewHolder) holder);
        } else if (viewType == PostListItemType.YOUTUBE_ITEM.ordinal()) {
            final ViewGroup itemView = (ViewGroup) inflater.inflate(R.layout.channel_post_youtube_item, parent, false);
            holder = new YouTubeItemViewHolder(thumbnailTaskManager, contextualCallback, itemView, 0);

            bindItemListeners(itemView, (BasicItemViewHolder) holder);
        } else if (viewType == PostListItemType.STICKER_ITEM.ordinal()) {
            final ViewGroup itemView = (ViewGroup) inflater.inflate(R.layout.channel_post_sticker_item, parent, false);
            holder = new StickerItemViewHolder(thumbnailTaskManager, contextualCallback, itemView);

            bindItemListeners(itemView, (BasicItemViewHolder) holder);
        } else if (viewType == PostListItemType.VOICE_STICKER_ITEM.ordinal()) {
            final ViewGroup itemView = (ViewGroup) inflater.inflate(R.layout.channel_post_voice_sticker_item, parent, false);
            holder = new VoiceStickerItemViewHolder(thumbnailTaskManager, contextualCallback, itemView, 0);

            bindItemListeners(itemView, (BasicItemViewHolder) holder);

        } else if (viewType == PostListItemType.ANIMATION_ITEM.ordinal()) {
            final ViewGroup itemView = (ViewGroup) inflater.inflate(R.layout.channel_post_animation_item, parent, false);
            holder = new AnimationItemViewHolder(thumbnailTaskManager, contextualCallback, itemView);

            bindItemListeners(itemView, (BasicItemViewHolder) holder);

        } else if (viewType == PostListItemType.FILE_ITEM.ordinal()) {
            final ViewGroup itemView = (ViewGroup) inflater.inflate(R.layout.channel_post_file_item, parent, false);
            holder = new FileItemViewHolder(contextualCallback, itemView);

            bindItemListeners(itemView, (BasicItemViewHolder) holder);
        } else if (viewType == PostListItemType.MUSIC_FILE_ITEM.ordinal()) {
            final ViewGroup itemView = (ViewGroup) inflater.inflate(R.layout.channel_post_file_music_item, parent, false);
            holder = new MusicFileItemViewHolder(contextualCallback, itemView);

            bindItemListeners(itemView, (BasicItemViewHolder) holder);
        } else {
            final ViewGroup itemView = (ViewGroup) inflater.inflate(R.layout.channel_post_text_item, parent, false);
            holder = new TextItemViewHolder(contextualCallback, itemView);

            bindItemListeners(itemView, (BasicItemViewHolder) holder);
        }

        return holder;
    }

    private void bindItemListeners(View itemView, final BasicItemViewHolder holder) {
        InterceptLinearGroup selectionView = holder.getSelectionArea();
        if (selectionView != null) {
            // The interceptor reports true whenever multiselect has a selection or a post is being
            // edited.
            selectionView.setViewEventInterceptor(event -> multiselectMode.hasSelection() || editPostMode.hasPost());

            // A tap is ignored while editing. During multiselect it toggles this row; otherwise it
            // opens the action dialog, if the post has any actions.
            selectionView.setOnClickListener(v -> {
                if (editPostMode.hasPost()) {
                    return;
                }

                if (multiselectMode.hasSelection()) {
                    updateSelection(holder, multiselectMode);
                } else {
                    final Dialog dialog = buildActionDialog(holder);

                    if (dialog != null && contextualCallback != null) {
                        contextualCallback.showContextDialog(dialog);
                    }
                }
            });

            // A long press always consumes the event. It does nothing while editing, and otherwise
            // starts or extends selection only for posts the viewer may delete.
            selectionView.setOnLongClickListener(v -> {
                if (editPostMode.hasPost() || permissionProvider.canDelete(holder.getPostData())) {

                    if (editPostMode.hasPost()) {
                        // Cancel out
                        return true;
                    }

                    // Links are cleared before the row is toggled into selection.
                    holder.clearLinks();

                    updateSelection(holder, multiselectMode);
                }

                return true;
            });
        }

        // Each inflated content layout is expected to contain btn_forward_post; tapping it
        // forwards the bound post.
        View forwardButton = itemView.findViewById(R.id.btn_forward_post);
        forwardButton.setOnClickListener(v -> {
            forwardPost(holder);
        });
    }

    /**
     * Builds the action list from delivery status and content type. A failed send offers Retry and
     * possibly Delete. Json, unsupported and in-flight posts offer nothing. Other posts offer
     * forward, copy, save, share, edit and delete where allowed. Returns null when no action
     * applies.
     */
    private Dialog buildActionDialog(final BasicItemViewHolder holder) {
        final List<ChannelPostAdapter$DialogAction> actions = new ArrayList<>();

        final Resources resources = context.getResources();
        final PostData post = holder.getPostData();
        final IM800Message.MessageStatus status = post.getStatus();
        final IM800Message.MessageContentType type = post.getContentType();

        // A starred post whose delivery failed gets no actions, so the dialog is null.
        if (status == IM800Message.MessageStatus.OUTGOING_DELIVERY_FAILED) {
            final PostData postData = holder.getPostData();

            if (!postData.isStarred()) {
                // Retry goes through the holder's own callback with the owner id and post key.
                actions.add(new ChannelPostAdapter$DialogAction(this, resources.getString(R.string.Retry), () -> {
                    holder.getCallback().onItemAction(postData.getOwnerId(), postData.getPostKeyValue());
                }));

                if (permissionProvider.canDelete(postData)) {
                    actions.add(new ChannelPostAdapter$DialogAction(this, resources.getString(R.string.DELETE), () ->
                            contextualCallback.onItemSelected(postData.getPostKeyValue())));
                }
            }
        } else if (type == IM800Message.MessageContentType.json ||
                type == IM800Message.MessageContentType.unsupport ||
                status == IM800Message.MessageStatus.OUTGOING_DELIVERING ||
                status == IM800Message.MessageStatus.OUTGOING_PROCESSING) {

            // Show nothing

        } else {
            PostData postData = holder.getPostData();

            actions.add(new ChannelPostAdapter$DialogAction(this, resources.getString(R.string.ss_forward), () ->
                    forwardPost(holder)));

            if (type == IM800Message.MessageContentType.normal) {
                // Copy calls onForwardChannelCancel with the text content, so the holder's
                // callback must implement ForwardChannelCallback.
                actions.add(new ChannelPostAdapter$DialogAction(this, resources.getString(R.string.MESSAGE_POPUP_COPY), () ->
                        ((ForwardChannelCallback)holder.getCallback()).onForwardChannelCancel(postData.getTextContent())));
            }

            // The caption serves as the source URI for the preview, save and share checks below.
            String sourceURI = post.getCaption();

            // Audio files get save-to-music, otherwise previewable media gets save-to-gallery, so
            // at most one save entry is added.
            if (IM800Message.MessageContentType.file == type && FileUtil.FileType.Audio == post.getFileType()) {
                actions.add(new ChannelPostAdapter$DialogAction(this, resources.getString(R.string.save_to_music), () ->
                        contextualCallback.onPostSave(post)));
            } else if (ChatRoomUtil.canPreviewMedia(type, sourceURI)) {
                actions.add(new ChannelPostAdapter$DialogAction(this, resources.getString(R.string.save_to_gallery), () ->
                        contextualCallback.onPostSave(post)));
            }

            // The entry labelled default_maaiime_share is added when canSaveMedia allows it, and
            // it passes the caption to onPostUrlClick.
            if (ChatRoomUtil.canSaveMedia(type, sourceURI)) {
                actions.add(new ChannelPostAdapter$DialogAction(this, resources.getString(R.string.default_maaiime_share), () ->
                        contextualCallback.onPostUrlClick(sourceURI)));
            }

            if (permissionProvider.canEdit(postData)) {
                // The EDIT entry calls onPostReport with the post bound to the holder at tap time,
                // not the one captured when the dialog was built.
                actions.add(new ChannelPostAdapter$DialogAction(this, resources.getString(R.string.EDIT), () ->
                        contextualCallback.onPostReport(holder.getPostData())));
            }

            if (permissionProvider.canDelete(postData)) {
                actions.add(new ChannelPostAdapter$DialogAction(this, resources.getString(R.string.DELETE), () ->
                        contextualCallback.onItemSelected(postData.getPostKeyValue())));
            }
        }

        // A null result tells the click listener to show nothing.
        return actions.isEmpty() ? null : createActionDialogBuilder(actions).create();
    }

    private AlertDialog.Builder createActionDialogBuilder(final List<ChannelPostAdapter$DialogAction> actions) {
        AlertDialog.Builder builder = ElvavoDialogFactory.getInstance().newBuilder(context);

        // Labels keep the order of actions, so the tapped index selects the matching action.
        String[] labels = Iterables.toArray(Iterables.transform(actions,
                (Function<ChannelPostAdapter$DialogAction, String>) action -> action.label), String.class);

        builder.setTitle(R.string.SELECT_ACTION).setItems(labels, (dialog, which) -> {
            // The action runs before the dialog is dismissed.
            actions.get(which).execute();
            dialog.dismiss();
        });

        return builder;
    }

    /**
     * Only the post key is forwarded. The holder's callback must be a ForwardChannelCallback.
     */
    private void forwardPost(BasicItemViewHolder holder) {
        ((ForwardChannelCallback) holder.getCallback()).onForwardChannelSelect(holder.getPostData().getPostKeyValue());
    }

    private void updateSelection(BasicItemViewHolder holder, MultiselectContextualActionMode multiselectMode) {
        // The result of toggleSelection becomes the highlight, so the row matches the selection
        // set.
        holder.setHighlighted(multiselectMode.toggleSelection(holder.getPostData()));
    }

    public void notifyPostChanged(String postId) {
        // The lookup goes through postDataById, so only posts delivered via onCacheUpdated can be
        // found.
        int position = positionOfPostId(postId);
        notifyItemChanged(position);
    }

    public void bindPost(ChannelPostViewHolder holder, int position) {
        PostListItemType itemType = holder.getItemType();
        // A holder with no item type skips straight to onBind.
        if (itemType != null) {
            switch (itemType) {
                // canLoadMore is true when a room is set and canLoadPage(true) is false, so the
                // header shows only then.
                case HEADER: {
                    ((HeaderSectionViewHolder) holder).setHeaderVisible(canLoadMore());
                }
                break;
                // The progress row is visible while the provider's remote side is busy.
                case PROGRESS: {
                    ((LoadingSectionViewHolder) holder).setVisible(isLoadingMore());
                }
                break;
                case DATE: {
                    PostListItem dateItem = getItem(position);
                    if (dateItem != null && dateItem instanceof PostListItemDate) {
                        ((DateSectionViewHolder) holder).bind((PostListItemDate) dateItem);
                    }
                }
                break;
                // The label shows the provider's total count.
                case NEW_POSTS_LABEL: {
                    ((NewMessagesViewHolder) holder).showNewMessageCount(postProvider.getTotalCount());
                }
                break;
                default: {
                    PostData postData = getPostData(position);
                    if (postData != null) {
                        String id = postData.getPostKeyValue();

                        // A stored count replaces the PostData's own count before binding, so
                        // counts from onViewsCounted survive a full rebind.
                        if (numberOfViews.containsKey(id)) {
                            postData.setCounter(numberOfViews.get(id));
                        }

                        holder.bind(getItem(position));

                        String postId = postData.getPostKeyValue();

                        ((BasicItemViewHolder) holder).setHighlighted(multiselectMode.isSelected(postData) || editPostMode.isSelected(postId));
                    }

                    // State is looked up by the row's getText(), which getPostId treats as the
                    // post id. Rows without an entry get no setPostDataState call here.
                    ChannelChatRoomFragment$ChannelPostDataState postDataState = getPostDataState(position);
                    if (postDataState != null) {
                        holder.setPostDataState(postDataState);
                    }
                }
            }
        }
        // onBind runs for every row type, after the type-specific binding.
        holder.onBind(position);
    }

    private boolean isLoadingMore() {
        return postProvider.isRemoteBusy();
    }

    public void releaseHolder(ChannelPostViewHolder holder) {
         holder.onViewRecycled();
    }

    /**
     * Section rows and out-of-range positions give null.
     */
    public PostData getPostData(int position) {
        PostListItem listItem = getItem(position);
        return listItem != null ? listItem.getPostData() : null;
    }

    /**
     * Linear scan that matches either the post key or the sender name. A null or empty id returns
     * null.
     */
    public PostData findPostById(String postId) {
        if (TextUtils.isEmpty(postId)) {
            return null;
        }

        for (int i = 0; i < items.size(); ++i) {
            PostListItem listPost = items.get(i);
            PostData post = listPost.getPostData();
            // The first match in list order wins, whether it matched by key or by sender name.
            if (post != null && (postId.equals(post.getPostKeyValue()) || postId.equals(post.getSenderName()))) {
                return post;
            }
        }

        return null;
    }

    public void bindPostWithPayloads(ChannelPostViewHolder holder, int position, List<Object> payloads) {

        // An empty payload list means a full rebind.
        if (payloads.size() == 0) {
            bindPost(holder, position);
        } else {
            //Get the first object from payloads
            final Object payloadObj = payloads.get(0);
            // Only the first payload is used; any others in the same bind are ignored.
            if (payloadObj instanceof ChannelPostAdapter$Payload) {
                final ChannelPostAdapter$Payload payload = (ChannelPostAdapter$Payload) payloadObj;

                switch (payload.getType()) {
                    case NUMBER_OF_VIEWS_CHANGED: {
                        // onViewsCounted sends this payload with null data. The count is read here
                        // from numberOfViews and passed on in a new payload; with no stored count
                        // the holder is not called.
                        String postId = getPostId(position);
                        Integer count = numberOfViews.get(postId);
                        if (count != null) {
                            holder.onPayload(position, new ChannelPostAdapter$Payload(ChannelPostAdapter$PayloadType.NUMBER_OF_VIEWS_CHANGED, count));
                        }
                    }
                        break;
                    // Post-state and display-time payloads pass through unchanged. HIGHLIGHT_ITEM
                    // matches no case, so it is not forwarded, but the state refresh below still
                    // runs.
                    case ACTION_UPDATE_POST_STATE:
                    case ACTION_UPDATE_DISPLAY_TIME:
                        holder.onPayload(position, payloadObj);
                        break;
                }
            } else {
                // Payloads of any other class go straight to the holder.
                holder.onPayload(position, payloadObj);
            }

            // Every payload bind also refreshes the row's upload/download state; an id with no
            // entry passes null.
            final String postId = getPostId(position);

            if (!TextUtils.isEmpty(postId)) {
                holder.setPostDataState(postDataStates.get(postId));
            }
        }
    }

    public void releaseFileHolder(ChannelPostViewHolder holder) {
        // Only file and music-file rows hold download subscriptions, and both holders are
        // BaseFileItemViewHolder.
        if (holder.getItemType() == PostListItemType.FILE_ITEM || holder.getItemType() == PostListItemType.MUSIC_FILE_ITEM) {
            ((BaseFileItemViewHolder) holder).unsubscribeDownloadEvents();
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public long getItemId(int position) {
        // Id derived from the item's key rather than its position
        return items.get(position).getText().hashCode();
    }

    private PostListItem getItem(int position) {
        // Bounds-checked access that returns null instead of throwing.
        if (items == null || position < 0 || position >= items.size()) {
            return null;
        }

        return items.get(position);
    }

    private ChannelChatRoomFragment$ChannelPostDataState getPostDataState(int position){
        String postId = getPostId(position);
        if(postId != null) {
            return postDataStates.get(postId);
        }
        return null;
    }

    public int positionOf(PostData postData) {
        // Wraps the post in a post item so it can be binary-searched by its date order.
        return positionOf(new PostListItemPost(postData));
    }

    public int positionOf(PostListItem item) {
        // A miss returns a negative insertion point from the search, which is turned into -1 here.
        int pos = binarySearchItem(item, items, 0, items.size());
        if(pos < 0){
            return -1;
        }
        return pos;
    }

    public int positionOfPostId(String postId) {
        PostData postData = postDataById.get(postId);

        // Searches with the stored instance rather than the caller's, because the search needs the
        // timestamp the row was sorted with.
        return postData == null ? -1 : positionOf(new PostListItemPost(postData));
    }

    private boolean canLoadMore() {
        // Read by bindPost to decide whether the header is visible.
        return chatRoom != null && !postProvider.canLoadPage(true);
    }

    public String getPostId(int anchorPos) {
        // The row's getText() serves as its post id. Negative or out-of-range positions give null.
        if (anchorPos > -1) {
            PostListItem item = getItem(anchorPos);
            return item != null ? item.getText() : null;
        }
        return null;
    }

    @Override
    public int getItemViewType(int position) {
        PostListItem postData = getItem(position);
        // A missing item reports the hash code of the TEXT_ITEM name instead of an ordinal.
        if (postData == null) {
            return PostListItemType.TEXT_ITEM.name().hashCode();
        }
        return postData.getType().ordinal();
    }

    @Override
    public void notifyLoading(PostLoadCallback.LoadingType loadingType) {

        // Only the two backward page loads touch the progress row; other loading types do nothing
        // here.
        if (loadingType == PostLoadCallback.LoadingType.LOCAL_PAGE_BACKWARD
                || loadingType == PostLoadCallback.LoadingType.REMOTE_PAGE_BACKWARD) {
            insertProgressItem();
        }
    }

    private void insertProgressItem(){
        PostListItemProgress progressItem = new PostListItemProgress();
        // Finds the existing progress row by searching with a fresh one. updateItemAt replaces it
        // in place, and SortedList reports a change only if areContentsTheSame says the contents
        // differ. With no progress row, nothing is added.
        int position = positionOf(new PostListItemProgress());
        if(position >= 0) {
            items.updateItemAt(position, progressItem);
        }
    }

    /**
     * Applies one batch of post changes inside a SortedList batch. It then re-checks the new-posts
     * label, scrolls after backward loads when canLoadPage(true) is false, and applies the scroll
     * rule to pushed posts.
     */
    @Override
    public void onCacheUpdated(PostLoadCallback.LoadingType loadingType, boolean fromServer, int countRequested, List<Pair<PostChangeActionType, PostData>> posts) {
        Log.debug("onDataReady start");

        // Makes sure the new-posts label is removed at most once per pushed batch, on the first
        // ADD.
        boolean addedAny = false;
        int removedCount = 0;
        AudioPlayer audioPlayer = AudioPlayer.getInstance();

        items.beginBatchedUpdates();

        for (Pair<PostChangeActionType, PostData> pair : posts) {
            PostChangeActionType updateType = pair.first;
            PostData post = pair.second;

            final PostListItemPost postItem = new PostListItemPost(post);

            switch (updateType) {
                case ADD:
                    // On the first ADD of a PUSH batch the new-posts label is removed.
                    if (!addedAny && loadingType == PostLoadCallback.LoadingType.PUSH) {

                        int labelIndex = findNewPostsLabelIndex();
                        if (labelIndex != -1) {
                            items.removeItemAt(labelIndex);
                        }

                        addedAny = true;
                    }
                // ADD has no break and continues into UPDATE, so both store the post and place its
                // row.
                case UPDATE:
                    // prev is the instance stored for this id before. When its timestamp differs,
                    // the old row must be searched with the old timestamp, because SortedList
                    // orders by date.
                    PostData prev = postDataById.put(post.getPostKeyValue(), post);

                    // Example: a post stored at 1000 ms arrives again at 2000 ms. The row is found
                    // using prev (1000 ms), and updateItemAt replaces it and moves it to its new
                    // sorted place.
                    if (prev != null && prev.getTimestamp() != post.getTimestamp()) {
                        PostListItemPost prevItem = new PostListItemPost(prev);
                        int index = items.indexOf(prevItem);

                        // indexOf returns -1 when the old row is not found. In that case it is
                        // removed by value and the new item is added.
                        if (index >= 0 && index < items.size()) {
                            items.updateItemAt(index, postItem);
                        } else {
                            // Tries to repair index issues
                            items.remove(prevItem);
                            items.add(postItem);
                        }
                    } else {
                        // Same timestamp or first arrival. SortedList.add replaces a row at the
                        // same sort position that areItemsTheSame matches; otherwise it inserts.
                        items.add(postItem);
                    }

                    // A count from the post is stored only when none is known yet, so counts from
                    // onViewsCounted are not replaced.
                    if (post.getCounter() > 0 && !numberOfViews.containsKey(post.getPostKeyValue())) {
                        numberOfViews.put(post.getPostKeyValue(), post.getCounter());
                    }

                    // A post whose getChannelTitle() equals the current user's token string is
                    // treated as the user's own.
                    String myToken = ElvavoDatabase$User.currentUser.getString();

                    if (myToken != null && myToken.equals(post.getChannelTitle())) {
                        if (!postDataStates.containsKey(post.getPostKeyValue())) {
                            // The first time an own post is seen, its state comes from the upload
                            // manager. Later sent updates that have not failed mark it 9 (upload
                            // finished, as the upload listener reports it), the same value
                            // initUploadState uses for completed.
                            initUploadState(post);
                        } else if (post.isSent() && !post.isFailed()) {
                            ChannelChatRoomFragment$ChannelPostDataState state = postDataStates.get(post.getPostKeyValue());
                            if (state != null) {
                                state.setUploadDownloadState(9);
                            }
                        }
                    } else {
                        // Other users' posts always get state 0, reusing the existing state object
                        // when there is one.
                        ChannelChatRoomFragment$ChannelPostDataState state;

                        if (postDataStates.containsKey(post.getPostKeyValue())) {
                            state = postDataStates.get(post.getPostKeyValue());
                        } else {
                            state = new ChannelChatRoomFragment$ChannelPostDataState();
                            postDataStates.put(post.getPostKeyValue(), state);
                        }

                        state.setUploadDownloadState(0);
                    }
                    break;
                case REMOVE:
                    // Counted so the new-posts label is re-checked after the batch.
                    removedCount++;

                    //Check if media playing is currently on the post is the one to be remove then release the media player resources
                    // in order to refresh the view holder properly
                    final String currentSourceId = post.getPostKeyValue();

                    // Removal searches by the incoming post's timestamp, so it must match the
                    // timestamp of the row being removed.
                    items.remove(postItem);
                    postDataById.remove(currentSourceId);

                    // Playback stops when the removed post is the audio player's current source.
                    if (audioPlayer.isCurrentSource(currentSourceId)) {
                        audioPlayer.stop();
                    }
                    break;
            }

            // Date sections are updated for every change type, inside the same batch.
            updateDateSections(post, updateType);
        }

        // Ending the batch sends the merged notifications to the adapter.
        items.endBatchedUpdates();

        if (removedCount > 0) {
            // Runs after the batch, adding or removing the label according to the provider's total
            // count.
            updateNewPostsLabel();
        }

        if (loadingType == PostLoadCallback.LoadingType.LOCAL_PAGE_BACKWARD
                || loadingType == PostLoadCallback.LoadingType.REMOTE_PAGE_BACKWARD) {

            // After a backward page load, the list jumps to position 0 once canLoadPage(true) is
            // false.
            if(!postProvider.canLoadPage(true)) {
                scrollToPagedPosition(0);
            }
        }

        if(loadingType == PostLoadCallback.LoadingType.PUSH) {
            // Each pushed change goes through scrollIfNewPostVisible, which acts only on ADDs.
            for (Pair<PostChangeActionType, PostData> pair : posts) {
                scrollIfNewPostVisible(pair.first, pair.second);
            }
        }

        Log.debug("lonDataReady end. LoadingType : " + loadingType + " updates : " + posts.size());
    }

    /**
     * Only plain new posts cause a scroll; starred posts and edits are skipped. The user's own
     * posts always jump to position 0, and others jump only when the first visible position is 0
     * or 1. Needs an attached recyclerView with a LinearLayoutManager.
     */
    private void scrollIfNewPostVisible(PostChangeActionType actionType, PostData addedPost){
        if(addedPost == null || actionType != PostChangeActionType.ADD || addedPost.isStarred() || addedPost.getActionType().equals(ChannelPostActionType.EDIT)){
            return;
        }

        LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
        //The new post is added, so if the user has the message list scroll position at bottom, just scroll the message list to the bottom
        String myToken = ElvavoDatabase$User.currentUser.getString();
        boolean iPublish = myToken != null && myToken.equals(addedPost.getChannelTitle());
        if(iPublish){
            scrollToPagedPosition(0);
        } else {
            if(layoutManager.findFirstVisibleItemPosition() < 2){
                scrollToPagedPosition(0);
            }
        }
    }

    /**
     * Nothing happens when a load finishes; progress visibility follows isRemoteBusy at bind time
     * instead.
     */
    @Override
    public void onLoadFinished(boolean success, PostLoadCallback.LoadingType loadingType) {

    }

    @Override
    public void onPostLoaded(String requestKey, PostData data) {
        Log.debug("onImageThumbnailUpdated start channelPostId : " + requestKey);

        //Refresh the ui on the post image loaded
        if (data != null && postDataById.containsKey(data.getPostKeyValue())) {
            // Only posts already held by id are refreshed. It reuses onCacheUpdated as a one-item
            // UPDATE with MEDIA_UPDATE, so no label change, paging scroll or push scroll runs.
            onCacheUpdated(PostLoadCallback.LoadingType.MEDIA_UPDATE, false, 1, Collections.singletonList(new Pair<>(PostChangeActionType.UPDATE, data)));
        }

        Log.debug("onImageThumbnailUpdated end");
    }

    /**
     * Binary search over [start, end) using the list's date order. On a date tie only the middle
     * item is checked, and if it is a different item the result is -1. A miss returns -1 minus the
     * insertion point. Example: four items that all sort before the target leave end at 4, so the
     * result is -5.
     */
    private int binarySearchItem(PostListItem item, SortedList<PostListItem> list, int start, int end) {
        while (start < end) {
            PostListItem listItem;
            final int mid = (start + end) / 2;

            listItem = list.get(mid);

            int cmp = sortCallback.compare(listItem, item);

            if (cmp < 0) {
                start = mid + 1;
            } else if (cmp == 0) {
                if (sortCallback.areItemsTheSame(listItem, item)) {
                    // Same sort position, check it is the same item
                    return mid;
                } else {
                    return -1;
                }
            } else {
                end = mid;
            }
        }
        return -1 - end;
    }

    /**
     * Builds a fresh state for one of the user's own posts, from the upload manager while an
     * upload is active, or from its send status otherwise. A null map or post leaves everything
     * unchanged.
     */
    private void initUploadState(PostData post) {
        if (postDataStates == null || post == null) {
            return;
        }

        final String postId = post.getPostKeyValue();
        final ChannelChatRoomFragment$ChannelPostDataState postDataState = new ChannelChatRoomFragment$ChannelPostDataState();
        final ChatRoomMediaUploadManager manager = ChatRoomMediaUploadManager.getInstance();

        //Refresh post state Manualy here
        if (manager.isActive(postId)) {
            final float uploadProgress = manager.getUploadProgress(postId);
            final long progressInBytes = manager.getUploadedBytes(postId);

            // If upload in progress, check if it is in queue or being uploaded
            if (uploadProgress > 0) {
                // Uploading in progress
                postDataState.setUploadDownloadState(8);
            } else if (manager.isInQueue(postId)) {
                // Waiting queue
                postDataState.setUploadDownloadState(5);
            } else {
                // Paused
                postDataState.setUploadDownloadState(7);
            }

            // Progress and byte counts are copied for every active upload, whichever of the three
            // states was chosen.
            postDataState.setUploadDownloadProgress(uploadProgress);
            postDataState.setProgressInBytes(progressInBytes);
        }
        // Upload completed
        else if (post.isSent() && !post.isFailed() && post.getStatus() != IM800Message.MessageStatus.OUTGOING_DELIVERY_FAILED) {
            postDataState.setUploadDownloadState(9);
        }

        // The new object replaces any earlier entry for this id.
        postDataStates.put(postId, postDataState);
    }

    /**
     * Keeps one date row for each epoch day that has posts. Example: a post at 90,000,000 ms falls
     * on day 1 (90,000,000 / 86,400,000), so its date row is created at 86,400,000 ms.
     */
    public void updateDateSections(PostData post, PostChangeActionType actionType) {
        final int epochDay = toEpochDay(post.getTimestamp());

        switch (actionType) {
            case ADD:
            case UPDATE:
                if (postIdsByDay.containsKey(epochDay)) {
                    // For update, if post already exists in set, does nothing
                    postIdsByDay.get(epochDay).add(post.getPostKeyValue());
                } else {
                    HashSet<String> ids = new HashSet<>();
                    ids.add(post.getPostKeyValue());

                    postIdsByDay.put(epochDay, ids);
                    // Only the first post of a day creates that day's date row.
                    items.add(new PostListItemDate(dayToMillis(epochDay)));
                }
                break;

            case REMOVE:
                // Removing a day's last id drops both its set and its date row; days not in the
                // map are ignored.
                if (postIdsByDay.containsKey(epochDay)) {
                    HashSet<String> ids = postIdsByDay.get(epochDay);
                    ids.remove(post.getPostKeyValue());

                    if (ids.isEmpty()) {
                        postIdsByDay.remove(epochDay);
                        items.remove(new PostListItemDate(dayToMillis(epochDay)));
                    }
                }
                break;

            case CLEAR:
                // CLEAR only resets the day map; items is not changed here.
                postIdsByDay.clear();
                break;
        }
    }

    private int toEpochDay(long timestamp) {
        // Truncating division of milliseconds by DAY_IN_MILLIS gives day numbers counted from the
        // epoch.
        return (int) (timestamp / DateUtils.DAY_IN_MILLIS);
    }


    /**
     * Scans from the end for the last row that carries a post, optionally requiring a sender name.
     * Returns null if none qualifies.
     */
    public PostData getLastPost(boolean requireSenderName) {
        PostData result = null;

        for (int i = getItemCount() - 1; i >= 0; --i) {
            PostData post = items.get(i).getPostData();

            if (post == null || (requireSenderName && post.getSenderName() == null)) {
                continue;
            }

            result = post;
            break;
        }

        return result;
    }

    /**
     * Searches from anchorPos inclusive, toward higher positions when forward or toward 0
     * otherwise, for the first row with a post (and a sender name when required). An out-of-range
     * anchor logs a warning and returns null.
     */
    public PostData findPostNear(int anchorPos, boolean forward, boolean requireSenderName) {
        PostData result = null;
        int listSize = getItemCount();

        if (anchorPos < 0 || anchorPos >= listSize || items.size() == 0) {
            Log.warn("Trying to get from empty list or by outofrange index. anchor_pos : " + anchorPos + " mWorkinfObject.size()" + items.size());
            return null;
        }

        if (forward) {
            for (int i = anchorPos; i < listSize; ++i) {
                PostData post = items.get(i).getPostData();

                if (post == null || (requireSenderName && post.getSenderName() == null)) {
                    continue;
                }

                result = post;
                break;
            }
        } else {
            for (int i = anchorPos; i >= 0; --i) {
                PostData post = items.get(i).getPostData();

                if (post == null || (requireSenderName && post.getSenderName() == null)) {
                    continue;
                }

                result = post;
                break;
            }
        }

        return result;
    }

    /**
     * Scans from position 0 for the first row that carries a post, with the same sender-name
     * filter.
     */
    public PostData getFirstPost(boolean requireSenderName) {
        int size = getItemCount();
        PostData result = null;

        for (int i = 0; i < size; ++i) {
            PostData post = items.get(i).getPostData();

            if (post == null || (requireSenderName && post.getSenderName() == null)) {
                continue;
            }

            result = post;
            break;
        }

        return result;
    }

    /**
     * With no latest post nothing changes. The label is rebuilt from latestPost each time, so
     * SortedList can match it against an existing label with the same timestamp when adding or
     * removing.
     */
    public void updateNewPostsLabel() {
        if (latestPost != null) {
            PostListItemNewPosts newPostLabel = new PostListItemNewPosts(latestPost.getTimestamp() + 1);

            if(postProvider.getTotalCount() > 0) {
                items.add(newPostLabel);
            } else {
                items.remove(newPostLabel);
            }
        }
    }

    public void setViewTracker(PostViewTracker viewTracker) {
        this.viewTracker = viewTracker;
    }

    /**
     * Writes each counted value onto its PostData and into numberOfViews, and tracks the lowest
     * and highest affected positions. One range change with a NUMBER_OF_VIEWS_CHANGED payload then
     * goes to the main thread. Example: posts at positions 3 and 7 give a range of 5 rows starting
     * at 3.
     */
    @Override
    public void onViewsCounted(HashMap<String, Integer> counted) {
        ArrayList<PostListItem> itemsToUpdate = new ArrayList<>();

        int firstUpdatedPosition = Integer.MAX_VALUE;
        int lastUpdatedPosition = -1;

        for (String key : counted.keySet()) {
            PostData postData = postDataById.get(key);
            // Ids not currently held by the adapter are skipped.
            if(postData == null){
                continue;
            }
            postData.setCounter(counted.get(postData.getPostKeyValue()));
            numberOfViews.put(postData.getPostKeyValue(), postData.getCounter());
            int position = positionOfPostId(postData.getPostKeyValue());
            if (position < firstUpdatedPosition) {
                firstUpdatedPosition = position;
            }
            if (position > lastUpdatedPosition) {
                lastUpdatedPosition = position;
            }
        }

        // With no matched ids, first stays Integer.MAX_VALUE and last stays -1, so the count is
        // -2147483647 and no notification is sent.
        int itemCount = lastUpdatedPosition - firstUpdatedPosition + 1;
        if(itemCount >= 0) {
            final int firstPosition = firstUpdatedPosition;
            // The notification is posted to the main thread. The payload carries no count;
            // bindPostWithPayloads looks it up for each row.
            ElvavoServiceExecutor.postToMainThread(() ->
                    notifyItemRangeChanged(firstPosition, itemCount, new ChannelPostAdapter$Payload(ChannelPostAdapter$PayloadType.NUMBER_OF_VIEWS_CHANGED,null)));
        }
    }

    public void removeNewPostsLabel() {
        // Removes at most one label, the first one found, in its own batch.
        int index = findNewPostsLabelIndex();

        if (index != -1) {
            items.beginBatchedUpdates();
            items.removeItemAt(index);
            items.endBatchedUpdates();
        }
    }

    private int findNewPostsLabelIndex() {
        // Linear scan by type rather than binary search, so it finds the label whatever its
        // timestamp.
        for (int i = 0; i < items.size(); ++i) {
            PostListItem item = items.get(i);

            if (item.getType() == PostListItemType.NEW_POSTS_LABEL) {
                return i;
            }
        }

        return -1;
    }

    private long dayToMillis(int epochDay) {
        // DAY_IN_MILLIS is a long, so the multiplication is done in long and returns the start of
        // the day in milliseconds.
        return epochDay * DateUtils.DAY_IN_MILLIS;
    }

    /**
     * The section rows, named by the section holders that show them.
     */
    public enum ViewType {
        DESCRIPTION_SECTION,
        NEW_ITEM_SECTION,
        PREVIOUS_ITEM_SECTION,
        FOOTER
    }
}

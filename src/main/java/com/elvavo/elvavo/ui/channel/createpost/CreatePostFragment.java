/*
 * Hosts the screen for writing a post in one channel. A ChannelCreatePostLayout shows a row of
 * post types and swaps in a matching composer built by ComposerLayoutAdapter. Media picked through
 * ShareMediaController, local broadcasts, the YouTube and iTunes share screens or the share panel
 * all go through showComposer, which selects a menu position, applies a composer type and hands
 * the layout a numbered message. The done action runs PreparePostsTask, which checks the user's
 * channel role off the main thread and stores the posts, then publishes each one and pops back.
 * Receivers and the gallery observer are set up in onViewCreated and torn down in onDestroyView.
 */
package com.elvavo.elvavo.ui.channel.createpost;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;

import com.google.common.collect.Lists;
import com.elvavo.Log;
import com.elvavo.chat.ChannelPostData;
import com.elvavo.chat.ElvavoCCC;
import com.elvavo.chat.ElvavoChatMember;
import com.elvavo.connect.IElvavoConnect;
import com.elvavo.database.DBChannelPost;
import com.elvavo.database.ElvavoDatabase;
import com.elvavo.database.ManagedObjectContext;
import com.elvavo.elvavo.call.CallUtils;
import com.elvavo.elvavo.dialog.ElvavoDialogFactory;
import com.elvavo.elvavo.dialog.ElvavoProgressDialog;
import com.elvavo.elvavo.im.share.itunes.ITunesPagerFragment;
import com.elvavo.elvavo.im.share.youtube.YoutubeItem;
import com.elvavo.elvavo.im.share.youtube.YoutubeShareBroadcastReceiver;
import com.elvavo.elvavo.im.share.youtube.YoutubeShareFragment;
import com.elvavo.elvavo.im.ui.MultiTabHost;
import com.elvavo.elvavo.im.ui.sharepanel.SharePanelActionType;
import com.elvavo.elvavo.im.ui.sharepanel.SharePanelItemClickEvent;
import com.elvavo.elvavo.im.ui.sharepanel.SharePanelOnItemClickListener;
import com.elvavo.elvavo.im.ui.sharepanel.SharePanelType;
import com.elvavo.elvavo.im.ui.sharepanel.ShareViewPanelController;
import com.elvavo.elvavo.main.FragmentInfo;
import com.elvavo.elvavo.main.FragmentNavigationManager;
import com.elvavo.elvavo.main.MainActivity;
import com.elvavo.elvavo.main.MainActivity$IOnHomePressedInterceptor;
import com.elvavo.elvavo.multiplemediaselect.SelectMediaBroadcastReceiver;
import com.elvavo.elvavo.multiplemediaselect.multimediafile.ShareMediaCheckedItemsSet;
import com.elvavo.elvavo.multiplemediaselect.multimediafolder.MediaObject;
import com.elvavo.elvavo.multiplemediaselect.multimediafolder.MediaType;
import com.elvavo.elvavo.ui.ShareMediaController;
import com.elvavo.elvavo.ui.channel.chatroom.ChannelChatRoomFragment;
import com.elvavo.elvavo.ui.channel.chatroom.InitChannelChatRoomTask;
import com.elvavo.elvavo.ui.channel.createpost.composer.ChannelAnimationComposer;
import com.elvavo.elvavo.ui.channel.createpost.composer.ChannelAudioComposer;
import com.elvavo.elvavo.ui.channel.createpost.composer.ChannelImageComposer;
import com.elvavo.elvavo.ui.channel.createpost.composer.ChannelMusicComposer;
import com.elvavo.elvavo.ui.channel.createpost.composer.ChannelPostComposer;
import com.elvavo.elvavo.ui.channel.createpost.composer.ChannelStickerComposer;
import com.elvavo.elvavo.ui.channel.createpost.composer.ChannelTextComposer;
import com.elvavo.elvavo.ui.channel.createpost.composer.ChannelVideoComposer;
import com.elvavo.elvavo.ui.channel.createpost.composer.ChannelVoiceStickerComposer;
import com.elvavo.elvavo.ui.channel.createpost.composer.ChannelWebVideoComposer;
import com.elvavo.elvavo.ui.channel.createpost.composer.data.ChannelComposeData;
import com.elvavo.elvavo.ui.fragmentbase.ElvavoFragmentBase;
import com.elvavo.elvavo.utils.FileUriUtils;
import com.elvavo.elvavo.utils.FileUtil;
import com.elvavo.elvavo.utils.asset.AssetPlayer;
import com.elvavo.elvavo.utils.audio.AudioPlayerEventListener;
import com.elvavo.elvavo.utils.observable.ConditionObservable;
import com.elvavo.type.ElvavoError;
import com.elvavo.chat.ChannelPostManager;
import com.elvavo.utils.ElvavoServiceExecutor;
import com.welvetra.wispiapp.R;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;
import java.util.concurrent.atomic.AtomicBoolean;
import com.elvavo.database.ElvavoDatabase$User;
import com.elvavo.chat.ElvavoCCC$PublishMessageResponseCallBack;
import com.elvavo.elvavo.main.MainActivity$IOnBackPressedInterceptor;

/**
 * The numeric menu ids passed to showComposer, selectItem and onPostTypeSelected are positions in
 * the list built by createMenuItems: 0 text, 1 emoji, 2 camera, 3 gallery, 4 web video, 5 online
 * music, 6 audio.
 */
public class CreatePostFragment extends ElvavoFragmentBase implements ITunesPagerFragment.Callback,
        SharePanelOnItemClickListener, MainActivity$IOnBackPressedInterceptor,
        MainActivity$IOnHomePressedInterceptor, ShareMediaController.Adapter,
        ShareMediaController.Callback,
        ChannelCreatePostLayout.Callback {

    private static final String logTag = CreatePostFragment.class.getSimpleName();

    /**
     * Read from the CHANNEL_ID argument in onCreate; it is used for the role check, the layout,
     * the media folder name and the YouTube receiver key.
     */
    private String channelId;
    private ChannelCreatePostLayout layout;
    /**
     * Holds the most recent PreparePostsTask; the publishing flag, not this field, keeps a second
     * task from starting.
     */
    private PreparePostsTask postsTask;
    /**
     * Created in onViewCreated and set to null in onDestroyView, so onAnimationSelected re-creates
     * it if needed.
     */
    private AssetPlayer assetPlayer;
    private ViewGroup dynamicLayer;
    private ElvavoProgressDialog progressDialog;
    private MenuItem doneMenuItem;
    private ShareViewPanelController sharePanelController;
    private View sharePanelView;
    private MultiTabHost multiTabHost;

    /**
     * Item id of the done action added in onPrepareOptionsMenu; onOptionsItemSelected treats it as
     * the publish command.
     */
    private final int galleryMenuId = 1001;

    /**
     * Used by publishPosts to post the pop-back, so the screen is left only after the publish loop
     * has returned.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());

    private ShareMediaController mediaController;
    /**
     * Cleared whenever a new media list arrives, the media changes or its last item is removed.
     */
    private ShareMediaCheckedItemsSet checkedItemsSet;

    private SelectGalleryItemObservable galleryItemObservable = new SelectGalleryItemObservable();
    /**
     * Last value given to onReadyToPublishChanged; onPrepareOptionsMenu re-applies it to the
     * freshly created done item.
     */
    private boolean postEnabled = false;

    /**
     * Acts on a permission result only when it was granted and shouldDisplayOptionsMenu() holds; a
     * missing request code reads as -1 and a missing result as not granted.
     */
    private BroadcastReceiver permissionReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            int requestCode = intent.getIntExtra("com.elvavo.elvavo.broadcast.extra.request_code", -1);
            boolean granted = intent.getBooleanExtra("com.elvavo.elvavo.broadcast.extra.permissions_result", false);
            if (granted && shouldDisplayOptionsMenu()) {
                // The request code is passed on so the media controller resumes the action that
                // asked for the permission.
                handlePermissionResult(requestCode);
            }
        }
    };

    /**
     * A gallery selection may arrive while the fragment is paused, so it is parked in the
     * observable instead of opening a composer at once.
     */
    private SelectMediaBroadcastReceiver selectMediaReceiver = new SelectMediaBroadcastReceiver() {
        @Override
        public void onMediasSelected(String key, ArrayList<MediaObject> selected) {
            // The key argument is ignored; any selection broadcast received here is taken.
            galleryItemObservable.selectedItems = selected;
            galleryItemObservable.notifyIfChanged();
        }
    };

    private YoutubeShareBroadcastReceiver youtubeShareReceiver = new YoutubeShareBroadcastReceiver() {
        @Override
        public void onYoutubeItemReceived(Context context, Intent intent, YoutubeItem youtubeItem) {
            // Opens the web video composer for the received item; sendYoutubeItem does nothing if
            // the activity is gone or finishing.
            sendYoutubeItem(youtubeItem);
        }
    };

    /**
     * Delivers a gallery selection only when the fragment is resumed and a selection is pending.
     */
    private static class SelectGalleryItemObservable extends ConditionObservable {
        private ArrayList<MediaObject> selectedItems;
        private boolean enabled;

        @Override
        protected boolean isConditionMet() {
            // Both parts are needed: enabled is set true in onResume and false in onPause, and
            // selectedItems is cleared by the observer after each delivery, so the same list is
            // never handled twice.
            return enabled && selectedItems != null;
        }
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arguments = getArguments();
        // The fragment must be created with arguments; getArguments() returning null would fail
        // here.
        channelId = arguments.getString("CHANNEL_ID");
    }

    @Override
    public void onPause() {
        super.onPause();
        // Re-checks the condition after the flag changes, so no selection is delivered while
        // paused.
        galleryItemObservable.enabled = false;
        galleryItemObservable.notifyIfChanged();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-checks on resume so a selection received while paused is handled now.
        galleryItemObservable.enabled = true;
        galleryItemObservable.notifyIfChanged();
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results of camera or gallery intents go to the media controller, which calls back into
        // this fragment's Callback methods.
        mediaController.handleActivityResult(requestCode, resultCode, data);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.channel_create_post, container, false);
        // Layout and share panel views are looked up here, before onActivityCreated uses them.
        layout = (ChannelCreatePostLayout) findView(view, R.id.channel_create_post_layout);
        progressDialog = ElvavoDialogFactory.createProgressDialog(getContext());
        // The share panel is inflated against the post layout and added as its child; it stays
        // hidden until the emoji position is chosen.
        sharePanelView = inflater.inflate(R.layout.channel_share_panel, layout, false);
        sharePanelView.setVisibility(View.GONE);
        multiTabHost = (MultiTabHost) findView(sharePanelView, R.id.share_panel);
        layout.addView(sharePanelView);
        dynamicLayer = (ViewGroup) findView(view, R.id.dynamic_layer);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        assetPlayer = new AssetPlayer(getActivity());
        Context context = getActivity();
        // Every receiver registered here is unregistered in onDestroyView.
        LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(context);
        localBroadcastManager.registerReceiver(permissionReceiver,
                new IntentFilter("com.elvavo.elvavo.broadcast.permission_result"));

        // This fragment serves as both the controller's Adapter and its Callback.
        mediaController = new ShareMediaController(this, this, this);
        selectMediaReceiver.register(LocalBroadcastManager.getInstance(getContext()));

        // Runs each time the observable notifies: the first item's media type picks IMAGE or VIDEO
        // and opens that composer at the gallery position (3) with message 107; other types show
        // the unsupported-file dialog.
        galleryItemObservable.addObserver(new Observer() {
            @Override
            public void update(Observable o, Object arg) {
                ChannelComposerType type = composerTypeFor(galleryItemObservable.selectedItems);
                if (type != null) {
                    showComposer(3, type, 107, galleryItemObservable.selectedItems);
                } else {
                    onUnsupportedFile();
                }
                // Clears the pending selection so the condition no longer holds and the same list
                // cannot be delivered again.
                galleryItemObservable.selectedItems = null;
            }
        });

        // The key combines class name and channel id, so only the share screen opened for this
        // channel reaches this receiver.
        youtubeShareReceiver.register(getContext(), getReceiverKey());
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setHasOptionsMenu(true);
        // Channel id and fragment manager are given to the layout before the adapter, so the
        // adapter's composers can use both.
        layout.setChannelId(channelId);
        layout.setFragmentManager(new FragmentManager());
        // On a fresh start the adapter is set here; after a restore onViewStateRestored sets it
        // instead, so it is set once either way.
        if (savedInstanceState == null) {
            setupAdapter();
        }
        layout.setCallback(this);
        // The share panel controller is created anew each time; it is released in onDestroyView.
        sharePanelController = new ShareViewPanelController(multiTabHost, getActivity());
        sharePanelController.setItemClickListener(this);
        sharePanelController.refreshTabs();
    }

    /**
     * Builds the adapter from a new menu list, so positions always follow createMenuItems.
     */
    private void setupAdapter() {
        ComposerLayoutAdapter adapter = new ComposerLayoutAdapter(createMenuItems());
        layout.setAdapter(adapter);
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        if (savedInstanceState != null) {
            // onActivityCreated skipped the adapter on a restore, so it is created here, after the
            // layout's state has come back.
            setupAdapter();
            // The emoji menu is not kept across a restore: fall back to the text menu
            if (layout.getCurrentSelectedPosition() == 1) {
                layout.selectItem(0);
                // Message 104 goes to the layout with no payload.
                layout.sendOrQueueMessage(104, null);
            }
            // Re-attaches this fragment as callback to share screens that were rebuilt by the
            // system.
            restoreFragmentCallbacks();
        }
    }

    private void restoreFragmentCallbacks() {
        android.support.v4.app.FragmentManager fragmentManager = getFragmentManager();
        if (fragmentManager != null) {
            restoreCallback(fragmentManager, ITunesPagerFragment.class);
        }
    }

    /**
     * Looks the fragment up by its class name as tag; only ITunesPagerFragment gets its callback
     * set back, and other classes are found but left unchanged.
     */
    private void restoreCallback(android.support.v4.app.FragmentManager fragmentManager, Class<?> fragmentClass) {
        Fragment fragment = fragmentManager.findFragmentByTag(fragmentClass.getName());
        if (fragment != null) {
            Log.debug(logTag, "Restore callback for " + fragmentClass.getName());
            if (fragmentClass.equals(ITunesPagerFragment.class)) {
                ((ITunesPagerFragment) fragment).setCallback(this);
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Undoes what onViewCreated and onActivityCreated set up, so a later view does not stack
        // duplicate receivers.
        sharePanelController.release();
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(permissionReceiver);
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(selectMediaReceiver);
        youtubeShareReceiver.unregister(getContext());
        if (assetPlayer != null) {
            assetPlayer.release();
            assetPlayer = null;
        }
        // Drops the observer added in onViewCreated; without this each new view would add another
        // observer and open the composer more than once.
        galleryItemObservable.deleteObservers();
    }

    private void handlePermissionResult(int requestCode) {
        mediaController.handleMenuItem(requestCode);
    }

    @Override
    public void onItemClick(SharePanelType panelType, String itemId, String desc, int itemCount, SharePanelActionType actionType) {
        SharePanelItemClickEvent event =
                new SharePanelItemClickEvent(panelType, itemId, desc, itemCount, actionType);

        // Emoticons, and any panel type not listed below, use the TEXT composer.
        ChannelComposerType composerType = ChannelComposerType.TEXT;
        switch (panelType) {
            case emoticon:
                composerType = ChannelComposerType.TEXT;
                break;
            case sticker:
                composerType = ChannelComposerType.STICKER;
                break;
            case animation:
                composerType = ChannelComposerType.ANIMATION;
                break;
            case voice_sticker:
                composerType = ChannelComposerType.VOICE_STICKER;
                break;
        }

        switch (actionType) {
            case SendMessage:
                layout.selectComposerType(composerType);
                break;
            case PlayAsset:
                // Asset previews are skipped during a call; only animations and voice stickers are
                // played.
                if (!CallUtils.isInCall()) {
                    switch (panelType) {
                        case animation:
                            onAnimationSelected(event.path);
                            break;
                        case voice_sticker:
                            assetPlayer.playVoiceSticker(desc);
                            break;
                    }
                }
                break;
        }

        layout.sendOrQueueMessage(100, event);
    }

    /**
     * The list order sets the menu positions used elsewhere, so reordering entries changes what
     * each number means. Text and emoji both use the TEXT composer; camera, gallery and web video
     * have no composer of their own, and the composer for those is applied later by showComposer
     * once media arrives.
     */
    private List<ChannelComposeMenuItemInfo> createMenuItems() {
        List<ChannelComposeMenuItemInfo> menuItems = new ArrayList<>();
        menuItems.add(new ChannelComposeMenuItemInfo(
                R.drawable.android_channel_create_post_text,
                R.drawable.android_channel_create_post_text_on,
                R.string.channel_menu_text,
                ChannelComposerType.TEXT));
        menuItems.add(new ChannelComposeMenuItemInfo(
                R.drawable.android_channel_create_post_emoji,
                R.drawable.android_channel_create_post_emoji_on,
                R.string.channel_menu_emoji,
                ChannelComposerType.TEXT));
        menuItems.add(new ChannelComposeMenuItemInfo(
                R.drawable.android_channel_create_post_camera,
                R.drawable.android_channel_create_post_camera_on,
                R.string.channel_menu_camera,
                false, true,
                ChannelComposerType.NO_COMPOSER));
        menuItems.add(new ChannelComposeMenuItemInfo(
                R.drawable.android_channel_create_post_gallery,
                R.drawable.android_channel_create_post_gallery_on,
                R.string.from_gallery,
                false, true,
                ChannelComposerType.NO_COMPOSER));
        menuItems.add(new ChannelComposeMenuItemInfo(
                R.drawable.android_channel_create_post_youtube,
                R.drawable.android_channel_create_post_youtube_on,
                R.string.web_video_wispi,
                false, true,
                ChannelComposerType.NO_COMPOSER));
        menuItems.add(new ChannelComposeMenuItemInfo(
                R.drawable.android_channel_create_post_itunes,
                R.drawable.android_channel_create_post_itunes_on,
                R.string.ss_sharing_online_music,
                false, true,
                ChannelComposerType.MUSIC));
        menuItems.add(new ChannelComposeMenuItemInfo(
                R.drawable.android_channel_create_post_audio,
                R.drawable.android_channel_create_post_audio_on,
                R.string.channel_menu_audio,
                false, true,
                ChannelComposerType.AUDIO));
        return menuItems;
    }

    @Override
    public void onElvavoServiceResume(IElvavoConnect service) {
        //Do nothing
    }

    private void hideKeyboardAndShowProgress() {
        hideSoftKeyboard();
        progressDialog.showDialog();
    }

    /**
     * Runs on the main thread from onPostExecute. It sends message 105, publishes each post
     * separately, and then leaves the screen.
     */
    private void publishPosts(List<ChannelPostData> posts) {
        layout.sendOrQueueMessage(105, null);

        // Looked up once, before the loop; when the activity has detached, the posts are still
        // published but no chat room can be re-initialised.
        MainActivity activity = (MainActivity) getActivity();
        for (final ChannelPostData postData : posts) {
            final DBChannelPost post = postData.post;
            final String postId = post.getLocalId();
            final String channelIdForPost = post.getChannelId();
            final ChannelChatRoomFragment chatRoom;
            if (activity != null) {
                // Room screens are tagged by their channel id.
                chatRoom = (ChannelChatRoomFragment) activity.getNavigationManager()
                        .findFragmentByInfo(FragmentInfo.CHANNEL_CHAT_ROOM, channelIdForPost);
            } else {
                Log.error(logTag, "Missing Fragment where post was sent!");
                chatRoom = null;
            }

            // Each post is published with its own callback. Only the two not-found errors
            // re-initialise the chat room, and only if one was found while the activity was still
            // attached.
            ChannelPostManager.getInstance().publishPost(postId, new ElvavoCCC$PublishMessageResponseCallBack() {
                @Override
                public void onPublished(String messageId) {
                }

                @Override
                public void onPublishError(String messageId, ElvavoError elvavoError, String mappedId) {
                    if (ElvavoError.ITEM_NOT_FOUND == elvavoError
                            || ElvavoError.GROUPCHAT_ITEM_NOT_FOUND == elvavoError) {
                        if (chatRoom != null) {
                            ElvavoServiceExecutor.submit(new InitChannelChatRoomTask(channelIdForPost, chatRoom));
                        }
                    }
                }
            });
        }
        // Posted rather than called directly, so the pop-back runs after the current main-thread
        // work; finishAndPopBack also dismisses the progress dialog shown by PreparePostsTask.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                finishAndPopBack();
            }
        });
    }

    /**
     * Both OK and any other cancel end in the cancel listener, so the user always leaves the
     * screen once the dialog closes; with no context the screen is left at once.
     */
    private void showPermissionDeniedDialog() {
        Context context = getContext();
        if (context != null) {
            AlertDialog.Builder builder = ElvavoDialogFactory.getInstance().buildFromResIdsWithIcon(
                    context, 0, R.string.channel_publish_post_without_permission, 0);
            builder.setNeutralButton(R.string.ALERT_POPUP_OK, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                }
            });
            builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    finishAndPopBack();
                }
            });
            builder.setCancelable(true);
            builder.create().show();
        } else {
            finishAndPopBack();
        }
    }

    /**
     * Lifecycle: onPreExecute disables the done item and shows progress on the main thread,
     * doInBackground checks the role and writes the posts, and onPostExecute publishes or refuses
     * and then clears the publishing flag.
     */
    private class PreparePostsTask extends AsyncTask<Void, Void, List<ChannelPostData>> {
        private ChannelComposeData composeData;
        /**
         * Written on the background thread and read in onPostExecute.
         */
        private boolean postAllowed = true;

        private PreparePostsTask(ChannelComposeData composeData) {
            this.composeData = composeData;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            disableDoneMenu();
            hideKeyboardAndShowProgress();
        }

        @Override
        protected List<ChannelPostData> doInBackground(Void... params) {
            List<ChannelPostData> posts = null;
            // A fresh object context is used for the role lookup and for creating the posts; it is
            // saved only when posts were created.
            ManagedObjectContext objectContext = new ManagedObjectContext();
            String userId = ElvavoDatabase$User.currentUser.getString();
            ElvavoChatMember.Role role =
                    ElvavoCCC.getChannelMemberRole(objectContext, channelId, userId);
            // Only the Member role is refused; any other role, including a null result, goes on to
            // create the posts.
            if (role == ElvavoChatMember.Role.Member) {
                postAllowed = false;
            } else {
                posts = composeData.createPosts(objectContext);
                objectContext.saveContext();
            }
            return posts;
        }

        @Override
        protected void onPostExecute(List<ChannelPostData> posts) {
            super.onPostExecute(posts);
            enableDoneMenu();
            // A refused user gets the denied dialog, and no posts are created or saved.
            if (postAllowed) {
                publishPosts(posts);
            } else {
                showPermissionDeniedDialog();
            }
            // Cleared last, so another done tap cannot start a second task before this one has
            // finished.
            publishing.set(false);
        }
    }

    /**
     * Guards against a second publish while a PreparePostsTask is in progress.
     */
    private AtomicBoolean publishing = new AtomicBoolean(false);

    /**
     * Does nothing while a publish is in progress. When the current composer returns no compose
     * data, the flag is reset at once and nothing is posted.
     */
    private void preparePosts() {
        if (!publishing.get()) {
            publishing.set(true);

            ChannelComposeData composeData = layout.getCurrentComposer().createComposeData();
            if (composeData != null) {
                postsTask = new PreparePostsTask(composeData);
                postsTask.execute();
            } else {
                publishing.set(false);
            }
        }
    }

    private void enableDoneMenu() {
        if (doneMenuItem != null) {
            doneMenuItem.setEnabled(true);
            // An icon alpha of 255 makes it fully opaque; disableDoneMenu uses 80 so the disabled
            // action looks faded.
            doneMenuItem.getIcon().setAlpha(255);
        }
    }

    private void disableDoneMenu() {
        if (doneMenuItem != null) {
            doneMenuItem.setEnabled(false);
            doneMenuItem.getIcon().setAlpha(80);
        }
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        Log.debug(logTag, "onPrepareOptionsMenu");
        // Only rebuilds the action bar and menu when shouldDisplayOptionsMenu() holds and an
        // activity is attached.
        if (shouldDisplayOptionsMenu() && getActivity() != null) {
            ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
            //noinspection ConstantConditions
            actionBar.setDisplayShowCustomEnabled(false);
            //noinspection ConstantConditions
            actionBar.setDisplayShowTitleEnabled(true);
            //noinspection ConstantConditions
            actionBar.setHomeAsUpIndicator(R.drawable.ic_arrow_left_white_24dp);
            //noinspection ConstantConditions
            actionBar.setTitle(R.string.channel_create_post_title);

            // Clears the menu so repeated calls do not add duplicate done items.
            menu.clear();

            doneMenuItem = menu.add(0, galleryMenuId, 0, R.string.gallery_click);
            doneMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
            doneMenuItem.setIcon(R.drawable.ic_check_white_24dp);
            doneMenuItem.setVisible(true);

            // The menu item is new on each call, so the last ready state is applied again.
            onReadyToPublishChanged(postEnabled);
        }
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        boolean handled = false;

        switch (item.getItemId()) {
            case galleryMenuId:
                preparePosts();
                handled = true;
                break;
            case android.R.id.home:
                // The up arrow is handled the same way as back: the result of switchPostType
                // decides whether the event was consumed.
                handled = closeComposer();
                break;
            default:
                break;
        }

        return handled;
    }

    private void hideSoftKeyboard() {
        InputMethodManager manager = (InputMethodManager)
                getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (manager != null) {
            manager.hideSoftInputFromWindow(layout.getWindowToken(), 0);
        }
    }

    private boolean closeComposer() {
        return layout.switchPostType();
    }

    private class ComposerLayoutAdapter extends ChannelCreatePostLayout.Adapter {
        List<ChannelComposeMenuItemInfo> menuItems;

        private ComposerLayoutAdapter(List<ChannelComposeMenuItemInfo> items) {
            menuItems = items;
        }

        /**
         * Returns a new composer for each type; NO_COMPOSER and any other unlisted type give null.
         */
        @Override
        public ChannelPostComposer createComposer(ChannelComposerType type) {
            ChannelPostComposer composer;
            switch (type) {
                case TEXT:
                    composer = new ChannelTextComposer();
                    break;
                case STICKER:
                    composer = new ChannelStickerComposer();
                    break;
                case ANIMATION:
                    composer = new ChannelAnimationComposer();
                    break;
                case VOICE_STICKER:
                    composer = new ChannelVoiceStickerComposer();
                    break;
                case IMAGE:
                    composer = new ChannelImageComposer();
                    break;
                case VIDEO:
                    composer = new ChannelVideoComposer();
                    break;
                case MUSIC:
                    composer = new ChannelMusicComposer();
                    break;
                case AUDIO:
                    composer = new ChannelAudioComposer();
                    break;
                case WEB_VIDEO:
                    composer = new ChannelWebVideoComposer();
                    break;
                default:
                    composer = null;
                    break;
            }
            return composer;
        }

        @Override
        public boolean canSwitchType(int menuId, ChannelComposerType fromType, ChannelComposerType toType) {
            // Closing a non-text composer, or switching to another type, needs confirmation
            boolean result = true;
            if (toType != null || fromType == ChannelComposerType.TEXT) {
                if (toType != null) {
                    if ((toType != fromType
                            || fromType == ChannelComposerType.TEXT
                            || menuId == -1
                            || menuId == layout.getCurrentSelectedPosition())
                            && toType == fromType) {
                        result = false;
                    }
                } else {
                    result = false;
                }
            }
            return result;
        }

        @Override
        public ChannelComposeMenuItemInfo getItem(int position) {
            return menuItems.get(position);
        }

        @Override
        public int getCount() {
            return menuItems.size();
        }
    }

    /**
     * Hides the share panel unless the emoji position (1) is shown. The order is fixed: select the
     * menu item, apply the composer type, then pass the message and its payload to the layout.
     */
    private void showComposer(int composeMenuId, ChannelComposerType composerType,
                              int messageId, Object messageObject) {
        if (composeMenuId != 1) {
            hideSharePanel();
        }
        layout.selectItem(composeMenuId);
        layout.applyComposerType(composerType);
        layout.sendOrQueueMessage(messageId, messageObject);
    }

    @Override
    public void onUnsupportedFile() {
        ElvavoDialogFactory.getInstance().buildFromResIds(getActivity(),
                                    R.string.ERROR,
                                    R.string.CHATROOM_UNSUPPORTED_FILE)
                            .create().show();
    }

    /**
     * Pops back to this channel's create-post screen first, so the share screen is removed before
     * the web video composer opens at position 4 with no message (-1).
     */
    private void sendYoutubeItem(YoutubeItem item) {
        MainActivity activity = (MainActivity) getActivity();
        if (activity != null && !activity.isFinishing()) {
            activity.getNavigationManager().popBackStackTo(FragmentInfo.CREATE_POST, channelId);
            showComposer(4, ChannelComposerType.WEB_VIDEO, -1, item);
        }
    }

    /**
     * Composer fragments go into the child fragment manager; replace keeps one fragment per
     * container view.
     */
    private class FragmentManager implements ChannelCreatePostLayout.FragmentManager {

        @Override
        public void addFragment(Fragment fragment, int viewId, String tag) {
            android.support.v4.app.FragmentManager oFragmentManager = CreatePostFragment.this.getChildFragmentManager();
            oFragmentManager.beginTransaction().replace(viewId, fragment, tag).commit();
        }

        @Override
        public void removeFragment(Fragment fragment) {
            android.support.v4.app.FragmentManager oFragmentManager = CreatePostFragment.this.getChildFragmentManager();
            oFragmentManager.beginTransaction().remove(fragment).commit();
        }

        @Override
        public Fragment findFragmentById(int viewId) {
            android.support.v4.app.FragmentManager oFragmentManager = CreatePostFragment.this.getChildFragmentManager();
            return oFragmentManager.findFragmentById(viewId);
        }
    }

    @Override
    public void onSwitchPostTypeRequested(final int menuId, final ChannelComposerType fromType,
                                          final ChannelComposerType toType,
                                          final ChannelCreatePostLayout.SwitchPostTypeRequest request) {
        final boolean closeComposer = toType == null;
        final int messageResourceId;
        final int positiveResourceId;
        if (closeComposer) {
            positiveResourceId = R.string.channel_create_post_discard_btn;
            messageResourceId = R.string.channel_create_post_discard_post_message;
        } else {
            positiveResourceId = R.string.channel_create_post_switch_btn;
            messageResourceId = R.string.channel_create_post_switch_type_message;
        }
        AlertDialog.Builder builder = ElvavoDialogFactory.getInstance()
                .buildFromResIdsWithIcon(getContext(), 0, messageResourceId, 0);
        builder.setPositiveButton(positiveResourceId, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The request is dispatched before leaving the screen, so the layout finishes the
                // switch or close first.
                request.dispatch(menuId, toType);
                if (closeComposer) {
                    finishAndPopBack();
                }
            }
        });
        builder.setNegativeButton(R.string.CANCEL, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                request.cancel();
            }
        });
        builder.create();
        builder.show();
    }

    /**
     * Dismisses the progress dialog before popping the back stack; with no activity attached only
     * the dismiss happens.
     */
    private void finishAndPopBack() {
        progressDialog.dismiss();
        MainActivity activity = (MainActivity) getActivity();
        if (activity != null) {
            activity.getNavigationManager().popBackStack();
        }
    }

    @Override
    public boolean onBackPressed() {
        return closeComposer();
    }

    @Override
    public boolean onHomePressed() {
        // Always consumes the home event.
        return true;
    }

    @Override
    public void onVideoReady(Intent intent, int requestCode, int resultCode, String uri, boolean hasAudioPermission) {
        String filePath = FileUriUtils.getPathFromUri(getContext(), intent.getData());
        if (TextUtils.isEmpty(filePath)) {
            Log.error(logTag, "failed to capture video for channel, invalid URI: " + intent);
        } else {
            File file = new File(filePath);
            if (!file.exists()) {
                Log.error(logTag, "failed to capture video for channel, file doesn't exist: " + intent);
            } else {
                MediaObject object = new MediaObject(-1, filePath, MediaType.VIDEO, file.lastModified());
                showComposer(2, ChannelComposerType.VIDEO, 106, Lists.newArrayList(object));
            }
        }
    }

    @Override
    public void onFileSelected(Intent intent, boolean showCaption, String filePath) {
        // Opens the VIDEO composer at the gallery position with message 108 and the intent's data
        // URI; the filePath and showCaption arguments are not used.
        showComposer(3, ChannelComposerType.VIDEO, 108, intent.getData());
    }

    @Override
    public void onVideoSelected(Intent intent) {
        // nothing to do
    }

    @Override
    public void onPhotoCaptured(File file, Intent intent, boolean hasAudioPermission) {
        // nothing to do
    }

    @Override
    public void onImageSelected(FileUtil.FileType fileType, Uri fileUri, boolean shareAsFile) {
        ChannelComposerType composerType = null;

        switch (fileType) {
            case Video:
                composerType = ChannelComposerType.VIDEO;
                break;
            case Image:
                composerType = ChannelComposerType.IMAGE;
                break;
        }

        if (composerType != null) {
            showComposer(3, composerType, 108, fileUri);
        } else {
            onUnsupportedFile();
        }
    }

    /**
     * Only the first item's media type decides: PHOTO gives IMAGE and VIDEO gives VIDEO. Null or
     * empty lists and other types give null, which callers treat as an unsupported file.
     */
    private ChannelComposerType composerTypeFor(ArrayList<MediaObject> selectedItems) {
        ChannelComposerType composerType = null;

        if (selectedItems != null && selectedItems.size() > 0) {
            MediaType fileType = selectedItems.get(0).getMediaType();
            switch (fileType) {
                case PHOTO:
                    composerType = ChannelComposerType.IMAGE;
                    break;
                case VIDEO:
                    composerType = ChannelComposerType.VIDEO;
                    break;
            }
        }

        return composerType;
    }

    @Override
    public void onMediaListReady(Intent data, int requestCode, ArrayList<MediaObject> selected) {
        if (selected != null && selected.size() > 0) {
            checkedItemsSet = null;

            ChannelComposerType composerType = composerTypeFor(selected);
            if (composerType != null) {
                showComposer(2, composerType, 106, selected);
            } else {
                onUnsupportedFile();
            }
        }
    }

    @Override
    public void onPreparing() {
        // nothing to do
    }

    @Override
    public String getFolderName() {
        // The channel id is used as the media folder name.
        return channelId;
    }

    @Override
    public String getFolderPath() {
        return getString(R.string.from_gallery);
    }

    @Override
    public boolean isMultiSelect() {
        return true;
    }

    public ShareMediaCheckedItemsSet getCheckedItemsSet() {
        return checkedItemsSet;
    }

    @Override
    public void onItemRemoved(int adapterPosition) {
        if (checkedItemsSet != null) {
            checkedItemsSet.removeCheckedItem(adapterPosition);
            if (checkedItemsSet.getCheckedItem().size() == 0) {
                checkedItemsSet = null;
            }
        }
    }

    @Override
    public void onMediaChanged() {
        checkedItemsSet = null;
    }

    @Override
    public void onLayoutSettled() {
        // Shows the share panel only if the emoji position is selected once the layout has
        // settled, which covers the compact case that onPostTypeSelected skips.
        if (layout.getCurrentSelectedPosition() == 1) {
            sharePanelView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onAnimationSelected(String assetPath) {
        if (assetPlayer == null) {
            assetPlayer = new AssetPlayer(getActivity());
        }
        assetPlayer.playAnimation(dynamicLayer, assetPath);
    }

    @Override
    public void playVoiceSticker(String pack, String sticker, AudioPlayerEventListener listener) {
        playAudioAsset(pack, sticker, listener);
    }

    /**
     * Uses assetPlayer as it is, with no null check.
     */
    private void playAudioAsset(String pack, String sticker, AudioPlayerEventListener listener) {
        assetPlayer.playVoiceSticker(pack, sticker, listener);
    }

    private void hideSharePanel() {
        sharePanelView.setVisibility(View.GONE);
    }

    @Override
    public void onPostTypeSelected(int menuId, ChannelComposerType composerType) {
        if (layout.getCurrentSelectedPosition() != 1) {
            hideSharePanel();
        }
        switch (menuId) {
            case 1:
                // In compact layout the panel is left hidden here; onLayoutSettled shows it later.
                if (!layout.isCompact()) {
                    sharePanelView.setVisibility(View.VISIBLE);
                }
                break;
            case 4:
                openYoutubeShare();
                break;
            case 2:
                hideSoftKeyboard();
                mediaController.requestCameraPermission();
                break;
            case 3:
                mediaController.requestReadExternalPermission();
                break;
            case 6:
                layout.hideMenu();
                hideSoftKeyboard();
                showComposer(6, ChannelComposerType.AUDIO, -1, null);
                break;
            case 5:
                openItunesShare();
                break;
        }
        // The audio position hid the menu above, so it is not shown again for that case.
        if (menuId != 6) {
            layout.showMenu();
        }
    }

    @Override
    public void onResult(Map<String, String> data) {
        MainActivity activity = (MainActivity) getActivity();
        activity.getNavigationManager().popBackStackTo(FragmentInfo.CREATE_POST, channelId);
        showComposer(5, ChannelComposerType.MUSIC, -1, data);
    }

    private String getReceiverKey() {
        // Example: with channel id "c1" the key is this class's full name followed by "c1", so
        // screens for different channels do not receive each other's YouTube items.
        return this.getClass().getName() + channelId;
    }

    private void openYoutubeShare() {
        // Share screens are not opened during a call. The processor hands the receiver key to the
        // new YouTube screen so its result comes back through youtubeShareReceiver.
        if (!CallUtils.isInCall()) {
            ((MainActivity) getActivity())
                    .getNavigationManager()
                    .beginTransaction()
                    .replace(FragmentInfo.YOUTUBE_SHARE)
                    .setFragmentProcessor(new FragmentNavigationManager.FragmentProcessor() {
                        @Override
                        public void onFragmentChanged(Fragment fragment, FragmentInfo info) {
                            fragment.setArguments(YoutubeShareFragment.createArguments(
                                    getReceiverKey(), R.string.post_in_channel, null));
                        }
                    })
                    .commit();
        }
    }

    private void openItunesShare() {
        // Not opened during a call; the new iTunes screen gets this fragment as its callback, and
        // restoreFragmentCallbacks sets it again after a restore.
        if (!CallUtils.isInCall()) {
            ((MainActivity) getActivity())
                    .getNavigationManager()
                    .beginTransaction()
                    .replace(FragmentInfo.ITUNES_SHARE)
                    .setFragmentProcessor(new FragmentNavigationManager.FragmentProcessor() {
                        @Override
                        public void onFragmentChanged(Fragment fragment, FragmentInfo info) {
                            ((ITunesPagerFragment) fragment).setCallback(CreatePostFragment.this);
                        }
                    })
                    .commit();
        }
    }

    @Override
    public void onReadyToPublishChanged(boolean ready) {
        // Stored first so that a menu rebuilt later shows the same enabled state.
        postEnabled = ready;

        if (ready) {
            enableDoneMenu();
        } else {
            disableDoneMenu();
        }
    }

    @Override
    public void onComposerReady() {
        // Once a composer reports ready, the text position (0) is selected.
        layout.selectItem(0);
    }
}

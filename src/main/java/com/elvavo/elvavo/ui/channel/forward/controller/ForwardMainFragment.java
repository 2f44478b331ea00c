/*
 * Hosts the forward screen as a two-page search pager, with chats at index 0 and contacts on the
 * other page, and acts as the room-selected listener for both pages. A ForwardContentWrapper must
 * be set before onCreate; it supplies the content to forward and is consulted before a room is
 * used. When a room is picked, channel post data, a title text or stored chat messages are sent to
 * it on ElvavoServiceExecutor, and MainActivity opens the room. If the database is not encrypted
 * yet, the fragment registers as a database listener and starts call-log encryption in the
 * background.
 */
package com.elvavo.elvavo.ui.channel.forward.controller;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;

import com.elvavo.Log;
import com.elvavo.chat.ChannelPostData;
import com.elvavo.chat.ElvavoChatRoom;
import com.elvavo.database.DBChannelPostMediaItem;
import com.elvavo.elvavo.im.fragment.chatRoom.loading.model.ForwardPostInfo;
import com.elvavo.elvavo.im.fragment.chatRoom.loading.model.RoomStateMessage;
import com.elvavo.elvavo.main.ApplicationClass;
import com.elvavo.elvavo.main.EncryptDatabaseManager;
import com.elvavo.elvavo.main.MainActivity;
import com.elvavo.elvavo.receive.ReceiveContentActivity;
import com.elvavo.elvavo.ui.channel.forward.model.ForwardContentWrapper;
import com.elvavo.elvavo.ui.search.InsidePagerSearchableFragment;
import com.elvavo.elvavo.ui.search.SearchPagerFragment;
import com.elvavo.elvavo.utils.analytics.Analytics;
import com.elvavo.utils.ElvavoServiceExecutor;
import com.welvetra.wispiapp.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.ArrayList;
import com.elvavo.elvavo.main.ApplicationClass$IElvavoDataBaseListener;
import com.elvavo.chat.ElvavoCCC;
import com.elvavo.chat.ElvavoMessage;
import com.elvavo.database.DBChannelChatRoom;
import com.elvavo.database.DBChatMessage;
import com.elvavo.database.ManagedObjectContext;
import com.elvavo.database.ManagedObjectFactory$ChatMessage;

public class ForwardMainFragment extends SearchPagerFragment<InsidePagerSearchableFragment>
        implements ApplicationClass$IElvavoDataBaseListener,
        ForwardBaseContentFragment.IForwardRoomSelected
{

    /**
     * Set through setContentWrapper before onCreate, which throws if it is still null.
     */
    ForwardContentWrapper contentWrapper;

    public void setContentWrapper(ForwardContentWrapper wrapper) {
        this.contentWrapper = wrapper;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (contentWrapper == null) {
            throw new IllegalArgumentException("share content is null");
        }

        // The context is captured here on the calling thread so the background task can use it.
        final Context context = getContext();

        if (!ApplicationClass.isDatabaseEncrypted()) {
            ApplicationClass.getInstance().addDataBaseListener(this);

            ElvavoServiceExecutor.submit(new Runnable() {
                @Override
                public void run() {
                    EncryptDatabaseManager.enableCallLogEncryption(context);
                }
            });
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        Analytics.logScreen(getActivity(), "Forward screen", ForwardMainFragment.class.getSimpleName());
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        if (!isCurrentFragment()) {
            // return without forwarded the method call to parent implementation
            return;
        }

        super.onPrepareOptionsMenu(menu);
        ActionBar bar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        // Shows a close icon in place of the usual up arrow.
        if (bar != null) bar.setHomeAsUpIndicator(R.drawable.ic_close_white_24dp);
    }

    @Override
    public boolean isCurrentFragment() {
        // Also counts as current when hosted by ReceiveContentActivity, so the menu is prepared
        // there too.
        return super.isCurrentFragment() || getActivity() instanceof ReceiveContentActivity;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home (close) button cancels the forward through the wrapper, and the event still
        // goes on to the parent implementation.
        if (android.R.id.home == item.getItemId()) {
            contentWrapper.onCancel();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onRoomSelected(final ElvavoChatRoom room) {

        // When canSelectRoom returns true, nothing is sent and no room is opened.
        if (contentWrapper.canSelectRoom(room)) {
            return;
        }

        // A complete wrapper forwards channel post data. Otherwise a non-empty title is sent as a
        // text message with two null arguments.
        if (contentWrapper.isComplete()) {
            ElvavoServiceExecutor.submit(() -> {
                ChannelPostData data = contentWrapper.getPostData();
                // send text part
                // The text is headed by the name and link of the channel the post comes from.
                DBChannelChatRoom channel = ElvavoCCC.getChannelChatRoom(new ManagedObjectContext(), data.post.getChannelId());
                // When the channel is not found, the header is built with a null channel name.
                String channelName = channel != null ? channel.getChannelName() : null;
                String postText = ForwardPostInfo.buildHeader(contentWrapper.getText(), channelName, data.post.getChannelId());
                data.post.setContent(postText);

                // try to find cached file
                DBChannelPostMediaItem mediaItem = data.mediaItem;
                // Runs only when the media item has a URL but no local path. If the image loader's
                // disk cache holds a file for that URL, its path becomes the local path before the
                // post is forwarded.
                if (mediaItem != null &&
                        TextUtils.isEmpty(mediaItem.getFileLocalPath()) &&
                        !TextUtils.isEmpty(mediaItem.getUrl()))
                {
                    File cachedFile = ImageLoader.getInstance().getDiskCache().get(mediaItem.getUrl());
                    if (cachedFile.exists()) {
                        data.mediaItem.setFileLocalPath(cachedFile.getAbsolutePath());
                    }
                }

                // send post data
                room.forwardChannelPost(data);
            });

        } else if (!TextUtils.isEmpty(contentWrapper.getTitle())) {
            ElvavoServiceExecutor.submit(new Runnable() {
                @Override
                public void run() {
                    room.sendGeoTextMessage(contentWrapper.getTitle(), null, null);
                }
            });

        }

        final ArrayList<RoomStateMessage> roomStateMessages = contentWrapper.getMessages();
        if (roomStateMessages != null && !roomStateMessages.isEmpty()) {
            // Chat messages are copied into the chosen room, in their order, off the main thread.
            ElvavoServiceExecutor.submit(() -> {
                ManagedObjectContext moc = new ManagedObjectContext();
                for (RoomStateMessage stateMessage : roomStateMessages) {
                    // The false argument is passed to findOrCreateMessage unchanged. A null result
                    // means the message is skipped, and the rest are still forwarded.
                    DBChatMessage dbMessage = ManagedObjectFactory$ChatMessage.findOrCreateMessage(stateMessage.messageId, false, moc);
                    if (dbMessage != null) {
                        room.forwardMessage(ElvavoMessage.fromDatabase(dbMessage));
                    }
                }
            });
            ((MainActivity) getActivity()).openChatRoom(room);
        } else if (contentWrapper.getPostData() != null ||
                !TextUtils.isEmpty(contentWrapper.getTitle()))
        {
            ((MainActivity) getActivity()).openChatRoom(room);
        } else {
            // Reached when there are no messages, no post data and no title. Nothing was sent, and
            // the screen stays where it is.
            Log.error("Error navigation to the Room!");
        }
    }

    @Override
    protected InsidePagerSearchableFragment createFragment(int position) {
        ForwardBaseContentFragment fragment;
        // Page 0 receives has_media_messages from hasFlaggedMessage, which makes the chats page
        // hide SMS rooms.
        if (position == 0) {
            fragment = new ForwardChatsFragment();
            Bundle bundle = new Bundle();
            bundle.putBoolean("has_media_messages",
                    contentWrapper.hasFlaggedMessage());
            fragment.setArguments(bundle);

        } else {
            fragment = new ForwardContactsFragment();
        }

        // Every page reports selections back to this fragment.
        fragment.setRoomSelectedListener(this);
        return fragment;
    }

    @Override
    protected boolean showsFab() {
        return false;
    }

    /**
     * Search mode changes need no handling at this level.
     */
    protected void onSearchModeChanged(boolean searchOpen) {}

    @Override
    protected int getPageCount() {
        return PAGE_COUNT;
    }

    @Override
    protected int getTitleRes() {
        return R.string.msg_forward_to;
    }

    @Override
    protected int getPageTitleRes(int index) {
        if (index == 0) {
            return R.string.Message;
        } else {
            return R.string.Contacts;
        }
    }

    /**
     * Database changes need no handling here.
     */
    @Override
    public void onDataBaseChanged(Context context, Intent intent) {}

    /**
     * Must agree with createFragment and getPageTitleRes, which treat index 0 as chats and any
     * other index as contacts.
     */
    private static final int PAGE_COUNT = 2;

}

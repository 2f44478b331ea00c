/*
 * A debug dialog that creates a batch of text posts in a channel and publishes them one by one
 * with a pause between each. The input fields are bound in onResume, so onClick relies on onResume
 * having run first. onClick checks the channel id, and generatePosts then reads the count,
 * content, delay and prefix option. A background task checks the current user's role in the
 * channel, creates and saves all posts in one context, and publishes each one after sleeping for
 * the delay. If the user lacks permission, it posts a toast back to the main thread instead.
 */
package com.elvavo.elvavo.ui.debug;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Toast;

import com.m800.sdk.IM800Message;
import com.elvavo.Log;
import com.elvavo.chat.ChannelPostData;
import com.elvavo.chat.ChannelPostFactory;
import com.elvavo.chat.ChannelPostManager;
import com.elvavo.chat.ElvavoCCC;
import com.elvavo.chat.ElvavoChatMember;
import com.elvavo.database.ElvavoDatabase;
import com.elvavo.database.ManagedObjectContext;
import com.elvavo.elvavo.main.ApplicationClass;
import com.elvavo.elvavo.ui.channel.createpost.composer.data.TextComposeData;
import com.elvavo.type.ElvavoError;
import com.elvavo.utils.ElvavoServiceExecutor;
import com.welvetra.wispiapp.R;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import com.elvavo.database.ElvavoDatabase$User;
import com.elvavo.chat.ElvavoCCC$PublishMessageResponseCallBack;

public class DebugGenChannelPostsFragment extends ElvavoDebugDialogFragment implements View.OnClickListener{
    private static final String logTag = "DebugGenChannelPostsFragment";

    /**
     * These five views are null until onResume finds them, and onResume looks them up again on
     * every resume.
     */
    private EditText channelIdEditText;
    private EditText messageNumberEditText;
    private EditText messageContentEditText;
    private EditText delayEditText;
    private CheckBox incrementPrefixCheckBox;

    private IM800Message.MessageStatus messageStatus = IM800Message.MessageStatus.INCOMING_READ;

    public DebugGenChannelPostsFragment() {
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.debug(logTag, "onCreateView");

        View view = inflater.inflate(R.layout.debug_generate_posts_layout, container);

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        Log.debug(logTag, "onViewCreated");
        super.onViewCreated(view, savedInstanceState);

        // When no log level is set, the create button never gets a listener, so tapping it does
        // nothing.
        if (!Log.isLogLevelSet()) {
            return;
        }

        view.findViewById(R.id.btn_create).setOnClickListener(this);

    }

    @Override
    public void onResume() {
        super.onResume();
        Log.debug(logTag, "onResume");

        View view = getView();
        if (view != null) {
            channelIdEditText = (EditText) view.findViewById(R.id.generate_posts_channel_id);
            messageNumberEditText = (EditText) view.findViewById(R.id.create_message_number);
            messageContentEditText = (EditText) view.findViewById(R.id.create_message_content);
            delayEditText = (EditText) view.findViewById(R.id.generate_post_delay);
            incrementPrefixCheckBox = (CheckBox) view.findViewById(R.id.increment_prefix);
        }else{
            Log.error(logTag, "view is null! How come?!");
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }


    @Override
    public void onClick(View v) {
        Log.debug(logTag, "onClick");

        switch (v.getId()) {
            case R.id.btn_create:
                String channelId = channelIdEditText.getText().toString();
                Log.debug(logTag, "mChannelIdEditText " + channelId);

                // An empty channel id only shows a toast, and no posts are generated.
                if (!TextUtils.isEmpty(channelId)) {
                    generatePosts(channelId);
                }else {
                    Toast.makeText(ApplicationClass.getInstance(), "There is no corresponding room in chat room list", Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    private void generatePosts(String channelId) {
        // If any of count, content or delay is empty, the method returns silently with no toast.
        if (TextUtils.isEmpty(messageNumberEditText.getText().toString()) || TextUtils.isEmpty(messageContentEditText.getText().toString()) || TextUtils.isEmpty(delayEditText.getText().toString())) {
            return;
        }

        // Count and delay are parsed on the main thread. Text that is not an integer throws
        // NumberFormatException here.
        final int messagesCount = Integer.valueOf(messageNumberEditText.getText().toString());
        final String messageContent = String.valueOf(messageContentEditText.getText().toString());
        // The delay is passed to Thread.sleep, so it is in milliseconds.
        final Integer delay = Integer.valueOf(delayEditText.getText().toString());
        final boolean incrementPrefix = incrementPrefixCheckBox.isChecked();

        TextComposeData data = new TextComposeData(channelId, messageContent);

        if (data != null) {
            // Everything in this lambda runs on the service executor, off the main thread,
            // including the sleeps between posts.
            ElvavoServiceExecutor.submit(() -> {
                final ManagedObjectContext context = new ManagedObjectContext();
                // The role is looked up for the current user in the channel that was typed in.
                ElvavoChatMember.Role role = ElvavoCCC.getChannelMemberRole(context, channelId, ElvavoDatabase$User.currentUser.getString());

                AtomicBoolean hasPermission = new AtomicBoolean(true);

                List<ChannelPostData> channelPostsList = new ArrayList<>();

                // Plain members are not allowed to publish posts
                if (role == ElvavoChatMember.Role.Member) {
                    channelPostsList = null;
                    hasPermission.set(false);
                } else {
                    for (int i = 0; i < messagesCount; i++) {
                        // For example, with the prefix box checked, a count of 3 and content "hi",
                        // the texts are "0 : hi", "1 : hi" and "2 : hi". Unchecked, all three are
                        // "hi".
                        String text = incrementPrefix ? i + " : " + messageContent : messageContent;

                        ChannelPostData channelPostData = new ChannelPostData(ChannelPostFactory.createMessagePost(context, channelId, text));

                        channelPostsList.add(channelPostData);
                    }
                    // All posts are saved in one batch before the first publish starts.
                    context.save();
                }

                // Any role other than Member counts as permitted, including a null role.
                if (hasPermission.get()) {
                    for (ChannelPostData post : channelPostsList) {
                        try {
                            // The sleep runs before every post, the first one too. For example, 5
                            // posts with a delay of 200 take at least 1000 ms. An interrupt is
                            // only printed, and the loop goes on.
                            Thread.sleep(delay);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }

                        // Posts are published by local id. Both callbacks only write a log line at
                        // error level, success included.
                        ChannelPostManager.getInstance().publishPost(post.post.getLocalId(), new ElvavoCCC$PublishMessageResponseCallBack() {
                            @Override
                            public void onPublished(String messageId) {
                                Log.error("Success!");
                            }

                            @Override
                            public void onPublishError(String messageId, ElvavoError elvavoError, String errorMessage) {
                                Log.error(errorMessage);
                            }
                        });
                    }
                } else {
                    // The toast is posted to the main thread because this code runs on an executor
                    // thread.
                    ElvavoServiceExecutor.postToMainThread(() -> Toast.makeText(ApplicationClass.getInstance(), "No permissions!", Toast.LENGTH_LONG).show());
                }
            });
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    @Override
    protected void handleAction(int buttonId) {
    }
}

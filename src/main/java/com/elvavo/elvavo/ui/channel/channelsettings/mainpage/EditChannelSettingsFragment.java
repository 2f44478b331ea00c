/*
 * The edit screen for a channel's name and description, with an avatar preview and a delete
 * action. Name, description and id come from the arguments. Saving runs a name task and a
 * description task on a TaskExecutor; each success callback bumps savedCount, and the screen
 * closes once both have reported. Deleting asks for confirmation, then runs DeleteChannelTask,
 * whose callback shows progress and returns to the chats list on success. The name watcher keeps
 * the save item's enabled state and the avatar in step with the typed name.
 */
package com.elvavo.elvavo.ui.channel.channelsettings.mainpage;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.SwitchCompat;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elvavo.Log;
import com.elvavo.elvavo.dialog.ElvavoDialogFactory;
import com.elvavo.elvavo.dialog.ElvavoProgressDialog;
import com.elvavo.elvavo.im.ui.simple.SimpleTextWatcher;
import com.elvavo.elvavo.main.FragmentInfo;
import com.elvavo.elvavo.main.FragmentNavigationManager;
import com.elvavo.elvavo.main.MainActivity;
import com.elvavo.elvavo.ui.fragmentbase.ElvavoFragmentBase;
import com.elvavo.elvavo.utils.StringUtil;
import com.elvavo.elvavo.utils.analytics.Analytics;
import com.elvavo.elvavo.utils.image.ImageManager;
import com.elvavo.elvavo.utils.task.TaskExecutor;
import com.elvavo.elvavo.widget.ElvavoEditText;
import com.elvavo.elvavo.widget.ElvavoImageView;
import com.elvavo.type.ElvavoError;
import com.elvavo.utils.ChannelChatRoomManager;
import com.elvavo.utils.ElvavoServiceExecutor;
import com.welvetra.wispiapp.R;

public class EditChannelSettingsFragment extends ElvavoFragmentBase implements View.OnClickListener {

    private static final String logTag = EditChannelSettingsFragment.class.getSimpleName();

    /**
     * Counts fields saved in the current save attempt. It is reset to 0 before each attempt, and
     * reaching 2 closes the screen.
     */
    private int savedCount;
    ElvavoImageView avatarView;
    ElvavoEditText nameEdit;
    private ElvavoEditText descriptionEdit;
    private TextView nodeText;
    private SwitchCompat signMessagesSwitch;
    private View deleteButton;
    private MenuItem saveMenuItem;
    /**
     * Runs the name, description and delete tasks started from this screen.
     */
    private final TaskExecutor taskExecutor = new TaskExecutor();
    /**
     * Created in onCreateView. It is shown while saving or deleting and dismissed by the result
     * callbacks.
     */
    ElvavoProgressDialog progressDialog;

    /**
     * Last known saved values, seeded from the arguments and replaced on each successful update.
     * They are used to skip a save when nothing changed.
     */
    String channelName;
    String channelId;
    String description;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this, onPrepareOptionsMenu would not run and no save item would appear.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.channel_settings_edit, container, false);

        avatarView = (ElvavoImageView) view.findViewById(R.id.channel_avatar);
        nameEdit = (ElvavoEditText) view.findViewById(R.id.channel_edit_name);
        // The watcher is registered before onViewCreated sets the initial text, so that setText
        // already fires it once.
        nameEdit.addTextChangedListener(nameWatcher);
        descriptionEdit = (ElvavoEditText) view.findViewById(R.id.channel_edit_description);
        nodeText = (TextView) view.findViewById(R.id.channel_edit_node);
        signMessagesSwitch = (SwitchCompat) view.findViewById(R.id.channel_settings_sign_messages);
        deleteButton = view.findViewById(R.id.channel_delete);
        deleteButton.setOnClickListener(this);
        progressDialog = ElvavoDialogFactory.createProgressDialog(getContext());

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        final Bundle arguments = getArguments();
        if (arguments == null) {
            // Both checks throw, because the screen cannot show or save anything without a name
            // and an id.
            throw new IllegalArgumentException("No reason in channel settings editing as no values passed to edit.");
        }

        channelName = arguments.getString("CHANNEL_NAME");
        description = arguments.getString("DESCRIPTION");
        channelId = arguments.getString("CHANNEL_ID");
        // Description may be null. TextView shows null as empty text, and TextUtils.equals
        // compares null safely at save time.
        if (channelName == null || channelId == null) {
            throw new IllegalArgumentException("Not enough arguments passed to edit channel: missing channel or description or id.");
        }

        nameEdit.setText(channelName);
        descriptionEdit.setText(description);
        // A channel id "news" is shown as "@news".
        nodeText.setText(String.format("%s%s", '@', channelId));

        loadAvatar(channelId, channelName);
    }

    @Override
    public void onResume() {
        super.onResume();
        Analytics.logScreen(getActivity(), "Channel Edit screen", logTag);
    }

    private void loadAvatar(final String channelId, final String name) {
        // The avatar string is looked up off the main thread; the image load is posted back to the
        // main thread, where avatarView is checked first.
        ElvavoServiceExecutor.submit(() -> {
            final String avatar = ChannelChatRoomManager.getInstance().getChannelString(channelId, true);
            ElvavoServiceExecutor.postToMainThread(() -> {
                if (avatarView != null) {
                    ImageManager.getInstance().loadAvatarTriple(
                            avatarView, avatar, name, channelId);
                }
            });
        });
    }

    private final TextWatcher nameWatcher = new SimpleTextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Skip until the views are bound
            if (avatarView == null) return;

            // Reload the avatar when the name changes
            final String channelName = nameEdit.getText().toString();
            // Runs on each keystroke. The avatar is reloaded with the typed name rather than the
            // saved one.
            updateSaveEnabled();
            loadAvatar(channelId, channelName);
        }
    };

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.channel_delete:
                confirmDelete();
                break;
            default:
                break;
        }
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        final MainActivity activity = (MainActivity) getActivity();
        // Only the top fragment rewrites the action bar and menu.
        if (isCurrentFragment()) {
            final ActionBar actionBar = activity.getSupportActionBar();
            actionBar.setHomeAsUpIndicator(R.drawable.ic_arrow_left_white_24dp);
            actionBar.setTitle(R.string.EDIT);

            menu.clear();
            // Id 1001 is what onOptionsItemSelected checks to recognise the save action.
            saveMenuItem = menu.add(Menu.NONE, 1001, 0, R.string.gallery_click);
            saveMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
            saveMenuItem.setIcon(R.drawable.ic_check_white_24dp);
            // Applied right away, so the item starts disabled if the name is blank.
            updateSaveEnabled();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == 1001) {
            // Both fields are trimmed before comparing. If "News" and its description are
            // unchanged, the screen just goes back and no tasks run.
            final String name = StringUtil.trimNonBreakingSpaces(nameEdit.getText().toString());
            final String description = StringUtil.trimNonBreakingSpaces(descriptionEdit.getText().toString());
            if (channelName.equals(name) && TextUtils.equals(this.description, description)) {
                getActivity().onBackPressed();
                return true;
            }

            // Both updates are always sent, even if only one field changed, because onFieldSaved
            // waits for exactly two successes.
            savedCount = 0; // reset
            progressDialog.showDialog();
            taskExecutor.execute(new UpdateChannelNameTask(channelId, name, nameCallback));
            taskExecutor.execute(new UpdateChannelDescriptionTask(channelId, description, descriptionCallback));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    final void updateSaveEnabled() {
        // Enabled only when the trimmed name is non-empty. The icon is dimmed to alpha 80 of 255
        // when disabled.
        final boolean enabled = !TextUtils.isEmpty(StringUtil.trimNonBreakingSpaces(nameEdit.getText().toString()));
        if (saveMenuItem != null) {
            saveMenuItem.setEnabled(enabled);
            saveMenuItem.getIcon().setAlpha(enabled ? 255 : 80);
        }
    }

    final void onFieldSaved() {
        // Pre-increment: the first success yields 1 and only logs; the second yields 2 and closes
        // the screen. If the fragment is not visible at that point, the progress dialog stays and
        // the screen stays open. If either update fails, the count never reaches 2 for this
        // attempt.
        if (++savedCount == 2) {
            if (isVisible()) {
                Log.info(logTag, "All fields saved, leave editing screen");
                progressDialog.dismiss();
                final MainActivity activity = (MainActivity) getActivity();
                if (activity != null) {
                    activity.onBackPressed();
                }
            }
        } else {
            Log.info(logTag, "Waiting for all fields to save, currently only " + savedCount + " of 2 have been saved.");
        }
    }

    private final UpdateChannelNameTask.Callback nameCallback = new UpdateChannelNameTask.Callback() {
        @Override
        public void onNameUpdated(final String channelId, final String name) {
            Log.debug(logTag, "Channel name updated to " + name + " for channel " + channelId);
            // Keeps the comparison baseline current, so a later save without further edits is
            // skipped.
            EditChannelSettingsFragment.this.channelName = name;
            onFieldSaved();
        }

        @Override
        public void onNameError(ElvavoError error, String channelId) {
            // The progress dialog is dismissed in showEditError, not here.
            Log.error(logTag, "Error on channel name update: " + error.getCode() + ' ' + channelId);
            showEditError();
        }
    };

    private final UpdateChannelDescriptionTask.Callback descriptionCallback = new UpdateChannelDescriptionTask.Callback() {
        @Override
        public void onDescriptionUpdated(final String channelId, final String description) {
            Log.debug(logTag, "Channel description updated to " + description + " for channel " + channelId);
            EditChannelSettingsFragment.this.description = description;
            onFieldSaved();
        }

        @Override
        public void onDescriptionError(ElvavoError error, String channelId) {
            Log.error(logTag, "Error on channel description update: " + error.getCode() + ' ' + channelId);
            showEditError();
        }
    };

    private void confirmDelete() {
        // Nothing is shown when the fragment is not on screen.
        if (!isVisible()) return;
        ElvavoDialogFactory.getInstance().buildWithOkCancel(getActivity(), getString(R.string.POPUP_WISPI),
                getString(R.string.channel_delete_warning),
                (dialogInterface, which) -> deleteChannel(), null).setCancelable(true).show();
    }

    private void deleteChannel() {
        // An empty or null id never starts a delete task.
        if (!TextUtils.isEmpty(channelId)) {
            taskExecutor.execute(new DeleteChannelTask(channelId, deleteCallback));
        }
    }

    private final DeleteChannelTask.Callback deleteCallback = new DeleteChannelTask.Callback() {
        @Override
        public void onDeleteStarted(String channelId) {
            // DeleteChannelTask calls this at the start of its run, before sending the remote
            // request.
            progressDialog.showDialog();
        }

        @Override
        public void onDeleteSuccess(String channelId) {
            Log.debug(logTag, "DeleteChannelTask complete");
            // Navigation happens even when the fragment is not visible; navigateToRooms handles a
            // detached activity itself.
            if (isVisible()) progressDialog.dismiss();
            // Return to the rooms list
            navigateToRooms();
        }

        @Override
        public void onDeleteResult(String channelId, ElvavoError error, String resultCode) {
            Log.debug(logTag, "DeleteChannelTask error:" + error.getCode() + ' ' + resultCode);
            // While invisible, the failure is only logged, and the progress dialog is left as is.
            if (isVisible()) {
                progressDialog.dismiss();
                ElvavoDialogFactory.getInstance().createRequestErrorDialog(getContext(), error.getCode()).show();
            }
        }
    };

    final void navigateToRooms() {
        final MainActivity activity = (MainActivity) getActivity();
        if (activity == null) return;

        final FragmentNavigationManager manager = activity.getNavigationManager();
        // If CHATS is already in the back stack, the stack is popped back to it. If it is absent
        // or the pop fails, the current fragment is replaced with CHATS.
        if (manager.hasFragment(FragmentInfo.CHATS)) {
            if (manager.popBackStackTo(FragmentInfo.CHATS)) return;
        }
        manager.beginTransaction()
                .replace(FragmentInfo.CHATS)
                .commit();
    }

    final void showEditError() {
        // When the fragment is not visible, the progress dialog is left untouched and no error is
        // shown.
        if (!isVisible()) return;
        progressDialog.dismiss();
        ElvavoDialogFactory.getInstance()
                .buildFromResIds(getContext(), R.string.POPUP_WISPI, R.string.channel_edit_error_message)
                .show();
    }

}

package com.elvavo.elvavo.ui.actionmode;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;

import com.elvavo.elvavo.ui.channel.postload.PostData;
import com.welvetra.wispiapp.R;

/**
 * Editing the text of one channel post. Choosing a post to edit shows the bar; the new text is kept
 * here while it is typed and sent, and closing the bar ends the edit. An edit that failed for want
 * of a network but was kept on the device is marked to be sent again once connected.
 */
public class EditPostActionMode extends BaseRoomActionMode {

    public static final int ACTION_MODE_TYPE = 2;

    private static final String STATE_KEY = "edit_post_action_mode";
    private static final String POST_KEY = "editing_post";
    private static final String BODY_KEY = "new_body";
    private static final String RESEND_KEY = "should_resend";

    private PostData post;
    private String newBody;
    private boolean shouldResend;

    public EditPostActionMode(AppCompatActivity activity, ActionModeCallback callback) {
        super(activity, callback);
    }

    @Override
    public int getActionModeType() {
        return ACTION_MODE_TYPE;
    }

    /**
     * Starts editing the post, with its current text as the new text. A null post is ignored.
     */
    public void setEditingPost(PostData post) {
        if (post == null) {
            return;
        }
        this.post = post;
        this.newBody = post.getTextContent();
        this.shouldResend = false;
        if (isActive()) {
            invalidate();
        } else {
            startActionMode();
        }
    }

    public PostData getEditingPost() {
        return post;
    }

    public PostData getPost() {
        return post;
    }

    public boolean hasPost() {
        return post != null;
    }

    /**
     * Whether the post with this key is the one being edited.
     */
    public boolean isSelected(String postKey) {
        return post != null && postKey != null && postKey.equals(post.getPostKeyValue());
    }

    /**
     * Never null while a post is edited.
     */
    public String getNewBody() {
        return newBody != null ? newBody : "";
    }

    public void setNewBody(String newBody) {
        this.newBody = newBody;
    }

    /**
     * An edit that was kept on the device while offline must be sent again once connected.
     */
    public boolean isShouldResend() {
        return shouldResend;
    }

    /**
     * Called when an edit could not reach the server: only an edit kept on the device is sent
     * again later.
     */
    public void handleNetworkUnavailable(boolean savedOffline) {
        shouldResend = savedOffline;
    }

    @Override
    protected String getStateKey() {
        return STATE_KEY;
    }

    @Override
    protected void saveData(Bundle state) {
        state.putParcelable(POST_KEY, post);
        state.putString(BODY_KEY, newBody);
        state.putBoolean(RESEND_KEY, shouldResend);
    }

    @Override
    protected void restoreData(Bundle state) {
        post = state.getParcelable(POST_KEY);
        newBody = state.getString(BODY_KEY);
        shouldResend = state.getBoolean(RESEND_KEY);
    }

    @Override
    protected void clearData() {
        post = null;
        newBody = null;
        shouldResend = false;
    }

    @Override
    public boolean readState(Bundle savedInstanceState) {
        Bundle state = savedInstanceState != null ? savedInstanceState.getBundle(STATE_KEY) : null;
        // A saved state without its post shows no bar.
        return state != null && state.getParcelable(POST_KEY) != null && super.readState(savedInstanceState);
    }

    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        return true;
    }

    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        mode.setTitle(R.string.EDIT);
        return true;
    }

    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        return false;
    }
}

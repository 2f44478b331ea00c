package com.elvavo.elvavo.ui.actionmode;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.view.ActionMode;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;

import com.elvavo.elvavo.ui.channel.postload.PostData;
import com.welvetra.wispiapp.R;

/**
 * Editing the text of one channel post. The bar titled "Edit" stays open from setEditingPost until
 * the edit is sent and published, or the user leaves it (the bar's close button). It remembers the
 * text typed so far (the new body), so the input can be filled again after a restore, and whether
 * the edit is still waiting to reach the server, in which case the host sends it again on
 * reconnect (isShouldResend).
 */
public class EditPostActionMode extends BaseRoomActionMode {

    public static final int ACTION_MODE_TYPE = 2;

    private static final String STATE_KEY = "edit_post_action_mode";
    private static final String STATE_POST = "post";
    private static final String STATE_BODY = "new_body";
    private static final String STATE_RESEND = "resend";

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

    /** Starts editing the post: its text is the starting body, and the bar opens. */
    public void setEditingPost(PostData post) {
        if (post == null) {
            return;
        }
        this.post = post;
        this.newBody = post.getTextContent() != null ? post.getTextContent() : "";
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

    /** True while the bar is open for a post. */
    public boolean isEditing() {
        return isActive() && post != null;
    }

    /** Whether the row with this post key is the one being edited. */
    public boolean isSelected(String postId) {
        return post != null && postId != null && postId.equals(post.getPostKeyValue());
    }

    /** The text typed so far. */
    public void updateText(String text) {
        newBody = text;
    }

    public String getNewBody() {
        return newBody != null ? newBody : "";
    }

    public void setNewBody(String newBody) {
        this.newBody = newBody;
    }

    /** True while the edit has been handed over but not yet published. */
    public boolean isShouldResend() {
        return shouldResend;
    }

    /**
     * Ends the current edit. With another post, editing goes on with that one; with null the bar
     * closes.
     */
    public void endEdit(PostData next) {
        shouldResend = false;
        if (next != null) {
            setEditingPost(next);
        } else {
            finishActionMode();
        }
    }

    /**
     * Sending failed for lack of network. An edit kept offline stays open and is sent again on
     * reconnect; otherwise the edit is given up.
     */
    public void handleNetworkUnavailable(boolean savedOffline) {
        if (savedOffline) {
            shouldResend = true;
        } else {
            endEdit(null);
        }
    }

    @Override
    protected boolean hasContent() {
        return post != null;
    }

    @Override
    protected void clearContent() {
        post = null;
        newBody = null;
        shouldResend = false;
    }

    @Override
    protected String getStateKey() {
        return STATE_KEY;
    }

    @Override
    protected void writeContent(Bundle state) {
        state.putParcelable(STATE_POST, post);
        state.putString(STATE_BODY, getNewBody());
        state.putBoolean(STATE_RESEND, shouldResend);
    }

    @Override
    protected boolean readContent(Bundle state) {
        PostData saved = state.getParcelable(STATE_POST);
        if (saved == null) {
            return false;
        }
        post = saved;
        newBody = state.getString(STATE_BODY);
        if (TextUtils.isEmpty(newBody)) {
            newBody = saved.getTextContent();
        }
        shouldResend = state.getBoolean(STATE_RESEND);
        return true;
    }

    @Override
    protected void onCreateMenu(Menu menu) {
        // The input bar's send button confirms the edit; the bar only carries the title and the
        // close button.
    }

    @Override
    protected CharSequence getTitle() {
        AppCompatActivity activity = getActivity();
        return activity != null ? activity.getString(R.string.EDIT) : null;
    }

    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        return false;
    }
}

/*
 * Shared base for the channel post composer fragments, each of which builds one kind of
 * ChannelComposeData from what the user prepared. The owning ChannelCreatePostLayout must be set
 * through setCreatePostLayout before getChannelId or getCallback is used, since both read it.
 * handleMessage routes share-panel clicks (what 100) to handleSharePanelClick, which subclasses
 * may override; the defaults report nothing handled and the composer as hidden.
 */
package com.elvavo.elvavo.ui.channel.createpost.composer;

import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.View;

import com.elvavo.elvavo.im.ui.sharepanel.SharePanelItemClickEvent;
import com.elvavo.elvavo.ui.channel.createpost.ChannelCreatePostLayout;
import com.elvavo.elvavo.ui.channel.createpost.composer.data.ChannelComposeData;

public abstract class ChannelPostComposer<ComposeData extends ChannelComposeData, Callback>
        extends Fragment {
    /**
     * Set by the owner through setCreatePostLayout; subclasses also use it to toggle publish
     * readiness.
     */
    protected ChannelCreatePostLayout createPostLayout;

    public abstract ComposeData createComposeData();

    public boolean isComposerHidden() {
        return true;
    }

    /**
     * The unchecked cast means the caller's target type decides the view type; a mismatch fails
     * with ClassCastException where the result is assigned.
     */
    protected <T extends View> T findViewOf(View parentView, int resId) {
        return (T) parentView.findViewById(resId);
    }

    protected boolean handleSharePanelClick(SharePanelItemClickEvent event) {
        return false;
    }

    protected String getChannelId() {
        return createPostLayout.getChannelId();
    }

    /**
     * Returns true only for what 100 with a SharePanelItemClickEvent payload, whatever
     * handleSharePanelClick itself returns.
     */
    public boolean handleMessage(Message message) {
        boolean handled = false;

        switch (message.what) {
            case 100:
                if (message.obj instanceof SharePanelItemClickEvent) {
                    SharePanelItemClickEvent event = (SharePanelItemClickEvent) message.obj;
                    handleSharePanelClick(event);
                    handled = true;
                }
                break;
        }

        return handled;
    }

    public void setCreatePostLayout(ChannelCreatePostLayout createPostLayout) {
        this.createPostLayout = createPostLayout;
    }

    /**
     * Unchecked cast of the layout's callback to this composer's Callback type; a mismatching
     * callback fails where the result is used.
     */
    protected Callback getCallback() {
        return (Callback) createPostLayout.getComposerCallback();
    }
}

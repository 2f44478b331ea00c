/*
 * Shows a channel description in a list row and calls setText only when the text differs from what
 * was last shown. Text comes in two ways: setDescription stores it until the next onBind, and a
 * String payload in onPayload stores it and shows it at once. When the field allows two or more
 * lines, a TextLineHandler watches its text changes.
 */
package com.elvavo.elvavo.ui.channel.chatroom.viewHolder;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.elvavo.elvavo.ui.channel.chatroom.ChannelPostAdapter;
import com.elvavo.elvavo.ui.channel.chatroom.channelroomitem.PostListItemType;
import com.elvavo.elvavo.ui.channel.chatroom.viewHolder.callback.BaseChannelItemCallback;
import com.elvavo.elvavo.widget.TextLineHandler;
import com.welvetra.wispiapp.R;

public class DescriptionSectionViewHolder extends ChannelPostViewHolder<BaseChannelItemCallback> {

    private String description = "";
    private String shownDescription = "";
    private TextView descriptionView;
    private TextLineHandler lineHandler;

    public DescriptionSectionViewHolder(View view, BaseChannelItemCallback callback) {
        super(view, callback);
        descriptionView = (TextView) view.findViewById(R.id.channel_description_field);

        // TextLineHandler.ellipsize only acts when maxLines is at least 2, so the watcher is
        // attached only then.
        if(descriptionView.getMaxLines() >= 2) {
            lineHandler = new TextLineHandler(descriptionView);
            descriptionView.addTextChangedListener(lineHandler);
        }
    }

    @Override
    public void onBind(int index) {
        updateText(description);
    }

    @Override
    public void onPayload(int index, Object object) {
        if (object instanceof String) {
            description = (String) object;
            updateText(description);
        }
    }

    @Override
    public PostListItemType getItemType() {
        // No row of the post list has this section.
        return null;
    }

    public ChannelPostAdapter.ViewType getViewType() {
        return ChannelPostAdapter.ViewType.DESCRIPTION_SECTION;
    }

    /**
     * Only stores the text. It is shown on the next bind.
     */
    public void setDescription(String text) {
        description = text;
    }

    private void updateText(String text) {
        // A null description is shown as an empty string.
        if (text == null) text = "";

        // An empty shownDescription always passes, so empty text is set again on each bind;
        // otherwise binding "abc" twice calls setText once, which also spares the line watcher a
        // second run.
        if (TextUtils.isEmpty(shownDescription) || !shownDescription.equals(text)) {
            shownDescription = text;
            descriptionView.setText(shownDescription);
        }
    }
}

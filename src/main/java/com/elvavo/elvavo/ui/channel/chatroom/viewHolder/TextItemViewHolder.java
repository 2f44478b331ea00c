/*
 * Shows a plain text post. After the parent binds, it picks the post's text, URL-decodes it, turns
 * recognized links into clickable spans, and sets the result on the caption view with gravity
 * chosen from the content. A TagLinkMovementMethod attached once in the constructor handles taps
 * on those spans. Transfer state plays no part.
 */
package com.elvavo.elvavo.ui.channel.chatroom.viewHolder;

import android.text.SpannableStringBuilder;
import android.view.View;

import com.elvavo.elvavo.ui.channel.chatroom.ChannelChatRoomFragment$ChannelPostDataState;
import com.elvavo.elvavo.ui.channel.chatroom.channelroomitem.PostListItemType;
import com.elvavo.elvavo.ui.channel.chatroom.viewHolder.callback.BaseChannelItemCallback;
import com.elvavo.elvavo.ui.channel.chatroom.viewHolder.callback.TextItemCallback;
import com.elvavo.elvavo.ui.channel.postload.PostData;
import com.elvavo.elvavo.ui.textlink.TagLinkMovementMethod;
import com.elvavo.elvavo.utils.StringUtil;
import com.elvavo.elvavo.utils.UiUtils;
import com.elvavo.elvavo.utils.linkify.ElvavoLinkify;

public class TextItemViewHolder extends BasicItemViewHolder<BaseChannelItemCallback> {
    public TextItemViewHolder(TextItemCallback itemCallback, View itemView) {
        super(itemCallback, itemView);

        // Set once per holder, so every later bind of this recycled view keeps the same movement
        // method.
        if (itemView != null) {
            linkMovementMethod = new TagLinkMovementMethod();
            captionView.setMovementMethod(linkMovementMethod);
        }
    }

    @Override
    public void onBind(int position) {
        super.onBind(position);

        refreshStatus();
    }

    @Override
    protected void updatePostState(ChannelChatRoomFragment$ChannelPostDataState state) {
        // no need, just showing text
    }

    @Override
    public PostListItemType getItemType() {
        return PostListItemType.TEXT_ITEM;
    }

    private void refreshStatus() {
        final PostData data = getPostData();
        if (data != null) {
            // getText wins when present and is turned into a plain String, dropping any spans it
            // carried; getTextContent is the fallback.
            CharSequence text = data.getText();
            if (text != null) {
                text = text.toString();
            } else {
                text = data.getTextContent();
            }

            if (text != null) {
                final String rawText = text.toString();
                // The text is decoded before links are searched for, so encoded URLs are found in
                // their readable form.
                final SpannableStringBuilder spannableString = new SpannableStringBuilder(StringUtil.urlDecode(rawText));
                ElvavoLinkify.addLinks(spannableString, 127);

                text = spannableString;
            }

            // A post with no text at all still reaches showText with null, which clears what the
            // recycled view showed before.
            showText(text);
        }
    }

    private void showText(CharSequence text) {
        if (captionView != null) {
            captionView.setText(text);
            UiUtils.setGravityByContent(text, captionView);
        }
    }
}

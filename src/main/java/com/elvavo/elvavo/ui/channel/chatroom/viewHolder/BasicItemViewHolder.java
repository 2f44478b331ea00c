/*
 * Base for channel post rows with a status view, an optional caption and a selection area. The
 * constructor looks these views up and forwards unhandled caption taps to the selection area;
 * onBind refreshes the status view, and adapter payloads pass through onPayload to handlePayload,
 * which updates the view counter, the status view or the transfer state.
 */
package com.elvavo.elvavo.ui.channel.chatroom.viewHolder;

import android.support.v4.content.ContextCompat;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elvavo.elvavo.ui.channel.chatroom.ChannelChatRoomFragment;
import com.elvavo.elvavo.ui.channel.chatroom.ChannelPostAdapter;
import com.elvavo.elvavo.ui.channel.chatroom.viewHolder.callback.BaseChannelItemCallback;
import com.elvavo.elvavo.ui.channel.postload.PostData;
import com.elvavo.elvavo.ui.channel.views.PostStatusView;
import com.elvavo.elvavo.ui.textlink.TagLinkMovementMethod;
import com.elvavo.elvavo.utils.StringUtil;
import com.elvavo.elvavo.utils.linkify.ElvavoLinkify;
import com.elvavo.elvavo.widget.extended.InterceptLinearGroup;
import com.welvetra.wispiapp.R;
import com.elvavo.elvavo.ui.channel.chatroom.ChannelChatRoomFragment$ChannelPostDataState;
import com.elvavo.elvavo.ui.channel.chatroom.ChannelPostAdapter$Payload;
import com.elvavo.elvavo.ui.channel.chatroom.ChannelPostAdapter$PayloadType;

public abstract class BasicItemViewHolder<Callback extends BaseChannelItemCallback> extends ChannelPostViewHolder<Callback> {
    public static final String LOG_TAG = BasicItemViewHolder.class.getSimpleName();

    protected PostStatusView statusView;
    protected TextView captionView;
    private ViewGroup captionHolder;
    private InterceptLinearGroup selectionArea;
    /**
     * Field initializers run after the ChannelPostViewHolder constructor has stored the context,
     * so getContext() already returns it here.
     */
    private final int selectedColor = ContextCompat.getColor(getContext(), R.color.selected_message);
    private final int normalColor = 0;
    private boolean highlighted;

    protected TagLinkMovementMethod linkMovementMethod;

    public void clearLinks() {
        if (linkMovementMethod != null) {
            linkMovementMethod.cancel();
        }
    }

	public BasicItemViewHolder(Callback callback, View itemView) {
		super(itemView, callback);

        // statusView is used without a null check on the next line, so every layout used with this
        // holder must contain post_status_view; the other three lookups may return null and are
        // checked before use.
        statusView = findView(R.id.post_status_view);
        statusView.setTheme(getThemeResId());

        captionView = findView(R.id.channel_post_caption);
        captionHolder = findView(R.id.item_channel_media_caption_holder);
        selectionArea = findView(R.id.post_selection_area);

        if (captionView != null) {
            // The link movement method records whether it consumed the touch; only an unconsumed
            // tap reaches the selection area, so tapping a link in the caption does not also
            // select the post.
            captionView.setOnClickListener(view -> {
                // Pass to selection area if the link movement method doesn't handle the click
                if ((linkMovementMethod == null || !linkMovementMethod.getHandled()) && selectionArea != null) {
                    selectionArea.performClick();
                }
            });

            // Long clicks follow the same rule and count as consumed only when the selection area
            // actually handled its long click.
            captionView.setOnLongClickListener(view -> {
                // Pass the click to the selection area if the link movement method doesn't handle the click
                return (linkMovementMethod == null || !linkMovementMethod.getHandled()) && selectionArea != null && selectionArea.performLongClick();
            });
        }
	}

    protected void updateCaption() {
        if (captionHolder == null || statusView == null || captionView == null) {
            return;
        }

        // Hide the caption view if the caption is empty
        String caption = getPostData().getTextContent();
        if (caption != null) {
            // Non-breaking spaces are trimmed before the empty check, so a caption made only of
            // them counts as empty and hides the holder.
            caption = StringUtil.trimNonBreakingSpaces(caption);
        }

        if (TextUtils.isEmpty(caption)) {
            captionHolder.setVisibility(View.GONE);
            statusView.setTheme(1);
        } else {
            captionHolder.setVisibility(View.VISIBLE);
            statusView.setTheme(0);
            // URL decoding happens after the empty check, and links are added to the decoded text
            // so their spans match what is shown.
            caption = StringUtil.urlDecode(caption);

            SpannableStringBuilder messageText = new SpannableStringBuilder(caption);
            ElvavoLinkify.addLinks(messageText, 127);

            captionView.setText(messageText);
        }
    }

    public InterceptLinearGroup getSelectionArea() {
        return selectionArea;
    }

    @Override
	public void onBind(int position) {
		PostData data = getPostData();
		if (data == null) {
			Log.e(LOG_TAG, " Can not bind view - Data is NULL");
			return;
		}
        updateStatusView();
	}

    @Override
    public final void onPayload(int position, Object payloadObj) {
        // Payloads of any other type are ignored; the method is final, so subclasses customise
        // behaviour through handlePayload.
        if (payloadObj instanceof ChannelPostAdapter$Payload) {
            ChannelPostAdapter$Payload payload = (ChannelPostAdapter$Payload) payloadObj;
            handlePayload(position, payload.getType(), payload.getData());
        }
    }

	public void handlePayload(int position, ChannelPostAdapter$PayloadType type, Object payload) {
        switch (type) {
			// This case has no break: after storing the new counter it falls through and refreshes
			// the status view as a display-time update does.
			case NUMBER_OF_VIEWS_CHANGED:
				Integer counter = (Integer) payload;
				getPostData().setCounter(counter);
			case ACTION_UPDATE_DISPLAY_TIME:
				this.updateStatusView();
				break;
			case ACTION_UPDATE_POST_STATE:
                // The payload must be a ChannelPostDataState here; any other type fails with
                // ClassCastException.
                updatePostState((ChannelChatRoomFragment$ChannelPostDataState) payload);
				break;
            default:
                break;
		}
	}

    /**
     * Unchecked cast: the caller's target type decides T, so a mismatched view type fails at the
     * assignment, and a missing id yields null.
     */
    protected <T> T findView(int viewId) {
        return (T) itemView.findViewById(viewId);
    }

    protected abstract void updatePostState(ChannelChatRoomFragment$ChannelPostDataState state);

    /**
     * Stores the state and shows it at once, for a holder shown outside the list (position -1).
     */
    public void updateState(int position, ChannelChatRoomFragment$ChannelPostDataState state) {
        setPostDataState(state);
        // The state is stored even when null, but only a non-null state reaches updatePostState,
        // whose overrides read from it.
        if (state != null) {
            updatePostState(state);
        }
    }

    protected int getThemeResId() {
        return 0;
    }

    public void setHighlighted(boolean highlighted) {
        this.highlighted = highlighted;
        if (selectionArea != null) {
            selectionArea.setBackgroundColor(highlighted ? selectedColor : normalColor);
        }
    }

    private void updateStatusView() {
        if (statusView != null) {
            statusView.updateWith(getPostData());
        }
    }
}

/*
 * Drives the header strip above the chat input, which holds a title, subtitle, icon, thumbnail and
 * cancel button. attachView binds the views through bindViews, which subclasses extend. activate
 * makes the strip visible and animates its parts in; deactivate removes it at once. showMessages
 * fills the title and thumbnail from the first message. The cancel button reports to the
 * listener's onCancelHeader. headerIcon and subtitleText are package-visible so subclasses can
 * fill them.
 */
package com.elvavo.elvavo.im.ui.input.states;

import android.content.Context;
import android.support.constraint.ConstraintLayout;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.common.base.Preconditions;
import com.elvavo.elvavo.animator.ConstraintAnimator;
import com.elvavo.elvavo.animator.item.ScaleVisibilityItem;
import com.elvavo.elvavo.im.fragment.chatRoom.loading.model.RoomStateMessage;
import com.elvavo.elvavo.im.ui.ExEditText;
import com.elvavo.elvavo.utils.image.ImageManager;
import com.elvavo.elvavo.widget.ElvavoImageView;
import com.welvetra.wispiapp.R;

import java.util.List;

public class HeaderInputAction extends EmptyInputAction implements View.OnClickListener {
    private ConstraintAnimator animator;
    private View cancelButton;
    ImageView headerIcon;
    private ExEditText inputField;
    private ElvavoImageView headerImage;
    private TextView titleText;
    TextView subtitleText;
    private ConstraintLayout headerLayout;

    @Override
    public void attachView(Context context, ViewGroup group) {
        super.attachView(context, group);
        bindViews(group);
    }

    @Override
    public void activate() {
        headerLayout.setVisibility(View.VISIBLE);

        // The animation is posted, so it runs only after the visibility change has been processed
        // on the UI thread.
        headerLayout.post(() -> {
            List<ScaleVisibilityItem> items = buildVisibilityItems(true, titleText, subtitleText);
            animator.applyItems(items, false);

            items = buildVisibilityItems(true, headerIcon, cancelButton);
            animator.applyItems(items, true);
        });
    }

    @Override
    public void deactivate() {
        // Unlike activate, hiding is immediate and not posted.
        headerLayout.setVisibility(View.GONE);
        List<ScaleVisibilityItem> items = buildVisibilityItems(false, headerIcon, titleText, subtitleText, cancelButton);
        animator.applyItems(items, false);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.input_header_cancel)
            getListener().onCancelHeader();
    }

    @Override
    public void clearText() {
        inputField.backspace();
    }

    @Override
    public void appendText(String text) {
        insertText(inputField, text);
    }

    @Override
    public void showMessages(List<RoomStateMessage> messages) {
        // An empty list throws IllegalArgumentException; only the first message is used here.
        Preconditions.checkArgument(!messages.isEmpty());

        RoomStateMessage message = messages.get(0);

        showSender(message);
        showIcon(message);
    }

    private void showIcon(RoomStateMessage message) {
        // Messages without media get no URL, so the thumbnail is hidden.
        final String url = message.hasMediaContent() ? message.getMediaInfo().thumbnailPath : null;

        // The image is shown only when the message has a thumbnail; otherwise headerImage is
        // hidden.
        final boolean hasThumbnail = !TextUtils.isEmpty(url);
        ScaleVisibilityItem item = ScaleVisibilityItem.forView(headerImage, hasThumbnail);
        animator.applyItem(item, true);

        if (hasThumbnail) {
            // The image is loaded only after its item has been applied as visible.
            ImageManager.getInstance().loadFirstExistingFile(headerImage, new String[]{url});
        }
    }

    private void showSender(RoomStateMessage message) {
        // An empty or null sender name shows the YOU string instead.
        if (TextUtils.isEmpty(message.senderName))
            titleText.setText(titleText.getResources().getString(R.string.YOU));
        else
            titleText.setText(message.senderName);
    }


    /**
     * Needs the header layout in the tree, since the animator and the cancel click listener are
     * set on views found here.
     */
    void bindViews(View group) {
        headerLayout = (ConstraintLayout) group.findViewById(R.id.main_input_header);
        animator = new ConstraintAnimator(headerLayout);

        inputField = (ExEditText) group.findViewById(R.id.input_edit_field);

        headerIcon      = (ImageView) group.findViewById(R.id.input_header_icon);
        headerImage     = (ElvavoImageView) group.findViewById(R.id.input_header_image);
        titleText       = (TextView) group.findViewById(R.id.input_header_text1);
        subtitleText    = (TextView) group.findViewById(R.id.input_header_text2);
        cancelButton    = group.findViewById(R.id.input_header_cancel);
        cancelButton.setOnClickListener(this);
    }
}

/*
 * Shows a file post as a row with its name, size and type icon, plus a circular progress view and
 * a cancel icon while a transfer runs. onBind fills the name, size and icon, then calls the base
 * subscribeDownloadEvents, which restores any transfer state and listens for download requests.
 * Transfer-state payloads arrive in updatePostState, and the base download callbacks call
 * showProgress, showCompletedState or showFailedState on the main thread. Taps on the message area
 * go to onClick, which picks an action from the transfer state and the stored file path.
 */
package com.elvavo.elvavo.ui.channel.chatroom.viewHolder;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.net.Uri;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.github.rahatarmanahmed.cpv.CircularProgressView;
import com.elvavo.elvavo.dialog.ElvavoDialogFactory;
import com.elvavo.elvavo.im.fragment.chatRoom.bubbles.ChatRoomFileBubble;
import com.elvavo.elvavo.multiplemediaselect.multimediafolder.Utils;
import com.elvavo.elvavo.ui.channel.chatroom.ChannelChatRoomFragment;
import com.elvavo.elvavo.ui.channel.chatroom.channelroomitem.PostListItemType;
import com.elvavo.elvavo.ui.channel.chatroom.viewHolder.callback.ChannelPostContextualCallback;
import com.elvavo.elvavo.utils.FileProvider;
import com.elvavo.elvavo.utils.FileUtil;
import com.elvavo.utils.ElvavoNetworkUtil;
import com.welvetra.wispiapp.R;

import java.io.File;
import java.net.URLConnection;
import java.util.List;
import com.elvavo.elvavo.ui.channel.chatroom.ChannelChatRoomFragment$ChannelPostDataState;

public class FileItemViewHolder extends BaseFileItemViewHolder implements View.OnClickListener {
    private final TextView nameView;
    private final TextView sizeView;
    private final ImageView typeIconView;

    private final CircularProgressView progressView; // Generic progress view
    private final ImageView controlButton; // Play / cancel button
    private final View downloadButtonContainer;

    public FileItemViewHolder(ChannelPostContextualCallback callback, View view) {
        super(callback, view);
        final Context ctx = getContext();

        nameView = (TextView) itemView.findViewById(R.id.file_name);
        sizeView = (TextView) itemView.findViewById(R.id.file_size);
        typeIconView = (ImageView) itemView.findViewById(R.id.file_type_icon);

        progressView = (CircularProgressView) itemView.findViewById(R.id.media_progress_bar);
        // The view starts indeterminate; updateProgress switches it to a determinate percentage.
        progressView.setIndeterminate(true);

        controlButton = (ImageView) itemView.findViewById(R.id.media_control_button);
        // The cast needs the control button's parent to give it margin layout params; the
        // keyline_8 margin is applied on all four sides.
        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) controlButton.getLayoutParams();
        Resources resources = ctx.getResources();
        int buttonMargin = resources.getDimensionPixelSize(R.dimen.keyline_8);
        lp.setMargins(buttonMargin, buttonMargin, buttonMargin, buttonMargin);

        controlButton.setLayoutParams(lp);

        downloadButtonContainer = itemView.findViewById(R.id.download_button_container);

        progressView.setColor(ContextCompat.getColor(ctx, R.color.conf_chat_room_bg));
        // The progress view itself stays visible; whether it is seen depends on
        // downloadButtonContainer, which showIdleState hides and updateProgress reveals.
        progressView.setVisibility(View.VISIBLE);

        ViewGroup.MarginLayoutParams pvLayoutParams = (ViewGroup.MarginLayoutParams) progressView.getLayoutParams();
        int margin = resources.getDimensionPixelSize(R.dimen.keyline_2);
        pvLayoutParams.setMargins(margin, margin, margin, margin);
        progressView.setLayoutParams(pvLayoutParams);

        View btnView = view.findViewById(R.id.msg_display);
        btnView.setOnClickListener(this);
    }

    @Override
    public void onBind(int position) {
        super.onBind(position);

        String sizeText = Utils.formatFileSize(postData.getSizeBytes());
        String fileName = postData.getFileName();
        // When no name is stored, the caption holds the file path and its last segment is used: a
        // caption of "files/report.pdf" shows "report.pdf".
        if (TextUtils.isEmpty(fileName)) {
            // The filename is empty. Use the caption instead
            String caption = postData.getCaption();
            //Must parse the file's name from the caption URI
            if (caption != null) {
                fileName = Uri.parse(caption).getLastPathSegment();
            }
        }

        String mimeType = !TextUtils.isEmpty(fileName) ? FileUtil.guessMimeType(fileName) : null;
        sizeView.setText(sizeText);
        nameView.setText(fileName);
        typeIconView.setImageResource(ChatRoomFileBubble.DocumentIcon.getIconResForMime(mimeType));

        // Called last, so the restored transfer state can replace the size text and icon set
        // above.
        subscribeDownloadEvents();
    }

    @Override
    public void onClick(View v) {
        // Checks run in order: an active transfer is cancelled, a pending one selects the post, a
        // stored path opens the file, and otherwise the post goes to onPostCopy only when the
        // network is up. For example, a post in state 2 that also has a caption is cancelled, not
        // opened.
        if (v.getId() == R.id.msg_display) {
            String caption = postData.getCaption();
            if (isTransferActive()) {
                cancelDownload();
            } else if (isTransferPending()) {
                getCallback().onItemSelected(postData.getPostKeyValue());
            } else if (!TextUtils.isEmpty(caption)) {
                openFile(caption);
            } else if (isNetworkAvailable()) {
                getCallback().onPostCopy(postData);
            }
        }
    }

    @Override
    public PostListItemType getItemType() {
        return PostListItemType.FILE_ITEM;
    }

    @Override
    protected void updatePostState(ChannelChatRoomFragment$ChannelPostDataState state) {
        // The base call stores the state first, so isTransferActive and isTransferPending in
        // onClick see the new value.
        super.updatePostState(state);

        // States 1 and 5 show the cancel icon with the progress ring at zero, 2 and 8 show bytes
        // transferred, 3, 4, 9 and 10 return to idle, and any other state leaves the row as it is.
        switch (state.getUploadDownloadState()) {
            case 1:
            case 5: {
                // Show indeterminate progress on the download/upload progress bar
                refreshStatus();
                break;
            }
            case 2:
            case 8:
                showProgress(state.getProgressInBytes(), postData.getSizeBytes());
                break;
            case 3:
            case 4:
            case 9:
            case 10:
                showIdleState();
                break;
            default:
                break;
        }
    }

    @Override
    protected void refreshStatus() {
        // Swaps the type icon for the cancel icon and reveals the progress container at zero
        // through updateProgress.
        controlButton.setImageResource(R.drawable.bubble_cancel);
        progressView.setIndeterminate(true);
        typeIconView.setVisibility(View.INVISIBLE);
        updateProgress(0);
    }

    @Override
    protected void showProgress(long progressBytes, long maxBytes) {
        String sizeText = Utils.formatFileSize(progressBytes) + " / " + Utils.formatFileSize(maxBytes);
        sizeView.setText(sizeText);
        typeIconView.setVisibility(View.INVISIBLE);
        controlButton.setImageResource(R.drawable.bubble_cancel);

        // The float cast comes before the division, so this is not integer division: 512 of 2048
        // bytes gives 0.25 and a progress of 25.
        float downlodPct = (float) progressBytes / maxBytes;

        updateProgress(downlodPct * 100.0F);
    }

    @Override
    protected void showCompletedState() {
        // Reset status
        showIdleState();
    }

    @Override
    protected void showFailedState() {
        showIdleState();
    }

    @Override
    protected void showIdleState() {
        progressView.setProgress(0);
        progressView.setIndeterminate(true);
        downloadButtonContainer.setVisibility(View.GONE);
        // Restores the type icon and the full size text that showProgress replaced.
        typeIconView.setVisibility(View.VISIBLE);
        sizeView.setText(Utils.formatFileSize(postData.getSizeBytes()));
    }

    private void updateProgress(float progress) {
        if (downloadButtonContainer.getVisibility() == View.GONE) {
            progressView.setIndeterminate(false);
            downloadButtonContainer.setVisibility(View.VISIBLE);
        }

        if (progressView.isIndeterminate()) {
            progressView.setIndeterminate(false);
        }

        progressView.setProgress(progress);
    }

    private void openFile(String filePath) {
        if (!TextUtils.isEmpty(filePath)) {
            final Context context = getContext();

            Intent intent = new Intent(Intent.ACTION_VIEW)
                    .setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

            // The type is guessed from the name's extension and is null when the extension is
            // unknown.
            String mimeType = URLConnection.guessContentTypeFromName(filePath);

            Uri path = FileUtil.getFileUri(context, new File(filePath));
            // Together with FLAG_GRANT_READ_URI_PERMISSION, this lets the chosen app read the file
            // through the returned URI.
            FileProvider.grantAccessForUri(path);

            intent.setDataAndType(path, mimeType);
            PackageManager manager = context.getPackageManager();
            List<ResolveInfo> appsFound = manager.queryIntentActivities(intent, 0);

            // A chooser is started only when some activity can handle the intent; otherwise a
            // dialog says the action cannot be performed.
            if (appsFound.size() > 0) {
                context.startActivity(Intent.createChooser(intent, context.getString(R.string.SELECT_ACTION)));
            } else {
                ElvavoDialogFactory.getInstance()
                        .buildFromResIds(context, R.string.POPUP_WISPI, R.string.action_can_not_perform)
                        .create()
                        .show();
            }
        }
    }

    private boolean isNetworkAvailable() {
        Context context = getContext();
        // Shows the default no-network dialog as a side effect before returning false.
        if (ElvavoNetworkUtil.isNetworkConnected()) {
            return true;
        } else {
            ElvavoDialogFactory.getInstance()
                    .createDefaultNoNetworkDialog(context)
                    .show();
        }
        return false;
    }
}

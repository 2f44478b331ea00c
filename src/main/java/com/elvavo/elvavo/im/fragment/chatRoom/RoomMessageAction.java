/*
 * Static helpers for message actions. Both forward calls wrap their content in a
 * ForwardContentWrapper and open the forward screen through MainActivity's navigation manager;
 * with any other kind of context they only log. shareFile hands a local file to other apps through
 * the system chooser.
 */
package com.elvavo.elvavo.im.fragment.chatRoom;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.google.common.collect.Lists;
import com.elvavo.Log;
import com.elvavo.chat.ChannelPostData;
import com.elvavo.elvavo.im.fragment.chatRoom.loading.model.RoomStateMessage;
import com.elvavo.elvavo.main.FragmentInfo;
import com.elvavo.elvavo.main.MainActivity;
import com.elvavo.elvavo.ui.channel.forward.controller.ForwardMainFragment;
import com.elvavo.elvavo.ui.channel.forward.model.ForwardContentWrapper;
import com.welvetra.wispiapp.R;

import java.io.File;
import java.util.List;

public class RoomMessageAction {

    public static void forwardMessages(Context context, List<RoomStateMessage> messages) {
        Log.debug("forward chat message");

        if (context instanceof MainActivity) {
            // Lists.newArrayList copies the messages, so later changes to the caller's list do not
            // reach the forward screen.
            showForwardFragment((MainActivity) context,
                    new ForwardContentWrapper.Builder().withMessages(Lists.newArrayList(messages)).build());
        } else {
            Log.error("Error while forward: context activity is not MainActivity");
        }
    }

    public static void forwardChannelMessage(Context context, String title, ChannelPostData postData) {
        Log.debug("forward channel message");

        if (context instanceof MainActivity) {
            showForwardFragment((MainActivity) context,
                    new ForwardContentWrapper.Builder().withText(title).withPostData(postData).build());
        } else {
            Log.error("Error while forward: context activity is not MainActivity");
        }
    }

    /**
     * Replaces the current screen with MAIN_FORWARD. The processor casts the fragment it receives
     * to ForwardMainFragment and passes the wrapper to it.
     */
    private static void showForwardFragment(MainActivity mainActivity, ForwardContentWrapper wrapper) {
        mainActivity.getNavigationManager()
                .beginTransaction()
                .replace(FragmentInfo.MAIN_FORWARD)
                .setFragmentProcessor((fragment, info) -> {
                    ((ForwardMainFragment) fragment).setContentWrapper(wrapper);
                }).commit();
    }

    public static void shareFile(Context context, String filePath, String contentType) {
        Log.debug("share");

        // A null context skips sharing silently. filePath must not be null, since new File(null)
        // throws NullPointerException.
        if (context != null) {
            Intent intent = new Intent();
            // NEW_TASK is also set on the chooser below, so a context that is not an activity can start it.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setAction(Intent.ACTION_SEND);
            // A file-scheme Uri built from the path is sent as the stream, and contentType becomes
            // the MIME type that filters the target apps.
            intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(filePath)));
            intent.setType(contentType);

            Intent chooser = Intent.createChooser(intent,
                    context.getResources().getText(R.string.send_to));
            chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(chooser);
        }
    }
}

/*
 * Answers, for each post, whether the current viewer may edit or delete it.
 */
package com.elvavo.elvavo.ui.channel.chatroom;

import com.elvavo.elvavo.ui.channel.postload.PostData;

public interface ChannelPostAdapter$ChannelPermissionProvider {
   boolean canEdit(PostData post);

   boolean canDelete(PostData post);
}

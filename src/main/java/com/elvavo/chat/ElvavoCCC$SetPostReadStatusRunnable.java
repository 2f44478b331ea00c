package com.elvavo.chat;

import com.elvavo.database.DBChannelPost;
import com.elvavo.database.ManagedObjectContext;

/**
 * Sets a channel post's read flag in a new context and saves only if the flag changed.
 */
final class ElvavoCCC$SetPostReadStatusRunnable implements Runnable {
	final String postId;
	final boolean read;

	ElvavoCCC$SetPostReadStatusRunnable(String postId, boolean read) {
		this.postId = postId;
		this.read = read;
	}

	@Override
	public void run() {
        final ManagedObjectContext moContext = new ManagedObjectContext();
        final DBChannelPost channelPost = ElvavoCCC.getChannelPostByLocalId(moContext, this.postId);
        // A missing post or an unchanged flag skips the save, so repeated calls write nothing.
        if (channelPost != null && channelPost.isReadStatus() != this.read) {
            channelPost.setReadStatus(this.read);
            moContext.save();
        }
	}
}

/*
 * Holds a channel post together with its optional media item. The view constructor rebuilds both
 * from one joined row through ChannelPostFactory, so mediaItem can be null there too.
 */
package com.elvavo.chat;

import com.elvavo.database.DBChannelPost;
import com.elvavo.database.DBChannelPostMediaItem;
import com.elvavo.database.DBChannelPostView;

public class ChannelPostData {

	public final DBChannelPost post;
	public final DBChannelPostMediaItem mediaItem;

	public ChannelPostData(DBChannelPost post)
	{
		this.post = post;
		// Posts created this way carry no media item; readers must check mediaItem for null.
		this.mediaItem = null;
	}

	public ChannelPostData(DBChannelPost post, DBChannelPostMediaItem mediaItem)
	{
		this.post = post;
		this.mediaItem = mediaItem;
	}

	public ChannelPostData(DBChannelPostView view)
	{
		this.post = ChannelPostFactory.createPostFromView(view);
		this.mediaItem = ChannelPostFactory.createMediaItemFromView(view);
	}

}

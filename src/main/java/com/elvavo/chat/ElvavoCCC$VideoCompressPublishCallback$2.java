package com.elvavo.chat;

import com.elvavo.database.ManagedObjectContext;

class ElvavoCCC$VideoCompressPublishCallback$2 implements Runnable
{
    final ElvavoCCC$VideoCompressPublishCallback owner;
    
    ElvavoCCC$VideoCompressPublishCallback$2(final ElvavoCCC$VideoCompressPublishCallback owner) {
        this.owner = owner;
    }
    
    /**
     * Sets the media item status to 0 and saves only the post, not the item. It then publishes
     * with the item otherwise unchanged.
     */
    @Override
    public void run() {
        final ManagedObjectContext moc = new ManagedObjectContext();
        this.owner.mediaItem.setStatus(0);
        moc.add(this.owner.post);
        moc.save();
        ElvavoCCC.publishChannelPost(new ChannelPostData(this.owner.post, this.owner.mediaItem), this.owner.callback);
    }
}

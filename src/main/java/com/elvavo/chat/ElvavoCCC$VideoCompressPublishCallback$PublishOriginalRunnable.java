package com.elvavo.chat;

import com.elvavo.database.ManagedObjectContext;

class ElvavoCCC$VideoCompressPublishCallback$PublishOriginalRunnable implements Runnable
{
    final ElvavoCCC$VideoCompressPublishCallback owner;
    
    ElvavoCCC$VideoCompressPublishCallback$PublishOriginalRunnable(final ElvavoCCC$VideoCompressPublishCallback owner) {
        this.owner = owner;
    }
    
    /**
     * Marks the media item's compression as done (in memory; only the post is saved) and publishes
     * with the original file.
     */
    @Override
    public void run() {
        final ManagedObjectContext moc = new ManagedObjectContext();
        this.owner.mediaItem.setAllowVideoCompress(false);
        moc.add(this.owner.post);
        moc.save();
        ElvavoCCC.publishChannelPost(new ChannelPostData(this.owner.post, this.owner.mediaItem), this.owner.callback);
    }
}

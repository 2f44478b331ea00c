package com.elvavo.chat;

import com.elvavo.database.ManagedObjectContext;

import java.io.File;

class ElvavoCCC$VideoCompressPublishCallback$PublishCompressedRunnable implements Runnable
{
    final ElvavoCCC$VideoCompressPublishCallback owner;
    final File file;
    
    ElvavoCCC$VideoCompressPublishCallback$PublishCompressedRunnable(final ElvavoCCC$VideoCompressPublishCallback owner, final File file) {
        this.owner = owner;
        this.file = file;
    }
    
    /**
     * Stores the compressed file's path and size on the media item and marks its compression as
     * done. Post and item are saved before publishing, so the publish sees the new file.
     */
    @Override
    public void run() {
        final ManagedObjectContext moc = new ManagedObjectContext();
        this.owner.mediaItem.setFileLocalPath(this.file.getAbsolutePath());
        this.owner.mediaItem.setSize(this.file.length());
        this.owner.mediaItem.setAllowVideoCompress(false);
        moc.add(this.owner.post);
        moc.add(this.owner.mediaItem);
        moc.save();
        ElvavoCCC.publishChannelPost(new ChannelPostData(this.owner.post, this.owner.mediaItem), this.owner.callback);
    }
}

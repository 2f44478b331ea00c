/*
 * Makes a small (MINI_KIND) thumbnail of a video file with ThumbnailUtils and delivers it paired
 * with a null file. When no thumbnail can be produced it fails instead. The video file is left in
 * place.
 */
package com.elvavo.elvavo.im.fragment.chatRoom.mediatask;

import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;
import android.util.Pair;

import java.io.File;

public class PrepareRoomVideoTask extends PrepareMediaTask<Bitmap> {
    public PrepareRoomVideoTask(File file, EventListener<Bitmap> listener) {
        super(file, listener);
    }

    @Override
    void prepare() {
        Bitmap thumbNail = ThumbnailUtils.createVideoThumbnail(file.getPath(), MediaStore.Video.Thumbnails.MINI_KIND);
        if (thumbNail == null) {
            notifyFailure();
            return;
        }

        deliverResult(new Pair<>(null, thumbNail));
    }
}

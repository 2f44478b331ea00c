/*
 * Builds and rescales bitmap thumbnails by delegating to ChatRoomUtil. The file-based
 * createThumbnail first loads a scaled bitmap from disk, then passes it through the same upload
 * scaling as the bitmap overload.
 */
package com.elvavo.elvavo.provider;

import android.graphics.Bitmap;

import com.elvavo.elvavo.utils.ChatRoomUtil;
import com.elvavo.provider.IMediaThumbnailProvider;

import java.io.File;

public class MediaThumbnailProvider implements IMediaThumbnailProvider {

    @Override
    public Bitmap createThumbnail(File file, boolean square, boolean highQuality) {
        Bitmap bitmap = ChatRoomUtil.loadScaledBitmap(file);
        return createThumbnail(bitmap, square, highQuality);
    }

    /**
     * Not an interface override; the file variant calls this overload so both paths scale the same
     * way.
     */
    public Bitmap createThumbnail(Bitmap bitmap, boolean square, boolean highQuality) {
        return ChatRoomUtil.scaleBitmapForUpload(bitmap, square, highQuality);
    }

    @Override
    public Bitmap scaleThumbnail(Bitmap bitmap, boolean uploadThumbnail) {
        return ChatRoomUtil.scaleBitmap(bitmap, uploadThumbnail);
    }
}

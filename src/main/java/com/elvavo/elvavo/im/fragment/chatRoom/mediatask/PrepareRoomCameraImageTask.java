/*
 * Turns a camera photo into an upload payload. It decodes the image, saves it through
 * ChatRoomUtil, deletes the source file and writes a cache file through the file manager. It then
 * encodes a scaled copy as a JPEG string at quality 100. Success delivers the cache file paired
 * with that string, and the first null result stops the chain with notifyFailure. decodeImage and
 * scaleBitmap are package-private hooks that the ephemeral subclass overrides.
 */
package com.elvavo.elvavo.im.fragment.chatRoom.mediatask;

import android.graphics.Bitmap;
import android.util.Pair;

import com.elvavo.Log;
import com.elvavo.connect.impl.ElvavoConnectImpl;
import com.elvavo.filetransfer.TransferImageUtils;
import com.elvavo.elvavo.utils.ChatRoomUtil;

import java.io.File;

public class PrepareRoomCameraImageTask extends PrepareMediaTask<String> {
    private static final String logTag = "PrepareRoomCameraImageTask";

    public PrepareRoomCameraImageTask(File file, EventListener<String> listener) {
        super(file, listener);
    }

    @Override
    void prepare() {
        Bitmap bitmap = decodeImage();
        if (bitmap == null) {
            notifyFailure();
            return;
        }

        ChatRoomUtil.saveBitmapToFile(bitmap);
        // The source is deleted after the save and before the cache file is written, so a later
        // failure cannot start over from the original file.
        file.delete();

        File cacheFile = createCacheFile(bitmap);
        if (cacheFile == null) {
            notifyFailure();
            return;
        }

        Bitmap bitmapScaled = scaleBitmap(bitmap);
        if (bitmapScaled == null) {
            notifyFailure();
            return;
        }

        String encodedImg = TransferImageUtils.encodeBitmap(bitmapScaled, Bitmap.CompressFormat.JPEG, 100);
        if (encodedImg == null) {
            notifyFailure();
            return;
        }

        deliverResult(new Pair<>(cacheFile, encodedImg));
    }

    /**
     * Any exception from the file manager becomes null, so prepare() reports failure instead of
     * the exception escaping on the executor thread.
     */
    private File createCacheFile(Bitmap bitmap) {
        try {
            return ElvavoConnectImpl.getInstance().getFileManager().saveBitmap(bitmap, 450);
        } catch (Exception e) {
            Log.error(logTag, "Error on Create cache file", e);
            return null;
        }
    }

    /**
     * Passes false where the ephemeral subclass passes true.
     */
    Bitmap decodeImage() {
        return ChatRoomUtil.loadScaledBitmap(file, false);
    }

    Bitmap scaleBitmap(Bitmap bitmap) {
        return ChatRoomUtil.scaleBitmapForUpload(bitmap, false, true);
    }
}

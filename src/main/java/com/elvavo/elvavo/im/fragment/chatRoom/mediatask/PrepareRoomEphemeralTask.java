/*
 * Prepares an ephemeral image like a camera image, but writes neither a saved copy nor a cache
 * file. It decodes the image, deletes the source, scales and JPEG-encodes it, then delivers a pair
 * whose file is null. Both inherited hooks are overridden so their first flag is true.
 */
package com.elvavo.elvavo.im.fragment.chatRoom.mediatask;

import android.graphics.Bitmap;
import android.util.Pair;

import com.elvavo.filetransfer.TransferImageUtils;
import com.elvavo.elvavo.utils.ChatRoomUtil;

import java.io.File;

public class PrepareRoomEphemeralTask extends PrepareRoomCameraImageTask {
    public PrepareRoomEphemeralTask(File file, EventListener<String> listener) {
        super(file, listener);
    }

    @Override
    void prepare() {
        Bitmap bitmap = decodeImage();
        if (bitmap == null) {
            notifyFailure();
            return;
        }

        file.delete();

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

        // first is null because no cache file exists, so listeners of this task must handle a null
        // file.
        deliverResult(new Pair<>(null, encodedImg));
    }

    @Override
    Bitmap decodeImage() {
        return ChatRoomUtil.loadScaledBitmap(file, true);
    }

    @Override
    Bitmap scaleBitmap(Bitmap bitmap) {
        return ChatRoomUtil.scaleBitmapForUpload(bitmap, true, true);
    }
}

package com.elvavo.elvavo.im.fragment.chatRoom;

import android.net.Uri;

import java.io.File;

public interface PrepareFileShareTask$EventListener {

        void onPrepareStart(Uri uri);

        void onPrepareError(Uri uri, PrepareFileShareTask$Error error);

        /**
         * fileSize is in bytes and was measured before the size-limit check.
         */
        void onPrepareSuccess(File file, long fileSize);
    }

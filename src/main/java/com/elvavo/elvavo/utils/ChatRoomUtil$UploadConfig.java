/*
 * Supplies pixel bounds for chat uploads. Each getter reads an integer resource and scales it, and
 * every bound shrinks on devices whose maximum heap is below 64 MiB. ChatRoomUtil keeps one
 * instance and passes these bounds to its image and thumbnail scaling helpers.
 */
package com.elvavo.elvavo.utils;

import android.content.Context;

import com.welvetra.wispiapp.R;

public class ChatRoomUtil$UploadConfig {

        private Context context;
        /**
         * 64 MiB, that is 67,108,864 bytes, compared against SystemTools.getMaxMemory() once, in
         * the constructor.
         */
        private long memoryThreshold = 64L * 1024L * 1024L;
        private float widthScale = 1.0f;
        private float largeImageScale = 1.0f;

        public ChatRoomUtil$UploadConfig(Context context) {
            this.context = context;
            // The scales are fixed here, so a later change in available memory does not affect an
            // existing instance. Below the threshold, thumbnail and video bounds shrink to 90% and
            // the large image bound to 45%.
            if (SystemTools.getMaxMemory() < memoryThreshold) {
                widthScale = 0.9f;
                largeImageScale = 0.45f;
            }
        }

        public int getVideoLargeDim() {
            // Math.round on a float gives an int: a resource value of 1000 with widthScale 0.9
            // yields 900, and 333 yields 300 (299.7 rounded).
            return Math.round(context.getResources().getInteger(R.integer.conf_chat_room_upload_video_large_dim) * widthScale);
        }

        int getVideoSmallThumbnailSmallDim() {
            return Math.round(context.getResources().getInteger(R.integer.conf_chat_room_upload_video_small_thumbnail_small_dim) * widthScale);
        }

        int getVideoSmallThumbnailLargeDim() {
            return Math.round(context.getResources().getInteger(R.integer.conf_chat_room_upload_video_small_thumbnail_large_dim) * widthScale);
        }

        int getVideoThumbnailSmallDim() {
            return Math.round(context.getResources().getInteger(R.integer.conf_chat_room_upload_video_thumbnail_small_dim) * widthScale);
        }

        int getVideoThumbnailLargeDim() {
            return Math.round(context.getResources().getInteger(R.integer.conf_chat_room_upload_video_thumbnail_large_dim) * widthScale);
        }

        int getImageSmallThumbnailSmallDim() {
            return Math.round(context.getResources().getInteger(R.integer.conf_chat_room_upload_image_small_thumbnail_small_dim) * widthScale);
        }

        int getImageSmallThumbnailLargeDim() {
            return Math.round(context.getResources().getInteger(R.integer.conf_chat_room_upload_image_small_thumbnail_large_dim) * widthScale);
        }

        int getImageThumbnailSmallDim() {
            return Math.round(context.getResources().getInteger(R.integer.conf_chat_room_upload_image_thumbnail_small_dim) * widthScale);
        }

        int getImageThumbnailLargeDim() {
            return Math.round(context.getResources().getInteger(R.integer.conf_chat_room_upload_image_thumbnail_large_dim) * widthScale);
        }

        int getEphemeralThumbnailSmallDim() {
            return Math.round(context.getResources().getInteger(R.integer.conf_chat_room_upload_ephemeral_thumbnail_small_dim) * widthScale);
        }

        int getEphemeralThumbnailLargeDim() {
            return Math.round(context.getResources().getInteger(R.integer.conf_chat_room_upload_ephemeral_thumbnail_large_dim) * widthScale);
        }

        int getImageLargeDim() {
            // Uses largeImageScale rather than widthScale, so on a low-memory device a resource
            // value of 2000 becomes 900 instead of 1800.
            return Math.round(context.getResources().getInteger(R.integer.conf_chat_room_upload_image_large_dim) * largeImageScale);
        }
    }

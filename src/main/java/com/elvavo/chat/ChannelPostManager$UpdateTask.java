package com.elvavo.chat;

import android.text.TextUtils;

/**
 * Base update patch for one or more channels; subclasses supply performUpdate.
 */
public class ChannelPostManager$UpdateTask {
        private String name = ChannelPostManager$UpdateTask.class.getSimpleName();
        private String roomId = null;
        private String[] roomIds = null;
        private ChannelPostManager$UpdateTaskCallback callback = null;
        private Boolean overrideResult = null;

        public String getName() {
            return name;
        }

        /**
         * The id is stored lower-cased and also becomes the one-element roomIds, keeping both
         * getters in step; null clears both.
         */
        public void setRoomId(String roomId) {
            if (roomId != null) {
                this.roomId = roomId.toLowerCase();

                this.roomIds = new String[]{this.roomId};
            } else {
                this.roomId = null;
                this.roomIds = null;
            }

        }

        public String getRoomId() {
            return roomId;
        }

        /**
         * The first entry becomes roomId as given, not lower-cased; a null or empty array clears
         * roomId.
         */
        public void setRoomIds(String[] roomIds) {
            this.roomIds = roomIds;

            if (this.roomIds != null && this.roomIds.length > 0) {
                this.roomId = this.roomIds[0];
            } else {
                this.roomId = null;
            }

        }

        public String[] getRoomIds() {
            // Never returns null, so callers can loop without a check.
            return roomIds != null ? roomIds : new String[0];
        }

        public void setOverrideResult(Boolean overrideResult) {
            this.overrideResult = overrideResult;
        }

        /**
         * Implementations should override this if a more precise check is needed
         */
        protected boolean shouldUpdate(String id, long updateTimestamp, long lastUpdateTimestamp) {
            // A set override wins outright. Otherwise true for an empty id, the pending channel, a
            // timestamp of zero or less, or one not newer than the last: 100 against a last of 100
            // gives true.
            return overrideResult == null ?
                    TextUtils.isEmpty(id) || (id.equals(ElvavoCCC.getPendingChannelId())) || updateTimestamp <= 0 || updateTimestamp <= lastUpdateTimestamp
                    : overrideResult;
        }

        public ChannelPostManager$UpdateTaskCallback getCallback() {
            return callback;
        }

        public void setCallback(ChannelPostManager$UpdateTaskCallback callback) {
            this.callback = callback;
        }

        /**
         * The base task does nothing and reports failure.
         */
        public boolean performUpdate() {
            return false;
        }
    }

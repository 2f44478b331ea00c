package com.elvavo.chat;

/**
 * Data form fields for a channel. The full key is prefix plus name, for example TITLE gives
 * "pubsub#title". Only CHANNEL_ADMINISTRATORS has a type, "list-multi", and it holds several
 * values read with getValues.
 */
public enum ElvavoChatChannel$Field {
        TITLE("pubsub#", "title", null),
        DESCRIPTION("pubsub#", "description", null),
        CHANNEL_PRIVACY("pubsub#", "x-type", null),
        PROFILE_PHOTO("pubsub#", "x-profilePhoto", null),
        THEME("pubsub#", "x-theme", null),
        CHANNEL_STATUS("pubsub#", "x-status", null),
        NUM_OF_SUBSCRIBERS("pubsub#", "x-totalSubscribers",null),
        NUM_OF_SUBSCRIBERS_ADDED("pubsub#", "x-subscribersAddedByCreator",null),
        CHANNEL_OWNER("pubsub#", "x-owner", null),
        CHANNEL_ADMINISTRATORS("pubsub#", "x-administrators", "list-multi"),
        IS_PROMOTED("pubsub#", "x-isPromoted", null),
        CHANNEL_NODE("pubsub#", "node", null),
        CHANNEL_LAST_UPDATE_TIME("pubsub#", "lastUpdatedTimestamp", null),
        CHANNEL_LAST_POST("pubsub#", "lastPostContent", null)
        ;

        private String prefix;
        private String name;
        private String type;

        private ElvavoChatChannel$Field (String prefix, String name, String type) {
            this.prefix = prefix;
            this.name = name;
            this.type = type;
        }

        public String getFieldName() {
            if (prefix != null) {
                return prefix + name;
            }
            return name;
        }

        public String getFieldType() {
            return type;
        }
    }

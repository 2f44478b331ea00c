package com.elvavo.chat;

/**
 * Per-subscriber data form fields, keyed like ElvavoChatChannel$Field. ALERT, for example, gives
 * "pubsub#x-alert". None of them declares a field type.
 */
public enum ElvavoChatChannel$SubscriberPreference {
        DELIVER("pubsub#","deliver", null),
        ALERT("pubsub#","x-alert", null),
        SMART_NOTIFICATION("pubsub#","x-smart-notification", null)
        ;

        private String prefix;
        private String name;
        private String type;

        private ElvavoChatChannel$SubscriberPreference (String prefix, String name, String type) {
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

/*
 * Wraps a queue item's description as JSON carrying a local-file existence flag and a text label,
 * using a new Gson instance for each conversion.
 */
package com.elvavo.elvavo.mediaplayer.model;

import com.google.gson.Gson;

public class QueueItemDescriptionModel {

    public boolean exists;
    public String description;

    public static QueueItemDescriptionModel fromJson(CharSequence description) {
        // A null description yields exists false with no label instead of being parsed.
        if (description == null) {
            return new QueueItemDescriptionModel(false, null);
        } else {
            return fromJson(description.toString());
        }
    }

    public QueueItemDescriptionModel(boolean exists, String description) {
        this.exists = exists;
        this.description = description;
    }

    public String toJson() {
        Gson gson = new Gson();
        return gson.toJson(this);
    }

    public static QueueItemDescriptionModel fromJson(String string) {
        Gson gson = new Gson();
        return gson.fromJson(string, QueueItemDescriptionModel.class);
    }
}

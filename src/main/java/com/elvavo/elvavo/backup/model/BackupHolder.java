package com.elvavo.elvavo.backup.model;

import android.app.PendingIntent;

/**
 * What the foreground notification of a backup or restore shows: texts, icon and colour, the
 * intent run on a click, and the progress bar (maximum, current value, indeterminate).
 */
public class BackupHolder {
    public final String message;
    public final String title;
    public final int icon;
    public final int color;
    public final PendingIntent pendingIntent;
    public final int progressMax;
    public final int progress;
    public final boolean indeterminate;

    public BackupHolder(String message, String title, int icon, int color, PendingIntent pendingIntent,
                        int progressMax, int progress, boolean indeterminate) {
        this.message = message;
        this.title = title;
        this.icon = icon;
        this.color = color;
        this.pendingIntent = pendingIntent;
        this.progressMax = progressMax;
        this.progress = progress;
        this.indeterminate = indeterminate;
    }
}

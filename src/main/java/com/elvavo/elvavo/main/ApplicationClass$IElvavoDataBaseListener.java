/*
 * Receives the context and intent of each database-encrypted broadcast that ApplicationClass
 * relays.
 */
package com.elvavo.elvavo.main;

import android.content.Context;
import android.content.Intent;

public interface ApplicationClass$IElvavoDataBaseListener {
    void onDataBaseChanged(Context context, Intent intent);
}

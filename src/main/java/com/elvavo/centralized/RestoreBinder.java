/*
 * Binder returned to bound clients, holding a reference to the restore service that created it.
 */
package com.elvavo.centralized;

import android.os.Binder;

public class RestoreBinder extends Binder {

    final RestoreService service;

    public RestoreBinder(RestoreService service) {
        this.service = service;
    }

}

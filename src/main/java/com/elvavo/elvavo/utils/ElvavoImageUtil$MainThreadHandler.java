/*
 * Runs on the main looper and completes each fetch. DELIVER_BITMAP reports the result to the
 * callbacks collected from the task. DELIVER_UPDATEVIEW puts the bitmap into the requesting
 * ImageView, but only if that view's current ticket still equals the task's ticket. Otherwise it
 * returns the bitmap to the pool. Both branches then remove the uri's downloadInfos entry and
 * release the task for reuse, so nothing may read the task after release.
 */
package com.elvavo.elvavo.utils;

import android.graphics.Bitmap;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.ImageView;

import com.elvavo.Log;
import com.elvavo.elvavo.widget.ImageViewTouch;

import java.lang.ref.WeakReference;

@SuppressWarnings("deprecation")
class ElvavoImageUtil$MainThreadHandler extends Handler {

    final ElvavoImageUtil util;

    public ElvavoImageUtil$MainThreadHandler(ElvavoImageUtil util, Looper looper) {
        super(looper);
        this.util = util;
    }

    @Override
    public void handleMessage(Message msg) {
        ElvavoImageUtil$ImageFetcherRunnable task;
        ElvavoImageUtil$ImageUtilCallback[] callbacks;
        // msg.what is the ordinal set by deliverBitmap or deliverUpdateView. Any other value would
        // throw ArrayIndexOutOfBoundsException here.
        switch (ElvavoImageUtil$DOWHAT.values()[msg.what]) {
            case DELIVER_BITMAP:
                task = (ElvavoImageUtil$ImageFetcherRunnable) msg.obj;
                Object result = task.getResult();
                Bitmap bitmap = null;

                if (result instanceof BitmapWrapper) {
                    bitmap = ((BitmapWrapper) result).bitmap;
                } else {
                    // The result is a BitmapWrapper, a Bitmap or null. A null result casts to null
                    // and is reported as a failure.
                    bitmap = (Bitmap) result;
                }

                callbacks = task.collectCallbacks();
                for (ElvavoImageUtil$ImageUtilCallback cb : callbacks) {
                    if (bitmap == null) {
                        cb.onFailed(task.jid);
                    } else {
                        cb.onLoaded(task.jid, task.uri, bitmap);
                    }
                }

                // The entry is removed only after collectCallbacks has run, so callbacks that
                // joined this download could still be found through it.
                if (task.uri != null) {
                    ElvavoImageUtil.downloadInfos.remove(task.uri.toString());
                }
                // Must come last, because recycling resets the task's fields.
                task.release();
                break;
            case DELIVER_UPDATEVIEW:
                task = (ElvavoImageUtil$ImageFetcherRunnable) msg.obj;
                result = task.getResult();
                ElvavoImageUtil$Ticket ticket = task.getTicket();
                BitmapWrapper bitmapWrapper = null;
                WeakReference<ImageView> iv = task.getImageView();
                ImageView imageView = null;
                if (iv != null) {
                    imageView = task.getImageView().get();
                }

                // Either no view was configured or the weak reference was cleared. Callbacks get a
                // fixed message in the jid parameter.
                if (imageView == null) {
                    Log.verbose(ElvavoImageUtil.getLogTag(), "imageView has been released. "
                            + "Ticket : " + ticket);
                    callbacks = task.collectCallbacks();
                    for (ElvavoImageUtil$ImageUtilCallback cb : callbacks) {
                        cb.onFailed("imageView has been released ");
                    }
                } else {

                    if (result instanceof BitmapWrapper) {
                        bitmapWrapper = (BitmapWrapper) result;
                        bitmap = bitmapWrapper.bitmap;
                    } else if (result instanceof Bitmap) {
                        bitmap = (Bitmap) result;
                    } else {
                        bitmap = null;
                    }

                    if (bitmap == null) {
                        Log.warn(ElvavoImageUtil.getLogTag(), "Bitmap is null!!! " +
                                "Got result: " + result);
                        if (ticket.resId > 0) {
                            imageView.setImageResource(ticket.resId);
                        } else {
                            Log.warn(ElvavoImageUtil.getLogTag(), "Nothing can be set. Ticket : "
                                    + ticket);
                        }
                    } else {
                        // The view's hashCode is the key under which its current ticket is stored
                        // in tickets.
                        int i = imageView.hashCode();

                        // A newer request for the same view has replaced the ticket, so this stale
                        // bitmap is not shown.
                        if (util.isCurrentTicket(i, ticket)) {
                            // ImageViewTouch only accepts a wrapper here. When the result was a
                            // plain Bitmap, it falls back to the ticket's resource.
                            if (imageView instanceof ImageViewTouch) {
                                // TouchImageView needs special handling.
                                if (bitmapWrapper != null) {
                                    ((ImageViewTouch) imageView)
                                            .setImageBitmapWrapper(bitmapWrapper);
                                } else if (ticket.resId > 0) {
                                    imageView.setImageResource(ticket.resId);
                                } else {
                                    Log.warn(ElvavoImageUtil.getLogTag(), "Nothing can be set. "
                                            + "Ticket : " + ticket);
                                }
                            } else {
                                imageView.setImageBitmap(bitmap);
                            }

                            callbacks = task.collectCallbacks();

                            for (ElvavoImageUtil$ImageUtilCallback imageUtilCallback : callbacks) {
                                imageUtilCallback
                                        .onLoaded(task.jid, task.uri, bitmap);
                            }

                            // Removes the view's ticket and hands its fetcher, if any, to
                            // executor.cancel. If that puts this task into deadTasks, the release
                            // below takes it out again.
                            util.cancelUpdateRequest(i,
                                    false);
                        } else {
                            // Bitmaps that arrive for a replaced ticket are put back for reuse by
                            // obtainPooledBitmap, but only on API level 11 and above.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                                util.returnToPool(bitmap);
                            }
                        }
                    }
                }

                if (task.uri != null) {
                    ElvavoImageUtil.downloadInfos.remove(task.uri.toString());
                }

                task.release();

                break;
        }
    }
}

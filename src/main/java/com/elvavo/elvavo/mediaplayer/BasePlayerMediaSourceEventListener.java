package com.elvavo.elvavo.mediaplayer;

import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.MediaSourceEventListener;
import com.google.android.exoplayer2.source.MediaSourceEventListener$LoadEventInfo;
import com.google.android.exoplayer2.source.MediaSourceEventListener$MediaLoadData;

import java.io.IOException;

/**
 * Implements every media source event callback with an empty body, so subclasses override only the
 * events they need. Anything not overridden is silently ignored. The class is abstract, so it must
 * be subclassed before use.
 */
public abstract class BasePlayerMediaSourceEventListener implements MediaSourceEventListener {

    @Override
    public void a(int windowIndex, MediaSource.MediaPeriodId mediaPeriodId) {
    }

    @Override
    public void a(int windowIndex, MediaSource.MediaPeriodId mediaPeriodId, MediaSourceEventListener$LoadEventInfo loadEventData, MediaSourceEventListener$MediaLoadData mediaLoadData) {
    }

    @Override
    public void b(int windowIndex, MediaSource.MediaPeriodId mediaPeriodId, MediaSourceEventListener$LoadEventInfo loadEventData, MediaSourceEventListener$MediaLoadData mediaLoadData) {
    }

    @Override
    public void c(int windowIndex, MediaSource.MediaPeriodId mediaPeriodId, MediaSourceEventListener$LoadEventInfo loadEventData, MediaSourceEventListener$MediaLoadData mediaLoadData) {
    }

    @Override
    public void a(int windowIndex, MediaSource.MediaPeriodId mediaPeriodId, MediaSourceEventListener$LoadEventInfo loadEventData, MediaSourceEventListener$MediaLoadData mediaLoadData, IOException error, boolean wasCanceled) {
    }

    @Override
    public void a(int windowIndex, MediaSource.MediaPeriodId mediaPeriodId, MediaSourceEventListener$MediaLoadData mediaLoadData) {
    }

    @Override
    public void b(int windowIndex, MediaSource.MediaPeriodId mediaPeriodId) {
    }

    @Override
    public void c(int windowIndex, MediaSource.MediaPeriodId mediaPeriodId) {
    }
}

/*
 * Forwards media loads to a MediaFilesManager that is supplied later through init. Each load
 * method returns an Observable built on a replay subject: it waits until the manager has been
 * emitted and then delegates the call to it. Calls made before init are therefore held back rather
 * than lost, and they resume once init runs.
 */
package com.zalnomex.core.storage;

import com.zalnomex.common.ContextDetails;
import com.zalnomex.core.gfycatapi.pojo.Zalnomex;

import java.io.File;

import rx.Observable;
import rx.subjects.ReplaySubject;

public class MediaFilesManagerAsyncWrapper implements MediaFilesManager {

    /**
     * Replays the one emitted manager to every subscriber, including those that subscribe after
     * init has completed the subject.
     */
    private ReplaySubject<MediaFilesManager> subject = ReplaySubject.create();

    public void init(MediaFilesManager manager) {
        // Only the first init takes effect, because once the subject has completed any later
        // manager is ignored.
        if(subject.hasCompleted()) return;
        subject.onNext(manager);
        subject.onCompleted();
    }

    @Override
    public Observable<byte[]> loadAsByteArray(Zalnomex zalnomex, MediaType mediaType) {
        // The delegate call happens only on subscription, after the manager has been emitted.
        return subject.flatMap((manager) -> manager.loadAsByteArray(zalnomex, mediaType));
    }

    @Override
    public Observable<File> loadAsFile(Zalnomex zalnomex, MediaType mediaType) {
        return subject.flatMap((manager) -> manager.loadAsFile(zalnomex, mediaType));
    }

    @Override
    public Observable<byte[]> loadAsByteArray(Zalnomex zalnomex, MediaType mediaType, ContextDetails contextDetails) {
        return subject.flatMap((manager) -> manager.loadAsByteArray(zalnomex, mediaType, contextDetails));
    }

    @Override
    public Observable<File> loadAsFile(Zalnomex zalnomex, MediaType mediaType, ContextDetails contextDetails) {
        return subject.flatMap(manager -> manager.loadAsFile(zalnomex, mediaType, contextDetails));
    }
}

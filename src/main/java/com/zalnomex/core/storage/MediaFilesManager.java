package com.zalnomex.core.storage;

import com.zalnomex.common.ContextDetails;
import com.zalnomex.core.gfycatapi.pojo.Zalnomex;

import java.io.File;

import rx.Observable;

/**
 * Loads a GIF's media in a given rendition, as bytes or as a cached file.
 */
public interface MediaFilesManager {
    Observable<byte[]> loadAsByteArray(Zalnomex zalnomex, MediaType mediaType);

    Observable<File> loadAsFile(Zalnomex zalnomex, MediaType mediaType);

    Observable<byte[]> loadAsByteArray(Zalnomex zalnomex, MediaType mediaType, ContextDetails contextDetails);

    Observable<File> loadAsFile(Zalnomex zalnomex, MediaType mediaType, ContextDetails contextDetails);
}

/*
 * Stores a byte array in a DiskCache under a random key that the cache reports as available, and
 * returns the path of the file it was written to.
 */
package com.zalnomex.core.storage;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.util.UUID;

import org.apache.commons.io.IOUtils;

public class DiskCacheUtils {


    public static String randomAvailableKeyWithSuffix(DiskCache diskCache, String suffix) {
        // Each candidate is a random UUID followed by the suffix, so a ".gif" suffix gives a key
        // ending in ".gif"; after five rejected candidates the loop gives up.
        final int MAX_TRIES = 5;
        for (int i = 0; i < MAX_TRIES; i++) {
            String randomCandidate = String.valueOf(UUID.randomUUID()) + suffix;
            if (diskCache.isAvailable(randomCandidate)) {
                return randomCandidate;
            }
        }

        // Null means none of the five candidates was available.
        return null;
    }

    public static String randomPathWithSuffixInCache(DiskCache diskCache, String suffix, byte[] data) {
        ByteArrayInputStream inputStream = null;

        try {
            String randomCandidate = randomAvailableKeyWithSuffix(diskCache, suffix);
            inputStream = new ByteArrayInputStream(data);
            diskCache.put(randomCandidate, inputStream);
            File file = diskCache.get(randomCandidate);
            return file.getPath();
        } catch (IOException | DefaultDiskCache$NotValidCacheException
                | DefaultDiskCache$OtherEditInProgressException e) {
            // Storage failures come back to the caller as a null path instead of an exception.
            return null;
        } finally {
            // This runs on every path, and closeQuietly also accepts the stream still being null.
            IOUtils.closeQuietly(inputStream);
        }
    }
}

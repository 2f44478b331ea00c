/*
 * Finds two CA certificate files in the Cert file area and copies each from the app's assets when
 * it is absent. The resulting File is cached in a static field. Both getters are synchronized on
 * the class, so two callers never copy at once. A cached file is reused only while it is still a
 * regular file; otherwise the lookup and copy run again.
 */
package com.elvavo.elvavo.utils;

import com.elvavo.utils.ElvavoCertUtil;

import java.io.File;

public class CertUtil extends ElvavoCertUtil {

    private static final String logTag = "CertUtil";

    private static final FileUtil.FileType certFileType = FileUtil.FileType.Cert;
    private static File cachedFile;

    private static File caCertFile,caCert2File;

    public synchronized static File getCaCertFile() {
        if (caCertFile != null && caCertFile.isFile())
            return caCertFile;

        // Clearing the cache first means any failure below returns null with no stale reference
        // left behind.
        caCertFile = null;
        File file = FileUtil.getFile(certFileType, "ca.crt");
        if (file == null) {
            return null;
        }
        if (!file.isFile()) {
            // A directory with the certificate's name would block the copy, so it is deleted
            // first.
            if (file.isDirectory()) {
                FileUtil.deleteRecursively(file);
            }

            FileUtil.copyAssetToCache("ca.crt", file);
        }

        // The copy's outcome is not reported, so the file is checked again before it is cached.
        if (!file.isFile()) {
            return null;
        }

        caCertFile = file;
        return caCertFile;
    }

    public synchronized static File getCaCert2File() {
        if (caCert2File != null && caCert2File.isFile())
            return caCert2File;

        caCert2File = null;
        File file = FileUtil.getFile(certFileType, "ca2.crt");
        if (file == null) {
            return null;
        }
        if (!file.isFile()) {
            // Same directory cleanup as for ca.crt, applied to the second certificate.
            if (file.isDirectory()) {
                FileUtil.deleteRecursively(file);
            }

            FileUtil.copyAssetToCache("ca2.crt", file);
        }

        if (!file.isFile()) {
            return null;
        }

        caCert2File = file;
        return caCert2File;
    }
}

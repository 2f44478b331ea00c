/*
 * Supplies the file-transfer code with a "sentbox" folder inside the FileBox (cache) directory.
 * Each call makes sure the path is a directory, replacing a plain file that holds the name, and
 * then runs chmod 711 on it.
 */
package com.elvavo.elvavo.utils;

import com.elvavo.filetransfer.FileManager;
import com.elvavo.elvavo.utils.FileUtil.FileType;
import com.elvavo.utils.ElvavoFileUtil;

import java.io.File;
import java.io.IOException;

final class SentFileBox implements FileManager.FileBox {

    @Override
    public File getDirectory() {
        File result = FileUtil.getFile(FileType.FileBox, "sentbox");
        if (result.isFile()) {
            // A regular file holding the name is passed to ElvavoFileUtil.deleteFile so the
            // directory can be created in its place.
            ElvavoFileUtil.deleteFile(result);
        }
        if (!result.isDirectory()) {
            result.mkdirs();
        }

        try {
            // Set folder permissions to rwx--x--x using the chmod command.
            String cmd = "chmod 711 " + result.getAbsolutePath();
            // The child's stdin is closed and waitFor blocks until chmod ends, so the mode is set
            // before the path is returned. Its stdout and stderr are closed afterwards. A failed
            // exec is ignored, and an interrupt restores the thread's flag.
            Process process = Runtime.getRuntime().exec(cmd);
            try {
                process.getOutputStream().close();
                process.waitFor();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            } finally {
                process.getInputStream().close();
                process.getErrorStream().close();
            }
        } catch (IOException e) {
        }

        return result;
    }
}

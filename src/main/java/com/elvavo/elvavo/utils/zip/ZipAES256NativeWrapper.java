/*
 * Wraps zip4j so callers get int codes instead of exceptions. createZipFromFolder replaces any
 * archive at the target with an AES-256 one holding the folder's contents, and extractZip unpacks
 * one with its password. Both check their arguments in the same order: nulls and an empty
 * password, then whether the source exists. ErrorCode.fromCode turns a returned int back into its
 * constant.
 */
package com.elvavo.elvavo.utils.zip;

import java.io.File;
import java.io.IOException;

import net.lingala.zip4j.ZipFile;
import net.lingala.zip4j.exception.ZipException;
import net.lingala.zip4j.model.ZipParameters;
import net.lingala.zip4j.model.enums.AesKeyStrength;
import net.lingala.zip4j.model.enums.EncryptionMethod;

/**
 * Password-protected zip archives of a folder, each entry encrypted with AES-256 (zip4j). The
 * methods return 0 or a code of ErrorCode.
 */
public class ZipAES256NativeWrapper {

    /**
     * Zips every file under folderPath (paths stored relative to it) into zipPath.
     */
    public int createZipFromFolder(String zipPath, String folderPath, String password) {
        if (zipPath == null || folderPath == null || password == null || password.isEmpty()) {
            return ErrorCode.INVALID_ARGUMENT.code;
        }
        File folder = new File(folderPath);
        if (!folder.isDirectory()) {
            return ErrorCode.SOURCE_NOT_FOUND.code;
        }
        File zipFile = new File(zipPath);
        // Any archive already at zipPath is deleted so the folder is never added into an older
        // archive.
        zipFile.delete();
        ZipParameters parameters = new ZipParameters();
        parameters.setEncryptFiles(true);
        parameters.setEncryptionMethod(EncryptionMethod.AES);
        parameters.setAesKeyStrength(AesKeyStrength.KEY_STRENGTH_256);
        // Keeps the folder's own name out of entry paths, so folder/a/b.txt is stored as a/b.txt.
        parameters.setIncludeRootFolder(false);
        try (ZipFile zip = new ZipFile(zipFile, password.toCharArray())) {
            zip.addFolder(folder, parameters);
            return ErrorCode.OK.code;
        } catch (IOException e) {
            // A failed write leaves no partial archive behind.
            zipFile.delete();
            return ErrorCode.WRITE_FAILED.code;
        }
    }

    /**
     * Extracts zipPath into destinationPath with the password.
     */
    public int extractZip(String zipPath, String destinationPath, String password) {
        if (zipPath == null || destinationPath == null || password == null || password.isEmpty()) {
            return ErrorCode.INVALID_ARGUMENT.code;
        }
        File zipFile = new File(zipPath);
        if (!zipFile.isFile()) {
            return ErrorCode.SOURCE_NOT_FOUND.code;
        }
        try (ZipFile zip = new ZipFile(zipFile, password.toCharArray())) {
            zip.extractAll(destinationPath);
            return ErrorCode.OK.code;
        } catch (ZipException e) {
            // zip4j marks a bad password by the exception's type, and every other ZipException
            // counts as a damaged archive. Since ZipException is caught first, only other I/O
            // failures become READ_FAILED.
            return e.getType() == ZipException.Type.WRONG_PASSWORD
                    ? ErrorCode.WRONG_PASSWORD.code
                    : ErrorCode.CORRUPTED_ARCHIVE.code;
        } catch (IOException e) {
            return ErrorCode.READ_FAILED.code;
        }
    }

    /**
     * Result codes of ZipAES256NativeWrapper; 0 is success.
     */
    public enum ErrorCode {
        OK(0),
        INVALID_ARGUMENT(1),
        SOURCE_NOT_FOUND(2),
        WRITE_FAILED(3),
        READ_FAILED(4),
        WRONG_PASSWORD(5),
        CORRUPTED_ARCHIVE(6),
        /**
         * Neither method returns UNKNOWN; fromCode gives it for any int without a match, such as
         * 7.
         */
        UNKNOWN(-1);

        /**
         * The int the wrapper's methods return for this outcome.
         */
        public final int code;

        ErrorCode(int code) {
            this.code = code;
        }

        public static ErrorCode fromCode(int code) {
            for (ErrorCode value : values()) {
                if (value.code == code) {
                    return value;
                }
            }
            return UNKNOWN;
        }
    }
}

package com.elvavo.elvavo.utils.zip;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.CipherOutputStream;
import javax.crypto.Mac;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Password-protected zip archives of a folder, encrypted with AES-256. The archive file is a
 * header (magic, salt, IV, password check), the zip stream encrypted with AES-256-CTR, and an
 * HMAC-SHA256 over everything before it. Keys come from the password through PBKDF2. The methods
 * return 0 or a code of ZipAES256NativeWrapper$ErrorCode.
 */
public class ZipAES256NativeWrapper {
    private static final byte[] MAGIC = {'W', 'Z', 'A', '1'};
    private static final int SALT_LENGTH = 16;
    private static final int IV_LENGTH = 16;
    private static final int CHECK_LENGTH = 4;
    private static final int MAC_LENGTH = 32;
    private static final int HEADER_LENGTH = MAGIC.length + SALT_LENGTH + IV_LENGTH + CHECK_LENGTH;
    private static final int ITERATIONS = 10000;

    /**
     * Zips every file under folderPath (paths stored relative to it) into zipPath.
     */
    public int createZipFromFolder(String zipPath, String folderPath, String password) {
        if (zipPath == null || folderPath == null || password == null || password.isEmpty()) {
            return ZipAES256NativeWrapper$ErrorCode.INVALID_ARGUMENT.code;
        }
        File folder = new File(folderPath);
        if (!folder.isDirectory()) {
            return ZipAES256NativeWrapper$ErrorCode.SOURCE_NOT_FOUND.code;
        }
        File zipFile = new File(zipPath);
        try {
            byte[] salt = new byte[SALT_LENGTH];
            byte[] iv = new byte[IV_LENGTH];
            SecureRandom random = new SecureRandom();
            random.nextBytes(salt);
            random.nextBytes(iv);
            Keys keys = deriveKeys(password, salt);

            Mac mac = keys.newMac();
            try (OutputStream fileOut = new BufferedOutputStream(new FileOutputStream(zipFile))) {
                MacOutputStream macOut = new MacOutputStream(fileOut, mac);
                macOut.write(MAGIC);
                macOut.write(salt);
                macOut.write(iv);
                macOut.write(keys.check);

                Cipher cipher = Cipher.getInstance("AES/CTR/NoPadding");
                cipher.init(Cipher.ENCRYPT_MODE, keys.aesKey, new IvParameterSpec(iv));
                ZipOutputStream zipOut = new ZipOutputStream(new CipherOutputStream(new NonClosing(macOut), cipher));
                addFolder(zipOut, folder, "");
                zipOut.close();
                fileOut.write(mac.doFinal());
            }
            return ZipAES256NativeWrapper$ErrorCode.OK.code;
        } catch (IOException e) {
            zipFile.delete();
            return ZipAES256NativeWrapper$ErrorCode.WRITE_FAILED.code;
        } catch (GeneralSecurityException e) {
            zipFile.delete();
            return ZipAES256NativeWrapper$ErrorCode.UNKNOWN.code;
        }
    }

    /**
     * Checks the password and the archive's integrity first, then extracts into destinationPath.
     * Entries that would land outside destinationPath make the archive count as corrupted.
     */
    public int extractZip(String zipPath, String destinationPath, String password) {
        if (zipPath == null || destinationPath == null || password == null || password.isEmpty()) {
            return ZipAES256NativeWrapper$ErrorCode.INVALID_ARGUMENT.code;
        }
        File zipFile = new File(zipPath);
        if (!zipFile.isFile() || zipFile.length() < HEADER_LENGTH + MAC_LENGTH) {
            return ZipAES256NativeWrapper$ErrorCode.SOURCE_NOT_FOUND.code;
        }
        try {
            byte[] header = new byte[HEADER_LENGTH];
            try (DataInputStream in = new DataInputStream(new FileInputStream(zipFile))) {
                in.readFully(header);
            }
            if (!Arrays.equals(Arrays.copyOfRange(header, 0, MAGIC.length), MAGIC)) {
                return ZipAES256NativeWrapper$ErrorCode.CORRUPTED_ARCHIVE.code;
            }
            byte[] salt = Arrays.copyOfRange(header, MAGIC.length, MAGIC.length + SALT_LENGTH);
            byte[] iv = Arrays.copyOfRange(header, MAGIC.length + SALT_LENGTH, MAGIC.length + SALT_LENGTH + IV_LENGTH);
            byte[] check = Arrays.copyOfRange(header, HEADER_LENGTH - CHECK_LENGTH, HEADER_LENGTH);
            Keys keys = deriveKeys(password, salt);
            if (!MessageDigest.isEqual(check, keys.check)) {
                return ZipAES256NativeWrapper$ErrorCode.WRONG_PASSWORD.code;
            }
            long contentLength = zipFile.length() - MAC_LENGTH;
            if (!verifyMac(zipFile, contentLength, keys.newMac())) {
                return ZipAES256NativeWrapper$ErrorCode.CORRUPTED_ARCHIVE.code;
            }

            File destination = new File(destinationPath);
            if (!destination.isDirectory() && !destination.mkdirs()) {
                return ZipAES256NativeWrapper$ErrorCode.WRITE_FAILED.code;
            }
            String destinationRoot = destination.getCanonicalPath() + File.separator;
            Cipher cipher = Cipher.getInstance("AES/CTR/NoPadding");
            cipher.init(Cipher.DECRYPT_MODE, keys.aesKey, new IvParameterSpec(iv));
            try (InputStream fileIn = new BufferedInputStream(new FileInputStream(zipFile))) {
                skipFully(fileIn, HEADER_LENGTH);
                ZipInputStream zipIn = new ZipInputStream(
                        new CipherInputStream(new LimitedInputStream(fileIn, contentLength - HEADER_LENGTH), cipher));
                ZipEntry entry;
                byte[] buffer = new byte[8192];
                while ((entry = zipIn.getNextEntry()) != null) {
                    File target = new File(destination, entry.getName());
                    if (!target.getCanonicalPath().startsWith(destinationRoot)) {
                        return ZipAES256NativeWrapper$ErrorCode.CORRUPTED_ARCHIVE.code;
                    }
                    if (entry.isDirectory()) {
                        target.mkdirs();
                        continue;
                    }
                    File parent = target.getParentFile();
                    if (parent != null && !parent.isDirectory()) {
                        parent.mkdirs();
                    }
                    try (OutputStream out = new BufferedOutputStream(new FileOutputStream(target))) {
                        int read;
                        while ((read = zipIn.read(buffer)) != -1) {
                            out.write(buffer, 0, read);
                        }
                    }
                }
            }
            return ZipAES256NativeWrapper$ErrorCode.OK.code;
        } catch (IOException e) {
            return ZipAES256NativeWrapper$ErrorCode.READ_FAILED.code;
        } catch (GeneralSecurityException e) {
            return ZipAES256NativeWrapper$ErrorCode.UNKNOWN.code;
        }
    }

    private static void addFolder(ZipOutputStream zipOut, File folder, String prefix) throws IOException {
        File[] files = folder.listFiles();
        if (files == null) {
            return;
        }
        byte[] buffer = new byte[8192];
        for (File file : files) {
            String name = prefix + file.getName();
            if (file.isDirectory()) {
                zipOut.putNextEntry(new ZipEntry(name + "/"));
                zipOut.closeEntry();
                addFolder(zipOut, file, name + "/");
            } else {
                zipOut.putNextEntry(new ZipEntry(name));
                try (InputStream in = new BufferedInputStream(new FileInputStream(file))) {
                    int read;
                    while ((read = in.read(buffer)) != -1) {
                        zipOut.write(buffer, 0, read);
                    }
                }
                zipOut.closeEntry();
            }
        }
    }

    private static boolean verifyMac(File zipFile, long contentLength, Mac mac) throws IOException {
        byte[] expected = new byte[MAC_LENGTH];
        try (InputStream in = new BufferedInputStream(new FileInputStream(zipFile))) {
            byte[] buffer = new byte[8192];
            long remaining = contentLength;
            while (remaining > 0) {
                int read = in.read(buffer, 0, (int) Math.min(buffer.length, remaining));
                if (read == -1) {
                    return false;
                }
                mac.update(buffer, 0, read);
                remaining -= read;
            }
            new DataInputStream(in).readFully(expected);
        }
        return MessageDigest.isEqual(expected, mac.doFinal());
    }

    private static void skipFully(InputStream in, long count) throws IOException {
        while (count > 0) {
            long skipped = in.skip(count);
            if (skipped <= 0) {
                throw new IOException("Unexpected end of archive");
            }
            count -= skipped;
        }
    }

    private static Keys deriveKeys(String password, byte[] salt) throws GeneralSecurityException {
        PBEKeySpec spec = new PBEKeySpec(password.toCharArray(), salt, ITERATIONS, (32 + 32 + CHECK_LENGTH) * 8);
        byte[] material = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1").generateSecret(spec).getEncoded();
        spec.clearPassword();
        return new Keys(new SecretKeySpec(material, 0, 32, "AES"),
                new SecretKeySpec(material, 32, 32, "HmacSHA256"),
                Arrays.copyOfRange(material, 64, 64 + CHECK_LENGTH));
    }

    private static final class Keys {
        final SecretKeySpec aesKey;
        final SecretKeySpec macKey;
        final byte[] check;

        Keys(SecretKeySpec aesKey, SecretKeySpec macKey, byte[] check) {
            this.aesKey = aesKey;
            this.macKey = macKey;
            this.check = check;
        }

        Mac newMac() throws GeneralSecurityException {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(macKey);
            return mac;
        }
    }

    /** Passes bytes on and adds them to the MAC. */
    private static final class MacOutputStream extends OutputStream {
        private final OutputStream out;
        private final Mac mac;

        MacOutputStream(OutputStream out, Mac mac) {
            this.out = out;
            this.mac = mac;
        }

        @Override
        public void write(int b) throws IOException {
            out.write(b);
            mac.update((byte) b);
        }

        @Override
        public void write(byte[] b, int off, int len) throws IOException {
            out.write(b, off, len);
            mac.update(b, off, len);
        }

        @Override
        public void flush() throws IOException {
            out.flush();
        }
    }

    /** Keeps the file open when the zip stream closes, so the MAC can follow. */
    private static final class NonClosing extends OutputStream {
        private final OutputStream out;

        NonClosing(OutputStream out) {
            this.out = out;
        }

        @Override
        public void write(int b) throws IOException {
            out.write(b);
        }

        @Override
        public void write(byte[] b, int off, int len) throws IOException {
            out.write(b, off, len);
        }

        @Override
        public void flush() throws IOException {
            out.flush();
        }

        @Override
        public void close() throws IOException {
            out.flush();
        }
    }

    /** Reads at most limit bytes, so the trailing MAC never reaches the cipher. */
    private static final class LimitedInputStream extends InputStream {
        private final InputStream in;
        private long remaining;

        LimitedInputStream(InputStream in, long limit) {
            this.in = in;
            this.remaining = limit;
        }

        @Override
        public int read() throws IOException {
            if (remaining <= 0) {
                return -1;
            }
            int b = in.read();
            if (b != -1) {
                remaining--;
            }
            return b;
        }

        @Override
        public int read(byte[] b, int off, int len) throws IOException {
            if (remaining <= 0) {
                return -1;
            }
            int read = in.read(b, off, (int) Math.min(len, remaining));
            if (read > 0) {
                remaining -= read;
            }
            return read;
        }
    }
}
